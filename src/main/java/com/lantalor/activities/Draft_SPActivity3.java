/*
 * Lets the user reopen a saved business-trip draft, edit it, and either submit it or save the
 * changes. onCreate wires up the views, reads the draft id from the launching Intent and fetches
 * the draft; the parsed GoOut then reaches handleMessage, which fills the form. Approvers are
 * picked level by level in ChoosePeople, copy recipients in ChooseCopyActivity and photos in
 * SelectPictureActivity, and each result comes back through onActivityResult into shared fields.
 * request validates the form and submits it with approvers, copy list and photo files, while the
 * back key offers save, which sends only the text fields.
 */
package com.lantalor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.ConfirmDialog;
import com.fenrizo.ui.ImageTextView;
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
import com.lantalor.adapter.ShowManypeopleAdapter;
import com.lantalor.entities.GoOut;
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
 * Implements Handler.Callback so the draft loaded in getDraft can be handed to handleMessage
 * through the handler created in onCreate.
 */
public class Draft_SPActivity3 extends BaseActivity implements Handler.Callback {
	/**
	 * Photo grid: one cell per picked picture plus a trailing add tile, drawn by gridAdapter.
	 */
	private GridView gridview_pic;
	private GridAdapter gridAdapter;
	/**
	 * Grid showing the copy recipients held in list1, refilled each time ChooseCopyActivity
	 * returns.
	 */
	private StaticGridView gv;
	/**
	 * 选择照片的Intent.
	 */
	private static final int REQUEST_PICK = 0;
	/**
	 * 最多选择的照片
	 */
	private static int MAX_NUM = 4;
	/**
	 * 所有选定的照片
	 */
	private ArrayList<String> allSelectedPicture = new ArrayList<String>();
	/**
	 * Last batch returned by the picture picker; only the paths not already in allSelectedPicture
	 * are merged in.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();

	/**
	 * Avatar views for approver levels one to six; civ6 and civ7 hold levels five and six.
	 */
	private CircleUserImageView civ1, // 审批人一级上
			civ2, // 审批人二级上
			civ3, // 审批人三级上
			civ4, // 审批人四级上
			civ6, // 审批人5级上
			civ7;// 审批人6级上

	private Context context;
	private Handler handler;
	private User user;
	private GoOut goOut;
	private TextView tv_start, tv_end;
	private Calendar c = Calendar.getInstance();
	private ConfirmDialog cd;
	/**
	 * Form values copied from the views just before a submit or save. tripplacelong and
	 * tripplacelat are never read from a view, so "1" is always sent for both. pId_1 to pId_4 stay
	 * empty until an approver of that level is chosen, and empty means not chosen.
	 */
	private String memname = "", tripmission = "", sdata = "", edate = "",
			tripdays = "", peername = "", peerphno = "", peermail = "",
			peerposit = "", tripplacelong = "1", tripplacelat = "1",
			tripplace = "", detladdr = "", accmplace = "", vehicle = "",
			scheduling = "", budcost = "", expappl = "", tripadv = "",
			vistcust = "", approverlist = "",

			pId_1 = "",// 审批人id1
			pId_2 = "",// 审批人id2
			pId_3 = "",// 审批人id3
			pId_4 = "",// 审批人id4
			notelist = "";
	private ArrayList<Show> list;
	private File file = null;
	private ShowManypeopleAdapter adapter;
	private String filename = null, id;
	/**
	 * Copy recipients; their user ids are joined into notelist on submit.
	 */
	private ArrayList<User> list1 = new ArrayList<User>();// 抄送人
	/**
	 * Compressed image paths kept index-aligned with allSelectedPicture: both lists grow together
	 * in onActivityResult and shrink together in the delete handler.
	 */
	ArrayList<String> sel = new ArrayList<String>();
	/**
	 * Upload files built from sel by getFile; files is the array actually sent by request.
	 */
	private File file0 = null, file1 = null, file2 = null, file3 = null;
	private File[] files;
	private String pId_5 = "", // 审批人id5
			pId_6 = "";// 审批人id6

