/*
 * Shows a paged, pull-to-refresh list of approval items, filtered by a status popup, a type popup
 * and the name typed in the search box. Every filter change, keyboard search, resume and pull-down
 * refresh resets page to 1, sets ifNeedClean and calls request; load-more only advances page.
 * request numbers each call so that only the newest answer is used: it clears list when
 * ifNeedClean is set, appends the parsed rows and posts message 0, which handleMessage turns into
 * a new or refreshed adapter. Tapping a row opens the detail screen for that row's type, passing
 * its key and flag "2".
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrizo.ui.ClearableEditTextWithIcon;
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

/**
 * 我审批的
 */
public class ShenpiActivity2 extends BaseActivity implements Handler.Callback, XListView.IXListViewListener {

	// 列表
	private XListView lv;
	/**
	 * Created lazily by handleMessage on the first accepted answer and only notified afterwards,
	 * since it holds the same list object that request fills.
	 */
	private Shenpiadapter adapter;
	private Handler handler;
	// 搜索
	private ClearableEditTextWithIcon name;
	// 搜索参数
	private String type = "";
	/**
	 * An empty string means no filter: item 0 of each popup resets status or type to "".
	 */
	private String status = "";
	/**
	 * Re-read from the search box at every request, so refresh and paging keep the current text.
	 */
	private String memName = "";
	/**
	 * Shared with the adapter: rows are cleared and appended in place rather than replaced, so the
	 * adapter keeps seeing them.
	 */
	private ArrayList<Shenpi> list = new ArrayList<Shenpi>();

