/*
 * Edits and submits a saved item-requisition draft. On start it fetches the draft by the intent's
 * id and, through a Handler message, fills the form. The user then picks up to six approvers in
 * order, copy recipients and up to four pictures through other activities, whose results all
 * arrive in onActivityResult. Submitting builds an approver string, a comma-joined copy list and a
 * File array from the compressed pictures, and sends them with the form fields through
 * Global.requistDraftTj. Pressing back asks whether to save; saving sends only the text fields
 * through Global.requistDraftXg, and both requests close the screen on success.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.lantalor.entities.Wupin;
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
 * Implements Handler.Callback so that the draft fetched in getDeaft is written into the views by
 * handleMessage.
 */
public class Draft_SPActivity5 extends BaseActivity  implements Handler.Callback{

	private Context context;
	private GridView gridview_pic;
	private GridAdapter gridAdapter;
	/**
	 * Request code for the picture picker. Its result is recognised in onActivityResult by
	 * RESULT_OK, not by this code.
	 */
	private static final int REQUEST_PICK = 0;
    /**
     * Caps the attached pictures at four. This matches the four non-empty cases in getFile, the
     * hidden add tile in GridAdapter and the check in selectClick.
     */
    private static int MAX_NUM = 4;
    private CircleUserImageView civ1;
	private CircleUserImageView civ2;
	private CircleUserImageView civ3;
	private CircleUserImageView civ4;
	private CircleUserImageView civ6;
	private CircleUserImageView civ7;
	private ShowManypeopleAdapter adapter;
	private String resdscr = "";
	private String reqquant = "";
	private String purpose = "";
	private String memname = "";
	private String  reqdept ="";
	private String  spec ="";
	private String  reqdt ="";
	private String  retdt ="";
	private String  approverlist = "";
	/**
	 * pId_1 to pId_6 hold the user ids of the approvers for levels one to six; an empty string
	 * means that level is not chosen.
	 */
	private String  pId_1 = "";
	private String  pId_2 = "";
	private String  pId_3 = "";

