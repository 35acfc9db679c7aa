/*
 * Runs a business-trip request form. On creation it asks the server which optional rows to show,
 * then wires the approver pickers, cc picker, date pickers and a photo grid. Approver ids collect
 * in pId_1..pId_6, and each level from 2 to 6 refuses to open until the level below it has an id.
 * Picked photos pass through onActivityResult into allSelectedPicture and the compressed-path list
 * sel, which getFile() turns into the files array just before upload. Submitting reads every
 * field, builds the approver chain and cc list, and posts them; backing out offers to save a draft
 * through save() instead.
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
 * All form state lives in fields so request() and save() can read approvers, cc users and pictures
 * that arrived across separate activity results.
 */
public class GoOutActivity extends BaseActivity {

	private StaticGridView gv;
	
	private TextView tv_start,tv_end;
	private Calendar c = Calendar.getInstance();
	
	/**
	 * Every value starts as "" because request() validates with equals(""), and an empty pId_n
	 * means that approval level is not chosen yet. tripplacelong and tripplacelat stay "1" because
	 * nothing in this class assigns them, so every submission and draft sends "1" for both.
	 */
	private String memname="",tripmission="",sdata="",edate="",tripdays="",
			peername="",peerphno="",peermail="",peerposit="",tripplacelong="1",
			tripplacelat="1",tripplace="",detladdr="",accmplace="",vehicle="",
			scheduling="",budcost="",expappl="",tripadv="",vistcust="",
			approverlist="",pId_1="",pId_2="",pId_3="",pId_4="",pId_5="",pId_6="",
			notelist="";
	
	
	
