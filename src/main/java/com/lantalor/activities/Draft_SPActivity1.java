/*
 * Loads a saved leave-request draft by the id passed in the launching intent, fills the form with
 * it, and lets the user edit it, pick up to six approvers in order, a cc list and up to four
 * pictures, then submit it or save the changes. onCreate wires the views, then getDraft fetches
 * the draft, and its callback hands the parsed Qingjia to handleMessage through the Handler, which
 * fills the fields. The leave type decides whether the duration comes from the tv_day picker (type
 * "1") or the tv_2 hours field. Chooser results come back through onActivityResult, which fills
 * the pId_N fields, list1 and the picture lists that getFile turns into attachments for request.
 * Pressing back asks whether to save through save or simply finish.
 */
package com.lantalor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.ConfirmDialog;
import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.PopupLayout;
import com.fenrizo.ui.StaticGridView;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.listener.MDialogListener;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.PermissionInterface;
import com.tellelin.framework.utils.PermissionUtil;
import com.tellelin.thm.Global;
import com.lantalor.adapter.RestListAdapter;
import com.lantalor.adapter.ShowManypeopleAdapter;
import com.lantalor.entities.Qingjia;
import com.lantalor.entities.Rest;
import com.lantalor.entities.Show;
import com.lantalor.entities.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the draft reply is applied in handleMessage on the thread whose
 * looper the handler was built with, the main thread since it is created in onCreate.
 */
