/*
 * Shows the app's about screen. It sets a back button on the title bar and shows the app name
 * followed by its version. It then wires three rows: the first dials a fixed number, and the other
 * two open the service agreement and the privacy policy in WebViewActivity4HD.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.acts.WebViewActivity4HD;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.utils.SystemUtils;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initTitlebar();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("关于我们");

        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.onBackPressed();
            }
        });

        // The app name and the version string are joined with no separator between them.
        aq.find(R.id.tv_1).text(getText(R.string.app_name) + SystemUtils.getAppVersion(this));

        aq.find(R.id.r1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.dialNumber(AboutUsActivity.this, "4000000000");
            }
        });

        aq.find(R.id.r2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page title and address go to WebViewActivity4HD as the "title" and "url"
                // extras.
                goTo(WebViewActivity4HD.class, new Intent().putExtra("title", "服务协议").putExtra("url", "http://app.company.example/user_service.html"));
            }
        });

        aq.find(R.id.r3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(WebViewActivity4HD.class, new Intent().putExtra("title", "隐私政策").putExtra("url", "http://app.company.example/privacy_policy.html"));
            }
        });

    }
}
