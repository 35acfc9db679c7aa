/*
 * Shows the user's sign-in records in a pull-to-refresh list that Global.getSignlist loads in
 * pages. A page with fewer than 15 rows ends paging. onRefresh goes back to page 1 and marks the
 * list for clearing, and onLoadMore asks for the next page. Every answer is appended to one shared
 * list. The network callbacks post only 0 (nothing to show) or 1 (rows present) to a Handler. Its
 * handleMessage toggles the empty label and redraws the adapter bound to that list.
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
import com.lantalor.adapter.SignInRecordAdapter;
import com.lantalor.entities.Sign;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInRecordActivity extends BaseActivity implements Handler.Callback, XListView.IXListViewListener {
    private Handler handler;
    private XListView lv;
    private SignInRecordAdapter adapter;
    private ArrayList<Sign> list = new ArrayList<Sign>();
    /**
     * Last page requested; onRefresh resets it to 1 and onLoadMore raises it before requesting.
     */
    private int page=1;
    /**
     * Set by onRefresh so the next answer drops the old rows before appending, then cleared once
     * used.
     */
    private boolean ifNeedClean = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signinrecord);
        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("我的考勤");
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
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the XListView header row, so position - 1 indexes list; records
                // here send their majorkey as docno with type "0".
                goTo(SignInDetail.class, new Intent().putExtra("docno", list.get(position-1).getMajorkey()).putExtra("type","0"));
            }
        });
        // Only this first load passes true as isFirst; refresh and load-more pass false.
        request(page,true);
    }

    @Override
    public void onRefresh() {
        ifNeedClean = true;
        page=1;
        request(page,false);
    }

    @Override
    public void onLoadMore() {
        page++;
        request(page,false);
    }

    private void request(int page, boolean isFirst) {
        Global.getSignlist(this, page, isFirst, new MStringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                lv.stopRefresh();
                lv.stopLoadMore();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(JSONObject response) {
                // Clearing here rather than in onRefresh keeps the old rows visible until the new
                // page arrives.
                if(ifNeedClean) {
                    list.clear();
                    ifNeedClean = false;
                }
                try {
                    String data = response.getString("data");
                    ArrayList<Sign> clist = JsonUtils.mySign(data);
                    // Example: page 1 brings 15 rows, so load-more is enabled; page 2 brings 7, so
                    // it is disabled and the list holds 22.
                    if (clist.size() < 15 || data.equals("")) {//不足15 则无需加载更多
                        lv.setPullLoadEnable(false);
                    } else {
                        lv.setPullLoadEnable(true);
                    }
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
                    // Runs whether parsing succeeded or threw, so the refresh and load-more
                    // indicators always stop.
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
        // Created once over the same list object, so later appends need only notifyDataSetChanged.
        if (adapter == null) {
            adapter = new SignInRecordAdapter(list, this);
            lv.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        lv.setRefreshTime(DateUtils.getTimeLabel(SignInRecordActivity.this));
        return false;
    }
}
