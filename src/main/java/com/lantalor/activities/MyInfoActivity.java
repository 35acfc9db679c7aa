/*
 * Shows the logged-in user's profile from Global.getUserInstance: name, the memid value in the
 * phone-number field, company, position and avatar. The edit button opens MyInfoEditActivity.
 * initview runs from onCreate and again from every onStart, so returning from the edit screen
 * re-reads the user's data.
 */
package com.lantalor.activities;

import android.os.Bundle;
import android.view.View;

import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.thm.Global;

/**
 * 
 * 我的资料
 * 
 * */
public class MyInfoActivity extends BaseActivity {

    private CircleUserImageView civ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);

        initTitlebar();
        initview();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("个人信息");
        ImageTextView itv_1 = (ImageTextView) findViewById(R.id.itv_1);
        itv_1.setImageResource(R.mipmap.back);
        itv_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageTextView itv_2 = (ImageTextView) findViewById(R.id.itv_2);
        itv_2.setText("编辑资料");
        itv_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goTo(com.lantalor.activities.MyInfoEditActivity.class);
            }
        });

    }

    /**
     * Reads the global user again on every call instead of caching it, which is what lets onStart
     * pick up edits.
     */
    private void initview() {
        civ = (CircleUserImageView) findViewById(R.id.iv_icon);

        aq.find(R.id.tv_name).text(Global.getUserInstance().getMemname());
        aq.find(R.id.tv_phonenumber).text(Global.getUserInstance().getMemid());
        aq.find(R.id.tv_company).text(Global.getUserInstance().getEntname());
        aq.find(R.id.tv_post).text(Global.getUserInstance().getPositiondscr());

        // 加载头像
        civ.setImageUrl3(Global.getUserInstance().getIconimageurl());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first launch this runs right after onCreate's call, so the fields are filled twice;
        // afterwards it refreshes them each time the screen comes back into view.
        initview();
    }

}
