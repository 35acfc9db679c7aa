/*
 * Shows a pull-to-refresh list of Shenpi records fetched page by page through
 * Global.accraditation, filtered by a status code and a type code picked from two drop-down menus.
 * A filter change, onResume or a pull-to-refresh resets page to 1, sets ifNeedClean and sends a
 * new request, while load-more only moves to the next page. Only the answer to the latest request
 * is applied: it clears the list when flagged, appends the parsed rows and posts a message whose
 * handler binds or refreshes the adapter. Tapping a row opens one of six detail screens chosen by
 * the record's type, passing its key and flag "1".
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
import com.lantalor.adapter.Shenpiadapter;
import com.lantalor.entities.Shenpi;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenpiActivity1 extends BaseActivity implements XListView.IXListViewListener, Handler.Callback{

	/**
	 * Built in the constructor and shared with the adapter, so clearing it or adding rows and then
	 * notifying updates the shown rows.
	 */
	private ArrayList<Shenpi> list;
	private Shenpiadapter adapter;
	private XListView lv;
	private int page = 1;
	private Handler handler;
	private String type = "";
	private String status = "";
	/**
	 * Set whenever page 1 is asked for; the next accepted answer empties the list before adding
	 * its rows, then resets it.
	 */
	private boolean ifNeedClean = false;
	private int requests = 0; // the number of the latest request: only its answer fills the list
	
	public ShenpiActivity1() {
		list = new ArrayList<Shenpi>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenpi1);
		// Built on the thread running onCreate, so handleMessage runs there and not in the network
		// callback.
		handler = new Handler(this);
		initTitlebar();
		init();
	}

	private void initTitlebar() {
		aq.find(R.id.titlebar_title).text("我发起的");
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
		// Load-more stays off until an answer brings a full page of rows.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The click position is one ahead of the list index: position 1 reads list.get(0).
				// A type outside these six cases opens nothing.
				switch (list.get(position - 1).getSptype()) {
				case "OFFWORK":
					goTo(SPDetailActivity1.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey()).putExtra("flag", "1"));
					break;
				case "EXP":
					goTo(SPDetailActivity2.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey()).putExtra("flag", "1"));
					break;
				case "BUSITRIP":
					goTo(SPDetailActivity3.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey()).putExtra("flag", "1"));
					break;
				case "GOUT":
					goTo(SPDetailActivity4.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey()).putExtra("flag", "1"));
					break;
				case "REQUIST":
					goTo(SPDetailActivity5.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey()).putExtra("flag", "1"));
					break;
				case "COMMON":
					goTo(SPDetailActivity6.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey()).putExtra("flag", "1"));
					break;
				}
			}
		});
	}
	
	private void init() {
		aq.find(R.id.rel_1).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mask is shown while a menu is open and hidden again by that menu's dismiss
				// listener.
				aq.find(R.id.ivmask).visible();
				showPopUp(v);
			}
		});
		
		aq.find(R.id.rel_2).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aq.find(R.id.ivmask).visible();
				showPopUp2(v);
			}
		});
	}
	
	private void showPopUp(View v) {
		PopupMenu2 popup = new PopupMenu2(this);
		popup.add(0, "全部状态");
		popup.add(1, "处理中");
		popup.add(2, "同意");
		popup.add(3, "不同意");
		popup.add(4, "驳回");
		popup.showDropDown(v);
		popup.setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {

			@Override
			public void onItemSelected(MenuItem item) {
				aq.find(R.id.textView1).text(item.getTitle());
				ifNeedClean = true;
				page = 1;
				/* AGR：同意
				  REF：驳回
				  DIS：不同意
				  NA：处理中*/
				
				if (item.getItemId() == 0) {
					status = "";
				}
				
				// At most one branch matches an id; an id outside 0 to 4 keeps the previous
				// status.
				if (item.getItemId() == 1) {
					status = "NA";
				}
				
				if (item.getItemId() == 2) {
					status = "AGR";
				}
				
				if (item.getItemId() == 3) {
					status = "DIS";
				}
				
				if (item.getItemId() == 4) {
					status = "REF";
				}
				
				// Sent with the type filter kept as is, so the two menus combine.
				request(page, type, status, true);
			}
		});
		popup.setDismissListener(new PopupMenu2.DismissListener() {
			
			@Override
			public void onDismiss() {
				aq.find(R.id.ivmask).gone();
			}
		});
	}
	
	private void showPopUp2(View v) {
		PopupMenu2 popup = new PopupMenu2(this);
		popup.add(0, "所有审批");
		popup.add(1, "请假");
		popup.add(2, "报销");
		popup.add(3, "出差");
		popup.add(4, "外出");
		popup.add(5, "物品领用");
		popup.add(6, "通用审批");
		popup.showDropDown(v);
		popup.setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {

			@Override
			public void onItemSelected(MenuItem item) {
				aq.find(R.id.textView2).text(item.getTitle());
				
				ifNeedClean = true;
				page = 1;
				// OFFWORK, EXP, BUSITRIP, GOUT, REQUIST, COMMON
				if (item.getItemId() == 0) {
					type = "";
				}
				
				// Ids 1 to 6 give the six type codes that the row click switches on; id 0 clears
				// the type.
				if (item.getItemId() == 1) {
					type = "OFFWORK";
				}
				
				if (item.getItemId() == 2) {
					type = "EXP";
				}
				
				if (item.getItemId() == 3) {
					type = "BUSITRIP";
				}
				
				if (item.getItemId() == 4) {
					type = "GOUT";
				}
				
				if (item.getItemId() == 5) {
					type = "REQUIST";
				}
				
				if (item.getItemId() == 6) {
					type = "COMMON";
				}
				
				request(page, type, status, true);
			}
		});
		popup.setDismissListener(new PopupMenu2.DismissListener() {
			
			@Override
			public void onDismiss() {
				aq.find(R.id.ivmask).gone();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs on the first show after onCreate and on each return to this screen, so the list
		// always reloads from page 1.
		ifNeedClean = true;
		page = 1;
		request(page, type, status, true);
		super.onResume();
	}

	@Override
	public void onRefresh() {
		ifNeedClean = true;
		page = 1;
		// The last argument is false for pull gestures and true for menu choices and onResume.
		request(page, type, status, false);
	}

	@Override
	public void onLoadMore() {
		// The page is rolled back on error, so a retry asks for the same page again.
		page++;
		// ifNeedClean is left alone here, so the next page's rows are added after those already
		// shown.
		request(page, type, status, false);
	}
	
	private void request(final int page, String type, String status, boolean flag) {
		// Each call takes a new number: if a refresh gets n = 3 and a filter change then makes
		// requests 4, the answer for 3 is dropped.
		final int n = ++requests;
		Global.accraditation(this, page, type, status, flag, new MStringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				lv.stopRefresh();
				lv.stopLoadMore();
				// The parameter page hides the field, hence the qualified name; a failed page 3
				// sets the field back to 2, and page 1 is never lowered.
				if (page > 1) ShenpiActivity1.this.page = page - 1;
			}

			@Override
			public void onResponse(JSONObject response) {
				// The answer to an earlier request (another filter, or page 1 asked again) is
				// dropped, so rows of two requests never mix.
				if (n != requests) return;
				
				if (ifNeedClean) {
					list.clear();
					ifNeedClean = false;
				}
				
				try {
					String data = response.getString("data");
					ArrayList<Shenpi> list_temp = JsonUtils.getShenpi(data);
					
					// Fifteen or more rows turn load-more on; nine rows, say, turn it off as the
					// last page.
					if (list_temp.size() >= 15 && !data.equals("")) {
						lv.setPullLoadEnable(true);
					} else {
						lv.setPullLoadEnable(false);
					}
					
					list.addAll(list_temp);
					// The adapter update goes through the handler instead of being made inside the
					// callback.
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					// The list may be cleared above: the adapter is told, as after a good answer.
					handler.sendEmptyMessage(0);
				}finally {
					// Both indicators stop whether parsing worked or not; a dropped stale answer
					// returns before reaching this.
					lv.stopRefresh();
					lv.stopLoadMore();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The adapter is made once on the first message and bound to the shared list; later
		// messages only notify it.
		if (adapter == null) {
			adapter = new Shenpiadapter(this, list);
			lv.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		lv.setRefreshTime(DateUtils.getTimeLabel(this));
		return false;
	}
}
