/*
 * Shows a paged list of system messages in a pull-to-refresh, load-more XListView, titled with the
 * "name" intent extra. onCreate reads the title, sets up the title bar, then initViews builds the
 * list and requests page 1 with a dialog. request calls Global.systemNotice, appends the parsed
 * messages to the shared list and posts to the Handler, whose handleMessage creates the adapter on
 * first use and redraws it. Refresh and "mark all read" set ifNeedClean and reset page to 1, so
 * the next response clears the list before appending; load-more increments page. Tapping a row
 * marks it read locally, tells the server, and opens its link in a web view.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.fenrizo.ui.ConfirmDialog;
import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.acts.WebViewActivity4HD;
import com.fenrizo.ui.XListView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseFragmentActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.listener.MDialogListener;
import com.tellelin.framework.utils.DateUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.MessageAdapter2;
import com.lantalor.entities.SystemMessage;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 消息系统消息列表
 * 
 * */
public class MessageXtActivity extends BaseFragmentActivity implements Handler.Callback, XListView.IXListViewListener {

    private Handler handler;
    private XListView lv;
    private MessageAdapter2 adapter;
    /**
     * Only changed in place with clear and addAll and never reassigned, so the object handed to
     * the adapter in handleMessage stays the one the callbacks fill.
     */
    private ArrayList<SystemMessage> list = new ArrayList<>();
    private String name = "";

    //分页请求相关
    private int page = 1;
    /**
     * Set just before a page-1 request so the next successful response clears the old rows first,
     * then reset. If that request fails the flag stays set, and the next successful response does
     * the clearing.
     */
    private boolean ifNeedClean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtmessage);

        // The same extra becomes both the title and part of the "mark all read" confirmation text.
        name = getIntent().getStringExtra("name");

        initTitlebar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text(name);
        ImageTextView itv1 = (ImageTextView) findViewById(R.id.itv_1);
        itv1.setImageResource(R.mipmap.back);
        itv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        aq.find(R.id.tv_yd).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ConfirmDialog(MessageXtActivity.this, "确定已读" + name + "？", new MDialogListener() {

                    @Override
                    public void onYes() {
                        delAll();
                    }

                    @Override
                    public void onNO() {
                    }
                }).show();
            }
        });
    }

    protected void initViews() {
        handler = new Handler(this);

        lv = (XListView) findViewById(R.id.lv);
        lv.setXListViewListener(this);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one above list indices: position 1 maps to list.get(0). The
                // same offset is used for every lookup in this handler.
                list.get(position - 1).setBl_read("Y");
                readMessage(list.get(position - 1).getMsgid());
                // The read flag is set locally before the server replies, so the row redraws as
                // read at once; the readMessage callbacks ignore the outcome.
                adapter.notifyDataSetChanged();

                goTo(WebViewActivity4HD.class, new Intent().putExtra("title", list.get(position - 1).getTittle()).putExtra("url", list.get(position - 1).getIntellink()));
            }
        });

        // Only this first load shows a progress dialog; refresh, load-more and mark-all-read pass
        // false.
        request(page, true);
    }

    //全部标记已读
    private void delAll() {
        // On success it resets paging exactly as onRefresh does, so the list is reloaded from page
        // 1 and replaced. A failure changes nothing.
        Global.deleteMsg(MessageXtActivity.this, true, "type", new MStringCallback() {

            @Override
            public void onResponse(JSONObject response) {
                ifNeedClean = true;
                page = 1;
                request(page, false);
            }

            @Override
            public void onError(Call call, Exception e) {
            }

        });
    }

    private void readMessage(String msgid) {
        Global.readMessage(this, msgid, new MStringCallback() {

            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onError(Call call, Exception e) {
            }

        });
    }

    /**
     * The page parameter shadows the field; the callbacks read the parameter, so onError knows
     * which page failed even if the field has moved on since.
     */
    private void request(int page, boolean showDialog) {
        Global.systemNotice(this, showDialog, page, new MStringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // A failed load-more gives its page back, so the next load-more asks for it again.
                if (page > 1) {
                    MessageXtActivity.this.page = page - 1;
                }
                lv.stopRefresh();
                lv.stopLoadMore();
                // Message 0 also reaches the default branch of handleMessage, so after a failure
                // the adapter is still created if needed and the refresh time is updated.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(JSONObject response) {
                //如果是刷新，则集合先清除
                if (ifNeedClean) {
                    list.clear();
                    ifNeedClean = false;
                }
                try {
                    String data = response.getString("data");
                    ArrayList<SystemMessage> listTemp = JsonUtils.parse2SysMsgList(data);

                    // Fewer than 15 items is taken as the last page and disables load-more: 9
                    // items turn it off, 15 keep it on.
                    if (listTemp.size() < 15 || data.equals(""))
                        lv.setPullLoadEnable(false);
                    else
                        lv.setPullLoadEnable(true);
                    list.addAll(listTemp);

                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                } finally {
                    // Both indicators are stopped whatever the parse outcome, including after a
                    // JSONException.
                    lv.stopRefresh();
                    lv.stopLoadMore();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        ifNeedClean = true;
        page = 1;
        request(page, false);
    }

    @Override
    public void onLoadMore() {
        // The field is advanced before the request; onError steps it back if that page fails.
        page++;
        request(page, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only a default branch exists, so messages 0 and 1 are handled alike: create the adapter
        // once, then redraw and stamp the refresh time.
        switch (msg.what) {
            default:
                if (adapter == null) {
                    adapter = new MessageAdapter2(this, list, lv);
                    lv.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();

                lv.setRefreshTime(DateUtils.getTimeLabel(this));
                break;
        }
        return false;
    }
}
