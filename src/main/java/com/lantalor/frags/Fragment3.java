/*
 * Shows the work page from layout frag3 and turns each of its six tiles into a jump to another
 * screen. initViews registers this fragment as the click listener of every tile. onClick then
 * picks the target screen by the tapped view's id. Only the message tile sends extra data along.
 */
package com.lantalor.frags;

import android.content.Intent;
import android.view.View;

import com.lantalor.activities.DailyActivity;
import com.lantalor.activities.MessageXtActivity;
import com.lantalor.activities.RestActivity;
import com.lantalor.activities.ShenpiActivity;
import com.lantalor.activities.SignInActivity2;
import com.lantalor.activities.SignInRecordActivity;
import com.miderex.bx.R;
import com.tellelin.framework.BaseFragment;

/**
 * The work page: one entry for each part of the office work.
 */
public class Fragment3 extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getContainerView() {
        return R.layout.frag3;
    }

    @Override
    protected void initViews(View v) {
        // Every tile shares this one listener, so a new tile needs both a line here and a case in
        // onClick.
        aq.find(R.id.w_shenpi).clicked(this);
        aq.find(R.id.w_daily).clicked(this);
        aq.find(R.id.w_signin).clicked(this);
        aq.find(R.id.w_record).clicked(this);
        aq.find(R.id.w_rest).clicked(this);
        aq.find(R.id.w_xtmsg).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // A view id with no case falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.w_shenpi:
                goTo(ShenpiActivity.class);
                break;
            case R.id.w_daily:
                goTo(DailyActivity.class);
                break;
            case R.id.w_signin:
                goTo(SignInActivity2.class);
                break;
            case R.id.w_record:
                goTo(SignInRecordActivity.class);
                break;
            case R.id.w_rest:
                goTo(RestActivity.class);
                break;
            case R.id.w_xtmsg:
                // The only jump that carries an extra: the string "系统消息" under the key "name".
                goTo(MessageXtActivity.class, new Intent().putExtra("name", "系统消息"));
                break;
        }
    }
}
