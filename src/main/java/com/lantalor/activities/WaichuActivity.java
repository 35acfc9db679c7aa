/*
 * Runs a form for requesting time out of the office: reason, start and end dates, hours, optional
 * place, agent, phone, position, email and member id fields, up to six ordered approvers, copy
 * recipients and up to four pictures. On creation, show() asks the server which optional rows to
 * reveal, and the remaining setup methods bind the views, date pickers and picture grid.
 * Approvers, copy recipients and pictures come back from other screens through onActivityResult.
 * That method stores them in fields that request() later reads, validates and submits through
 * Global.addapprgout. Pressing back offers to save the text fields as a draft through
 * Global.goutDraft instead.
 */
package com.lantalor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Form state lives in fields shared by the click handlers, onActivityResult, request() and save().
 * The form values are re-read from the views each time they are sent, so edits made after a
 * selection are always picked up.
 */
public class WaichuActivity extends BaseActivity {


	/**
	 * Avatar views for approver levels one to six. civ6 and civ7 show levels five and six, filled
	 * for request codes 5 and 6.
	 */
	private CircleUserImageView civ1, civ2, civ3, civ4, civ6, civ7;
	
	private Calendar c = Calendar.getInstance();
	
	
	// 你要传递的实际数值

	String goutreson = "", goutplace = "", sdate = "", edate = "",goutdays = "", memname = "", wagent = "", wagentphno = "";
	/**
	 * These values are overwritten from the text views at the start of both request() and save(),
	 * so they only hold what was last sent.
	 */
	String wagntposit = "", email="", memid = "", approverlist = "" ;
	private User user;
	/**
	 * Each holds the useroid of the approver chosen for that level, or the empty string if none
	 * has been chosen yet. They are set in onActivityResult, gate the next level's add button, and
	 * are joined into approverlist by request().
	 */
	private String pId_1 = "",pId_2 = "",pId_3 = "",pId_4 = "",pId_5 = "",pId_6 = "";
	
