/*
 * Screen for editing and submitting a saved general approval draft identified by the "id" intent
 * extra. On start it fetches the draft, parses the response's "data" field into a TongYong, and
 * posts message 0 so handleMessage fills the content and memo fields. The user picks approvers
 * level by level through ChoosePeople (request codes 1 to 6, kept in pId_1 to pId_6), picks people
 * to notify through ChooseCopyActivity, and picks up to four pictures through
 * SelectPictureActivity. Submitting builds the approver string, the comma-joined notify list and
 * the picture files and sends them with the draft id. Going back asks whether to save only the
 * edited text.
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
import com.lantalor.entities.Show;
import com.lantalor.entities.TongYong;
import com.lantalor.entities.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class Draft_SPActivity6 extends BaseActivity implements Handler.Callback {
	/**
	 * Avatar views, one per approver level; civ6 and civ7 show levels five and six, matching the
	 * add6 and add7 buttons.
	 */
	private CircleUserImageView civ1, civ2, civ3, civ4, civ6, civ7;
	private Handler handler;
	private Context context;
	private GridView gridview_pic;
	private GridAdapter gridAdapter;
	private String id;
	private TongYong tongYong;
	private String apprcontent = "";
	private String memo = "";
	private String approverlist = "";
	/**
	 * Chosen approver ids by level; "" means the level is unset, and each add button past the
	 * first refuses to open until the level before it is set.
	 */
	private String pId_1 = "";
	private String pId_2 = "";
	private String pId_3 = "";
	private String pId_4 = "";
	private String pId_5 = "";
	private String pId_6 = "";
	private String notelist = "";
	private File file = null;
	private String filename = null;
	/**
	 * Users to notify, replaced whole by the result of the copy-list chooser and joined into
	 * notelist on submit.
	 */
	private ArrayList<User> list1 = new ArrayList<User>();
	/**
	 * Compressed picture paths, kept index-aligned with allSelectedPicture because both are
	 * appended together and removed at the same position.
	 */
	ArrayList<String> sel = new ArrayList<String>();
	private User user;
	/**
	 * Picture limit: selectClick stops opening the picker at this count, the grid hides its add
	 * tile at this position, and getFile builds arrays for at most this many.
	 */
	private static int MAX_NUM = 4;
	private static final int REQUEST_PICK = 0;
	private File file0 = null;
	private File file1 = null;
	private File file2 = null;
	private File file3 = null;
	/**
	 * Original picture paths as returned by the picker, used to skip duplicates and to draw the
	 * grid.
	 */
	private ArrayList<String> allSelectedPicture = new ArrayList<String>();
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	private ConfirmDialog cd;
	private StaticGridView gv;
	private ShowManypeopleAdapter adapter;
	private File[] files;
	private ArrayList<Show> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongyong);
		handler = new Handler(this);
		initTitlebar();
		initView();
		// The id must be read before getDraft, which sends it to fetch the draft.
		id = getIntent().getStringExtra("id");
		getDraft();
	}

	private void initTitlebar() {
		civ1 = (CircleUserImageView) findViewById(R.id.civ1);
		civ2 = (CircleUserImageView) findViewById(R.id.civ2);
		civ3 = (CircleUserImageView) findViewById(R.id.civ3);
		civ4 = (CircleUserImageView) findViewById(R.id.civ4);
		civ6 = (CircleUserImageView) findViewById(R.id.civ6);
		civ7 = (CircleUserImageView) findViewById(R.id.civ7);
		gv = (StaticGridView)findViewById(R.id.gridview);
		aq.find(R.id.titlebar_title).text("通用审批");
		ImageTextView itv1 = (ImageTextView) findViewById(R.id.itv_1);
		itv1.setImageResource(R.mipmap.back);
		itv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.add1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request codes 1 to 6 tell onActivityResult which approver level the returned
				// user fills.
				goToForResult(ChoosePeople.class, new Intent()
						.putExtra("add", "people1").putExtra("type",
								"commonList"), 1);
			}
		});
		aq.find(R.id.add2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pId_1.equals("")) {
					showToast("请选择初级审批人");
					return;
				} else {
					goToForResult(ChoosePeople.class, new Intent()
							.putExtra("add", "people2").putExtra("type",
									"commonList"), 2);
				}
			}
		});
		aq.find(R.id.add3).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pId_2.equals("")) {
					showToast("请选择二级审批人");
					return;
				} else {
					goToForResult(ChoosePeople.class, new Intent()
							.putExtra("add", "people3").putExtra("type",
									"commonList"), 3);
				}
			}
		});
		aq.find(R.id.add4).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pId_3.equals("")) {
					showToast("请选择三级审批人");
					return;
				} else {
					goToForResult(ChoosePeople.class, new Intent()
							.putExtra("add", "people4").putExtra("type",
									"commonList"), 4);
				}
			}
		});
		aq.find(R.id.add6).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pId_4.equals("")) {
					showToast("请选择四级审批人");
					return;
				} else {
					goToForResult(ChoosePeople.class, new Intent()
							.putExtra("add", "people5").putExtra("type",
									"commonList"), 5);
				}
			}
		});
		aq.find(R.id.add7).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pId_5.equals("")) {
					showToast("请选择五级审批人");
					return;
				} else {
					goToForResult(ChoosePeople.class, new Intent()
							.putExtra("add", "people6").putExtra("type",
									"commonList"), 6);
				}
			}
		});
		aq.find(R.id.ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});
		aq.find(R.id.add5).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current notify list so the chooser can start from it; the result
				// arrives with result code 100.
				goToForResult(ChooseCopyActivity.class, new Intent().putExtra(
						"list", list1).putExtra("type", "commonNotelist"), 100);
			}
		});
		aq.find(R.id.ok).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});
	}

	/**
	 * Reads the texts, builds the approver and notify strings, checks them and submits; getFile
	 * runs first so files matches the current pictures.
	 */
	private void request() {
		getFile();
		apprcontent = aq.find(R.id.et_1).getText().toString();
		memo = aq.find(R.id.et_2).getText().toString();
		// Branches run from most levels to fewest, so the first one whose levels are all set wins.
		// Example: pId_1 "a", pId_2 "b", the rest "" gives "1!a@2!b". If pId_1 is unset no branch
		// matches and approverlist keeps its earlier value, "" at first, which stops the submit
		// below.
		if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& !pId_4.equals("") & !pId_5.equals("")
				& !pId_6.equals("")) {
			approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!"
					+ pId_4 + "@5!" + pId_5 + "@6!" + pId_6;
		} else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& !pId_4.equals("") & !pId_5.equals("")
				) {
			approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!"
					+ pId_4 + "@5!" + pId_5;
		} else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& !pId_4.equals("")) {
			approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!"
					+ pId_4;
		} else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("")
				& pId_4.equals("")) {
			approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3;
		} else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("")
				& pId_4.equals("")) {
			approverlist = "1!" + pId_1 + "@2!" + pId_2;
		} else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("")
				& pId_4.equals("")) {
			approverlist = "1!" + pId_1;
		}
		Log.d("apprrrrrrrrrrrr", approverlist + "");
		if (apprcontent.equals("")) {
			showToast("请输入审批内容");
			return;
		}
		if (approverlist.equals("")) {
			showToast("请选择审批人");
			return;
		}
		// Joins the useroid of each notify user with commas, e.g. two users "u1" and "u2" give
		// "u1,u2"; an empty list leaves notelist as it was.
		StringBuffer sbf = new StringBuffer();
		for (int i = 0; i < list1.size(); i++) {
			sbf.append(list1.get(i).getUseroid());
			if (i != (list1.size() - 1)){
				sbf.append(",");
			}
		}
		if (list1.size() != 0){
			notelist = sbf.toString();
		}
		// The draft closes only on a successful response; an error leaves the screen open as it
		// is.
		Global.commonDraftTj(this, id, apprcontent, memo, approverlist,
				notelist, files, new MStringCallback() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						showToast("提交成功");
						finish();
					}

					@Override
					public void onError(Call call, Exception e) {

					}
				});
	}

	/**
	 * Sends only the content and memo texts with the draft id, then closes on success; approvers,
	 * notify list and pictures are not sent here.
	 */
	private void save() {
		apprcontent = aq.find(R.id.et_1).getText().toString();
		memo = aq.find(R.id.et_2).getText().toString();
		Global.commonDraftXg(this, id, apprcontent, memo,
				new MStringCallback() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						showToast("已保存修改");
						finish();
					}

					@Override
					public void onError(Call call, Exception e) {

					}
				});
	}

	/**
	 * A parse failure or a request error closes the screen, since there is no draft to edit.
	 */
	private void getDraft() {
		Global.apprcommon(this, id, new MStringCallback() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					tongYong = JsonUtils.parse2Obj(jsonObject.getString("data"), TongYong.class);
					// Views are filled in handleMessage rather than in this callback.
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

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if (data != null) {
			// The request code picks the approver level; each branch stores the user's id and
			// shows its name and avatar in that level's slots.
			if (reqCode == 1) {
				user = (User) data.getSerializableExtra("people");
				pId_1 = user.getUseroid();
				aq.find(R.id.people1).text(user.getMemname());
				civ1.setImageUrl2(user.getIconimageurl());
			} else if (reqCode == 2) {
				user = (User) data.getSerializableExtra("people");
				pId_2 = user.getUseroid();
				aq.find(R.id.people2).text(user.getMemname());
				civ2.setImageUrl2(user.getIconimageurl());
			} else if (reqCode == 3) {
				user = (User) data.getSerializableExtra("people");
				pId_3 = user.getUseroid();
				aq.find(R.id.people3).text(user.getMemname());
				civ3.setImageUrl2(user.getIconimageurl());
			} else if (reqCode == 4) {
				user = (User) data.getSerializableExtra("people");
				pId_4 = user.getUseroid();
				aq.find(R.id.people4).text(user.getMemname());
				civ4.setImageUrl2(user.getIconimageurl());
			} else if (reqCode == 5) {
				user = (User) data.getSerializableExtra("people");
				pId_5 = user.getUseroid();
				aq.find(R.id.people6).text(user.getMemname());
				civ6.setImageUrl2(user.getIconimageurl());
			} else if (reqCode == 6) {
				user = (User) data.getSerializableExtra("people");
				pId_6 = user.getUseroid();
				aq.find(R.id.people7).text(user.getMemname());
				civ7.setImageUrl2(user.getIconimageurl());
			}
			// Result code 100 comes from the copy-list chooser and replaces the notify list and
			// its grid adapter.
			if (resCode == 100) {
				list1 = (ArrayList<User>) data.getSerializableExtra("list");
				adapter = new ShowManypeopleAdapter(
						this, list1);
				gv.setAdapter(adapter);
			}
		}
		
		// The picture picker's result: paths already in allSelectedPicture are skipped, and each
		// new one is added and also compressed into sel so the two lists stay aligned.
		if (resCode == RESULT_OK) {// 返回图片
			selectedPicture = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			for (String picPath : selectedPicture) {
				if (allSelectedPicture.contains(picPath)) {
					continue;
				}
				allSelectedPicture.add(picPath);
				// Resetting the adapter makes the grid redraw with the new count.
				gridview_pic.setAdapter(gridAdapter);
				sel.add(FileUtils.compressImage(picPath)); // 压缩图片并获得路径
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			aq.find(R.id.et_1).text(tongYong.getApprcontent());
			// The memo box is made visible and filled only when the draft has a memo.
			if (!tongYong.getMemo().equals("")) {
				aq.find(R.id.et_2).visible();
				aq.find(R.id.et_2).text(tongYong.getMemo());
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Any dialog already showing is dismissed so only one confirm dialog is open at a time.
		if (cd != null && cd.isShowing()) {
			cd.dismiss();
		}
		// Back does not call the superclass, so the screen closes only through this dialog: yes
		// saves the text and closes on success, no closes without saving.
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
	 * Cached child views of one grid cell, stored in the cell's tag so recycled cells skip
	 * findViewById.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}

	/**
	 * Draws the picture thumbnails plus one trailing add tile; it needs context set before it is
	 * built.
	 */
	class GridAdapter extends BaseAdapter {
		public GridAdapter() {
			this.layoutInflater = LayoutInflater.from(context);
		}

		public LayoutInflater layoutInflater;

		@Override
		public int getCount() {
			// One extra cell for the add tile, e.g. two pictures give three cells with the add
			// tile at position 2.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.childgrid_item, null);
				mHolder.image = (ImageView) convertView
						.findViewById(R.id.child_iv);
				mHolder.btn = (Button) convertView
						.findViewById(R.id.child_delete);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// The last position is the add tile: it has no delete button and opens the picker on
			// click.
			if (position == allSelectedPicture.size()) {
				mHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				mHolder.image.setImageResource(R.mipmap.icon_add_image);
				mHolder.btn.setVisibility(View.GONE);
				mHolder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before Android 6.0 storage access is granted at install, so the picker
						// opens at once; otherwise the storage group is requested first and the
						// picker opens only on success.
						if(!PermissionUtil.isOverMarshmallow()){
							selectClick();
							return;
						}
						PermissionUtil.requestPermission2(Draft_SPActivity6.this, new PermissionInterface() {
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
				// With four pictures the add tile falls at position 4 and is hidden, so no fifth
				// can be added.
				if (position == MAX_NUM) {
					mHolder.image.setVisibility(View.GONE);
				}
			} else {
				ImageLoader.getInstance().displayImage(
						"file://" + allSelectedPicture.get(position),
						mHolder.image);
				mHolder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removing a picture removes the same index from both lists; resetting the
						// adapter recomputes every cell's position, since each click handler holds
						// the position it was drawn at.
						file0 = null;
						file1 = null;
						file2 = null;
						file3 = null;
						allSelectedPicture.remove(position);
						sel.remove(position);
						gridview_pic.setAdapter(gridAdapter);
					}
				});
			}

			return convertView;
		}

	}

	private void initView() {
		// context must be set here, before the GridAdapter constructor reads it.
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Configures the shared image loader: lower thread priority, one size per image in memory,
		// MD5 cache file names, a 100 MB and 300-file disk cache, and newest tasks first.
		ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024)
				// 100 Mb sd卡(本地)缓存的最大值
				.diskCacheFileCount(300)
				// 可以缓存的文件数量
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(imageconfig);
		gridview_pic = (GridView) findViewById(R.id.gridview_pic);
		gridAdapter = new GridAdapter();
		gridview_pic.setAdapter(gridAdapter);

	}

	/**
	 * Builds files from sel in order, one File per compressed picture, each placed under
	 * FileUtils.getFilePath() with the name FileUtils.getImageName gives for that path; e.g. two
	 * entries give a two-element array.
	 */
	private void getFile() {
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (int i = 0; i < sel.size(); i++) {
			map.put(i, sel.get(i));
		}
		switch (sel.size()) {
		case 0:
			// all pictures were removed, send none
			files = null;
			break;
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
	 * Passes the current selection so the picker can show it, and opens the picker only while
	 * fewer than four pictures are chosen.
	 */
	private void selectClick() {
		Intent intent = new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		Bundle data = new Bundle();
		data.putStringArrayList("allSelectedPicture", allSelectedPicture);
		intent.putExtras(data);
		if (allSelectedPicture.size() < MAX_NUM) {
			startActivityForResult(intent, REQUEST_PICK);
		}
	}
}
