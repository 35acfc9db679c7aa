/*
 * Entry screen for work reports, holding a back button and tiles that open other screens. Three
 * tiles open DailyDayActivity, which receives the same extra "flag" with the values "D", "W" and
 * "M". No data is loaded here.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;

public class DailyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);
        initTitlebar();
        init();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("工作汇报");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    private void init() {
        aq.find(R.id.r2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The r2 tile leads to DailyActivity1, and the r1 tile below leads to
                // DailyActivity2.
                goTo(DailyActivity1.class);
            }
        });
        aq.find(R.id.r1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(DailyActivity2.class);
            }
        });
        aq.find(R.id.f1_ll1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DailyDayActivity reads the "flag" extra; these three tiles differ only in that
                // value.
                goTo(DailyDayActivity.class, new Intent().putExtra("flag","D"));
            }
        });
        aq.find(R.id.f1_ll2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(DailyDayActivity.class, new Intent().putExtra("flag","W"));
            }
        });
        aq.find(R.id.f1_ll3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(DailyDayActivity.class, new Intent().putExtra("flag","M"));
            }
        });
    }
}
