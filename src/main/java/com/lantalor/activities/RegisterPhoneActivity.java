/*
 * Handles the first registration step, where the user must tick the agreement checkbox and enter a
 * phone number. An SMS code is then requested for that number, and RegisterCodeActivity opens with
 * it as "tel". Two links open the service agreement and the privacy policy in a web view screen. A
 * result of 1 from the later steps makes this screen finish as well.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.acts.WebViewActivity4HD;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;

import okhttp3.Call;

import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseActivity {

    private String tel;
    private EditText et2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        initTitlebar();
    }

    private void initTitlebar() {
        ImageTextView backBtn = (ImageTextView) findViewById(R.id.itv_1);
        backBtn.setImageResource(R.mipmap.back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // All listeners, not just the title bar, are set up in initTitlebar(), which onCreate
        // calls once.
        aq.find(R.id.btn_next).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard action below clicks this button, so this checkbox check applies to
                // both.
                if (!aq.find(R.id.cb).isChecked()) {
                    showToast(R.string.reg_str17);
                    return;
                }
                sendMsg();
            }
        });

        et2 = (EditText) findViewById(R.id.et2);
        et2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Clicking the button, rather than calling sendMsg() directly, makes sure the
                    // keyboard path also goes through the checkbox check.
                    findViewById(R.id.btn_next).performClick();
                    return true;
                }
                return false;
            }
        });
        aq.find(R.id.t_1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view screen receives its page title and address through the "title" and
                // "url" extras.
                goTo(WebViewActivity4HD.class, new Intent().putExtra("title", "服务协议").putExtra("url", "http://app.sample.example/user_service.html"));
            }
        });
        aq.find(R.id.t_2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(WebViewActivity4HD.class, new Intent().putExtra("title", "隐私政策").putExtra("url", "http://app.sample.example/privacy_policy.html"));
            }
        });

    }

    private void sendMsg() {
        tel = aq.find(R.id.et2).getText().toString().trim();
        // Only an empty number is rejected here. The number's format is not checked before the
        // request.
        if ("".equals(tel)) {
            showToast(R.string.reg_str21);
            return;
        }
        // Uses the same type argument "6" as the resend button on the code screen.
        Global.sendSmsCode(this, tel, "6", "", "", new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // Any response opens the code screen, with request code 1 so its result comes back
                // to onActivityResult.
                goToForResult(RegisterCodeActivity.class, new Intent().putExtra("tel", tel), 1);
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 travels back from RegCompanyActivity through RegisterCodeActivity, closing the
        // whole registration flow.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }

}
