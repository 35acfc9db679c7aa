/*
 * Settings screen offering password change, an about screen and logout. Password change is started
 * for a result, and onActivityResult closes this screen when it reports code 200. Logging out
 * clears the session through Global.logout and opens the login screen in a fresh task.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.thm.Global;

/**
 * Settings: change the password, about us, log out.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        aq.find(R.id.titlebar_title).text("设置");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        aq.find(R.id.r1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is not checked in onActivityResult; only the result code decides.
                goToForResult(ChangePasswordActivity.class, 1);
            }
        });
        aq.find(R.id.r2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(AboutUsActivity.class);
            }
        });
        aq.find(R.id.btn_logout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared before the login screen starts.
                Global.logout(true);
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // A new task without the old screens, so none of the logged-out session stays.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200: the password was changed and the session cleared; the login screen is already open.
        if (resultCode == 200) {
            finish();
        }
    }
}
