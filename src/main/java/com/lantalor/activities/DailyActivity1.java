/*
 * Shows a paged, pull-to-refresh list of Daily entries fetched through Global.giveloglist,
 * filtered by a report type picked from a popup menu. The fields page, type and ifNeedClean hold
 * the paging state: refresh and a filter choice reset page to 1 and mark the list for clearing,
 * load-more advances page, and request passes these to the fetch. Each response is parsed with
 * JsonUtils.getDaily and appended to list, then a message to handler makes handleMessage attach or
 * refresh the adapter. Tapping an entry opens DailyDetailActivity with flag "1" and the entry's id
 * and type.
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

public class DailyActivity1 extends BaseActivity implements Handler.Callback,
		XListView.IXListViewListener {
	private XListView lv;
	private String type = "";
	private Handler handler;
	private ArrayList<Daily> list = new ArrayList<Daily>();
	private Dailydapter adapter;
	/**
	 * Last page asked for, starting at 1; onError in request moves it back after a failed
	 * load-more.
	 */
	private int page=1;
	/**
	 * Set by refresh and filter choice; the next successful response clears list before adding,
	 * then resets it, so an error leaves it set for the response after.
	 */
	private boolean ifNeedClean=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily1);
		// The handler is made here on the main thread before init() starts the first request whose
		// callback posts to it; initTitlebar runs before init() so lv is set before the callbacks
		// use it.
		handler = new Handler(this);
		initTitlebar();
		init();
	}

	private void initTitlebar() {
		aq.find(R.id.titlebar_title).text("我收到的");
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
		// Load-more stays off until a response brings a full page.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row maps to list index position - 1.
				goTo(DailyDetailActivity.class,new Intent().putExtra("flag", "1").putExtra("id", list.get(position-1).getLoghoid()).putExtra("type", list.get(position-1).getLogtype()));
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
				ifNeedClean=true;
				page=1;
				// Item ids 0 to 3 map to type "", "D", "W" and "M"; any other id keeps the
				// previous type.
				if(item.getItemId()==0){
					type="";
				}
				if(item.getItemId()==1){
					type="D";
				}
				if(item.getItemId()==2){
					type="W";
				}
				if(item.getItemId()==3){
					type="M";
				}
				// Like the first load, a filter change passes true as flag, while refresh and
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
		ifNeedClean=true;
		page=1;
		request(type, page, false);
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Example: from page 2 this asks for page 3; if that fails, onError sets page back to 2.
		page++;
		request(type, page, false);
	}
	/**
	 * The type and page arguments shadow the fields; the callbacks read the captured page
	 * argument, not the field.
	 */
	private void request(String type,int page,boolean flag) {
		Global.giveloglist(this, flag, page, type, new MStringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				// A failed load-more gives its page back, so the next load-more asks for it again.
				if (page > 1) {
					DailyActivity1.this.page = page - 1;
				}
				lv.stopRefresh();
				lv.stopLoadMore();
			}

			@Override
			public void onResponse(JSONObject rep) {
				if (ifNeedClean) {
					list.clear();
					ifNeedClean=false;
				}
				try {
					// A missing data key throws JSONException, which skips the append.
					String data = rep.getString("data");
					ArrayList<Daily> info = JsonUtils
							.getDaily(data);
					// Load-more is enabled only when data is non-empty and at least 15 entries
					// came back: 15 enables it, 14 disables it.
					if(!(info.size()<15||data.equals(""))){
						lv.setPullLoadEnable(true);
					}else{
						lv.setPullLoadEnable(false);
					}
					list.addAll(info);
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					// The list may have been cleared above: the view is told so.
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}finally{
					// Both indicators stop whether parsing succeeded or threw a JSONException.
					lv.stopRefresh();
					lv.stopLoadMore();
				}
			}
		});
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// msg.what is not used; every message does the same work.
		switch (msg.what) {
		default:
			break;
		}
		// The adapter is built on the first message; later messages only tell it that list
		// changed.
		if (adapter == null) {
			adapter = new Dailydapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		lv.setRefreshTime(DateUtils.getTimeLabel(this));
		// Returning false lets the Handler run its own handleMessage too.
		return false;
	}

}
