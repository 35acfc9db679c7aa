/*
 * Builds a profile tab that moves the info header clear of the status bar, shows the name,
 * company, position and avatar of the global user, and wires five rows to open screens, dial a
 * fixed number or load a help page in a web view. initview runs once from initViews and again on
 * every onStart, so the header is refreshed from Global.getUserInstance() each time the fragment
 * starts. If that user is null, the text views keep their layout text and only the avatar click is
 * wired.
 */
package com.lantalor.frags;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenrizo.ui.CircleUserImageView;
import com.miderex.bx.acts.WebViewActivity4HD;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.BaseFragment;
import com.tellelin.framework.utils.StatusBarUtil;
import com.tellelin.framework.utils.SystemUtils;
import com.tellelin.thm.Global;
import com.lantalor.activities.DraftListActivity;
import com.lantalor.activities.MyCompany;
import com.lantalor.activities.MyInfoActivity;
import com.lantalor.activities.SettingActivity;

public class Fragment4 extends BaseFragment {

    private CircleUserImageView civ;
    private String img, shopname;

    @Override
    protected void initViews(View v) {

        RelativeLayout rel_info = (RelativeLayout) v.findViewById(R.id.rel_info);
        StatusBarUtil.topMarginStatusBarHeight(getContext(), rel_info);

        civ = (CircleUserImageView) v.findViewById(R.id.iv_icon);
        // civ must be found before initview runs, because initview sets the avatar image and click
        // listener on it.
        initview();
        aq.find(R.id.r1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(MyCompany.class);
            }
        });
        aq.find(R.id.r2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(DraftListActivity.class);
            }
        });
        aq.find(R.id.r3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemUtils.dialNumber(getActivity(), "10000000000");
            }
        });
        aq.find(R.id.r4).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(WebViewActivity4HD.class, new Intent().putExtra("title", "说明文档").putExtra("url", "http://app.example/z_html_page/help_file/read.html"));
            }
        });
        aq.find(R.id.r5).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(SettingActivity.class);
            }
        });
    }

    private void initview() {
        if (Global.getUserInstance() != null) {
            // An empty string leaves the layout's default text in place; equals is called on each
            // getter result, so these values are expected to be non-null.
            if (!Global.getUserInstance().getMemname().equals(""))
                aq.find(R.id.tv_name).text(Global.getUserInstance().getMemname());
            if (!Global.getUserInstance().getEntname().equals(""))
                aq.find(R.id.tv_company).text(Global.getUserInstance().getEntname());
            if (!Global.getUserInstance().getMemname().equals(""))
                aq.find(R.id.tv_post).text(Global.getUserInstance().getPositiondscr());
            String iconUrl = Global.getUserInstance().getIconimageurl();
            // A null or empty URL falls back to the bundled default avatar instead of loading an
            // image.
            if (iconUrl == null || "".equals(iconUrl))
                civ.setImageResource(R.mipmap.user_default);
            else
                civ.setImageUrl3(iconUrl);
        }
        // The listener is set even when there is no user, and each call replaces the one set
        // before.
        civ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(MyInfoActivity.class);
            }
        });
    }

    @Override
    public void onStart() {
        // Refreshes the header on each start, for example after returning from another screen.
        initview();
        super.onStart();
    }

    @Override
    protected int getContainerView() {
        return R.layout.frag4;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
