/*
 * Edits a saved log draft, either daily, weekly or monthly, chosen by the "flag" extra and
 * identified by the "hoid" extra. On create it loads the draft through Global.logdetail and posts
 * message 0 so that handleMessage fills the four text fields on the main thread. The user can pick
 * up to four approvers in strict level order, a copy list, and up to MAX_NUM pictures. Submitting
 * builds approverlist, a comma-joined notelist and a files array, then calls Global.logDraftTj.
 * Pressing back offers to save only the four text fields through Global.logDraftXg, or to discard
 * them.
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
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.PermissionInterface;
import com.tellelin.framework.utils.PermissionUtil;
import com.tellelin.thm.Global;
import com.lantalor.adapter.ShowManypeopleAdapter;
import com.lantalor.entities.Daily;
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

/**
 * Implements Handler.Callback so that data arriving in a network callback is applied to views
 * through handleMessage.
 */
public class Draft_DailyDayActivity extends BaseActivity implements Handler.Callback {
    private Context context;
    private EditText tv1, tv2,tv3,tv4;
    /**
     * flag is expected to be "D", "W" or "M"; it picks titles and hints and is also sent as the
     * log type to logdetail and logDraftTj.
     */
    private String flag,hoid;
    private String logtype ="";
    /**
     * These are refreshed from the text fields just before each save or submit, so they only hold
     * what the fields held at that moment.
     */
    private String compwork = "", unfinish = "", coordwork = "", memo = "";
    private String approverlist = "";
    /**
     * Each holds the user id for one approver level, and an empty string means that level is not
     * chosen. The add2 to add4 handlers refuse a level until the one before it is set.
     */
    private String pId_1 = "", pId_2 = "", pId_3 = "", pId_4 = "";
    /**
     * This is only overwritten when list1 is non-empty, so otherwise it keeps its earlier value,
     * which starts as "".
     */
    private String notelist = "";
    private File file = null;
    private String filename = null;
    private ShowManypeopleAdapter adapter;
    /**
     * The copy recipients, replaced as a whole each time ChooseCopyActivity returns with result
     * code 100.
     */
    private ArrayList<User> list1 = new ArrayList<>();
    private Handler handler;
    private ConfirmDialog cd;
    /**
     * Holds the compressed copy of each picture path, at the same index as allSelectedPicture.
     * Adding and deleting always touch both lists, which keeps the indexes aligned.
     */
    ArrayList<String> sel = new ArrayList<String>();
    private User user;
    private Daily dailydetail;


    private GridView gridview_pic;//已选图片
    private GridAdapter gridAdapter;//图片适配器
    private static final int REQUEST_PICK = 0;
    /**
     * The picture limit; getFile has a case for each size from 1 to 4 to match it.
     */
    private static int MAX_NUM = 4;//最多选取图片个数
    /**
     * The attachment array passed to logDraftTj; it is null when no pictures have been built.
     */
    private File[] files;
    private File file0 = null;
    private File file1 = null;
    private File file2 = null;
    private File file3 = null;

