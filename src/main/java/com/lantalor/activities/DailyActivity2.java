/*
 * Lists Daily entries fetched page by page through Global.sendloglist, with pull-to-refresh,
 * load-more and a popup filter on report type. Shared fields carry the state between calls: page
 * counts requested pages, type holds the filter code, and ifNeedClean asks the next successful
 * response to replace list rather than extend it. request hands these to the fetch, appends the
 * parsed entries to list and sends an empty message, and handleMessage then binds or refreshes the
 * adapter on the main thread. A tap on an entry opens DailyDetailActivity with flag "2" and that
 * entry's id and type.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.MenuItem;
import com.fenrizo.ui.PopupMenu2;
import com.fenrizo.ui.XListView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.DateUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.Dailydapter;
import com.lantalor.entities.Daily;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyActivity2 extends BaseActivity implements Handler.Callback,
		XListView.IXListViewListener {
	private XListView lv;
	private String type = "";
	private Handler handler;
	private ArrayList<Daily> list = new ArrayList<Daily>();
	private Dailydapter adapter;
	/**
	 * Current page, starting at 1; a failed load-more sets it back in onError.
	 */
	private int page = 1;
	/**
	 * Raised by refresh and filter choice; cleared by the first successful response after clearing
	 * list, so it survives an error until the next response.
	 */
	private boolean ifNeedClean = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily2);
		// Created on the main thread before init() fires the first request, since the response
		// posts to it; initTitlebar comes first so lv exists when the callbacks use it.
		handler = new Handler(this);
		initTitlebar();
		init();
	}

	private void initTitlebar() {
		aq.find(R.id.titlebar_title).text("我发出的");
		ImageTextView itv_1 = (ImageTextView) findViewById(R.id.itv_1);
		itv_1.setImageResource(R.mipmap.back);
		itv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lv = (XListView) findViewById(R.id.lv);
		lv.setXListViewListener(this);
		// Kept off until a response returns a full page.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Entries are read at list index position - 1 for the clicked row.
				goTo(DailyDetailActivity.class, new Intent()
						.putExtra("flag", "2")
						.putExtra("id", list.get(position - 1).getLoghoid())
						.putExtra("type", list.get(position - 1).getLogtype()));
			}
		});
	}

	private void init() {
		aq.find(R.id.rel_1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopUp(v);
				aq.find(R.id.ivmask).visible();
			}
		});
		request(type, page, true);
	}

	private void showPopUp(View v) {
		PopupMenu2 popup = new PopupMenu2(this);
		popup.add(0, "全部");
		popup.add(1, "日报");
		popup.add(2, "周报");
		popup.add(3, "月报");
		popup.showDropDown(v);
		popup.setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {

			@Override
			public void onItemSelected(MenuItem item) {
				aq.find(R.id.textView1).text(item.getTitle());
				ifNeedClean = true;
				page = 1;
				// Ids 0 to 3 select type "", "D", "W" and "M"; an unknown id leaves type
				// unchanged.
				if (item.getItemId() == 0) {
					type = "";
				}
				if (item.getItemId() == 1) {
					type = "D";
				}
				if (item.getItemId() == 2) {
					type = "W";
				}
				if (item.getItemId() == 3) {
					type = "M";
				}
				// A filter change passes true as flag, as the first load does; refresh and
				// load-more pass false.
				request(type, page, true);
			}
		});
		popup.setDismissListener(new PopupMenu2.DismissListener() {

			@Override
			public void onDismiss() {
				aq.find(R.id.ivmask).gone();
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		ifNeedClean = true;
		page = 1;
		request(type, page, false);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Example: page 4 becomes 5 here; if the fetch fails, onError restores 4.
		page++;
		request(type, page, false);
	}

	/**
	 * The arguments shadow the fields, so the callbacks see the page value this call was made
	 * with.
	 */
	private void request(String type, int page, boolean flag) {
		Global.sendloglist(this, flag, page, type, new MStringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				// A failed load-more gives its page back, so the next load-more asks for it again.
				if (page > 1) {
					DailyActivity2.this.page = page - 1;
				}
				lv.stopRefresh();
				lv.stopLoadMore();
			}

			@Override
			public void onResponse(JSONObject rep) {
				if (ifNeedClean) {
					list.clear();
					ifNeedClean = false;
				}
				try {
					// Without a data key getString throws JSONException and nothing is appended.
					String data = rep.getString("data");
					ArrayList<Daily> info = JsonUtils.getDaily(data);
					// Load-more turns on only for a non-empty data string giving at least 15
					// entries, so 20 entries enable it and 3 disable it.
					if (!(info.size() < 15 || data.equals(""))) {
						lv.setPullLoadEnable(true);
					} else {
						lv.setPullLoadEnable(false);
					}
					list.addAll(info);
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					// The list may have been cleared above: the view is told so.
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				} finally {
					// Both indicators stop whether the response parsed or raised a JSONException.
					lv.stopRefresh();
					lv.stopLoadMore();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The message code is ignored; each message does the same work.
		switch (msg.what) {
		default:
			break;
		}
		// The first message creates the adapter and sets it on lv; each later one only notifies
		// it.
		if (adapter == null) {
			adapter = new Dailydapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		lv.setRefreshTime(DateUtils.getTimeLabel(this));
		// Returning false also lets the Handler's own handleMessage run.
		return false;
	}
}
