/*
 * Shows the user's drafts in a paged, pull-to-refresh swipe list, opens the matching editing
 * screen for a tapped draft, and clears all drafts after a confirmation. onResume and onRefresh
 * set needClean and request page 1; onLoadMore requests the page after the last one loaded. Each
 * successful response clears the list first if needClean is set, appends the parsed drafts,
 * records the page, and sends message 0, so handleMessage creates the adapter once and only
 * notifies it afterwards. A page with fewer than 15 rows turns off loading more.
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
import com.fenrizo.ui.XSwipeListView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.listener.MDialogListener;
import com.tellelin.framework.utils.DateUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.DraftAdapter;
import com.lantalor.entities.Draft;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿箱
 */
public class DraftListActivity extends BaseActivity implements Handler.Callback, XSwipeListView.IXListViewListener {

    /**
     * The adapter is built on this same instance, so it is cleared and appended in place and never
     * reassigned.
     */
    private ArrayList<Draft> draftList = new ArrayList<Draft>();
    private DraftAdapter adapter;
    private XSwipeListView lv;
    private Handler handler;
    /**
     * The last page that loaded successfully; onLoadMore asks for the one after it.
     */
    private int page = 1;
    /**
     * Set before each page-1 request, so the next successful response replaces the rows instead of
     * appending to them.
     */
    private boolean needClean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_list);
        handler = new Handler(this);
        initTitlebar();
    }

    private void initTitlebar() {
        lv = (XSwipeListView) findViewById(R.id.lv);
        lv.setXListViewListener(this);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        aq.find(R.id.titlebar_title).text("草稿箱");
        ImageTextView tv = (ImageTextView) findViewById(R.id.itv_1);
        tv.setImageResource(R.mipmap.back);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv = (ImageTextView) findViewById(R.id.itv_2);
        tv.setImageResource(R.mipmap.delall);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only onYes clears the drafts; onNO does nothing.
                new ConfirmDialog(DraftListActivity.this, "确定清空草稿箱？", new MDialogListener() {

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
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (lv.canClick()) {

                    // The click position is shifted by one, so list position 1 maps to draftList
                    // index 0.
                    String rowType = draftList.get(position - 1).getTypeId();
                    String hoid = draftList.get(position - 1).getHoid();
                    // The draft type picks the editing screen. "d", "w" and "m" share one
                    // activity, passing flag D, W or M and the id under "hoid"; the other types
                    // pass it under "id". An unknown type does nothing.
                    switch (rowType) {
                        case "cc":
                            goTo(Draft_SPActivity3.class, new Intent().putExtra("id", hoid));
                            break;
                        case "bx":
                            goTo(Draft_SPActivity2.class, new Intent().putExtra("id", hoid));
                            break;
                        case "qj":
                            goTo(Draft_SPActivity1.class, new Intent().putExtra("id", hoid));
                            break;
                        case "d":
                            goTo(Draft_DailyDayActivity.class, new Intent().putExtra("flag", "D").putExtra("hoid", hoid));
                            break;
                        case "w":
                            goTo(Draft_DailyDayActivity.class, new Intent().putExtra("flag", "W").putExtra("hoid", hoid));
                            break;
                        case "m":
                            goTo(Draft_DailyDayActivity.class, new Intent().putExtra("flag", "M").putExtra("hoid", hoid));
                            break;
                        case "wc":
                            goTo(Draft_SPActivity4.class, new Intent().putExtra("id", hoid));
                            break;
                        case "wp":
                            goTo(Draft_SPActivity5.class, new Intent().putExtra("id", hoid));
                            break;
                        case "ty":
                            goTo(Draft_SPActivity6.class, new Intent().putExtra("id", hoid));
                            break;
                    }
                }
            }
        });
    }

    private void delAll() {
        // On success the list is emptied in place and loading more is turned off; page is not
        // reset, but the next page-1 request starts over anyway.
        Global.logDraftClear(this, true, new MStringCallback() {

            @Override
            public void onResponse(JSONObject response) {
                draftList.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                lv.setPullLoadEnable(false);
                showToast("草稿箱已清空");
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * The page parameter is the page asked for; the field page is updated only after that page has
     * been parsed.
     */
    private void request(final boolean showDialog, final int page) {
        Global.getDraftList(this, showDialog, page, new MStringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // A failed page-1 request leaves the rows shown, so a later page appends to them.
                needClean = false;
                lv.stopRefresh();
                lv.stopLoadMore();
            }

            @Override
            public void onResponse(JSONObject response) {
                // Clearing waits for the response, so the old rows stay visible while a refresh is
                // in progress.
                if (needClean) {
                    draftList.clear();
                    needClean = false;
                }
                try {
                    String data = response.getString("data");
                    ArrayList<Draft> drafts = JsonUtils.getDraftList(data);
                    // 15 rows counts as a full page. For example, 15 rows keeps loading more on,
                    // while 7 rows or an empty data string turns it off.
                    if (drafts.size() < 15 || data.equals("")) {
                        lv.setPullLoadEnable(false);
                    } else
                        lv.setPullLoadEnable(true);
                    draftList.addAll(drafts);
                    // For example, with page at 2, onLoadMore asks for page 3, and this sets page
                    // to 3 only after that page has been parsed.
                    DraftListActivity.this.page = page;
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Stops both indicators whether or not parsing succeeded.
                    lv.stopRefresh();
                    lv.stopLoadMore();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The first message creates the adapter over draftList and lv; later ones only notify it
        // of changes.
        if (adapter == null) {
            adapter = new DraftAdapter(this, draftList, lv);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        lv.setRefreshTime(DateUtils.getTimeLabel(this));
        return false;
    }

    @Override
    public void onRefresh() {
        needClean = true;
        request(false, 1);
    }

    @Override
    public void onLoadMore() {
        // page advances only when the next page arrives, so a failed one is asked for again.
        request(false, page + 1);
    }

    @Override
    protected void onResume() {
        // Runs on first display and each time the screen returns, for example after editing a
        // draft, reloading page 1 with showDialog true, unlike pull-to-refresh.
        needClean = true;
        request(true, 1);
        super.onResume();
    }
}