    //选中的图片地址集合
    private ArrayList<String> allSelectedPicture = new ArrayList<String>();
    /**
     * The batch of paths most recently returned by the picker, merged into allSelectedPicture
     * without duplicates.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    private CircleUserImageView civ1,civ2,civ3,civ4;
    private StaticGridView gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dailyday);
        handler =new Handler(this);
        flag = getIntent().getStringExtra("flag");
        hoid = getIntent().getStringExtra("hoid");
        initTitlebar();
        init();
        initView();
        show();
    }

    //设置标题栏
    private void initTitlebar() {
        civ1=findViewById(R.id.civ1);
        civ2=findViewById(R.id.civ2);
        civ3=findViewById(R.id.civ3);
        civ4=findViewById(R.id.civ4);
        gv=findViewById(R.id.gridview);
        ImageTextView itv_1 = findViewById(R.id.itv_1);
        itv_1.setImageResource(R.mipmap.back);
        itv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onBackPressed();
            }
        });
        tv1=findViewById(R.id.tv_1);
        tv2=findViewById(R.id.tv_2);
        tv3=findViewById(R.id.tv_3);
        tv4=findViewById(R.id.tv_5);
            tv3.setHint(R.string.daily1);
            tv4.setHint(R.string.daily2);

        // A flag other than "D", "W" or "M" matches no case and leaves the title bar text as the
        // layout sets it.
        switch (flag) {
            case "D":
                aq.find(R.id.titlebar_title).text(R.string.daily_day);
                break;
            case "W":
                aq.find(R.id.titlebar_title).text(R.string.daily_week);
                break;
            case "M":
                aq.find(R.id.titlebar_title).text(R.string.daily_month);
                break;
        }


    }

    @Override
    public void onBackPressed() {
        if(cd !=null&&cd.isShowing()){
            cd.dismiss();
        }
        cd = new ConfirmDialog(Draft_DailyDayActivity.this, "是否保存修改？", new MDialogListener() {
            @Override
            public void onYes() {
              // Yes saves the text fields, and the activity finishes only once the save response
              // arrives.
              logDraftXg(hoid);
            }

            @Override
            public void onNO() {
                finish();
            }
        });
        cd.show();
    }

    /**
     * Request codes 1 to 4 stand for the approver levels and are matched in onActivityResult. The
     * "add" extra tells ChoosePeople which slot is being filled.
     */
    private void init() {
        aq.find(R.id.add1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("add", "people1");
                intent.putExtra("type", "signList");
                goToForResult(ChoosePeople.class, intent, 1);
            }
        });
        aq.find(R.id.add2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level-1 approver must be chosen before level 2. The add3 and add4 handlers
                // below apply the same rule to the level before them.
                if (pId_1.equals("")) {
                    showToast("请选择初级审批人");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("add", "people2");
                intent.putExtra("type", "signList");
                goToForResult(ChoosePeople.class, intent, 2);
            }
        });
        aq.find(R.id.add3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_2.equals("")) {
                    showToast("请选择二级审批人");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("add", "people3");
                intent.putExtra("type", "signList");
                goToForResult(ChoosePeople.class, intent, 3);
            }
        });
        aq.find(R.id.add4).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_3.equals("")) {
                    showToast("请选择三级审批人");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("add", "people4");
                intent.putExtra("type", "signList");
                goToForResult(ChoosePeople.class, intent, 4);
            }
        });
        aq.find(R.id.ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag is passed as the log type, so the draft is submitted with the kind it was
                // opened with.
                request (hoid,flag);
            }
        });
        aq.find(R.id.add5).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current list1 to the chooser, whose reply is recognised by result
                // code 100 rather than by this request code.
                Intent intent = new Intent();
                intent.putExtra("list", list1);
                intent.putExtra("type", "signNotelist");
                goToForResult(ChooseCopyActivity.class, intent, 100);
            }
        });
    }
    /**
     * Sends only the four text fields; approvers, the copy list and pictures are not part of this
     * save. On error nothing is done and the activity stays open.
     */
    private void logDraftXg(String hoId) {
        compwork = aq.find(R.id.tv_1).getText().toString();//本日完成工作
        unfinish = aq.find(R.id.tv_2).getText().toString();//未完工作
        coordwork = aq.find(R.id.tv_3).getText().toString();//需协调工作
        memo = aq.find(R.id.tv_5).getText().toString();

        Global.logDraftXg(Draft_DailyDayActivity.this, hoId, compwork, unfinish, coordwork, memo, new MStringCallback() {
            @Override
            public void onResponse(JSONObject object) {
                showToast("已保存修改");
                finish();
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });

    }
    private void request(String hoId,String logtype) {
        // getFile runs first so that files reflects the current sel before the upload is built.
        getFile();
        compwork = aq.find(R.id.tv_1).getText().toString();//本日完成工作
        unfinish = aq.find(R.id.tv_2).getText().toString();//未完工作
        coordwork = aq.find(R.id.tv_3).getText().toString();//需协调工作
        memo = aq.find(R.id.tv_5).getText().toString();
        // Picks the longest filled prefix of levels and encodes each as level!id, joined by "@".
        // For example, pId_1="a" and pId_2="b" with the rest empty gives "1!a@2!b". When no branch
        // matches, for instance with no approver chosen, approverlist keeps its previous value,
        // which starts as "".
        if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("")) {
            //四级列表
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & pId_4.equals("")) {
            //三级
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3;
        } else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            //两级
            approverlist = "1!" + pId_1 + "@2!" + pId_2;
        } else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            //一级
            approverlist = "1!" + pId_1;
        }

        //把多个useroid用逗号隔开
        StringBuffer sb = new StringBuffer();
        // Joins the ids without a trailing comma: ids u1, u2, u3 give "u1,u2,u3".
        for (int i = 0; i < list1.size(); i++) {
            sb.append(list1.get(i).getUseroid());
            if (i != list1.size() - 1) {
                //不是最后一个
                sb.append(",");
            }
        }
        if (list1.size() != 0) {
            notelist = sb.toString();
        }
        Global.logDraftTj(Draft_DailyDayActivity.this, hoId, compwork, unfinish, coordwork, memo,approverlist, logtype, notelist, files,new MStringCallback() {
            @Override
            public void onResponse(JSONObject object) {
                showToast("提交成功");
                finish();

            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });

    }
    private void show() {
        // Parses the "data1" string of the response into a Daily. It then posts message 0 so the
        // fields are set from handleMessage. A JSON error or a network error closes the activity.
        Global.logdetail(Draft_DailyDayActivity.this, hoid,flag, new MStringCallback() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    dailydetail = JsonUtils.parse2Obj(object.getString("data1"), Daily.class);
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
        // A null data means the called screen returned nothing, so the approver and copy branches
        // are skipped.
        if (data != null) {
            if (requestCode == 1) {

                // Each level stores the chosen id for submit and shows the user's name and icon in
                // that level's slot.
                user = (User) data.getSerializableExtra("people");
                pId_1 = user.getUseroid();
                aq.find(R.id.people1).text(user.getMemname());
                civ1.setImageUrl2(user.getIconimageurl());
            } else if (requestCode == 2) {
                user = (User) data.getSerializableExtra("people");
                pId_2 = user.getUseroid();
                aq.find(R.id.people2).text(user.getMemname());
                civ2.setImageUrl2(user.getIconimageurl());
            } else if (requestCode == 3) {
                user = (User) data.getSerializableExtra("people");
                pId_3 = user.getUseroid();
                aq.find(R.id.people3).text(user.getMemname());
                civ3.setImageUrl2(user.getIconimageurl());
            } else if (requestCode == 4) {
                user = (User) data.getSerializableExtra("people");
                pId_4 = user.getUseroid();
                aq.find(R.id.people4).text(user.getMemname());
                civ4.setImageUrl2(user.getIconimageurl());
            }

            // The copy list reply is identified by result code 100 alone, independent of the
            // request code, and it rebuilds the adapter with the new list.
            if (resultCode == 100) {
                list1 = (ArrayList<User>) data.getSerializableExtra("list");
                adapter = new ShowManypeopleAdapter(this, list1);
                gv.setAdapter(adapter);
            }

        }
        // Handles the picture picker's reply. Each path not already selected is appended to
        // allSelectedPicture and its compressed path to sel, so both grow together. Setting the
        // adapter again redraws the grid with the new count.
        if (resultCode == RESULT_OK) {
            selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            for (String s: selectedPicture) {
                if(!allSelectedPicture.contains(s)){
                    allSelectedPicture.add(s);
                    gridview_pic.setAdapter(gridAdapter);
                    sel.add(FileUtils.compressImage(s));
                }
            }
        }
    }
    private void initView() {
        context = this;
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)//设置线程的优先级
                .denyCacheImageMultipleSizesInMemory() //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //设置缓存文件的名字
                .diskCacheSize(1024 * 1024 * 100) // 设置缓存的大小 100M
                .diskCacheFileCount(300) //缓存的file数量
                .tasksProcessingOrder(QueueProcessingType.LIFO) //// 设置图片下载和显示的工作队列排序
                .build();
        // Initialises the shared ImageLoader singleton that GridAdapter uses to draw local
        // pictures. The config keeps one size per image in memory and caps the disk cache at 100
        // MB and 300 files.
        ImageLoader.getInstance().init(config);

        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        // Built after context is set, because the GridAdapter constructor takes its inflater from
        // context.
        gridAdapter = new GridAdapter();
        gridview_pic.setAdapter(gridAdapter);

    }
    /**
     * Caches the image and delete button of a grid cell so that recycled views skip findViewById.
     */
    public class ViewHolder {
        public ImageView image;

        public Button btn;
    }
    /**
     * Shows one cell per selected picture, each with a delete button, followed by one trailing add
     * cell.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //这样gridview还可以添加加号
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.btn = (Button) convertView.findViewById(R.id.child_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position just past the last picture is the add cell, which shows the add icon
            // and no delete button.
            if (position == allSelectedPicture.size()) {
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.mipmap.icon_add_image);
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below Marshmallow the picker opens directly. Otherwise the storage
                        // permission group is requested first and the picker opens only on
                        // success; a refusal does nothing.
                        if (!PermissionUtil.isOverMarshmallow()){
                            selectClick();
                        } else {
                            PermissionUtil.requestPermission2(Draft_DailyDayActivity.this, new PermissionInterface() {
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
                // Once MAX_NUM pictures are chosen, the add cell sits at position MAX_NUM and its
                // image is hidden, so no more can be added from the grid.
                if (position == MAX_NUM) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                //添加图片地址集合转为一个一个的数据显示，
                ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);

                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file fields are cleared here because getFile leaves files untouched
                        // when sel is empty; it rebuilds them from sel on submit.
                        file0 = null;
                        file1 = null;
                        file2 = null;
                        file3 = null;
                        files = null;

                        // position is captured when the cell is bound. Removing that index from
                        // both lists keeps them aligned, and resetting the adapter rebinds every
                        // cell with fresh positions.
                        allSelectedPicture.remove(position);
                        sel.remove(position);//选择图片

                        gridview_pic.setAdapter(gridAdapter);
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Rebuilds files from sel on every submit. A size of 0 or above 4 matches no case and leaves
     * files as it was, so deleting a picture clears it.
     */
    private void getFile() {
        // Maps each index to its compressed path. For example, sel of size 2 builds file0 and
        // file1 from FileUtils.getFilePath() plus each path's image name, in sel order.
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();//有序
        for (int i = 0; i < sel.size(); i++) {
            map.put(i, sel.get(i));
        }
        switch (sel.size()) {
            case 1:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(0)));

                files = new File[]{file0};
                break;
            case 2:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));

                files = new File[]{file0, file1};
                break;
            case 3:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(2)));

                files = new File[]{file0, file1, file2};

                break;
            case 4:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(2)));
                file3 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(3)));

                files = new File[]{file0, file1, file2, file3};
                break;

        }

    }
    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 fills the fields from dailydetail, which show() set before posting.
        if (msg.what == 0) {
            tv1.setText(dailydetail.getCompwork());
            tv2.setText(dailydetail.getUnfinish());
            tv3.setText(dailydetail.getCoordwork());
            tv4.setText(dailydetail.getMemo());

        }
        // The hints for the first two fields follow the log kind and are set whatever the message.
        // Fields three and four got fixed hints in initTitlebar.
        switch (flag) {
            case "D":
                tv1.setHint(R.string.daily_day1);
                tv2.setHint(R.string.daily_day2);
                break;

            case "W":
                tv1.setHint(R.string.daily_week1);
                tv2.setHint(R.string.daily_week2);
                break;

            case "M":
                tv1.setHint(R.string.daily_month1);
                tv2.setHint(R.string.daily_month2);

                break;
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well. It is created from
        // this callback and not subclassed, so that call does nothing.
        return false;
    }
    /**
     * 点击选择照片事件
     */
    private void selectClick() {
        // Passes the current selection to the picker, whose reply is handled in the RESULT_OK
        // branch of onActivityResult. The picker is only started while fewer than MAX_NUM pictures
        // are chosen.
        Intent intent = new Intent();
        intent.setClass(this, SelectPictureActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
        intent.putExtras(dataBundle);
        if (allSelectedPicture.size() < MAX_NUM) {
            startActivityForResult(intent, REQUEST_PICK);
        }
    }


}