	private String  pId_4 = "";
	private String  pId_5 = "";
	private String  pId_6 = "";
	/**
	 * Comma-joined user ids of the copy recipients. It is only overwritten when list1 is
	 * non-empty, so an empty list leaves the earlier value in place.
	 */
	private String  notelist = "";
	/**
	 * Copy recipients returned by ChooseCopyActivity. The list is also passed back to that
	 * activity so it starts from the current choice.
	 */
	private ArrayList<User> list1 = new ArrayList<User>();
	private Handler handler;
	private String id;
	private Wupin wupin;
	private ConfirmDialog cd;
	private User user;
	private TextView tv_start;
	private TextView tv_end;
	private Calendar c = Calendar.getInstance();
	/**
	 * Compressed image paths, one per entry of allSelectedPicture and at the same index. Deletion
	 * relies on this pairing.
	 */
	ArrayList<String> sel = new ArrayList<String>();
	private File file0 = null;
	private File file1 = null;
	private File file2 = null;
	private File file3 = null;
	/**
	 * Original paths of the chosen pictures, shown in the grid and handed to the picker so it
	 * knows what is already selected.
	 */
	private ArrayList<String> allSelectedPicture = new ArrayList<String>();
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    private StaticGridView gv;
    private ArrayList<Show> list;
	/**
	 * Upload array built by getFile from sel; it is reset to null whenever a picture is deleted.
	 */
	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wupin);
		// The Handler is created on the main thread, so the messages it processes in handleMessage
		// can touch views. It must exist before getDeaft, whose callback posts to it.
		handler=new Handler(this);
		initTitlebar();
		initView();
		// The draft id has to be read before getDeaft, which sends it to the server.
		id=getIntent().getStringExtra("id");
		getDeaft();
		
	}

	private void initTitlebar() {

		civ1 = (CircleUserImageView)findViewById(R.id.civ1);
		civ2 = (CircleUserImageView)findViewById(R.id.civ2);
		civ3 = (CircleUserImageView)findViewById(R.id.civ3);
		civ4 = (CircleUserImageView)findViewById(R.id.civ4);
		civ6 = (CircleUserImageView)findViewById(R.id.civ6);
		civ7 = (CircleUserImageView)findViewById(R.id.civ7);
		gv = (StaticGridView)findViewById(R.id.gridview);
		aq.find(R.id.titlebar_title).text("物品领用");
		ImageTextView itv1=(ImageTextView)findViewById(R.id.itv_1);
		itv1.setImageResource(R.mipmap.back);
		itv1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		aq.find(R.id.add1).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request codes 1 to 6 stand for approver levels and are decoded in
				// onActivityResult.
				goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people1").putExtra("type", "requistList"), 1);
				
			}
		});
		aq.find(R.id.add2).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each level after the first can only be chosen once the level before it is set,
				// so approvers fill from level one upward without gaps.
				if (pId_1.equals("")) {
					showToast("请选择初级审批人");
				} else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people2").putExtra("type", "requistList"), 2);
				}
				
			}
		});
		aq.find(R.id.add3).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pId_2.equals("")) {
					showToast("请选择二级审批人");
				} else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people3").putExtra("type", "requistList"), 3);
				}
				
			}
		});
		aq.find(R.id.add4).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pId_3.equals("")) {
					showToast("请选择三级审批人");
				} else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people4").putExtra("type", "requistList"), 4);
				}
				
			}
		});
		// 五级审批人
		aq.find(R.id.add6).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pId_4.equals("")) {
					showToast("请选择四级审批人");
				} else {
					goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people5").putExtra("type", "requistList"), 5);
				}
				
			}
		});
		// 六级审批人
		aq.find(R.id.add7).clicked(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (pId_5.equals("")) {
							showToast("请选择五级审批人");
						} else {
							goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people6").putExtra("type", "requistList"), 6);
						}
						
					}
		});
		aq.find(R.id.ok).clicked(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						request();
						
					}
		});
		// 抄送人
		aq.find(R.id.add5).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 100, but onActivityResult recognises the returned copy list by a
				// result code of 100.
				goToForResult(ChooseCopyActivity.class, new Intent().putExtra("list", list1).putExtra("type", "requistNotelist"), 100);
	
	}
});
		aq.find(R.id.ok).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				request();
				
			}
		});
		
		 tv_start = (TextView) findViewById(R.id.tv_7);
		 tv_end = (TextView) findViewById(R.id.tv_8);
		 // The date rows write into tv_start and tv_end, whose text request and save later read as
		 // reqdt and retdt.
		 aq.find(R.id.ll7).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDatePicker(tv_start);	
				}
			});
			aq.find(R.id.ll8).clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDatePicker(tv_end);	
				}
			});
	}
	/**
	 * 提交
	 */
	private void request(){
		// getFile runs first so that files reflects the current pictures before the request is
		// sent.
		getFile();
		resdscr =aq.find(R.id.tv_1).getText().toString();
    	reqquant = aq.find(R.id.tv_2).getText().toString();
    	purpose = aq.find(R.id.tv_3).getText().toString();
    	reqdept = aq.find(R.id.tv_5).getText().toString();
    	spec = aq.find(R.id.tv_6).getText().toString();
    	reqdt = tv_start.getText().toString();
    	retdt =tv_end.getText().toString();	
    	// The approver string uses the form "level!id", joined by "@", for the longest unbroken
    	// run of chosen levels. For example, pId_1 "a" and pId_2 "b" with the rest empty fall
    	// through to the fifth branch and give "1!a@2!b".
    	if (!pId_1.equals("")&!pId_2.equals("")&!pId_3.equals("")&!pId_4.equals("")&!pId_5.equals("")&!pId_6.equals("")) {
			approverlist = "1!"+pId_1 + "@"+"2!"+pId_2+ "@"+"3!"+pId_3+ "@"+"4!"+pId_4+"@"+"5!"+pId_5+ "@"+"6!"+pId_6;
		}else if (!pId_1.equals("")&!pId_2.equals("")&!pId_3.equals("")&!pId_4.equals("")&!pId_5.equals("")) {
			approverlist = "1!"+pId_1 + "@"+"2!"+pId_2+ "@"+"3!"+pId_3+ "@"+"4!"+pId_4+"@"+"5!"+pId_5;
		}else if (!pId_1.equals("")&!pId_2.equals("")&!pId_3.equals("")&!pId_4.equals("")) {
			approverlist = "1!"+pId_1 + "@"+"2!"+pId_2+ "@"+"3!"+pId_3+ "@"+"4!"+pId_4;
		}else if (!pId_1.equals("")&!pId_2.equals("")&!pId_3.equals("")&pId_4.equals("")) {
			approverlist = "1!"+pId_1 + "@"+"2!"+pId_2+ "@"+"3!"+pId_3;
		}else if (!pId_1.equals("")&!pId_2.equals("")&pId_3.equals("")&pId_4.equals("")) {
			approverlist = "1!"+pId_1 + "@"+"2!"+pId_2;
		}else if (!pId_1.equals("")&pId_2.equals("")&pId_3.equals("")&pId_4.equals("")) {
			approverlist = "1!"+pId_1;
		}
		Log.d("apprrrrrrrrrrrr", approverlist);
    	// Checks run in this order and stop at the first failure: name, quantity, purpose, then
    	// approvers. Department, spec and dates may be empty.
    	if(resdscr.equals("")){
    		showToast("请输入物品名称");
    		return;
    	}
    	if(reqquant.equals("")){
    		showToast("请输入数量");
    		return;
    	}
    	if(purpose.equals("")){
    		showToast("请输入用途");
    		return;
    	}
    	if(approverlist.equals("")){
    		showToast("请选择审批人");
    		return;
    	}
       	/**
    	 * 选择抄送人
    	 */
    	StringBuffer sb=new StringBuffer();
    	// Joins the copy ids with commas and no trailing comma. For example, ids "u1" and "u2"
    	// give "u1,u2".
    	for (int j = 0; j < list1.size(); j++) {
    		sb.append(list1.get(j).getUseroid());
			if (j!=list1.size()-1) {
				sb.append(",");
			}
		}
    	if (!(list1.size()==0)) {
			notelist = sb.toString();
		}    	
    	
		// The applicant name comes from the logged-in user, not from the form.
		Global.requistDraftTj(this, id,resdscr,reqquant,purpose,Global.getUserInstance().getMemname(),reqdept,spec,reqdt,retdt,approverlist,notelist, files, new MStringCallback() {
			
			@Override
			public void onResponse(JSONObject json) {
				showToast("提交成功");
				finish();
				
			}
			
			// A failed submission leaves the screen open and shows nothing.
			@Override
			public void onError(Call call, Exception e) {
				
			}
		});
	}

	
	/**
	 * 保存
	 */
	private void save(){
		// Saving reads the same fields as request but sends no approvers, copy list or pictures.
		resdscr =aq.find(R.id.tv_1).getText().toString();
    	reqquant = aq.find(R.id.tv_2).getText().toString();
    	purpose = aq.find(R.id.tv_3).getText().toString();
    	reqdept = aq.find(R.id.tv_5).getText().toString();
    	spec = aq.find(R.id.tv_6).getText().toString();
    	reqdt = tv_start.getText().toString();
    	retdt =tv_end.getText().toString();	
    	
		Global.requistDraftXg(this, id,resdscr,reqquant,purpose,Global.getUserInstance().getMemname(),reqdept,spec,reqdt,retdt, new MStringCallback() {
			
			@Override
			public void onResponse(JSONObject json) {
				showToast("已保存修改");
				finish();
				
			}
			
			@Override
			public void onError(Call call, Exception e) {
				
			}
		});
	}
	
	
	
	private void getDeaft() {

		// The draft is fetched by the id from the starting intent, and its "data" object is parsed
		// into a Wupin. A failed request or parse closes the screen.
		Global.apprrequist(this, id, new MStringCallback() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					wupin=JsonUtils.parse2Obj(json.getString("data"), Wupin.class);
					// Message 0 hands the parsed draft over to handleMessage, which fills the
					// views.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A picker closed without choosing returns null data, so approver and copy results are
    	// only read when data is present.
    	if (data!=null) {


    		if (requestCode==1) {

    			// Each approver branch stores the chosen user's id in the matching pId field and
    			// shows that user's name and avatar. Picking again for a level overwrites it.
    			user = (User) data.getSerializableExtra("people");
    			pId_1 = user.getUseroid();
    			aq.find(R.id.people1).text(user.getMemname());
    			civ1.setImageUrl2(user.getIconimageurl());
    		}else if (requestCode==2) {
    			user = (User) data.getSerializableExtra("people");
    			pId_2 = user.getUseroid();
    			aq.find(R.id.people2).text(user.getMemname());
    			civ2.setImageUrl2(user.getIconimageurl());
    		}else if (requestCode==3) {
    			user = (User) data.getSerializableExtra("people");
    			pId_3 = user.getUseroid();
    			aq.find(R.id.people3).text(user.getMemname());
    			civ3.setImageUrl2(user.getIconimageurl());
    		}else if (requestCode==4) {
    			user = (User) data.getSerializableExtra("people");
    			pId_4 = user.getUseroid();
    			aq.find(R.id.people4).text(user.getMemname());
    			civ4.setImageUrl2(user.getIconimageurl());
			}else if (requestCode==5) {
				user = (User) data.getSerializableExtra("people");
	    			pId_5 = user.getUseroid();
	    			// Levels five and six use the people6/civ6 and people7/civ7 views, not
	    			// people5/civ5.
	    			aq.find(R.id.people6).text(user.getMemname());
	    			civ6.setImageUrl2(user.getIconimageurl());
			} else if (requestCode==6) {
				user = (User) data.getSerializableExtra("people");
		    			pId_6 = user.getUseroid();
		    			aq.find(R.id.people7).text(user.getMemname());
		    			civ7.setImageUrl2(user.getIconimageurl());
			}
    		// The returned copy list replaces the old one completely, and a new adapter redraws
    		// the recipient grid.
    		if (resultCode==100) {
				list1 = (ArrayList<User>) data.getSerializableExtra("list");
				adapter = new ShowManypeopleAdapter(this, list1);
				gv.setAdapter(adapter);
			
				
	    	}
    	}

    	// The picture picker returns its full current selection as a list of paths.
    	if (resultCode == RESULT_OK){
        	selectedPicture = (ArrayList<String>) data
        			.getSerializableExtra("intent_selected_picture");
        	for (String temp : selectedPicture) {
        		// Paths already shown are skipped, so repeated selections add nothing twice. Each
        		// new path gets a compressed copy in sel at the same index.
        		if (!allSelectedPicture.contains(temp)) {
        			allSelectedPicture.add(temp);
        			gridview_pic.setAdapter(gridAdapter);
        			sel.add(FileUtils.compressImage(temp));
        		}
        	}
        }
    }
	/**
	 * Lays out the chosen pictures followed by one extra tile for adding more.
	 */
	class GridAdapter extends BaseAdapter{

        public LayoutInflater layoutInflater;
        public GridAdapter(){
            this.layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
        	// The extra slot is the add tile. For example, with two pictures the count is 3 and
        	// position 2 is the add tile.
        	return allSelectedPicture.size()+1;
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

            ViewHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
               
                viewHolder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                viewHolder.btn = (Button) convertView.findViewById(R.id.child_delete);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The last position is the add tile: it has a fixed icon and no delete button.
            if (position == allSelectedPicture.size()) {
            		viewHolder.image.setScaleType(ScaleType.FIT_XY);
            		viewHolder.image.setImageResource(R.mipmap.icon_add_image);
            		viewHolder.btn.setVisibility(View.GONE);
            		
            	viewHolder.image.setOnClickListener(new OnClickListener() {
            		
					@Override
					public void onClick(View v) {
						 // Before Android M no runtime permission is needed. From M on, the picker
						 // opens only after the storage permission group is granted; a refusal
						 // does nothing.
						 if (!PermissionUtil.isOverMarshmallow()) {
							 selectClick();
			                } else {
			                    PermissionUtil.requestPermission2(Draft_SPActivity5.this,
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
            
            	// Once four pictures are shown, the add tile sits at position 4 and is hidden, so
            	// no more can be added.
            	if (position == MAX_NUM) {
					viewHolder.image.setVisibility(View.GONE);
				}
            } else {    	
                ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), viewHolder.image);
                
                viewHolder.btn.setOnClickListener(new OnClickListener() {	

					@Override
					public void onClick(View v) {
						// Clearing the built files forces getFile to rebuild the upload array from
						// the remaining pictures on the next submit.
						file0 = null;
						file1 = null;
						file2 = null;
						file3 = null;
						files = null;
						// Removing the same index from both lists keeps the original and
						// compressed paths paired. Resetting the adapter redraws the grid with the
						// new count.
						allSelectedPicture.remove(position);
						sel.remove(position);
						gridview_pic.setAdapter(gridAdapter);
						
					}
				});
            }
            return convertView;
        }

    }
	public class ViewHolder {
        public ImageView image;
        public Button btn;
    }
	
	  
    @Override
    public boolean handleMessage(Message msg) {
    	// Only message 0 is handled. It fills name, quantity and purpose, then reveals the
    	// optional department and spec rows only when the draft has a value for them.
    	if(msg.what==0){
    		aq.find(R.id.tv_1).text(wupin.getResdecr());
    		aq.find(R.id.tv_2).text(wupin.getReqquant());
    		aq.find(R.id.tv_3).text(wupin.getPurpose());
    		if (!wupin.getPeqdept().equals("")) {
    			aq.find(R.id.ll5).visible();
    			aq.find(R.id.tv_5).text(wupin.getPeqdept());
			}
    		if (!wupin.getSpec().equals("")) {
    			aq.find(R.id.ll6).visible();
    			aq.find(R.id.tv_6).text(wupin.getSpec());
			}
    	}
    	// Returning false tells the Handler the message was not fully consumed.
    	return false;
    }

	@Override
	public void onBackPressed() {
		// Any dialog still showing is dismissed first, so repeated back presses do not stack
		// dialogs.
		if (cd!=null&&cd.isShowing())
			cd.dismiss();
		cd=new ConfirmDialog(this, "是否保存修改？", new MDialogListener() {
			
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

	private void initView() {
	
		// The context must be set before GridAdapter is constructed, because the adapter's
		// constructor builds its LayoutInflater from it.
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// ImageLoader is configured here, before the grid first asks it to display an image. LIFO
		// ordering loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024) // 100 Mb sd卡(本地)缓存的最大值
				.diskCacheFileCount(300) // 可以缓存的文件数量

				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		gridview_pic = (GridView) findViewById(R.id.gridview_pic);
		gridAdapter = new GridAdapter();

		gridview_pic.setAdapter(gridAdapter);
    }
	private void getFile(){
		 // Keys 0 to n-1 map to the compressed paths in sel order.
		 Map<Integer,Object> mapPhoto = new LinkedHashMap<Integer,Object>();
        for (int i = 0; i < sel.size(); i++) {
        	mapPhoto.put(i, sel.get(i));
		}
        // Builds a File for each compressed image under FileUtils.getFilePath(), for one to four
        // pictures. With zero pictures, files keeps whatever value it already had.
        switch (sel.size()) {
		case 0:
			break;
		case 1:
			file0 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(0)));
			files = new File[]{file0};
			break;
		case 2:
			file0 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(0)));
			file1 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(1)));
			files = new File[]{file0,file1};
			break;
		case 3:
			file0 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(0)));
			file1 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(1)));
			file2 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(2)));
			files = new File[]{file0,file1,file2};
			break;
		case 4:
			file0 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(0)));
			file1 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(1)));
			file2 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(2)));
			file3 = new File(FileUtils.getFilePath()+FileUtils.getImageName((String)mapPhoto.get(3)));
			files = new File[]{file0,file1,file2,file3};
			break;
		}
	}
	private void selectClick() {
		 Intent intent = new Intent();
     	 intent.setClass(context,SelectPictureActivity.class);
     	Bundle mBundle = new Bundle();
 		mBundle.putStringArrayList("allSelectedPicture", allSelectedPicture); 
 		intent.putExtras(mBundle);
         // The picker only opens while fewer than four pictures are chosen.
         if(allSelectedPicture.size() < MAX_NUM){
       	 startActivityForResult(intent, REQUEST_PICK);
         }
		
	}
	

}