	/**
	 * The order matters: initView sets context before GridAdapter's constructor reads it, and it
	 * initialises ImageLoader before any cell is drawn. id is read before getDraft because the
	 * fetch is keyed on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goout);
		handler = new android.os.Handler(this);
		initTitlebar();
		init();
		initView();
		id = getIntent().getStringExtra("id");
		getDraft();
	}

	/**
	 * Looks up the approver avatars, copy grid and date fields, and registers every click handler
	 * on the form.
	 */
	private void initTitlebar() {
		civ1 = (CircleUserImageView) findViewById(R.id.civ1);
		civ2 = (CircleUserImageView) findViewById(R.id.civ2);
		civ3 = (CircleUserImageView) findViewById(R.id.civ3);
		civ4 = (CircleUserImageView) findViewById(R.id.civ4);
		civ6 = (CircleUserImageView) findViewById(R.id.civ6);
		civ7 = (CircleUserImageView) findViewById(R.id.civ7);

		gv = (StaticGridView) findViewById(R.id.gridview);

		aq.find(R.id.titlebar_title).text("出差");
		ImageTextView itv_1 = (ImageTextView) findViewById(R.id.itv_1);

		itv_1.setImageResource(R.mipmap.back);
		itv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		aq.find(R.id.add1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToForResult(ChoosePeople.class,
						new Intent().putExtra("add", "people1").putExtra("type",
								"busitripList"), 1);
			}
		});
		// Each approver level after the first can be opened only once the level before it has an
		// id, so approvers fill in order from one up. The request code passed equals the level,
		// which onActivityResult uses to route the result.
		aq.find(R.id.add2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pId_1.equals("")) {
					showToast("请选择初级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,
						new Intent().putExtra("add", "people2").putExtra("type",
								"busitripList"), 2);

			}
		});
		aq.find(R.id.add3).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pId_2.equals("")) {
					showToast("请选择二级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,
						new Intent().putExtra("add", "people3").putExtra("type",
								"busitripList"), 3);

			}
		});
		aq.find(R.id.add4).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pId_3.equals("")) {
					showToast("请选择三级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,
						new Intent().putExtra("add", "people4").putExtra("type",
								"busitripList"), 4);
			}
		});
		aq.find(R.id.add6).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pId_4.equals("")) {
					showToast("请选择四级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,
						new Intent().putExtra("add", "people5").putExtra("type",
								"busitripList"), 5);
			}
		});
		aq.find(R.id.add7).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pId_5.equals("")) {
					showToast("请选择五级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,
						new Intent().putExtra("add", "people6").putExtra("type",
								"busitripList"), 6);
			}
		});

		aq.find(R.id.ok).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				request();
			}
		});
		// Passes the current copy list so the chooser can start from it; the result is recognised
		// by resultCode 100, not by this request code.
		aq.find(R.id.add5).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToForResult(ChooseCopyActivity.class,
						new Intent().putExtra("list", list1).putExtra("type",
								"busitripNotelist"), 100);
			}
		});
		aq.find(R.id.ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);

	}

	/**
	 * Tapping a date row opens the date picker, which writes into the start or end TextView;
	 * request later reads these as sdata and edate.
	 */
	private void init() {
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
	}

	/**
	 * 请求服务器提交出差
	 */
	private void request() {

		// getFile runs before validation, so files reflects the current photos even when
		// validation then stops the submit.
		getFile();

		tripmission = aq.find(R.id.tv_1).getText().toString();
		tripdays = aq.find(R.id.tv_2).getText().toString();
		tripplace = aq.find(R.id.tv_3).getText().toString();
		detladdr = aq.find(R.id.tv_4).getText().toString();

		sdata = tv_start.getText().toString();
		edate = tv_end.getText().toString();
		peername = aq.find(R.id.tv_7).getText().toString();
		peerphno = aq.find(R.id.tv_8).getText().toString();
		peermail = aq.find(R.id.tv_9).getText().toString();
		peerposit = aq.find(R.id.tv_10).getText().toString();
		accmplace = aq.find(R.id.tv_11).getText().toString();
		vehicle = aq.find(R.id.tv_12).getText().toString();
		scheduling = aq.find(R.id.tv_13).getText().toString();
		budcost = aq.find(R.id.tv_14).getText().toString();
		expappl = aq.find(R.id.tv_15).getText().toString();
		tripadv = aq.find(R.id.tv_16).getText().toString();
		vistcust = aq.find(R.id.tv_17).getText().toString();
		// Builds approverlist as level!id pairs joined by @, taking the longest unbroken run of
		// chosen levels. Example: pId_1="a" and pId_2="b" with the rest empty matches the
		// two-level branch and gives "1!a@2!b". If no branch matches, approverlist keeps its
		// earlier value, which starts as "" and then trips the approver check below.
		if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("") & !pId_6.equals("")){
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3
					+ "@" + "4!" + pId_4 + "@" + "5!" + pId_5 + "@" + "6!" + pId_6;
		} else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& !pId_4.equals("") & !pId_5.equals("")) {
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3
					+ "@" + "4!" + pId_4 + "@" + "5!" + pId_5;}
		else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& !pId_4.equals("")) {
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3
					+ "@" + "4!" + pId_4;
		} else if ((!pId_1.equals("") & !pId_2.equals("")
				& !pId_3.equals("") & pId_4.equals(""))) {
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!"
					+ pId_3;
		} else if ((!pId_1.equals("") & !pId_2.equals("")
				& pId_3.equals("") & pId_4.equals(""))) {
			approverlist = "1!" + pId_1 + "@" + "2!" + pId_2;
		} else if ((!pId_1.equals("") & pId_2.equals("")
				& pId_3.equals("") & pId_4.equals(""))) {
			approverlist = "1!" + pId_1;
		} 
		Log.d("apprrrrrrrrrrrr",approverlist);
		// Required fields are checked in the order shown on screen, and the first empty one stops
		// the submit with a toast. Peer, lodging, vehicle and cost fields are optional.
		if (tripmission.equals("")) {
			showToast("请输入出差任务");
			return;
		}
		if (sdata.equals("")) {
			showToast("请选择开始时间");
			return;
		}
		if (edate.equals("")) {
			showToast("请选择结束时间");
			return;
		}
		if (tripdays.equals("")) {
			showToast("请输入小时");
			return;
		}
		if (tripplace.equals("")) {
			showToast("请输入出差地点");
			return;
		}
		if (detladdr.equals("")) {
			showToast("请输入详细地址");
			return;
		}
		if (approverlist.equals("")) {
			showToast("请选择审批人");
			return;
		}

		// Joins the copy recipients' ids with commas, with no trailing comma. Example: ids u1 and
		// u2 give "u1,u2". With no recipients, notelist is left as it was.
		StringBuffer sf = new StringBuffer();
		for (int i = 0; i < list1.size(); i++) {
			sf = sf.append(list1.get(i).getUseroid());
			if (i != list1.size() - 1) {
				sf.append(",");
			}
		}
		if (list1.size() != 0) {
			notelist = sf.toString();
		}
		// Submits the draft under its id together with approvers, copy list and files. The
		// activity closes only on a successful response; onError does nothing, so the form stays
		// open.
		Global.busitripDraftTj(this, id, Global.getUserInstance().getMemname(),
				tripmission, sdata, edate, tripdays, peername, peerphno,
				peermail, peerposit, tripplacelong, tripplacelat, tripplace,
				detladdr, accmplace, vehicle, scheduling, budcost, expappl,
				tripadv, vistcust, approverlist, notelist, files,
				new MStringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(JSONObject response) {
						showToast("提交成功");
						finish();
					}

				});
	}

	/**
	 * Called from the back-key dialog. It sends only the text fields under the draft id, with no
	 * validation and without approvers, copy recipients or photos, then closes on success.
	 */
	private void save() {
		tripmission = aq.find(R.id.tv_1).getText().toString();
		tripdays = aq.find(R.id.tv_2).getText().toString();
		tripplace = aq.find(R.id.tv_3).getText().toString();
		detladdr = aq.find(R.id.tv_4).getText().toString();

		sdata = tv_start.getText().toString();
		edate = tv_end.getText().toString();
		peername = aq.find(R.id.tv_7).getText().toString();
		peerphno = aq.find(R.id.tv_8).getText().toString();
		peermail = aq.find(R.id.tv_9).getText().toString();
		peerposit = aq.find(R.id.tv_10).getText().toString();
		accmplace = aq.find(R.id.tv_11).getText().toString();
		vehicle = aq.find(R.id.tv_12).getText().toString();
		scheduling = aq.find(R.id.tv_13).getText().toString();
		budcost = aq.find(R.id.tv_14).getText().toString();
		expappl = aq.find(R.id.tv_15).getText().toString();
		tripadv = aq.find(R.id.tv_16).getText().toString();
		vistcust = aq.find(R.id.tv_17).getText().toString();

		Global.busitripDraftXg(this, id, Global.getUserInstance().getMemname(),
				tripmission, sdata, edate, tripdays, peername, peerphno,
				peermail, peerposit, tripplacelong, tripplacelat, tripplace,
				detladdr, accmplace, vehicle, scheduling, budcost, expappl,
				tripadv, vistcust, new MStringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(JSONObject response) {
						showToast("已保存修改");
						finish();
					}

				});

	}

	/**
	 * Loads the draft by id and parses the "data" field into goOut. The form is filled through
	 * handler message 0 rather than in this callback. A network error or a JSON error closes the
	 * activity.
	 */
	private void getDraft() {
		Global.apprbusitrip(this, id, new MStringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				finish();
			}

			@Override
			public void onResponse(JSONObject response) {
				try {
					goOut = JsonUtils.parse2Obj(response.getString("data"), GoOut.class);
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Approver results are routed by request code 1 to 6: each stores the user id in the
		// matching pId field and shows that user's name and avatar. The copy list is recognised by
		// resultCode 100 and replaces list1 completely.
		if (data != null) {
			if (requestCode == 1) {
				user = (User) data.getSerializableExtra("people");
				pId_1 = user.getUseroid(); // pid
				aq.find(R.id.people1).text(user.getMemname());
				civ1.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 2) {
				user = (User) data.getSerializableExtra("people");
				pId_2 = user.getUseroid(); // pid
				aq.find(R.id.people2).text(user.getMemname());
				civ2.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 3) {
				user = (User) data.getSerializableExtra("people");
				pId_3 = user.getUseroid(); // pid
				aq.find(R.id.people3).text(user.getMemname());
				civ3.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 4) {
				user = (User) data.getSerializableExtra("people");
				pId_4 = user.getUseroid(); // pid
				aq.find(R.id.people4).text(user.getMemname());
				civ4.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 5) {
				user = (User) data.getSerializableExtra("people");
				pId_5 = user.getUseroid(); // pid
				aq.find(R.id.people6).text(user.getMemname());
				civ6.setImageUrl2(user.getIconimageurl());
			} else if (requestCode == 6) {
				user = (User) data.getSerializableExtra("people");
				pId_6 = user.getUseroid(); // pid
				aq.find(R.id.people7).text(user.getMemname());
				civ7.setImageUrl2(user.getIconimageurl());
			}
			if (resultCode == 100) {
				list1 = (ArrayList<User>) data.getSerializableExtra("list");
				adapter = new ShowManypeopleAdapter(this, list1);
				gv.setAdapter(adapter);
			}
		}

		// Picture results add only paths not yet in allSelectedPicture and append each one's
		// compressed copy to sel, so the two lists stay aligned by index. Example: with [a] held
		// and [a, b] returned, only b is added.
		if (resultCode == RESULT_OK) {
			selectedPicture = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			for (String path : selectedPicture) {
				if (!allSelectedPicture.contains(path)) {
					allSelectedPicture.add(path);
					gridview_pic.setAdapter(gridAdapter);
					sel.add(FileUtils.compressImage(path));
				}
			}
		}

	}

	/**
	 * Copies the loaded draft into the form. The four required fields are always set. Each
	 * optional row is made visible only when its value is non-empty; the budget and advance rows
	 * are skipped when the value is "0.00". Returning false lets normal dispatch go on.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			aq.find(R.id.tv_1).text(goOut.getTripmission());
			aq.find(R.id.tv_2).text(goOut.getTripdays());
			aq.find(R.id.tv_3).text(goOut.getTripplace());
			aq.find(R.id.tv_4).text(goOut.getDetladdr());

			if (!goOut.getPeername().equals("")) {
				aq.find(R.id.ll_7).visible();
				aq.find(R.id.tv_7).text(goOut.getPeername());
			}
			if (!goOut.getPeerphno().equals("")) {
				aq.find(R.id.ll_8).visible();
				aq.find(R.id.tv_8).text(goOut.getPeerphno());
			}
			if (!goOut.getPeermail().equals("")) {
				aq.find(R.id.ll_9).visible();
				aq.find(R.id.tv_9).text(goOut.getPeermail());
			}
			if (!goOut.getPeerposit().equals("")) {
				aq.find(R.id.ll_10).visible();
				aq.find(R.id.tv_10).text(goOut.getPeerposit());
			}
			if (!goOut.getAccmplace().equals("")) {
				aq.find(R.id.ll_11).visible();
				aq.find(R.id.tv_11).text(goOut.getAccmplace());
			}
			if (!goOut.getVehicle().equals("")) {
				aq.find(R.id.ll_12).visible();
				aq.find(R.id.tv_12).text(goOut.getVehicle());
			}
			if (!goOut.getScheduling().equals("")) {
				aq.find(R.id.ll_13).visible();
				aq.find(R.id.tv_13).text(goOut.getScheduling());
			}
			if (!goOut.getBudcost().equals("0.00")) {
				aq.find(R.id.ll_14).visible();
				aq.find(R.id.tv_14).text(goOut.getBudcost());
			}
			if (!goOut.getExpappl().equals("")) {
				aq.find(R.id.ll_15).visible();
				aq.find(R.id.tv_15).text(goOut.getExpappl());
			}
			if (!goOut.getTripadv().equals("0.00")) {
				aq.find(R.id.ll_16).visible();
				aq.find(R.id.tv_16).text(goOut.getTripadv());
			}
			if (!goOut.getVistcust().equals("")) {
				aq.find(R.id.ll_17).visible();
				aq.find(R.id.tv_17).text(goOut.getVistcust());
			}

		}
		return false;
	}

	/**
	 * Replaces the default back action with a save prompt. Yes calls save, which closes after the
	 * server replies; No closes without saving. Any dialog still open is dismissed first, so only
	 * one prompt is shown at a time.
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
	 * Caches the image and delete button of a recycled grid cell so getView can skip findViewById.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}

	/**
	 * Serves the photo grid straight from allSelectedPicture; the extra last position is the add
	 * tile.
	 */
	class GridAdapter extends BaseAdapter {
		public LayoutInflater layoutInflater;

		public GridAdapter() {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * One more than the picture count, for the add tile. Example: two pictures give 3 cells,
		 * with the add tile at position 2.
		 */
		public int getCount() {
			return allSelectedPicture.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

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
			// The last position is the add tile: it has no delete button, and a tap opens the
			// picker, after asking for storage permission on newer Android versions. Once MAX_NUM
			// pictures are held, this tile sits at position MAX_NUM and is hidden, so no more can
			// be added.
			if (position == allSelectedPicture.size()) {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.mipmap.icon_add_image);
				holder.btn.setVisibility(View.GONE);
				holder.image.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (!PermissionUtil.isOverMarshmallow()) {
							selectClick();
						} else {
							PermissionUtil.requestPermission2(
									Draft_SPActivity3.this,
									new PermissionInterface() {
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

					}
				});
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
						// The cached files are cleared, since getFile() leaves files as it was
						// when sel is empty. Resetting the adapter redraws the grid so positions
						// match the shortened lists.
						file0 = null;
						file1 = null;
						file2 = null;
						file3 = null;
						files = null;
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
	 * Keeps the soft keyboard hidden when the screen opens, and configures the ImageLoader
	 * singleton before the photo grid gets its adapter.
	 */
	private void initView() {
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 使用ImageLoader显示图片
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024) // 100 Mb
				.diskCacheFileCount(300)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every later
		// displayImage call, including the grid cells.
		ImageLoader.getInstance().init(config);

		gridview_pic = (GridView) findViewById(R.id.gridview_pic);

		gridAdapter = new GridAdapter();
		gridview_pic.setAdapter(gridAdapter);

	}

	/**
	 * 获取图片文件
	 */
	private void getFile() {
		// Builds one File for each compressed path in sel, in order; each name joins
		// FileUtils.getFilePath() and FileUtils.getImageName of the path. Only sizes one to four
		// are handled, which matches the MAX_NUM limit on selection. With sel empty no case
		// matches, so files keeps whatever it held before.
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (int k = 0; k < sel.size(); k++) {
			map.put(k, sel.get(k));
		}
		switch (sel.size()) {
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
		}

	}

	/**
	 * 查找照片
	 */
	private void selectClick() {
		// Sends the current selection to the picker so it can show what is already chosen. The
		// picker is opened only while fewer than MAX_NUM pictures are held, and its result arrives
		// in onActivityResult with RESULT_OK.
		Intent intent = new Intent();
		intent.setClass(Draft_SPActivity3.this, SelectPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
		intent.putExtras(bundle);
		if (allSelectedPicture.size() < MAX_NUM)
			startActivityForResult(intent, REQUEST_PICK);
	}

}