	private CircleUserImageView civ1,civ2,civ3,civ4,civ6,civ7;
	private User user;
	/**
	 * The cc users returned by ChooseCopyActivity. They are sent back to it as the "list" extra
	 * each time it opens, and request() joins their ids into notelist.
	 */
	private ArrayList<User> list1=new ArrayList<User>();
	private ShowManypeopleAdapter adapter;
	private ArrayList<Show> list;
	private ConfirmDialog cd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goout);
		
		show();
		initTitlebar();
		init();
		// initView must set context before it creates GridAdapter, whose constructor reads it. The
		// picture branch of onActivityResult also relies on gridview_pic and gridAdapter having
		// been assigned there.
		initView();
	}
	
	private void initTitlebar(){
		civ1=(CircleUserImageView)findViewById(R.id.civ1);
		civ2=(CircleUserImageView)findViewById(R.id.civ2);
		civ3=(CircleUserImageView)findViewById(R.id.civ3);
		civ4=(CircleUserImageView)findViewById(R.id.civ4);
		civ6=(CircleUserImageView)findViewById(R.id.civ6);
		civ7=(CircleUserImageView)findViewById(R.id.civ7);
		gv=(StaticGridView)findViewById(R.id.gridview);
		// The title text reads "business trip".
		aq.find(R.id.titlebar_title).text("出差");
		ImageTextView iv = (ImageTextView) findViewById(R.id.itv_1);
		iv.setImageResource(R.mipmap.back);// 左方图标
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoOutActivity.this.onBackPressed();
			}
		});
		
		aq.find(R.id.add1).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request codes 1 to 6 tell onActivityResult which pId_n, name view and avatar
				// to fill with the chosen user.
				goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people1").putExtra("type","busitripList"), 1);
			}
		});
		
		aq.find(R.id.add2).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Level 2 opens only after level 1 has an id, and add3 to add7 repeat this check
				// one level up. Approver ids therefore fill from pId_1 upward without gaps, which
				// the prefix logic in request() depends on.
				if(pId_1.equals("")){
					showToast("请选择初级审批人");
				}else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people2").putExtra("type","busitripList"), 2);
				}
			}
		});
		
		aq.find(R.id.add3).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pId_2.equals("")){
					showToast("请选择二级审批人");
				}else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people3").putExtra("type","busitripList"), 3);
				}
			}
		});
		
		aq.find(R.id.add4).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pId_3.equals("")){
					showToast("请选择三级审批人");
				}else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people4").putExtra("type","busitripList"), 4);
				}
			}
		});
		
		// add6 and add7 use request codes 5 and 6 and fill people6/civ6 and people7/civ7, because
		// add5 is the cc picker.
		aq.find(R.id.add6).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pId_4.equals("")){
					showToast("请选择四级审批人");
				}else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people5").putExtra("type","busitripList"), 5);
				}
			}
		});
		
		aq.find(R.id.add7).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pId_5.equals("")){
					showToast("请选择五级审批人");
				}else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people6").putExtra("type","busitripList"), 6);
				}
			}
		});
		
		aq.find(R.id.ok).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});
		
		aq.find(R.id.add5).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cc picker uses request code 100. onActivityResult recognises its reply by
				// resultCode 100, not by requestCode.
				goToForResult(ChooseCopyActivity.class,new Intent().putExtra("list", list1).putExtra("type", "busitripNotelist"), 100);
			}
		});
		
		aq.find(R.id.ok).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				request();
			}
		});
		
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
	}
	
	private void init(){
		
		aq.find(R.id.ll_1).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// request() and save() read sdata and edate back from the text of tv_start and
				// tv_end, so a date reaches the server only through what these views display.
				showDatePicker(tv_start);
			}
		});
		
		aq.find(R.id.ll_2).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(tv_end);
			}
		});
	}
	
	//是否显示
		private void show() {
			// Fetches the column settings for the key "U_APPR_BUSITRIP_H" and reveals the row
			// mapped to each enabled column. If the call fails, the JSONException is only printed
			// and onError does nothing, so the optional rows keep their layout visibility.
			Global.showappricon(GoOutActivity.this, "U_APPR_BUSITRIP_H", new MStringCallback() {
				@Override
				public void onResponse(JSONObject data) {
					try {
						String datas=data.getString("data");
						Log.d("sssssssssssssssssss", datas);
						list=JsonUtils.show(datas);
						for (int i = 0; i < list.size(); i++) {
							// Only entries whose visyn is "1" act, and rows are only ever made
							// visible here, never hidden. A column missing from the reply
							// therefore keeps whatever visibility the layout gives it.
							if (list.get(i).getVisyn().equals("1")) {
								// The colid is trimmed so padded ids still match a case. Any colid
								// without a case is ignored.
								switch (list.get(i).getColid().trim()) {
								
								case "PEERNAME":
									aq.find(R.id.ll_7).visible();
									break;
								case "PEERPHNO":
									aq.find(R.id.ll_8).visible();
									break;
								case "PEERMAIL":
									aq.find(R.id.ll_9).visible();
									break;
								case "PEERPOSIT":
									aq.find(R.id.ll_10).visible();
									break;
								case "ACCMPLACE":
									aq.find(R.id.ll_11).visible();
									break;
								case "VEHICLE":
									aq.find(R.id.ll_12).visible();
									break;
								case "SCHEDULING":
									aq.find(R.id.ll_13).visible();
									break;
								case "BUDCOST":
									aq.find(R.id.ll_14).visible();
									break;
								case "EXPAPPL":
									aq.find(R.id.ll_15).visible();
									break;
								case "TRIPADV":
									aq.find(R.id.ll_16).visible();
									break;
								case "VISITCUST":
									aq.find(R.id.ll_17).visible();
									break;
								
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(Call call, Exception e) {}
			});
		}
	
	private void request(){
		
		// getFile() runs before validation, so files is rebuilt from sel even when a check below
		// returns early.
		getFile();
        
		tripmission=aq.find(R.id.tv_1).getText().toString();
		tripdays=aq.find(R.id.tv_2).getText().toString();
		tripplace=aq.find(R.id.tv_3).getText().toString();
		detladdr=aq.find(R.id.tv_4).getText().toString();
		sdata=tv_start.getText().toString();
		edate=tv_end.getText().toString();
		peername=aq.find(R.id.tv_7).getText().toString();
		peerphno=aq.find(R.id.tv_8).getText().toString();
		peermail=aq.find(R.id.tv_9).getText().toString();
		peerposit=aq.find(R.id.tv_10).getText().toString();
		accmplace=aq.find(R.id.tv_11).getText().toString();
		vehicle=aq.find(R.id.tv_12).getText().toString();
		scheduling=aq.find(R.id.tv_13).getText().toString();
		budcost=aq.find(R.id.tv_14).getText().toString();
		expappl=aq.find(R.id.tv_15).getText().toString();
		tripadv=aq.find(R.id.tv_16).getText().toString();
		vistcust=aq.find(R.id.tv_17).getText().toString();
		
		// Chooses the longest run of filled levels starting at 1 and joins each as "level!id" with
		// "@". For example, pId_1="a", pId_2="b" and the rest empty gives "1!a@2!b". If pId_1 is
		// empty, no branch matches and approverlist keeps its earlier value, which starts as ""
		// and fails the check below.
		if ((!pId_1.equals(""))&(!pId_2.equals(""))&(!pId_3.equals(""))&(!pId_4.equals(""))&(!pId_5.equals(""))&(!pId_6.equals(""))) {
			approverlist="1!"+pId_1+"@2!"+pId_2+"@3!"+pId_3+"@4!"+pId_4+"@5!"+pId_5+"@6!"+pId_6;
		} else if ((!pId_1.equals(""))&(!pId_2.equals(""))&(!pId_3.equals(""))&(!pId_4.equals(""))&(!pId_5.equals(""))) {
			approverlist="1!"+pId_1+"@2!"+pId_2+"@3!"+pId_3+"@4!"+pId_4+"@5!"+pId_5;
		} else if ((!pId_1.equals(""))&(!pId_2.equals(""))&(!pId_3.equals(""))&(!pId_4.equals(""))) {
			approverlist="1!"+pId_1+"@2!"+pId_2+"@3!"+pId_3+"@4!"+pId_4;
		} else if ((!pId_1.equals(""))&(!pId_2.equals(""))&(!pId_3.equals(""))&(pId_4.equals(""))) {
			approverlist="1!"+pId_1+"@2!"+pId_2+"@3!"+pId_3;
		} else if ((!pId_1.equals(""))&(!pId_2.equals(""))&(pId_3.equals(""))&(pId_4.equals(""))) {
				approverlist="1!"+pId_1+"@2!"+pId_2;
		} else if ((!pId_1.equals(""))&(pId_2.equals(""))&(pId_3.equals(""))&(pId_4.equals(""))) {
			approverlist="1!"+pId_1;
		}
		
		Log.d("apprrrrrrrrrrrr", approverlist);
		
		// The checks run in order. The first empty required field shows a toast and returns, so
		// nothing is sent. The tripdays message asks for hours.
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
		
		// Joins the cc user ids with commas and skips the separator after the last index. For
		// example, ids u1, u2 and u3 give "u1,u2,u3". When list1 is empty, notelist keeps its
		// earlier value.
		StringBuffer buffer=new StringBuffer();
		for (int i = 0; i < list1.size(); i++) {
			buffer.append(list1.get(i).getUseroid());
			if (i!=list1.size()-1) {
				buffer.append(",");
			}
		}
		
		if (list1.size()!=0) {
			notelist=buffer.toString();
		}
		
		// The member name comes from Global.getUserInstance(), not from the memname field. On
		// success the activity shows a toast, finishes and calls FileUtils.delAllPic(). onError is
		// empty, so a failed post leaves the form open with no message.
		Global.addbusitrip(GoOutActivity.this, Global.getUserInstance().getMemname(),
				tripmission, sdata, edate, tripdays, peername, peerphno, peermail, peerposit,
				tripplacelong, tripplacelat, tripplace, detladdr, accmplace, vehicle, scheduling,
				budcost, expappl, tripadv, vistcust, 
				approverlist, notelist,files,new MStringCallback() {
			@Override
			public void onResponse(JSONObject data) {
				showToast("提交成功");
				finish();
				FileUtils.delAllPic();
			}
			@Override
			public void onError(Call call, Exception e) {}
		});
	}

/**
 * Sends the same text fields as request() to the draft endpoint, but without approvers, cc list or
 * files and with no validation. The activity finishes only when the server responds.
 */
private void save(){
		
		tripmission=aq.find(R.id.tv_1).getText().toString();
		tripdays=aq.find(R.id.tv_2).getText().toString();
		tripplace=aq.find(R.id.tv_3).getText().toString();
		detladdr=aq.find(R.id.tv_4).getText().toString();
		sdata=tv_start.getText().toString();
		edate=tv_end.getText().toString();
		peername=aq.find(R.id.tv_7).getText().toString();
		peerphno=aq.find(R.id.tv_8).getText().toString();
		peermail=aq.find(R.id.tv_9).getText().toString();
		peerposit=aq.find(R.id.tv_10).getText().toString();
		accmplace=aq.find(R.id.tv_11).getText().toString();
		vehicle=aq.find(R.id.tv_12).getText().toString();
		scheduling=aq.find(R.id.tv_13).getText().toString();
		budcost=aq.find(R.id.tv_14).getText().toString();
		expappl=aq.find(R.id.tv_15).getText().toString();
		tripadv=aq.find(R.id.tv_16).getText().toString();
		vistcust=aq.find(R.id.tv_17).getText().toString();
		
		Global.busitripDraft(GoOutActivity.this, Global.getUserInstance().getMemname(),
				tripmission, sdata, edate, tripdays, peername, peerphno, peermail, peerposit,
				tripplacelong, tripplacelat, tripplace, detladdr, accmplace, vehicle, scheduling,
				budcost, expappl, tripadv, vistcust, 
				new MStringCallback() {
			@Override
			public void onResponse(JSONObject data) {
				showToast("已保存到草稿箱");
				finish();
			}
			@Override
			public void onError(Call call, Exception e) {}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the approver and cc branches are guarded against a null data intent.
		if (data!=null) {
			if (requestCode==1) {
				// Picking a level again overwrites its id, name and avatar. Higher levels that
				// were already chosen are left as they are.
				user=(User) data.getSerializableExtra("people");
				pId_1=user.getUseroid();
				aq.find(R.id.people1).text(user.getMemname());
				civ1.setImageUrl2(user.getIconimageurl());
			} else if (requestCode==2) {
				user=(User) data.getSerializableExtra("people");
				pId_2=user.getUseroid();
				aq.find(R.id.people2).text(user.getMemname());
				civ2.setImageUrl2(user.getIconimageurl());
			}else if (requestCode==3) {
				user=(User) data.getSerializableExtra("people");
				pId_3=user.getUseroid();
				aq.find(R.id.people3).text(user.getMemname());
				civ3.setImageUrl2(user.getIconimageurl());
			}else if (requestCode==4) {
				user=(User) data.getSerializableExtra("people");
				pId_4=user.getUseroid();
				aq.find(R.id.people4).text(user.getMemname());
				civ4.setImageUrl2(user.getIconimageurl());
			}else if (requestCode==5) {
				user=(User) data.getSerializableExtra("people");
				pId_5=user.getUseroid();
				aq.find(R.id.people6).text(user.getMemname());
				civ6.setImageUrl2(user.getIconimageurl());
			}else if (requestCode==6) {
				user=(User) data.getSerializableExtra("people");
				pId_6=user.getUseroid();
				aq.find(R.id.people7).text(user.getMemname());
				civ7.setImageUrl2(user.getIconimageurl());
			}
			// The new list replaces list1 wholesale, and a fresh adapter redraws the cc grid from
			// it.
			if (resultCode==100) {
				list1=(ArrayList<User>) data.getSerializableExtra("list");
				adapter=new ShowManypeopleAdapter(GoOutActivity.this, list1);
				gv.setAdapter(adapter);
			}
		}
		// The picture picker's reply. Each returned path not already in allSelectedPicture is
		// appended there, and its compressed path from FileUtils.compressImage goes into sel at
		// the same index, so the two lists stay parallel. Duplicate paths are skipped.
		if (resultCode==RESULT_OK) {
			selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			for(String s : selectedPicture){
				if(!allSelectedPicture.contains(s)){
				allSelectedPicture.add(s);
				gridview_pic.setAdapter(gridAdapter);
				sel.add(FileUtils.compressImage(s));
				}
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Any dialog already showing is dismissed before a new one replaces cd, so repeated back
		// presses do not stack dialogs.
		if (cd!=null&&cd.isShowing()) {
			cd.dismiss();
		}
		// Back never finishes at once. "Yes" calls save(), which finishes only after the server
		// replies, and "No" finishes without saving.
		cd=new ConfirmDialog(GoOutActivity.this,"是否保存到草稿箱？",new MDialogListener() {
			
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
	
	
	
	//上传图片
	private Context context;
	
	/** 初始化界面 */
	private void initView() {
		context = this;
		// Keeps the soft keyboard hidden when the form opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Configures the shared ImageLoader: an MD5-named disk cache limited to 100 MB and 300
		// files, with LIFO task order so the most recently requested thumbnail loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(100 * 1024 * 1024) // 100mb
		.diskCacheFileCount(300)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();

		ImageLoader.getInstance().init(config);
		gridview_pic = (GridView) findViewById(R.id.gridview_pic);
		gridAdapter = new GridAdapter();
		gridview_pic.setAdapter(gridAdapter);
	}

	/** 获取文件 */
	private void getFile(){

        // The map simply mirrors sel by index. The switch handles 1 to 4 items, matching MAX_NUM.
        // With zero items no case runs and files keeps its previous value. Each File is
        // FileUtils.getFilePath() plus the image name of the compressed path; for example, two
        // entries in sel give files {file0, file1}.
        Map<Integer, String> map = new LinkedHashMap<>();
        for(int i=0;i<sel.size();i++){
        map.put(i, sel.get(i)); 
        } 
        switch (map.size()) {
		case 1:
			file0 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(0)));//获取图片地址
    		files=new File[]{file0};
			break;
		case 2:
    	    file0 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(0)));//获取图片地址
    	    file1 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(1)));//获取图片地址
    		files=new File[]{file0,file1};
			break;
		case 3:
    	    file0 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(0)));//获取图片地址
    	    file1 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(1)));//获取图片地址
    	    file2 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(2)));//获取图片地址
    		files=new File[]{file0,file1,file2};
			break;
		case 4:
    	    file0 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(0)));//获取图片地址
    	    file1 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(1)));//获取图片地址
    	    file2 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(2)));//获取图片地址
    	    file3 = new File(FileUtils.getFilePath()+FileUtils.getImageName(map.get(3)));//获取图片地址
    		files=new File[]{file0,file1,file2,file3};
			break;
		}
	}

	/** GridView中显示图片的适配器  */
	class GridAdapter extends BaseAdapter {
		public LayoutInflater layoutInflater;

		public GridAdapter() {
			layoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// One extra slot holds the add tile. For example, two pictures give a count of 3:
			// positions 0 and 1 show images and position 2 is the add tile.
			return allSelectedPicture.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Items carry no data. The grid binds by position against allSelectedPicture.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses the inflated cell and its cached ViewHolder when a recycled view is passed
			// in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
				holder.image =  (ImageView) convertView.findViewById(R.id.child_iv);
				holder.btn = (Button) convertView
						.findViewById(R.id.child_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position just past the last picture is the add tile. It hides the delete button
			// and opens the picker when tapped.
			if(position == allSelectedPicture.size()){
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.mipmap.icon_add_image);		
				holder.btn.setVisibility(View.GONE);
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Below Marshmallow the picker opens directly. Otherwise the STORAGE
						// permission group is requested first, and the picker opens only in
						// success(); failed() does nothing.
						if (!PermissionUtil.isOverMarshmallow()) {
							selectClick();
						}else{
							PermissionUtil.requestPermission2(GoOutActivity.this, new PermissionInterface() {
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
				// With four pictures the add tile sits at position 4 and is hidden, so no fifth
				// can be added. selectClick() also refuses to open at that size.
				if(position == MAX_NUM){
					holder.image.setVisibility(View.GONE);
				}
			}else{
                ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position),holder.image);
				holder.btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the cached File fields and files, which getFile() leaves as
						// they were when sel is empty. Both lists are removed at the same index to keep sel aligned with
						// allSelectedPicture.
						file0 = null;
						file1 = null;
						file2 = null;
						file3 = null;
						files = null;
						allSelectedPicture.remove(position);
						sel.remove(position);
						// Setting the adapter again redraws the grid. Each delete listener then
						// captures the position of its picture in the shortened list.
						gridview_pic.setAdapter(gridAdapter);
					}
				});
			}
			return convertView;
		}
	}

	/** 显示选择图片 */
	private void selectClick() {
		// The current selection goes to SelectPictureActivity as "allSelectedPicture". Its reply
		// arrives in the RESULT_OK branch of onActivityResult.
		Intent intent = new Intent();
		intent.setClass(GoOutActivity.this,  SelectPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
		intent.putExtras(bundle);
		// The picker starts only while fewer than MAX_NUM pictures are chosen.
		if (allSelectedPicture.size() < MAX_NUM)
			startActivityForResult(intent,REQUEST_PICK);
	}

	/**
	 * Caches a cell's image and delete button so getView skips findViewById on recycled cells.
	 */
	public class ViewHolder {
		public ImageView image;
		public Button btn;
	}


	/**
	 * The upload files last built by getFile(). The delete handler resets them together with
	 * files.
	 */
	private File file0 = null,file1 = null,file2 = null ,file3 = null;
	/**
	 * Caps the photos: it bounds when the picker opens, when the add tile is hidden, and the cases
	 * getFile() handles.
	 */
	private static int MAX_NUM = 4; // 最大上传图片数量
	private ArrayList<String> allSelectedPicture = new ArrayList<String>();
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	private GridAdapter gridAdapter;
	private GridView gridview_pic;
	/**
	 * The compressed paths, kept at the same indices as allSelectedPicture. getFile() reads it and
	 * the delete handler removes from both.
	 */
	ArrayList<String> sel=new ArrayList<>();
	/**
	 * Stays null until getFile() runs with at least one picture. It is passed to addbusitrip as
	 * is, null included.
	 */
	private File[] files;
	private static final int REQUEST_PICK = 0;
	
}
