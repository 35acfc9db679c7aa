/*
 * Screen for writing a work log (daily, weekly or monthly, chosen by the "flag" extra) with four
 * text fields, up to four approvers picked in order, a list of people to copy, and up to four
 * pictures. onCreate wires views and listeners through initTitlebar, init and initView. Child
 * screens return their picks through onActivityResult, which fills the shared approver ids, copy
 * list and picture lists. The ok button runs request, which turns that state into the strings and
 * File array that Global.addlog sends. Pressing back asks whether to save a draft through
 * Global.addlogDraft instead.
 */
package com.lantalor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.tellelin.framework.utils.PermissionInterface;
import com.tellelin.framework.utils.PermissionUtil;
import com.tellelin.thm.Global;
import com.lantalor.adapter.ShowManypeopleAdapter;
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

import org.json.JSONObject;

public class DailyDayActivity extends BaseActivity {

    /**
     * Avatars of the four approver levels, filled in onActivityResult for request codes 1 to 4.
     */
    private  CircleUserImageView civ1,civ2,civ3,civ4;
    private StaticGridView gv;
    private EditText tv1,tv2,tv3,tv4;
    private ConfirmDialog cd;
    private ShowManypeopleAdapter adapter;
    /**
     * Empty string means "not set"; pId_1 to pId_4 hold the user ids of approver levels one to
     * four, and request reads them to build approverlist and notelist.
     */
    private String tv_start="",logtype ="",compwork="",unfinish="",coordwork="",memo="",approverlist="", pId_1="",pId_2="",pId_3="",pId_4="",notelist="";
    /**
     * People chosen to receive a copy; request joins their ids into notelist.
     */
    private ArrayList<User> list1 = new ArrayList<>();
    private String flag;//D日志、W周志、M月志,
    private User user;
    private static final int REQUEST_PICK = 0;
    /**
     * Upper limit on attached pictures, checked both by selectClick and by the adapter that hides
     * the add cell.
     */
    private static int MAX_NUM = 4;
    private GridAdapter gridAdapter;
    private Context context;
    /**
     * Paths of compressed copies of the chosen pictures, kept index for index with
     * allSelectedPicture so that a delete at one position removes the matching entry in both.
     */
    ArrayList<String> sel = new ArrayList();
    private GridView gridview_pic;
    /**
     * Upload set built by getFile from sel; file0 to file3 are its members.
     */
    private File[] files;
    private File file0 = null;
    private File file1 = null;
    private File file2 = null;
    private File file3 = null;
    /**
     * Original paths of every picture chosen so far; the grid shows these, and they are passed
     * back to the picker.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList();
    /**
     * Only the latest batch returned by the picker; it is merged into allSelectedPicture.
     */
    private ArrayList<String> selectedPicture = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailyday);
        // The launching Intent must carry this extra, because initTitlebar switches on it and a
        // switch on a null String throws NullPointerException.
        flag=getIntent().getStringExtra("flag");
        initTitlebar();
        init();
        initView();
    }

    private void initTitlebar() {
        civ1 = (CircleUserImageView)findViewById(R.id.civ1);
        civ2 = (CircleUserImageView)findViewById(R.id.civ2);
        civ3 = (CircleUserImageView)findViewById(R.id.civ3);
        civ4 = (CircleUserImageView)findViewById(R.id.civ4);
        gv = (StaticGridView)findViewById(R.id.gridview);
        ImageTextView itv_1 = (ImageTextView)findViewById(R.id.itv_1);
        itv_1.setImageResource(R.mipmap.back);
        itv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv1=(EditText)findViewById(R.id.tv_1);
        tv2=(EditText)findViewById(R.id.tv_2);
        tv3=(EditText)findViewById(R.id.tv_3);
        tv4=(EditText)findViewById(R.id.tv_5);
        tv3.setHint(R.string.daily1);
        tv4.setHint(R.string.daily2);
        // Only the title and the first two hints depend on the log kind; any value other than D, W
        // or M leaves them at their layout defaults.
        switch (flag){
            case "D":aq.find(R.id.titlebar_title).text(R.string.daily_day);
                tv1.setHint(R.string.daily_day1);
                tv2.setHint(R.string.daily_day2);break;
            case "W":aq.find(R.id.titlebar_title).text(R.string.daily_week);
                tv1.setHint(R.string.daily_week1);
                tv2.setHint(R.string.daily_week2);break;
            case "M":aq.find(R.id.titlebar_title).text(R.string.daily_month);
                tv1.setHint(R.string.daily_month1);
                tv2.setHint(R.string.daily_month2);break;
        }
    }

    @Override
    public void onBackPressed() {
        // Any dialog still open from an earlier back press is closed first, so only one confirm
        // dialog is ever shown.
        if(cd!=null&&cd.isShowing()){
            cd.dismiss();
        }
        cd=new ConfirmDialog(this, "是否保存到草稿箱？", new MDialogListener() {
            @Override
            public void onYes() {
                // The draft call finishes the activity only on success, so on a failed save the
                // screen stays open.
                addlogDraft(flag);
            }

            @Override
            public void onNO() {
                finish();
            }
        });
        cd.show();
    }

    private void init() {
        // Request codes 1 to 4 tell onActivityResult which approver level the returned person
        // fills.
        aq.find(R.id.add1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people1").putExtra("type","signList"), 1);
            }
        });
        aq.find(R.id.add2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Levels must be picked in order: level two needs level one, level three needs
                // level two, and level four needs level three, so request only ever sees a filled
                // prefix of pId_1..pId_4.
                if(pId_1.equals("")){
                    showToast("请选择初级审批人");
                    return;
                }
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people2").putExtra("type","signList"), 2);
            }
        });
        aq.find(R.id.add3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pId_2.equals("")){
                    showToast("请选择二级审批人");
                    return;
                }
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people3").putExtra("type","signList"), 3);
            }
        });
        aq.find(R.id.add4).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pId_3.equals("")){
                    showToast("请选择三级审批人");
                    return;
                }
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people4").putExtra("type","signList"), 4);
            }
        });
        aq.find(R.id.ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              	request(flag);
            }
        });

        aq.find(R.id.add5).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current copy list is handed to the chooser so it can start from the existing
                // choice; its answer is recognised in onActivityResult by result code 100, not by
                // this request code.
                goToForResult(ChooseCopyActivity.class, new Intent().putExtra("list", list1).putExtra("type","signNotelist"), 100);
            }
        });

    }

    /**
     * Saves only the four text fields as a draft; approvers, copy list and pictures are not sent.
     */
    private void addlogDraft(final String flag) {
        compwork = aq.find(R.id.tv_1).getText().toString();
        unfinish = aq.find(R.id.tv_2).getText().toString();
        coordwork = aq.find(R.id.tv_3).getText().toString();
        memo = aq.find(R.id.tv_5).getText().toString();
        Global.addlogDraft(this, flag, compwork, unfinish, coordwork, memo, new MStringCallback() {
            @Override
            public void onResponse(JSONObject result) {
                showToast("已保存到草稿箱");
                finish();
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });

    }

    /**
     * Builds all request parameters from the current screen state and submits the log; on success
     * a toast is shown and the activity finishes, while errors leave the screen as it is.
     */
    private void request(String flag) {
        // Must run before the upload so files reflects the pictures currently in sel.
        getFile();
        compwork = aq.find(R.id.tv_1).getText().toString();
        unfinish = aq.find(R.id.tv_2).getText().toString();
        coordwork = aq.find(R.id.tv_3).getText().toString();
        memo = aq.find(R.id.tv_5).getText().toString();
        // Encodes the approvers as "level!id" pairs joined by "@"; for example pId_1="a" and
        // pId_2="b" give "1!a@2!b". If no approver is set, no branch matches and approverlist
        // keeps its earlier value, initially "".
        if(!pId_1.equals("") & !pId_2.equals("") &  !pId_3.equals("") & !pId_4.equals("")){
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4;
        }else if (!pId_1.equals("") & !pId_2.equals("")  & !pId_3.equals("") & pId_4.equals("")){
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3;
        }else if(!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("") & pId_4.equals("")){
            approverlist = "1!" + pId_1 + "@2!" + pId_2;
        }else if(!pId_1.equals("") & pId_2.equals("") & pId_3.equals("") & pId_4.equals("")){
            approverlist = "1!" + pId_1;
        }
        // Joins the copy recipients' ids with commas, e.g. ids u1 and u2 give "u1,u2"; with an
        // empty list notelist is left at its earlier value.
        StringBuffer sb = new StringBuffer() ;
        for(int i =0;i<list1.size();i++){
            sb.append(list1.get(i).getUseroid());
           if(i!=list1.size()-1){
               sb.append(",");
           }
        }
        if(list1.size()!=0){
            notelist = sb.toString();
        }
            Global.addlog(this, flag, compwork, unfinish, coordwork, memo, approverlist,notelist, files, new MStringCallback() {
                @Override
                public void onResponse(JSONObject result) {
                    showToast("提交成功");
                    finish();
                }

                @Override
                public void onError(Call call, Exception e) {
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Approver and copy-list results come with data, and the request code selects which
        // approver slot is overwritten; picking the same level again simply replaces it.
        if(data!=null){
            switch(requestCode){
                case 1:
                    user = (User) data.getSerializableExtra("people");
                    pId_1 = user.getUseroid();
                    aq.find(R.id.people1).text(user.getMemname());
                    civ1.setImageUrl2(user.getIconimageurl());
                    break;
                case 2:
                    user = (User) data.getSerializableExtra("people");
                    pId_2 = user.getUseroid();
                    aq.find(R.id.people2).text(user.getMemname());
                    civ2.setImageUrl2(user.getIconimageurl());
                    break;
                case 3:
                    user = (User) data.getSerializableExtra("people");
                    pId_3 = user.getUseroid();
                    aq.find(R.id.people3).text(user.getMemname());
                    civ3.setImageUrl2(user.getIconimageurl());
                    break;
                case 4:
                    user = (User) data.getSerializableExtra("people");
                    pId_4 = user.getUseroid();
                    aq.find(R.id.people4).text(user.getMemname());
                    civ4.setImageUrl2(user.getIconimageurl());
                    break;
            }
            // The copy-list screen marks its answer with result code 100, so this check holds
            // whatever request code started it.
            if(resultCode==100){
                list1 = (ArrayList<User>) data.getSerializableExtra("list");
                adapter = new ShowManypeopleAdapter(this, list1);
                gv.setAdapter(adapter);
            }
        }

        // Picture results come back with RESULT_OK from SelectPictureActivity, started with
        // REQUEST_PICK.
        if (resultCode == Activity.RESULT_OK) {
            selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            for (String pic : selectedPicture) {
                // Paths already attached are skipped, which keeps sel and allSelectedPicture the
                // same length and in the same order.
                if (!allSelectedPicture.contains(pic)) {
                    allSelectedPicture.add(pic);
                    gridview_pic.setAdapter(gridAdapter);
                    //put into arraylist and then send it to server
                    String filpath = FileUtils.compressImage(pic);
                    sel.add(filpath);
                }
            }
        }

    }

    private void initView() {
        context = this;
        // Keeps the keyboard from popping up over the form when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The global ImageLoader is set up here before the picture grid is built, because
        // GridAdapter uses it to draw each thumbnail.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(DailyDayActivity.this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        gridAdapter = new GridAdapter();
        gridview_pic.setAdapter(gridAdapter);
    }

    /**
     * Maps each compressed path in sel to a File named by FileUtils.getImageName under
     * FileUtils.getFilePath(). For example, two pictures give files = {file0, file1}. Only sizes
     * one to four are handled, matching MAX_NUM.
     */
    private void getFile() {
        Map<Integer, String> picture = new LinkedHashMap<Integer, String>();
            for (int i = 0; i < sel.size(); i++) {
                picture.put(i,sel.get(i));
            }
             switch (sel.size()){
                 case 1://一张
                     file0 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(0)));
                     files = new File[]{file0};
                     break;
                 case 2://两张
                     file0 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(0)));
                     file1 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(1)));
                     files = new File[]{file0,file1};
                     break;
                 case 3://三张
                     file0 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(0)));
                     file1 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(1)));
                     file2 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(2)));
                     files = new File[]{file0,file1,file2};
                     break;
                 case 4://四张
                     file0 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(0)));
                     file1 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(1)));
                     file2 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(2)));
                     file3 = new File(FileUtils.getFilePath() + FileUtils
                             .getImageName(picture.get(3)));
                     files = new File[]{file0,file1,file2,file3};
                     break;
             }

    }

    /**
     * Caches a grid cell's child views in its tag so recycled cells skip findViewById.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;
    }

    /**
     * Grid of attached pictures followed by one extra "add" cell; it reads allSelectedPicture and
     * sel directly from the activity.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One cell per picture plus the trailing add cell; with no pictures the grid shows
            // just the add cell.
            return (allSelectedPicture.size() + 1);
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.btn = (Button) convertView.findViewById(R.id.child_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last position is the add cell. Its delete button is hidden, and tapping it opens
            // the picker, after asking for storage permission on Marshmallow and later.
            if (position == allSelectedPicture.size()) {
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.mipmap.icon_add_image);
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new ImageView.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!PermissionUtil.isOverMarshmallow()){
                            selectClick();
                            return;
                        }
										PermissionUtil.requestPermission2(DailyDayActivity.this, new PermissionInterface() {
											@Override
											public PermissionInterface success() {
												selectClick();
												return null;
											}

											@Override
											public PermissionInterface failed() {
												return null;
											}
										}, new String[][]{Permission.Group.STORAGE});
                    }
                });
                // When four pictures are attached the add cell sits at position 4 and is hidden,
                // so no fifth picture can be requested.
                if (position == MAX_NUM) {
                    holder.image.setVisibility(View.GONE);
                }
            }else {
                ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);
                holder.btn.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cached files are cleared because getFile leaves files untouched
                        // when sel is empty; it rebuilds them from sel when the log is submitted.
                        file0 = null;
                        file1 = null;
                        file2 = null;
                        file3 = null;
                        files = null;
                        // The same position is removed from both parallel lists, then the adapter
                        // is set again so every cell is redrawn with fresh positions.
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
     * Passes the current selection to the picker and opens it only while fewer than MAX_NUM
     * pictures are attached; otherwise the tap does nothing.
     */
    private void selectClick() {
        Intent intent = new Intent();
        intent.setClass(DailyDayActivity.this, SelectPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
        intent.putExtras(bundle);
        if (allSelectedPicture.size() < MAX_NUM) {
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

}