	/**
	 * Comma-joined useroids of the copy recipients. It is only assigned when list1 is non-empty,
	 * so with no recipients it is sent as the empty string.
	 */
	private String notelist = "";
	

	
	/**
	 * show() only starts an asynchronous request, so the views are bound by the later calls before
	 * its callback can run. initView() must come last because it assigns context, which the
	 * GridAdapter constructor uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waichu);
		show();
		initTitlebar();
		init();
		initView();

	}

	/**
	 * Binds the approver avatars, the copy-recipient grid and the date text views, sets the title,
	 * and wires the buttons. The back icon goes through onBackPressed, so it also triggers the
	 * draft prompt.
	 */
	private void initTitlebar() {
		civ1 = (CircleUserImageView) findViewById(R.id.civ1);
		civ2 = (CircleUserImageView) findViewById(R.id.civ2);
		civ3 = (CircleUserImageView) findViewById(R.id.civ3);
		civ4 = (CircleUserImageView) findViewById(R.id.civ4);
		civ6 = (CircleUserImageView) findViewById(R.id.civ6);
		civ7 = (CircleUserImageView) findViewById(R.id.civ7);
		gv = (StaticGridView) findViewById(R.id.gridview);
		aq.find(R.id.titlebar_title).text("外出");
		ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
		itv.setImageResource(R.mipmap.back);
		itv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.add1).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Request code 1 tells onActivityResult to fill level one. The "add" extra names
				// the target slot, and "type" names the list the chooser shows.
				goToForResult(ChoosePeople.class,new Intent().putExtra("add", "people1").putExtra("type","goutList"), 1);
				
			}});
		aq.find(R.id.add2).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Levels must be filled in order: each add button refuses to open the chooser
				// until the previous level's id is set. For example, tapping add3 with only level
				// one chosen shows a toast and returns.
				if(pId_1.equals("")){
					showToast("请选择初级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,new Intent().putExtra("add", "people2").putExtra("type","goutList"), 2);
				
			}});
		aq.find(R.id.add3).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {

				if(pId_2.equals("")){
					showToast("请选择二级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,new Intent().putExtra("add", "people3").putExtra("type","goutList"), 3);
				
			}});
		aq.find(R.id.add4).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(pId_3.equals("")){
					showToast("请选择三级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,new Intent().putExtra("add", "people4").putExtra("type","goutList"), 4);
				
			}});
		aq.find(R.id.add6).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(pId_4.equals("")){
					showToast("请选择四级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,new Intent().putExtra("add", "people5").putExtra("type","goutList"), 5);
				
			}});
		aq.find(R.id.add7).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(pId_5.equals("")){
					showToast("请选择五级审批人");
					return;
				}
				goToForResult(ChoosePeople.class,new Intent().putExtra("add", "people6").putExtra("type","goutList"), 6);
				
			}});
		// The submit button runs request(), which does all validation before anything is sent.
		aq.find(R.id.ok).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				request();
			}});

		aq.find(R.id.add5).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// Passes the current recipients so the chooser can start from them. The result is
				// recognised in onActivityResult by result code 100, not by this request code.
				goToForResult(ChooseCopyActivity.class,new Intent().putExtra("list", list1).putExtra("type","goutNotelist"), 100);
				
			}});
		aq.find(R.id.ok).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				request();
			}});
		
		
		tv_start = (TextView)findViewById(R.id.tv_start);
		tv_end = (TextView)findViewById(R.id.tv_end);
	}

	TextView tv_start,tv_end;
	/**
	 * The two rows open a date picker that writes into tv_start or tv_end. request() and save()
	 * read those text views as sdate and edate, so an untouched view stays empty and fails
	 * validation.
	 */
	private void init() {
		aq.find(R.id.ll_1).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showDatePicker(tv_start);
				
			}});
		aq.find(R.id.ll_2).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showDatePicker(tv_end);
				
			}});
		
		
	}

	private StaticGridView gv;
	private ShowManypeopleAdapter adapter;
	private ArrayList<User> list1 = new ArrayList<>();
	/**
	 * Fetches the field configuration for "U_APPR_GOUT_H" and reveals the layout row of each entry
	 * whose visyn is "1". Entries with other column ids are ignored, and rows with no matching
	 * entry keep their layout visibility. A JSONException is only printed, and onError does
	 * nothing, so on failure the optional rows stay as the layout sets them.
	 */
	private void show() {
		Global.showappricon(this, "U_APPR_GOUT_H", new MStringCallback(){

			@Override
			public void onResponse(JSONObject json) {
				
				try {
					String data = json.getString("data");
					Log.d("sssssssssssssssssss", data);
					list = JsonUtils.show(data);

					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).getVisyn().equals("1")){
							// Trimmed so that padding around the column id still matches a case.
							switch (list.get(i).getColid().trim()) {
							case "GOUTPLACE":
								aq.find(R.id.ll3).visible();
								break;
							case "WAGENT":
								aq.find(R.id.ll4).visible();
								break;
							case "WAGENTPHNO":
								aq.find(R.id.ll6).visible();
								break;
							case "WAGENTPOSIT":
								aq.find(R.id.ll5).visible();
								break;
							case "EMAIL":
								aq.find(R.id.ll7).visible();
								break;
							case "MEMID":
								aq.find(R.id.ll8).visible();
								break;
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(Call call, Exception e) {
			}
			
		});
		
		
	}
	/**
	 * getFile() runs first so that files reflects the current compressed pictures even if
	 * validation then stops the submit.
	 */
	private void request() {
		getFile();
		goutreson = aq.find(R.id.tv_1).getText().toString();
		sdate = tv_start.getText().toString();
		edate = tv_end.getText().toString();
		goutdays = aq.find(R.id.tv_2).getText().toString();
		goutplace = aq.find(R.id.tv_3).getText().toString();
		wagent = aq.find(R.id.tv_4).getText().toString();
		wagentphno = aq.find(R.id.tv_6).getText().toString();
		wagntposit = aq.find(R.id.tv_5).getText().toString();
		email = aq.find(R.id.tv_7).getText().toString();
		memid = aq.find(R.id.tv_8).getText().toString();
		// approverlist encodes each chosen level as "level!useroid", joined with "@". The longest
		// fully chosen prefix is tested first. For example, pId_1="a" and pId_2="b" with the rest
		// empty reach the two-level branch and give "1!a@2!b". If no branch matches, the field
		// keeps its previous value, which starts empty and is caught by the check below.
		if(!pId_1.equals("")&!pId_2.equals("")&!pId_3.equals("")&!pId_4.equals("")&!pId_5.equals("")&!pId_6.equals("")){
			approverlist = "1!"+pId_1+"@2!"+pId_2+"@3!"+pId_3+"@4!"+pId_4+"@5!"+pId_5+"@6!"+pId_6;
		}else if(!pId_1.equals("")&!pId_2.equals("")&!pId_3.equals("")&!pId_4.equals("")&!pId_5.equals("")){
			approverlist = "1!"+pId_1+"@2!"+pId_2+"@3!"+pId_3+"@4!"+pId_4+"@5!"+pId_5;
		}else if(!pId_1.equals("")&!pId_2.equals("")&!pId_3.equals("")&!pId_4.equals("")){
			approverlist = "1!"+pId_1+"@2!"+pId_2+"@3!"+pId_3+"@4!"+pId_4;
		}else if(!pId_1.equals("")&!pId_2.equals("")&!pId_3.equals("")&pId_4.equals("")){
			approverlist = "1!"+pId_1+"@2!"+pId_2+"@3!"+pId_3;
		}else if(!pId_1.equals("")&!pId_2.equals("")&pId_3.equals("")&pId_4.equals("")){
			approverlist = "1!"+pId_1+"@2!"+pId_2;
		}else if(!pId_1.equals("")&pId_2.equals("")&pId_3.equals("")&pId_4.equals("")){
			approverlist = "1!"+pId_1;
		}
		Log.d("apprrrrrrrrrrrr",approverlist);
		// Required fields are checked in this order: reason, start, end, hours, approvers. The
		// first empty one shows a toast and returns before anything is sent.
		if(goutreson.equals("")){
			showToast("请输入外出原因");
			return;
		}else if(sdate.equals("")){
			showToast("请选择开始时间");
			return;
		}else if(edate.equals("")){
			showToast("请选择结束时间");
			return;
		}else if(goutdays.equals("")){
			showToast("请输入小时");
			return;
		}else if(approverlist.equals("")){
			showToast("请选择审批人");
			return;
		}
		// Joins the copy recipients' useroids with commas and writes no separator after the last
		// index. For example, u1 and u2 give "u1,u2", and a single user gives just its id.
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<list1.size();i++){
			buffer.append(list1.get(i).getUseroid());
			if(i!=list1.size()-1){
				buffer.append(",");
			}
		}
		if(!(list1.size()==0)){
			notelist = buffer.toString();
		}
		// The member name comes from the global user rather than the form. On success the screen
		// finishes and FileUtils.delAllPic() runs. onError is empty, so a failed submit leaves the
		// form open with no message.
		Global.addapprgout(this,goutreson, goutplace, sdate, edate, goutdays, Global.getUserInstance().getMemname(), wagent, wagentphno, wagntposit,
				email, memid ,approverlist,notelist,files,new MStringCallback(){

					@Override
					public void onResponse(JSONObject json) {
						showToast("提交成功");
						finish();
						FileUtils.delAllPic();
						
					}

					@Override
					public void onError(Call call, Exception e) {
					}
			
		});
	}


	/**
	 * Reads the same text fields as request() but sends no approvers, copy recipients or pictures,
	 * and does no validation. The activity finishes only once the server confirms the draft.
	 */
	private void save() {
		goutreson = aq.find(R.id.tv_1).getText().toString();
		sdate = tv_start.getText().toString();
		edate = tv_end.getText().toString();
		goutdays = aq.find(R.id.tv_2).getText().toString();
		goutplace = aq.find(R.id.tv_3).getText().toString();
		wagent = aq.find(R.id.tv_4).getText().toString();
		wagentphno = aq.find(R.id.tv_6).getText().toString();
		wagntposit = aq.find(R.id.tv_5).getText().toString();
		email = aq.find(R.id.tv_7).getText().toString();
		memid = aq.find(R.id.tv_8).getText().toString();
		
		Global.goutDraft(this,goutreson, goutplace, sdate, edate, goutdays, Global.getUserInstance().getMemname(), wagent, wagentphno, wagntposit,
				email, memid,new MStringCallback(){

					@Override
					public void onResponse(JSONObject json) {
						showToast("已保存到草稿箱");
						finish();
						
					}

					@Override
					public void onError(Call call, Exception e) {
					}
			
		});
	}
	/**
	 * Request codes 1 to 6 each store the returned user's id, name and avatar for that approver
	 * level. Codes 5 and 6 write to people6/civ6 and people7/civ7.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			if(requestCode==1){
				user = (User)data.getSerializableExtra("people");
				pId_1 = user.getUseroid();
				aq.find(R.id.people1).text(user.getMemname());
				civ1.setImageUrl2(user.getIconimageurl());
			}else if(requestCode==2){
				user = (User)data.getSerializableExtra("people");
				pId_2 = user.getUseroid();
				aq.find(R.id.people2).text(user.getMemname());
				civ2.setImageUrl2(user.getIconimageurl());
			}else if(requestCode==3){
				user = (User)data.getSerializableExtra("people");
				pId_3 = user.getUseroid();
				aq.find(R.id.people3).text(user.getMemname());
				civ3.setImageUrl2(user.getIconimageurl());
			}else if(requestCode==4){
				user = (User)data.getSerializableExtra("people");
				pId_4 = user.getUseroid();
				aq.find(R.id.people4).text(user.getMemname());
				civ4.setImageUrl2(user.getIconimageurl());
			}else if(requestCode==5){
				user = (User)data.getSerializableExtra("people");
				pId_5 = user.getUseroid();
				aq.find(R.id.people6).text(user.getMemname());
				civ6.setImageUrl2(user.getIconimageurl());
			}else if(requestCode==6){
				user = (User)data.getSerializableExtra("people");
				pId_6 = user.getUseroid();
				aq.find(R.id.people7).text(user.getMemname());
				civ7.setImageUrl2(user.getIconimageurl());
			}
			
			// The copy-recipient result is identified by result code, and it replaces list1
			// entirely and rebuilds the grid adapter.
			if(resultCode==100){
				
	            list1 = (ArrayList<User>) data.getSerializableExtra("list");

	            
	             adapter = new ShowManypeopleAdapter(this,list1);
	            gv.setAdapter(adapter);
	        }
		}
		if(resultCode == RESULT_OK){
			   
            // Paths already in allSelectedPicture are skipped, so picking the same image twice
            // adds it once. Each new path's compressed result is appended to sel at the same
            // index, which keeps the two lists aligned for deletion and for getFile().
            selectedPicture = (ArrayList<String>)data.getSerializableExtra("intent_selected_picture");
            for(String path : selectedPicture){
             
                if(!allSelectedPicture.contains(path)){
                   
                    allSelectedPicture.add(path);
                    // Resetting the adapter forces the grid to redraw with the new count.
                    gridview_pic.setAdapter(gridAdapter);
                    sel.add(FileUtils.compressImage(path));
                }
         }
               
          }
	}

	/**
	 * Kept so that a dialog still showing is dismissed before a new one is created, which leaves
	 * at most one prompt on screen.
	 */
	private ConfirmDialog cd;
	@Override
	public void onBackPressed() {
		if (cd != null && cd.isShowing()) {
			cd.dismiss();
		}
		cd = new ConfirmDialog(this, "是否保存到草稿箱？", new MDialogListener() {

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
	private Context context;
	

	private GridView gridview_pic;
	
	/**
	 * Maximum number of pictures. getFile() handles exactly one to four entries, and the grid
	 * hides its add cell at this position.
	 */
	private static int MAX_NUM = 4;
	private GridAdapter gridAdapter;
	/**
	 * Request code for the picture picker. onActivityResult recognises the picker's result by
	 * RESULT_OK rather than by this code.
	 */
	private static final int REQUEST_PICK = 0; // 选择图片

	/**
	 * Keeps the soft keyboard hidden and configures the global ImageLoader singleton with a LIFO
	 * queue, a 100 MB disk cache, at most 300 cached files and MD5 file names. It then attaches
	 * the picture grid adapter.
	 */
	private void initView() {
		// Must be assigned before new GridAdapter(), whose constructor builds its inflater from
		// context.
		context = this;
		// 始终隐藏输入法键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024) // 100 Mb
				.diskCacheFileCount(300).tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
		
		
		gridview_pic = (GridView) findViewById(R.id.gridview_pic);
		gridAdapter = new GridAdapter();
		gridview_pic.setAdapter(gridAdapter);
		
		
	}

	/**
	 * Compressed-image results, index-aligned with allSelectedPicture. getFile() turns them into
	 * upload files.
	 */
	ArrayList<String> sel = new ArrayList<String>();
	
	private File file0 = null;
	private File file1 = null;
	private File file2 = null;
	private File file3 = null;

	private File[] files;
	/**
	 * Builds files from sel, each as FileUtils.getFilePath() plus FileUtils.getImageName(entry).
	 * For example, two entries give {file0, file1}. With zero or more than four entries no case
	 * runs, and files keeps its previous value (null at start or after a delete).
	 */
	private void getFile() {
		Map<Integer, String> selPathMap = new LinkedHashMap<Integer, String>();

		for (int i = 0; i < sel.size(); i++) {

			selPathMap.put(i, sel.get(i));
		}

		switch (sel.size()) {

		case 1:
			file0 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(0)));
			files = new File[] { file0 };

			break;
		case 2:

			file0 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(0)));
			file1 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(1)));
			files = new File[] { file0, file1 };
			break;
		case 3:
			file0 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(0)));
			file1 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(1)));
			file2 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(2)));

			files = new File[] { file0, file1, file2 };
			break;

		case 4:

			file0 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(0)));
			file1 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(1)));
			file2 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(2)));
			file3 = new File(FileUtils.getFilePath()
					+ FileUtils.getImageName(selPathMap.get(3)));
			files = new File[] { file0, file1, file2, file3 };
			break;

		}
	}
	/**
	 * Shows one cell per selected picture plus a trailing add cell. For example, with two pictures
	 * getCount() is 3: positions 0 and 1 show images, and position 2 is the add cell.
	 */
	class GridAdapter extends BaseAdapter {
		public LayoutInflater layoutInflater;

		public GridAdapter() {
			layoutInflater = LayoutInflater.from(context);
		}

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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.childgrid_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.child_iv);
				holder.btn = (Button) convertView
						.findViewById(R.id.child_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add cell hides its delete button. On Marshmallow and later, the storage
			// permission is requested first and selectClick() runs only once it is granted.
			if (position == allSelectedPicture.size()) {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.mipmap.icon_add_image);

				holder.btn.setVisibility(View.GONE);
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PermissionUtil.isOverMarshmallow()) {
							selectClick();
						} else {

							PermissionUtil.requestPermission2(
									WaichuActivity.this,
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
				// With four pictures the add cell sits at position 4 and is hidden, so only the
				// pictures show.
				if (position == MAX_NUM) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				ImageLoader.getInstance().displayImage(
						"file://" + allSelectedPicture.get(position),
						holder.image);

				holder.btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Clears the file fields and files, which getFile() keeps when sel is empty. The
						// same index is then removed from both lists to keep them aligned, and
						// resetting the adapter redraws the grid.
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
	 * Holds a cell's image and delete button, stored with setTag, so a recycled view skips
	 * findViewById.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}

	/** select picture */
	private ArrayList<String> allSelectedPicture = new ArrayList<String>();
	/**
	 * The latest batch returned by the picker, merged into allSelectedPicture in onActivityResult.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	
	/** select btn */
	private void selectClick() {
		// Sends the current selection to the picker. The picker only opens while fewer than
		// MAX_NUM pictures are chosen, so with four chosen a tap does nothing.
		Intent intent = new Intent();
		intent.setClass(WaichuActivity.this, SelectPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
		intent.putExtras(bundle);
		if (allSelectedPicture.size() < MAX_NUM) {
			startActivityForResult(intent, REQUEST_PICK);
		}
	}
	
	/**
	 * Field configuration parsed by show(); it is only read inside show()'s callback.
	 */
	private  ArrayList<Show> list;
	
}
