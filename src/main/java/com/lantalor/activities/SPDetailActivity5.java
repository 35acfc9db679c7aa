/*
 * Shows one item-requisition approval record fetched by the id passed in the Intent, and lets the
 * user approve it or revoke it depending on the "flag" extra. request() loads the record over the
 * network, parses its "data" field into a Wupin, keeps its approver and note lists in fields, then
 * sends message 0 so handleMessage fills the views and rebuilds the list adapters. With flag "2",
 * tapping an approver row that belongs to the current user and has no approval time reveals four
 * opinion buttons. Each button opens a shared popup whose save button sends the chosen operation
 * code through doWhat, which reloads the record on success. With flag "1", a revoke action appears
 * when the record allows it, and a confirmed revoke also reloads the record.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.ConfirmDialog;
import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.StaticGridView;
import com.fenrizo.ui.StaticListView;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.listener.MDialogListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.ShowPicAdapter5;
import com.lantalor.adapter.Wupinadapter;
import com.lantalor.adapter.Wupinadapter2;
import com.lantalor.entities.Wupin;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SPDetailActivity5 extends BaseActivity implements Handler.Callback {
	private LayoutInflater li;
	/**
	 * The popup's content view is inflated once in initTitlebar and reused for every popup, so the
	 * opinion EditText and the save and cancel buttons stay the same views across openings.
	 */
	private View v;
	/**
	 * Created on the first showPopupWindow call and reused afterwards.
	 */
	private PopupWindow pw;
	private ImageView ivMask;
	private StaticListView lv, lv2;
	private CircleUserImageView civ;
	StaticGridView gv;
	private Handler handler;
	String id;
	/**
	 * "2" makes approver rows clickable and "1" enables the revoke action; any other value enables
	 * neither.
	 */
	String flag = "";
	private LinearLayout v_opinion;
	private EditText et_opinion;
	private TextView opinion1, opinion2, opinion3, opinion4;
	String posi = "";
	String offworkdoid = "";
	// string记录posi和rquid
	private Wupinadapter adapter;
	private Wupinadapter2 adapter2;
	private ArrayList<Wupin.Approvers> list, list2;
	private Wupin wupin;
	/**
	 * Note strings of the record; when the list is non-empty, R.id.cs is made visible, and the
	 * strings fill the grid gv.
	 */
	ArrayList<String> list3 = new ArrayList<String>();
	private ConfirmDialog cd;
	private  GridView gridview_pic;
	private ArrayList<Wupin.Img> list_pic=new ArrayList<Wupin.Img>();
	private  ShowPicAdapter5 showPicAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenpi_detail5);
		handler = new Handler(this);
		initTitlebar();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		flag = intent.getStringExtra("flag");
		// request() needs id, and init() needs flag to decide whether approver rows respond to
		// taps, so both extras are read first.
		request();
		init();
	}

	private void initTitlebar() {
		gridview_pic=(GridView)findViewById(R.id.gridview_pic);
		// 初始化标题栏
		aq.find(R.id.titlebar_title).text("物品领用审批");
		civ = (CircleUserImageView) findViewById(R.id.iv_icon);
		ImageTextView itv = (ImageTextView) this.findViewById(R.id.itv_1);
		itv.setImageResource(R.mipmap.back);
		itv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lv = (StaticListView) findViewById(R.id.lv);
		lv2 = (StaticListView) findViewById(R.id.lv2);
		li = LayoutInflater.from(aq.getContext());
		// popwindow
		v = li.inflate(R.layout.popwindow_opinion, null);
		et_opinion = (EditText) v.findViewById(R.id.et_opinion);

		ivMask = (ImageView) findViewById(R.id.ivmask);
		gv = (StaticGridView) findViewById(R.id.gridview);
	}

	private void init() {
		v_opinion = (LinearLayout) findViewById(R.id.opinion);
		opinion1 = (TextView) findViewById(R.id.opinion1);
		opinion2 = (TextView) findViewById(R.id.opinion2);
		opinion3 = (TextView) findViewById(R.id.opinion3);
		opinion4 = (TextView) findViewById(R.id.opinion4);
		// 待审批才可操作
		if (flag.equals("2"))
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 用户id相等，且未审批
					if (list.get(position).getApprtime().equals("") & list.get(position).getAppruserid().equals(Global.getUserInstance().getUseroid())) {
						v_opinion.setVisibility(View.VISIBLE);
						posi = list.get(position).getRseq();
						offworkdoid = list.get(position).getRequistdoid();
					}
					// choose() runs on every tap, even when the row does not qualify; the opinion
					// panel is only made visible by a qualifying tap.
					choose();

				}
			});
	}

	// revoke
	private void ifRevoke() {
		// The revoke button is offered only in the applicant view and only while the record's
		// revoke value is "1"; otherwise the title button is blanked and its listener removed, so
		// a reload takes the button away once that value changes.
		if (flag.equals("1")) {
			if (wupin.getRevoke().equals("1")) {
				ImageTextView rev = (ImageTextView) findViewById(R.id.itv_2);
				rev.setText("撤销");
				rev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reVoke();
					}
				});
			} else {
				ImageTextView rev = (ImageTextView) findViewById(R.id.itv_2);
				rev.setText("");
				rev.setOnClickListener(null);
			}
		}
		// 已撤销
		if (wupin.getRevoke().equals("2")) {
			aq.find(R.id.revoke).text("已撤销");

		}
	}

	// revoke
	private void reVoke() {
		// Dismissing any visible earlier dialog before replacing cd keeps at most one confirm
		// dialog on screen.
		if (cd != null && cd.isShowing())
			cd.dismiss();
		cd = new ConfirmDialog(SPDetailActivity5.this, getString(R.string.revoke),
				new MDialogListener() {
					@Override
					public void onYes() {
						Global.revokeRequist(SPDetailActivity5.this, id,
								new MStringCallback() {
									@Override
									public void onResponse(JSONObject response) {
										showToast("已撤销");
										// Reloading fetches the record again, and handleMessage
										// then runs ifRevoke with the new revoke value.
										request();
									}

									@Override
									public void onError(Call request,
											Exception e) {

									}
								});
					}

					@Override
					public void onNO() {
					}
				});
		cd.show();
	}

	private void choose() {
		// 同意
		opinion1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(offworkdoid, posi, "AGR");
			}
		});
		// 不同意
		opinion2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(offworkdoid, posi, "DIS");
			}
		});
		// 驳回
		opinion3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(offworkdoid, posi, "REF");
			}
		});
		// 下一审批
		opinion4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(offworkdoid, posi, "NEXT");
			}
		});
	}

	// 高度自适应
	private void showPopupWindow(final String offworkdoid,final  String posi, final String type) {
		showSoftInput();
		TextView btnSave = (TextView) v.findViewById(R.id.save);
		TextView btnCancel = (TextView) v.findViewById(R.id.cancel);
		// 初始化popwindow
		if (pw == null) {
			pw = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 外部不可点击
			pw.setOutsideTouchable(false);
			pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
			pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// 显示popwindow
		if (!pw.isShowing()) {
			pw.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
			performAnimation(true);
		}
		// Any dismissal, whether by save, cancel or otherwise, fades the mask out.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				performAnimation(false);
			}
		});
		// 保存
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// Read the opinion before clearing the field. Clearing it makes the next popup
				// open empty, unless the approval fails (doWhat puts the opinion back).
				String opinion = et_opinion.getText().toString();
				doWhat(offworkdoid, posi, type, opinion);
				et_opinion.setText("");
				if (pw != null) {
					pw.dismiss();
				}
			}
		});
		// 取消
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel discards the typed opinion and sends nothing.
				et_opinion.setText("");
				hideSoftInput();
				if (pw != null) {
					pw.dismiss();
				}
			}
		});
	}

	// 渐变
	private void performAnimation(boolean show) {
		if (show) {
			// Posting to a new Handler runs the fade on a later turn of the current thread's
			// looper; the mask goes from fully transparent to opaque over 300 ms, and the else
			// branch reverses this.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					AlphaAnimation alpha = new AlphaAnimation(0, 1);
					alpha.setDuration(300);
					ivMask.setAnimation(alpha);
					ivMask.setVisibility(View.VISIBLE);
					alpha.start();
				}
			});
		} else {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					AlphaAnimation alpha = new AlphaAnimation(1, 0);
					alpha.setDuration(300);
					ivMask.setAnimation(alpha);
					ivMask.setVisibility(View.GONE);
					alpha.start();
				}
			});
		}
	}

	private void request() {
		Global.apprrequist(this, id, new MStringCallback() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					String data = response.getString("data");
					wupin = JsonUtils.parse2Obj(data, Wupin.class);
					list = new ArrayList<Wupin.Approvers>();
					// The ArrayList created on the line above is replaced at once, so list and
					// list2 both end up referring to the approvers list from wupin, shown by two
					// different adapters.
					list = wupin.getApprovers();
					list2 = new ArrayList<Wupin.Approvers>();
					list2 = wupin.getApprovers();
				
					list3 = wupin.getNote();
					if (list3.size() != 0) {
						aq.find(R.id.cs).visible();
					}
					// Rendering is done by handleMessage with message 0, not inside this callback.
					handler.sendEmptyMessage(0);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Call request, Exception e) {

			}
		});
	}

	/**
	 * Submits one operation for one approval step, identified by the request id and rseq, together
	 * with the opinion text.
	 */
	private void doWhat(String requistDoid,String rseq, String opType, final String opinnion) {
		Global.modapprrequist(this,requistDoid, rseq, opType, opinnion,
				new MStringCallback() {

					@Override
					public void onResponse(JSONObject response) {
						showToast("审批完成");
						// On success the panel is hidden, so another opinion needs a new
						// qualifying row tap; request() reloads the record to show its new state.
						v_opinion.setVisibility(View.GONE);
						request();
					}

					@Override
					public void onError(Call request, Exception e) {
						// MCallback has shown the error; the opinion goes back into the popup
						// for a retry.
						et_opinion.setText(opinnion);
					}
				});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// This class only sends message 0; its branch fills the header and detail fields.
		if (msg.what == 0) {
			ifRevoke();
			civ.setImageUrl2(wupin.getUserimageurl());
			aq.find(R.id.name).text(wupin.getMemname());
			aq.find(R.id.tv_time).text(wupin.getFilldt());
			aq.find(R.id.tv5).text(wupin.getResdecr());
			aq.find(R.id.tv6).text(wupin.getReqquant());
			aq.find(R.id.tv7).text(wupin.getPurpose());
			// Rows ll9 to ll12 are shown only for non-empty values; for example, an empty spec
			// leaves ll10 as the layout defines it.
			if (!wupin.getPeqdept().equals("")) {
				aq.find(R.id.ll9).visible();
				aq.find(R.id.tv9).text(wupin.getPeqdept());
			}
			if (!wupin.getSpec().equals("")) {
				aq.find(R.id.ll10).visible();
				aq.find(R.id.tv10).text(wupin.getSpec());
			}
			if (!wupin.getReqdt().equals("")) {
				aq.find(R.id.ll11).visible();
				aq.find(R.id.tv11).text(wupin.getReqdt());
			}
			if (!wupin.getRetdt().equals("")) {
				aq.find(R.id.ll12).visible();
				aq.find(R.id.tv12).text(wupin.getRetdt());
			}
			ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(
					this, R.layout.simple_list_item, list3);
			gv.setAdapter(arrayAdapter2);
		}
		
		// The image and list adapters are set up outside the what check; a non-empty image list
		// reveals rel_pic.
		if(wupin.getImg().size()!=0){
			aq.find(R.id.rel_pic).visible();
			list_pic = wupin.getImg();
			showPicAdapter = new ShowPicAdapter5(SPDetailActivity5.this, list_pic);
			gridview_pic.setAdapter(showPicAdapter);// 添加适配器
			showPicAdapter.notifyDataSetChanged();
		}
		
		
		// New adapters are created on each load, so they pick up the lists from the latest
		// response.
		adapter = new Wupinadapter(this, list);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		adapter2 = new Wupinadapter2(this, list2);
		lv2.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();

		// Returning false lets Handler also pass the message to its own handleMessage.
		return false;
	}
}