public class Draft_SPActivity1 extends BaseActivity implements Handler.Callback {
	private TextView tv_start, tv_end;
	private Calendar c = Calendar.getInstance();
	/**
	 * Form values sent to the server, each starting empty; validation treats an empty string as
	 * not chosen. pId_1 to pId_6 hold the user oids of approvers for levels one to six and are set
	 * by onActivityResult.
	 */
	private String offreason = "", sdate = "", edate = "", offdays = "",
			memname = "", sex = "", memage = "", wagent = "", wagentphon = "",
			offplace = "", offprove = "", wagentposit = "", approverlist = "",
			type = "", pId_1 = "", pId_2 = "", pId_3 = "", pId_4 = "",
			pId_5 = "", pId_6 = "", notelist = "";
	private User user;
	private CircleUserImageView civ1, civ2, civ3, civ4, civ6, civ7;
	private Handler handler;
	/**
	 * Cc users returned by ChooseCopyActivity; passed back to it so the current selection is
	 * shown, and joined by commas into notelist on submit.
	 */
	private ArrayList<User> list1 = new ArrayList<User>();
	/**
	 * Leave types filled by holidayTypes; it stays null until that reply is parsed, and showPop
	 * builds its list from it.
	 */
	ArrayList<Rest> typelist;
	private RestListAdapter adapter_list;
	/**
	 * Request code for SelectPictureActivity; the picture result is picked out in onActivityResult
	 * by result code RESULT_OK, not by this value.
	 */
	private static final int REQUEST_PICK = 0;
	private ConfirmDialog cd;
	private String id;
	private Qingjia qingjia;
	/**
	 * Picture limit: selectClick won't start the picker at this count, and the add tile is hidden
	 * when it would sit at this position.
	 */
	private static int MAX_NUM = 4;
	private Context context;
	private GridAdapter gridAdapter;
	private GridView gridview_pic;
	private File file = null;
	private String filename = null;
	/**
	 * Attachments rebuilt by getFile at the start of request; null when no picture is chosen.
	 */
	private File[] files;
	private ArrayList<Show> list;
	private ShowManypeopleAdapter adapter;
	private StaticGridView gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qingjia);
		// Must exist before getDraft runs, because the draft callback posts to it.
		handler = new Handler(this);
		initTitlebar();
		init();
		initView();
		// Draft id from the launching intent; getDraft, request and save all send it, so it has to
		// be read before getDraft.
		id = getIntent().getStringExtra("id");
		getDraft();// 获取草稿详情
		holidayTypes();// 请假类型
	}

	private void initTitlebar() {
		civ1 = (CircleUserImageView) findViewById(R.id.civ1);
		civ2 = (CircleUserImageView) findViewById(R.id.civ2);
		civ3 = (CircleUserImageView) findViewById(R.id.civ3);
		civ4 = (CircleUserImageView) findViewById(R.id.civ4);
		civ6 = (CircleUserImageView) findViewById(R.id.civ6);
		civ7 = (CircleUserImageView) findViewById(R.id.civ7);
		gv = (StaticGridView) findViewById(R.id.gridview);
		aq.find(R.id.titlebar_title).text("请假");
		ImageTextView itv1 = (ImageTextView) findViewById(R.id.itv_1);
		itv1.setImageResource(R.mipmap.back);
		itv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Each approver slot opens ChoosePeople with its slot name and a request code equal to its
		// level, 1 to 6, which onActivityResult uses to choose which pId to fill.
		aq.find(R.id.add1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToForResult(ChoosePeople.class, new Intent()
						.putExtra("add", "people1").putExtra("type",
								"offworkList"), 1);
			}
		});
		aq.find(R.id.add2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A level can only be picked once the level before it is set, so approvers fill
				// from level one upward without gaps; the approverlist chain in request depends on
				// that order.
				if (pId_1.equals("")) {
					showToast("请选择初级审批人");
					return;
				}
				goToForResult(ChoosePeople.class, new Intent()
						.putExtra("add", "people2").putExtra("type",
								"offworkList"), 2);
			}
		});
		aq.find(R.id.add3).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pId_2.equals("")) {
					showToast("请选择二级审批人");
					return;
				}
				goToForResult(ChoosePeople.class, new Intent()
						.putExtra("add", "people3").putExtra("type",
								"offworkList"), 3);
			}
		});
		aq.find(R.id.add4).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pId_3.equals("")) {
					showToast("请选择三级审批人");
					return;
				}
				goToForResult(ChoosePeople.class, new Intent()
						.putExtra("add", "people4").putExtra("type",
								"offworkList"), 4);
			}
		});
		aq.find(R.id.add6).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pId_4.equals("")) {
					showToast("请选择四级审批人");
					return;
				}
				// Level five uses the add6, people6 and civ6 views and level six uses add7,
				// people7 and civ7; request codes 5 and 6 map to them in onActivityResult.
				goToForResult(ChoosePeople.class, new Intent()
						.putExtra("add", "people5").putExtra("type",
								"offworkList"), 5);
			}
		});
		aq.find(R.id.add7).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pId_5.equals("")) {
					showToast("请选择五级审批人");
					return;
				}
				goToForResult(ChoosePeople.class, new Intent()
						.putExtra("add", "people6").putExtra("type",
								"offworkList"), 6);
			}
		});
		aq.find(R.id.ok).clicked(new View.OnClickListener() {// 提交请假申请
					@Override
					public void onClick(View v) {
						request();

					}
				});
		// Opens the cc chooser with the current list1 and request code 100.
		aq.find(R.id.add5).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToForResult(ChooseCopyActivity.class,
						new Intent().putExtra("list", list1).putExtra("type",
								"offworkNotelist"), 100);
			}
		});
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
	}

	private void init() {
		// ll_1 and ll_2 open the date picker for the start and end text views, which request and
		// save read back as sdate and edate.
		aq.find(R.id.ll_1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(tv_start);
			}
		});
		aq.find(R.id.ll_2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(tv_end);
			}
		});

		aq.find(R.id.ll_0).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop();
			}
		});
		// Only reachable when type is "1", since showPop and handleMessage hide ll_days for any
		// other type.
		aq.find(R.id.ll_days).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDays();
			}
		});
	}

	/**
	 * Bottom popup with ten fixed choices from 0.5 to 5 days in half-day steps; a tap dismisses
	 * the popup and writes the value into tv_day, which request and save read when type is "1".
	 */
	private void showDays() {
		View view = View.inflate(this, R.layout.choosetype, null);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.tv3);
		TextView tv4 = (TextView) view.findViewById(R.id.tv4);
		TextView tv5 = (TextView) view.findViewById(R.id.tv5);
		TextView tv6 = (TextView) view.findViewById(R.id.tv6);
		TextView tv7 = (TextView) view.findViewById(R.id.tv7);
		TextView tv8 = (TextView) view.findViewById(R.id.tv8);
		TextView tv9 = (TextView) view.findViewById(R.id.tv9);
		TextView tv10 = (TextView) view.findViewById(R.id.tv10);
		final PopupLayout popupLayout = PopupLayout.init(this, view);
		popupLayout.setUseRadius(true);
		popupLayout.show(PopupLayout.POSITION_BOTTOM);
		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("0.5");
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("1");
			}
		});
		tv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("1.5");
			}
		});
		tv4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("2");
			}
		});
		tv5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("2.5");
			}
		});
		tv6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("3");
			}
		});
		tv7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("3.5");
			}
		});
		tv8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("4");
			}
		});
		tv9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("4.5");
			}
		});
		tv10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupLayout.dismiss();
				aq.find(R.id.tv_day).text("5");
			}
		});
	}

	/**
	 * Fetches the leave types into typelist; if the data key is missing or the call fails,
	 * typelist keeps its previous value, null at first.
	 */
	private void holidayTypes() {// 请假类型列表
		Global.holidayTypes(this, true, new MStringCallback() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					typelist = JsonUtils.getRest(response.getString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
			}
		});
	}

	private void showPop() {
		View view = View.inflate(this, R.layout.pop_typelist, null);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		lv.setAdapter(adapter_list = new RestListAdapter(typelist, this, lv));
		final PopupLayout popupLayout = PopupLayout.init(Draft_SPActivity1.this, view);
		popupLayout.setUseRadius(true);
		popupLayout.show(PopupLayout.POSITION_BOTTOM);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen type code decides the duration input: "1" shows the day picker row
				// and hides the hours row, and any other code does the reverse, matching the view
				// request and save read from.
				aq.find(R.id.tv_type).text(typelist.get(position).getTypeName());
				type = typelist.get(position).getType();
				popupLayout.dismiss();
				if (type.equals("1")) {
					aq.find(R.id.ll_days).visible();
					aq.find(R.id.ll_h).gone();
				} else {
					aq.find(R.id.ll_h).visible();
					aq.find(R.id.ll_days).gone();
				}
			}
		});
	}

	/**
	 * Loads the draft by id; on success data is parsed into qingjia and message 0 is posted so the
	 * form is filled in handleMessage, while a missing data key or a network error closes the
	 * screen.
	 */
	private void getDraft() {// 加载草稿详情

		Global.approffwork(this, id, new MStringCallback() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					qingjia = JsonUtils.parse2Obj(response.getString("data"), Qingjia.class);
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				finish();
			}
		});
	}

	/**
	 * Collects the form, builds the approver chain, then checks reason, type, start, end, duration
	 * and approvers in that order, stopping with a toast at the first empty one; only then is the
	 * draft submitted, and success shows a toast and finishes.
	 */
	private void request() {
		// Runs first, so files matches the picture grid at the moment of submitting, even when a
		// later check stops the submit.
		getFile();
		offreason = aq.find(R.id.tv_1).getText().toString();// 申请原因
		sdate = tv_start.getText().toString();// 开始时间
		edate = tv_end.getText().toString();// 结束时间
		// Hours value by default; replaced by the tv_day picker value below when type is "1".
		offdays = aq.find(R.id.tv_2).getText().toString();// 持续时间
		sex = aq.find(R.id.tv_3).getText().toString();// 性别
		memage = aq.find(R.id.tv_4).getText().toString();// 年龄
		wagent = aq.find(R.id.tv_5).getText().toString();// 工作代理人
		wagentposit = aq.find(R.id.tv_6).getText().toString();// 代理人职务
		wagentphon = aq.find(R.id.tv_7).getText().toString();// 代理人电话
		offplace = aq.find(R.id.tv_8).getText().toString();// 请假地点
		offprove = aq.find(R.id.tv_9).getText().toString();// 有无证明
		// Builds "level!oid" pairs joined by "@" from the longest filled run of levels. Example:
		// pId_1 "a", pId_2 "b", rest empty gives "1!a@2!b". With no approver chosen no branch
		// matches, so approverlist keeps its previous value, empty at first, and the approver
		// check below stops the submit.
		if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& !pId_4.equals("") & !pId_5.equals("") & !pId_6.equals(""))
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!"
					+ pId_3 + "@" + "4!" + pId_4 + "@" + "5!" + pId_5 + "@"
					+ "6!" + pId_6;
		else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& !pId_4.equals("") & !pId_5.equals(""))
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!"
					+ pId_3 + "@" + "4!" + pId_4 + "@" + "5!" + pId_5;
		else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& !pId_4.equals(""))
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!"
					+ pId_3 + "@" + "4!" + pId_4;
		else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& pId_4.equals(""))
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!"
					+ pId_3;
		else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("")
				& pId_4.equals(""))
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2;
		else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("")
				& pId_4.equals(""))
			approverlist = "1!" + pId_1;
		if (offreason.equals("")) {
			showToast("请输入申请原因");
			return;
		}
		if (type.equals("")) {
			showToast("请选择请假类型");
			return;
		}
		if (sdate.equals("")) {
			showToast("请选择开始时间");
			return;
		}
		if (edate.equals("")) {
			showToast("请选择结束时间");
			return;
		}
		// For type "1" the day picker value is required; for other types the hours field read
		// above must be filled.
		if (type.equals("1")) {
			offdays = aq.find(R.id.tv_day).getText().toString();
			if (offdays.equals("")) {
				showToast("请选择请假天数");
				return;
			}
		} else {
			if (offdays.equals("")) {
				offdays = aq.find(R.id.tv_2).getText().toString();
				showToast("请输入小时");
				return;
			}
		}
		if (approverlist.equals("")) {
			showToast("请选择审批人");
			return;
		}
		// Joins the cc oids with commas, e.g. oids "u1" and "u2" give "u1,u2"; with an empty list
		// notelist keeps its previous value.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list1.size(); i++) {
			sb.append(list1.get(i).getUseroid());
			if (i != list1.size() - 1) {
				sb.append(",");
			}
		}
		if (list1.size() != 0)
			notelist = sb.toString();
		// The name sent is the current user's from Global.getUserInstance(), and the draft id
		// tells the server which draft is being submitted.
		Global.offworkDraftTj(this, id, offreason, sdate, edate, offdays,
				Global.getUserInstance().getMemname(), sex, memage, wagent,
				wagentphon, offplace, offprove, wagentposit, approverlist,
				notelist, files, type, new MStringCallback() {

					@Override
					public void onResponse(JSONObject response) {
						showToast("提交成功");
						finish();
					}

					@Override
					public void onError(Call call, Exception e) {
					}
				});
	}

	/**
	 * Saves edits without validation and without approvers, cc or pictures; the duration comes
	 * from tv_day for type "1" and from tv_2 otherwise. Called only from the back-press dialog,
	 * and it finishes only when the server replies with success.
	 */
	private void save() {// 保存请假草稿
		offreason = aq.find(R.id.tv_1).getText().toString();// 申请原因
		sdate = tv_start.getText().toString();// 开始时间
		edate = tv_end.getText().toString();// 结束时间
		sex = aq.find(R.id.tv_3).getText().toString();// 性别
		memage = aq.find(R.id.tv_4).getText().toString();// 年龄
		wagent = aq.find(R.id.tv_5).getText().toString();// 工作代理人
		wagentposit = aq.find(R.id.tv_6).getText().toString();// 代理人职务
		wagentphon = aq.find(R.id.tv_7).getText().toString();// 代理人电话
		offplace = aq.find(R.id.tv_8).getText().toString();// 请假地点
		offprove = aq.find(R.id.tv_9).getText().toString();// 有无证明
		if (type.equals("1"))// 请假天数
			offdays = aq.find(R.id.tv_day).getText().toString();
		else
			offdays = aq.find(R.id.tv_2).getText().toString();// 持续时间
		Global.offworkDraftXg(this, id, offreason, sdate, edate, offdays,
				Global.getUserInstance().getMemname(), sex, memage, wagent,
				wagentphon, offplace, offprove, wagentposit, type,
				new MStringCallback() {

					@Override
					public void onResponse(JSONObject response) {
						showToast("已保存修改");
						finish();
					}

					@Override
					public void onError(Call call, Exception e) {
					}
				});
	}

	/**
	 * Dispatches chooser results: request codes 1 to 6 set that level's approver and show its name
	 * and avatar, result code 100 replaces the cc list, and RESULT_OK merges picked pictures.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 1) {// 第一个审批人
				// Each approver result carries a serialized User under "people"; the last one
				// picked also stays in user.
				user = (User) data.getSerializableExtra("people");
				pId_1 = user.getUseroid();
				aq.find(R.id.people1).text(user.getMemname());
				civ1.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 2) {// 第二个审批人
				user = (User) data.getSerializableExtra("people");
				pId_2 = user.getUseroid();
				aq.find(R.id.people2).text(user.getMemname());
				civ2.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 3) {// 第3个审批人
				user = (User) data.getSerializableExtra("people");
				pId_3 = user.getUseroid();
				aq.find(R.id.people3).text(user.getMemname());
				civ3.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 4) {// 第4个审批人
				user = (User) data.getSerializableExtra("people");
				pId_4 = user.getUseroid();
				aq.find(R.id.people4).text(user.getMemname());
				civ4.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 5) {// 第5个审批人
				user = (User) data.getSerializableExtra("people");
				pId_5 = user.getUseroid();
				aq.find(R.id.people6).text(user.getMemname());
				civ6.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 6) {// 第6个审批人
				user = (User) data.getSerializableExtra("people");
				pId_6 = user.getUseroid();
				aq.find(R.id.people7).text(user.getMemname());
				civ7.setImageUrl2(user.getIconimageurl());
			}
			// Matched on the result code, so the cc list is taken whenever the returning screen
			// sets 100, and gv is rebound with a new adapter over it.
			if (resultCode == 100) {
				list1 = (ArrayList<User>) data.getSerializableExtra("list");
				adapter = new ShowManypeopleAdapter(this, list1);
				gv.setAdapter(adapter);
			}
		}
		// Each returned path is added only if not already present, and its compressed copy from
		// FileUtils.compressImage goes into sel at the same index, keeping both lists aligned;
		// resetting the adapter redraws the grid.
		if (resultCode == RESULT_OK) {
			selectedPicture = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			for (String curImagePath : selectedPicture) {
				if (!allSelectedPicture.contains(curImagePath)) {
					allSelectedPicture.add(curImagePath);
					gridview_pic.setAdapter(gridAdapter);
					sel.add(FileUtils.compressImage(curImagePath));
				}
			}
		}
	}

	/**
	 * Fills the form from qingjia for message 0. Optional rows ll3 to ll9 are shown only when the
	 * draft has a value, so empty fields stay hidden. Age is shown when it parses to a non-zero
	 * number: "30" shows, "0" stays hidden. Returning false lets the Handler's own handleMessage
	 * run too.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {// 加载草稿
			aq.find(R.id.tv_1).text(qingjia.getReason());
			aq.find(R.id.tv_type).text(qingjia.getTypeName());
			// Sets type from the draft so request and save read the matching duration view even if
			// the user never reopens the type popup.
			type = qingjia.getType();
			if (type.equals("1")) {
				aq.find(R.id.ll_days).visible();
				aq.find(R.id.ll_h).gone();
				aq.find(R.id.tv_day).text(qingjia.getDays());
			} else {
				aq.find(R.id.ll_h).visible();
				aq.find(R.id.ll_days).gone();
				aq.find(R.id.tv_2).text(qingjia.getDays());
			}
			if (!qingjia.getSex().equals("")) {
				aq.find(R.id.ll3).visible();
				aq.find(R.id.tv_3).text(qingjia.getSex());
			}
			if (Double.parseDouble(qingjia.getMemage()) != 0) {
				aq.find(R.id.ll4).visible();
				aq.find(R.id.tv_4).text(qingjia.getMemage());
			}
			if (!qingjia.getWagent().equals("")) {
				aq.find(R.id.ll5).visible();
				aq.find(R.id.tv_5).text(qingjia.getWagent());
			}
			if (!qingjia.getWagentposit().equals("")) {
				aq.find(R.id.ll6).visible();
				aq.find(R.id.tv_6).text(qingjia.getWagentposit());
			}
			if (!qingjia.getWagentphon().equals("")) {
				aq.find(R.id.ll7).visible();
				aq.find(R.id.tv_7).text(qingjia.getWagentphon());
			}
			if (!qingjia.getOffplace().equals("")) {
				aq.find(R.id.ll8).visible();
				aq.find(R.id.tv_8).text(qingjia.getOffplace());
			}
			if (!qingjia.getOffprove().equals("")) {
				aq.find(R.id.ll9).visible();
				aq.find(R.id.tv_9).text(qingjia.getOffprove());
			}
		}
		return false;
	}

	/**
	 * Replaces the default back action, and the title bar back button routes here too: any showing
	 * dialog is closed, then a new one asks whether to save. Yes calls save, no finishes; the
	 * screen stays open if save fails.
	 */
	@Override
	public void onBackPressed() {
		if (cd != null && cd.isShowing()) {
			cd.dismiss();
		}

		cd = new ConfirmDialog(this, "是否保存修改？", new MDialogListener() {

			@Override
			public void onYes() {
				save();
			}

			@Override
			public void onNO() {
				finish();
			}
		});
		cd.show();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Must be set before GridAdapter is created, because its constructor takes the
		// LayoutInflater from context.
		context = this;
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 初始化图片组件
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024) // 100 Mb
				.diskCacheFileCount(300)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initializes the shared ImageLoader with a 100 MB, 300-file disk cache and LIFO order, so
		// the newest request loads first; GridAdapter relies on it in displayImage.
		ImageLoader.getInstance().init(config);
		gridview_pic = (GridView) findViewById(R.id.gridview_pic);
		gridAdapter = new GridAdapter();
		gridview_pic.setAdapter(gridAdapter);
	}

	/**
	 * Turns sel into files: each compressed path is reduced to its image name by
	 * FileUtils.getImageName and joined to FileUtils.getFilePath. Counts one to four fill file0 to
	 * file3 in order; zero or any larger count leaves files null, so no attachments are sent.
	 */
	private void getFile() {
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (int i = 0; i < sel.size(); i++) {
			map.put(i, sel.get(i));
		}
		switch (sel.size()) {// 拍摄或选择的照片数(最多4张)
		case 1:
			file0 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(0)));
			files = new File[] { file0 };
			break;
		case 2:
			file0 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(0)));
			file1 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(1)));
			files = new File[] { file0, file1 };
			break;
		case 3:
			file0 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(0)));
			file1 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(1)));
			file2 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(2)));
			files = new File[] { file0, file1, file2 };
			break;
		case 4:
			file0 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(0)));
			file1 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(1)));
			file2 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(2)));
			file3 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(map.get(3)));
			files = new File[] { file0, file1, file2, file3 };
			break;
		default:
			// 无照片时不再提交之前已删除的照片
			files = null;
			break;
		}
	}

	/**
	 * Slots that getFile fills before packing them into files; every picture delete clears them,
	 * and the next getFile call rebuilds them from sel.
	 */
	private File file0 = null, file1 = null, file2 = null, file3 = null;

	/**
	 * Shows each picture in allSelectedPicture followed by one add tile, so getCount is the size
	 * plus one: two pictures give three cells, the last being the add tile.
	 */
	class GridAdapter extends BaseAdapter {
		public GridAdapter() {
			layoutInflater = LayoutInflater.from(context);
		}

		public LayoutInflater layoutInflater;

		@Override
		public int getCount() {
			return allSelectedPicture.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Reuses the cached holder when a recycled view is passed in, inflating and tagging a
			// new cell only otherwise.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.childgrid_item,
						null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.child_iv);
				holder.btn = (Button) convertView
						.findViewById(R.id.child_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add tile: below Marshmallow it opens the picker at once; otherwise it asks for
			// the storage permission group first and opens the picker only on success.
			if (position == allSelectedPicture.size()) {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.mipmap.icon_add_image);
				holder.btn.setVisibility(View.GONE);
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!PermissionUtil.isOverMarshmallow()) {
							selectClick();
							return;
						}
						PermissionUtil.requestPermission2(
								Draft_SPActivity1.this, new PermissionInterface() {
									@Override
									public PermissionInterface success() {
										selectClick();
										return null;
									}

									@Override
									public PermissionInterface failed() {
										return null;
									}
								}, Permission.Group.STORAGE);
					}
				});
				// With MAX_NUM pictures the add tile lands at index 4 and is hidden, so no more
				// can be added.
				if (position == MAX_NUM) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				ImageLoader.getInstance().displayImage(
						"file://" + allSelectedPicture.get(position),
						holder.image);
				holder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the same index from allSelectedPicture and sel to keep them
						// aligned, then resets the adapter so every cell's captured position
						// matches the shortened list.
						file0=null;
						file1=null;
						file2=null;
						file3=null;
						allSelectedPicture.remove(position);
						sel.remove(position);
						gridview_pic.setAdapter(gridAdapter);

					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Passes the current selection to SelectPictureActivity so it can show it, and starts it only
	 * while fewer than MAX_NUM pictures exist; the result arrives in the RESULT_OK branch of
	 * onActivityResult.
	 */
	private void selectClick() {
		Intent it = new Intent();
		it.setClass(this, SelectPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
		it.putExtras(bundle);
		if (allSelectedPicture.size() < MAX_NUM) {
			startActivityForResult(it, REQUEST_PICK);
		}
	}

	/**
	 * Compressed paths for the pictures, index-aligned with allSelectedPicture; getFile builds the
	 * attachments from these.
	 */
	ArrayList<String> sel = new ArrayList<String>();
	/**
	 * Original picture paths shown in the grid and handed to the picker; merging new results skips
	 * any already here.
	 */
	private ArrayList<String> allSelectedPicture = new ArrayList<String>();
	/**
	 * Latest batch returned by the picker, merged into allSelectedPicture in onActivityResult.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();

	/**
	 * Caches each grid cell's image and delete button so getView can reuse recycled cells without
	 * looking them up again.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}
}