	/**
	 * 1-based page of the current query; reset to 1 by every new query.
	 */
	private int page = 1;
	/**
	 * Set by each reset so that the next accepted answer clears list before adding rows; the
	 * callback then sets it back to false.
	 */
	private boolean ifNeedClean = false;
	private int requests = 0; // the number of the latest request: only its answer fills the list

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenpi2);
		// Built with this as its Callback, so every empty message sent after a network answer runs
		// handleMessage on the thread that created it.
		handler = new Handler(this);
		initTitlebar();
		init();
	}

	private void initTitlebar() {
		name = (ClearableEditTextWithIcon) findViewById(R.id.name);
		name.setDeleteImage(R.mipmap.nim_grey_delete_icon);

		aq.find(R.id.titlebar_title).text("我审批的");
		ImageTextView itv_back = (ImageTextView) findViewById(R.id.itv_1);
		itv_back.setImageResource(R.mipmap.back);
		itv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();

			}
		});
		// 列表初始化
		lv = (XListView) findViewById(R.id.lv);

		lv = (XListView) findViewById(R.id.lv);
		lv.setXListViewListener(this);
		// Load-more starts disabled; request enables it only after an answer with at least 15
		// rows.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener's position is one ahead of the index in list, so position 1 opens
				// list.get(0). A type matching no case opens nothing.
				switch (list.get(position - 1).getSptype()) {
					case "OFFWORK": //请假
						goTo(SPDetailActivity1.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey())
								.putExtra("flag", "2"));
						break;
					case "EXP": //报销
						goTo(SPDetailActivity2.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey())
								.putExtra("flag", "2"));
						break;
					case "BUSITRIP": //出差
						goTo(SPDetailActivity3.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey())
								.putExtra("flag", "2"));
						break;
					case "GOUT": //外出
						goTo(SPDetailActivity4.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey())
								.putExtra("flag", "2"));
						break;
					case "REQUIST": //物品领用
						goTo(SPDetailActivity5.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey())
								.putExtra("flag", "2"));
						break;
					case "COMMON": //通用
						goTo(SPDetailActivity6.class, new Intent().putExtra("id", list.get(position - 1).getMajorkey())
								.putExtra("flag", "2"));
						break;
				}

			}
		});
	}

	private void init() {
		aq.find(R.id.rel_1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

		//点击键盘搜索
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A keyboard search starts a fresh query from page 1, with the progress indicator
				// shown.
				ifNeedClean = true;
				page = 1;
				request(page, type, status, true);
				hideSoftInput();
				// Returning false leaves the editor action unconsumed.
				return false;
			}
		});
	}

	/**
	 * Status filter popup: ids 0 to 4 map to "", NA, AGR, DIS and REF. The ivmask overlay is shown
	 * by the click that opens it and hidden by the dismiss listener.
	 */
	private void showPopUp(View anchor) {

		PopupMenu2 popupMenu2 = new PopupMenu2(this);
		popupMenu2.add(0, "全部状态");
		popupMenu2.add(1, "处理中");
		popupMenu2.add(2, "同意");
		popupMenu2.add(3, "不同意");
		popupMenu2.add(4, "驳回");
		popupMenu2.showDropDown(anchor);
		popupMenu2.setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {
			@Override
			public void onItemSelected(MenuItem item) {
				aq.find(R.id.textView1).text(item.getTitle());
				ifNeedClean = true;
				page = 1;
				// For example, choosing id 2 ("同意") sets status to "AGR", then page 1 is requested
				// with the current type.
				if (item.getItemId() == 0) {
					status = "";
				}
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
				request(page, type, status, true);

			}

		});
		popupMenu2.setDismissListener(new PopupMenu2.DismissListener() {
			@Override
			public void onDismiss() {
				aq.find(R.id.ivmask).gone();
			}
		});

	}

	/**
	 * Type filter popup: ids 0 to 6 map to "" and the six type codes that the item click switch
	 * also handles.
	 */
	private void showPopUp2(View anchor) {

		PopupMenu2 popupMenu2 = new PopupMenu2(this);
		popupMenu2.add(0, "所有审批");
		popupMenu2.add(1, "请假");
		popupMenu2.add(2, "报销");
		popupMenu2.add(3, "出差");
		popupMenu2.add(4, "外出");
		popupMenu2.add(5, "物品领用");
		popupMenu2.add(6, "通用审批");
		popupMenu2.showDropDown(anchor);
		popupMenu2.setOnItemSelectedListener(new PopupMenu2.OnItemSelectedListener() {
			@Override
			public void onItemSelected(MenuItem item) {
				aq.find(R.id.textView2).text(item.getTitle());
				ifNeedClean = true;
				page = 1;
				if (item.getItemId() == 0) {
					type = "";
				}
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
		popupMenu2.setDismissListener(new PopupMenu2.DismissListener() {
			@Override
			public void onDismiss() {
				aq.find(R.id.ivmask).gone();
			}
		});

	}

	@Override
	protected void onResume() {
		// Runs on first start and on every return to this screen, so the list is reloaded from
		// page 1 each time.
		ifNeedClean = true;
		page = 1;
		request(page, type, status, true);
		super.onResume();
	}

	@Override
	public void onRefresh() {
		ifNeedClean = true;
		page = 1;
		// No progress indicator is asked for, since the pull-down gesture shows its own.
		request(page, type, status, false);

	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request (and rolled back if it fails). ifNeedClean stays
		// false, so the results are appended to list.
		page++;
		request(page, type, status, false);

	}

	private void request(final int page, String type, String status, boolean needshowprogress) {
		// For example, a refresh gets n = 3 and a filter change right after it gets n = 4; if
		// answer 3 arrives last, requests is already 4, so it is ignored.
		final int n = ++requests;
		memName = name.getText().toString();
		Global.accoperation(this, page, type, status, memName, needshowprogress, new MStringCallback() {

			@Override
			public void onResponse(JSONObject response) {
				// The answer to an earlier request (another filter or name, or page 1 asked
				// again) is dropped, so rows of two requests never mix.
				if (n != requests) return;
				try {
					if (ifNeedClean) {
						list.clear();
						ifNeedClean = false;
					}
					// The "date" field holds the rows as a string that JsonUtils parses.
					String date = response.getString("date");
					ArrayList<Shenpi> list1 = JsonUtils.getShenpi(date);

					// A full page of 15 or more rows suggests another page may exist: 15 rows
					// enable load-more, while 7 rows or an empty "date" disable it.
					if (list1.size() >= 15 && !date.equals("")) {
						lv.setPullLoadEnable(true);
					} else {
						lv.setPullLoadEnable(false);
					}
					list.addAll(list1);
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					// The list may be cleared above: the adapter is told, as after a good answer.
					handler.sendEmptyMessage(0);
				} finally {
					// Runs after both a good answer and a parse failure, so neither pull indicator
					// is left spinning.
					lv.stopRefresh();
					lv.stopLoadMore();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				lv.stopRefresh();
				lv.stopLoadMore();
				// Undoes onLoadMore's step: if page 3 fails, the field goes back to 2, so the next
				// load-more asks for 3 again. A failed page 1 leaves page unchanged.
				if (page > 1) ShenpiActivity2.this.page = page - 1;
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The first message attaches the adapter to the list view; later ones only tell it that
		// list changed.
		if (adapter == null) {
			adapter = new Shenpiadapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Updates the "last refreshed" label after each answer is shown.
		lv.setRefreshTime(DateUtils.getTimeLabel(this));
		return false;
	}
}
