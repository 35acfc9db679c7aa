/*
 * Shows the user's records from Global.getOutSignlist in a pull-to-refresh list with no paging.
 * Each answer replaces the whole list. The network callbacks post only 0 (nothing to show) or 1
 * (rows present) to a Handler. Its handleMessage toggles the empty label and redraws the adapter
 * bound to the shared list.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.XListView;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.DateUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.SignInRecordAdapter2;
import com.lantalor.entities.Sign2;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInRecordActivity2 extends BaseActivity implements Handler.Callback, XListView.IXListViewListener {
    private Handler handler;
    private XListView lv;
    private SignInRecordAdapter2 adapter;
    private ArrayList<Sign2> list = new ArrayList<Sign2>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signinrecord);
        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("外勤记录");
        ImageTextView itv1 = (ImageTextView) findViewById(R.id.itv_1);
        itv1.setImageResource(R.mipmap.back);
        itv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        handler = new Handler(this);
        lv = (XListView) findViewById(R.id.lv);
        lv.setXListViewListener(this);
        // Nothing in this class turns load-more on, which is why onLoadMore can stay empty.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the XListView header row; these records send getId as docno
                // with type "1".
                goTo(SignInDetail.class, new Intent().putExtra("docno", list.get(position - 1).getId()).putExtra("type", "1"));
            }
        });
        // Only the first load passes true as isFirst; pull-to-refresh passes false.
        request(true);
    }

    @Override
    public void onRefresh() {
        request(false);
    }

    @Override
    public void onLoadMore() {

    }

    private void request(boolean isFirst) {
        Global.getOutSignlist(this, isFirst, new MStringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                lv.stopRefresh();
                lv.stopLoadMore();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(JSONObject response) {
                // The list is cleared before parsing, so a malformed answer leaves it empty and
                // shows the empty label.
                list.clear();
                try {
                    ArrayList<Sign2> clist = JsonUtils.mySign2(response.getString("data"));
                    list.addAll(clist);
                    if (list.size() != 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or threw, so both list indicators always
                    // stop.
                    lv.stopRefresh();
                    lv.stopLoadMore();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                aq.find(R.id.tv_empty).visible();
                break;
            case 1:
                aq.find(R.id.tv_empty).gone();
                break;
            default:

                break;
        }
        // Made once over the same list object, so each later redraw only has to notify it.
        if (adapter == null) {
            adapter = new SignInRecordAdapter2(list, this);
            lv.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        lv.setRefreshTime(DateUtils.getTimeLabel(SignInRecordActivity2.this));
        return false;
    }
}
