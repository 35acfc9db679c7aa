/*
 * Lets the user reopen a saved expense reimbursement draft by its id, edit it, and either submit
 * it to a chain of up to six approvers or save the edits when leaving. onCreate wires the views,
 * then getDraft loads the draft and posts message 0 so handleMessage fills the form. Approver
 * pickers, the copy-list picker and the image picker all return through onActivityResult, which
 * updates the pId_ fields, list1 and the two parallel picture lists. request() then turns these
 * into files, the approver string and the copy list for the submit call, while save() sends only
 * the form fields.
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
import com.lantalor.entities.Baoxiao;
import com.lantalor.entities.Show;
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
 * Acts as its own Handler.Callback so the draft loaded by getDraft is written into the views from
 * handleMessage.
 */
public class Draft_SPActivity2 extends BaseActivity implements Handler.Callback {
    private CircleUserImageView civ1, civ2, civ3, civ4, civ6, civ7;
    private StaticGridView gv;
    private ShowManypeopleAdapter adapter;
    private Baoxiao baoxiao;
    private String id;
    private Handler handler;
    private Context context;

    String expitems = "";//  报销项目
    String expamount = "";//  报销金额
    String exppurp = "";//  用途
    String billinfo = "";//  票据信息
    String memname = "";//  报销人
    String cardno = "";// 身份证号
    String payee = "";// 收款人
    String purdetall = "";// 采购明细
    String paymethod = "";// 支付方式
    String equipnumb = "";// 设备编号
    String memid = "";// 供应商

    String approverlist = "";//  审批人
    /**
     * Approver user ids for levels one to six; an empty string means that level is not chosen, and
     * request() joins the filled levels in order.
     */
    private String pId_1 = "";
    private String pId_2 = "";
    private String pId_3 = "";
    private String pId_4 = "";
    private String pId_5 = "";
    private String pId_6 = "";

    /**
     * Comma-separated user ids of the copy recipients, built from list1 in request().
     */
    private String notelist = ""; // 抄送人

    /**
     * Copy recipients, replaced as a whole by the list ChooseCopyActivity returns and also passed
     * back to it so the current choice is shown.
     */
    private ArrayList<User> list1 = new ArrayList<>();
    private static final int REQUEST_PICK = 0;
    private User user;

    private ArrayList<Show> list;
    private File[] files;
    /**
     * Compressed image paths, kept index for index with allSelectedPicture: both are added to
     * together in onActivityResult and removed from together by the delete button.
     */
    ArrayList<String> sel = new ArrayList<String>();
    private File file0 = null;
    private File file1 = null;
    private File file2 = null;
    private File file3 = null;

    private GridAdapter gridAdapter;
    private GridView gridview_pic;
    /**
     * Upper limit on attached pictures; the grid hides its add tile and selectClick refuses to
     * open the picker once this many are chosen.
     */
    private static int MAX_NUM = 4;
    private ConfirmDialog cd;
    /**
     * 所有选中图片
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<String>();
    /**
     * Latest batch returned by the picture picker; only entries not already in allSelectedPicture
     * are kept.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxiao);
        // The handler must exist before getDraft() runs, since the response posts to it.
        handler = new Handler(this);

        initTitlebar();
        // Views and the grid adapter are set up before the draft request is sent, so handleMessage
        // always finds them.
        initView();

        id = getIntent().getStringExtra("id");
        getDraft();
    }

    /**
     * Holds one grid tile's image and delete button, stored as the tile's tag so recycled tiles
     * skip findViewById.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;
    }

    /**
     * Binds the approver avatars and copy-list grid, and sets click handlers that open the pickers
     * with request codes 1 to 6 for approver levels and 100 for the copy list.
     */
    private void initTitlebar() {

        civ1 = (CircleUserImageView) findViewById(R.id.civ1);
        civ2 = (CircleUserImageView) findViewById(R.id.civ2);
        civ3 = (CircleUserImageView) findViewById(R.id.civ3);
        civ4 = (CircleUserImageView) findViewById(R.id.civ4);
        civ6 = (CircleUserImageView) findViewById(R.id.civ6);
        civ7 = (CircleUserImageView) findViewById(R.id.civ7);
        gv = (StaticGridView) findViewById(R.id.gridview);

        aq.find(R.id.titlebar_title).text("报销");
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

                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people1").putExtra("type", "expList"), 1);
            }
        });
        aq.find(R.id.add2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A level's picker opens only after the level before it is chosen, which keeps the
                // chosen levels contiguous from level one, as request() expects.
                if (pId_1.equals("")) {
                    showToast("请选择初级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people2").putExtra("type", "expList"), 2);

                }
            }
        });
        aq.find(R.id.add3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_2.equals("")) {
                    showToast("请选择二级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people3").putExtra("type", "expList"), 3);

                }

            }
        });
        aq.find(R.id.add4).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_3.equals("")) {
                    showToast("请选择三级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people4").putExtra("type", "expList"), 4);

                }
            }
        });

        // Levels five and six use the views numbered 6 and 7 (add6/people6/civ6 and
        // add7/people7/civ7), since 5 is taken by the copy-list button.
        aq.find(R.id.add6).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_4.equals("")) {
                    showToast("请选择四级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people5").putExtra("type", "expList"), 5);

                }
            }
        });
        aq.find(R.id.add7).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_5.equals("")) {
                    showToast("请选择五级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people6").putExtra("type", "expList"), 6);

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

                // Sends the current list1 so the chooser starts from the present selection; its
                // answer comes back with result code 100.
                goToForResult(ChooseCopyActivity.class, new Intent().putExtra("list", list1).putExtra("type", "expNotelist"), 100);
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
     * 提交
     */
    private void request() {
        // getFile() runs first so files matches the current pictures before the upload call.
        getFile();

        expitems = aq.find(R.id.tv_1).getText().toString();
        expamount = aq.find(R.id.tv_2).getText().toString();
        exppurp = aq.find(R.id.tv_3).getText().toString();
        billinfo = aq.find(R.id.tv_4).getText().toString();
        cardno = aq.find(R.id.tv_5).getText().toString();
        payee = aq.find(R.id.tv_6).getText().toString();
        memid = aq.find(R.id.tv_8).getText().toString();
        purdetall = aq.find(R.id.tv_9).getText().toString();
        equipnumb = aq.find(R.id.tv_10).getText().toString();
        paymethod = aq.find(R.id.tv_11).getText().toString();

        // Picks the longest chain of filled levels starting at one and writes it as "level!id"
        // pairs joined by "@". Example: pId_1 = "a", pId_2 = "b", the rest empty, gives "1!a@2!b".
        if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("") & !pId_6.equals("")) {
            approverlist = "1!" + pId_1 + "@"
                    + "2!" + pId_2 + "@"
                    + "3!" + pId_3 + "@"
                    + "4!" + pId_4 + "@"
                    + "5!" + pId_5 + "@"
                    + "6!" + pId_6;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("")) {
            approverlist = "1!" + pId_1 + "@"
                    + "2!" + pId_2 + "@"
                    + "3!" + pId_3 + "@"
                    + "4!" + pId_4 + "@"
                    + "5!" + pId_5;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@"
                    + "2!" + pId_2 + "@"
                    + "3!" + pId_3 + "@"
                    + "4!" + pId_4;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@"
                    + "2!" + pId_2 + "@"
                    + "3!" + pId_3;
        } else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@"
                    + "2!" + pId_2;
        } else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1;
        }

        // If no branch matched, approverlist keeps the value it held before, which starts as the
        // empty string, so the check below stops a first submit with no approver.
        Log.d("apprrrrrrrrrrrr", approverlist);
        if (expitems.equals("")) {
            showToast("请输入报销项目");
            return;
        }
        if (expamount.equals("")) {
            showToast("请输入报销金额");
            return;
        }
        if (exppurp.equals("")) {
            showToast("请输入用途");
            return;
        }
        if (billinfo.equals("")) {
            showToast("请输入票据信息");
            return;
        }

        if (approverlist.equals("")) {
            showToast("请选择审批人");
            return;
        }

        // Joins the copy recipients' ids with commas, with no trailing comma; users u1 and u2 give
        // "u1,u2".
        StringBuffer revicer = new StringBuffer();
        for (int i = 0; i < list1.size(); i++) {
            revicer.append(list1.get(i).getUseroid());
            if (i != list1.size() - 1) {
                revicer.append(",");
            }
        }
        // An empty list1 leaves notelist as it was, which starts empty.
        if (list1.size() != 0)
            notelist = revicer.toString();
        // Submits the draft under the same id, with the reporter name taken from the logged-in
        // user; on success the screen closes, and errors only leave the form open.
        Global.expDraftTj(this, id, expitems, expamount, exppurp, billinfo, Global.getUserInstance().getMemname(), cardno, payee, purdetall, paymethod, equipnumb, memid, approverlist, notelist, files, new MStringCallback() {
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
     * Called when the back-press dialog is confirmed; it stores the edited form fields against the
     * draft id without approvers, copy list or pictures, then closes on success.
     */
    private void save() {
        expitems = aq.find(R.id.tv_1).getText().toString();
        expamount = aq.find(R.id.tv_2).getText().toString();
        exppurp = aq.find(R.id.tv_3).getText().toString();
        billinfo = aq.find(R.id.tv_4).getText().toString();
        cardno = aq.find(R.id.tv_5).getText().toString();
        payee = aq.find(R.id.tv_6).getText().toString();
        memid = aq.find(R.id.tv_8).getText().toString();
        purdetall = aq.find(R.id.tv_9).getText().toString();
        equipnumb = aq.find(R.id.tv_10).getText().toString();
        paymethod = aq.find(R.id.tv_11).getText().toString();

        Global.expDraftXg(this, id, expitems, expamount, exppurp, billinfo, Global.getUserInstance().getMemname(), cardno, payee, purdetall, paymethod, equipnumb, memid, new MStringCallback() {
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
     * Loads the draft by id. A failed request closes the screen, so the form never stays open
     * without the draft's contents.
     */
    private void getDraft() {
        Global.apprexp(this, id, new MStringCallback() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The draft comes back as a JSON string under "data". If parsing fails, the
                    // screen closes, so an empty form cannot be saved over the draft.
                    baoxiao = JsonUtils.parse2Obj(jsonObject.getString("data"), Baoxiao.class);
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
        if (data != null) {
            if (requestCode == 1) {
                // The picked user is kept in the shared user field, and only its id goes into the
                // level's pId_ field; the name and avatar are shown in that level's views.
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
            }else if (requestCode == 5) {
                user = (User) data.getSerializableExtra("people");
                pId_5 = user.getUseroid();
                aq.find(R.id.people6).text(user.getMemname());
                civ6.setImageUrl2(user.getIconimageurl());
            }else if (requestCode == 6) {
                user = (User) data.getSerializableExtra("people");
                pId_6 = user.getUseroid();
                aq.find(R.id.people7).text(user.getMemname());
                civ7.setImageUrl2(user.getIconimageurl());
            }
            if (resultCode == 100) {
                // Replaces the whole copy list and rebuilds the adapter so the grid shows exactly
                // the returned users.
                list1 = (ArrayList<User>) data.getSerializableExtra("list");
                adapter = new ShowManypeopleAdapter(this, list1);
                gv.setAdapter(adapter);
            }
        }

        if (resultCode == RESULT_OK) {
            /**
             * 获取图片路径 响应startActivityForResult
             */
            selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            // Each new path is added to the display list and its compressed copy to sel at the
            // same time, which keeps the two lists aligned by index.
            for (String string : selectedPicture) {
                //因为要显示在GridView上，所以我在这里对list集合进行了去重
                if (!allSelectedPicture.contains(string)) {
                    allSelectedPicture.add(string);
                    // Setting the adapter again makes the grid redraw with the new count.
                    gridview_pic.setAdapter(gridAdapter);
                    sel.add(FileUtils.compressImage(string));
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            aq.find(R.id.tv_1).text(baoxiao.getExpitems());
            aq.find(R.id.tv_2).text(baoxiao.getExpamount());
            aq.find(R.id.tv_3).text(baoxiao.getExppurp());
            aq.find(R.id.tv_4).text(baoxiao.getBillinfo());
            if (!baoxiao.getCandno().equals("")) {
                aq.find(R.id.ll_5).visible();
                aq.find(R.id.tv_5).text(baoxiao.getCandno());
            }
            if (!baoxiao.getPayee().equals("")) {
                aq.find(R.id.ll_6).visible();
                aq.find(R.id.tv_6).text(baoxiao.getPayee());
            }
            if (!baoxiao.getPurdetail().equals("")) {
                aq.find(R.id.ll_9).visible();
                aq.find(R.id.tv_9).text(baoxiao.getPurdetail());
            }
            if (!baoxiao.getPaymethod().equals("")) {
                aq.find(R.id.ll_11).visible();
                aq.find(R.id.tv_11).text(baoxiao.getPaymethod());
            }
            if (!baoxiao.getEquipnumb().equals("")) {
                aq.find(R.id.ll_10).visible();
                aq.find(R.id.tv_10).text(baoxiao.getEquipnumb());
            }
            if (!baoxiao.getMemid().equals("")) {
                aq.find(R.id.ll_8).visible();
                aq.find(R.id.tv_8).text(baoxiao.getMemid());
            }
        }
        return false;
    }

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
     * Hides the soft keyboard on entry, sets up the global ImageLoader used to show the picked
     * pictures, and attaches the picture grid's adapter.
     */
    private void initView() {
        // context must be set before GridAdapter is created, since the adapter takes its inflater
        // from it.
        context = this;
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /*第一步 ******************************************************************************************************/
        //创建配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2) //加载图片的线程优先级
                .denyCacheImageMultipleSizesInMemory() //缓存一份图片到内存中
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的图片URI名称使用MD5的形式保存
                .diskCacheSize(100 * 1024 * 1024) //分配的可用磁盘空间大小
                .diskCacheFileCount(300)  //最多缓存的图片个数
                .tasksProcessingOrder(QueueProcessingType.LIFO) //设置图片下载和显示的工作队列排序
                .build();  //开始构建


        //全局初始化此配置
        ImageLoader.getInstance().init(config);


        /*第二步 ******************************************************************************************************/
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);

        gridAdapter = new GridAdapter();
        gridview_pic.setAdapter(gridAdapter);

    }

    /**
     * Shows one tile per chosen picture plus a trailing add tile, reading allSelectedPicture
     * directly, so every change to that list is followed by resetting this adapter on the grid.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            // The extra item is the add tile; for example, two pictures give three tiles, with the
            // add tile at position 2.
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
            View ChildView = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                ChildView = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) ChildView.findViewById(R.id.child_iv);
                holder.btn = (Button) ChildView.findViewById(R.id.child_delete);
                ChildView.setTag(holder);
            } else {
                holder = (ViewHolder) ChildView.getTag();
            }
            // The tile just past the last picture is the add tile.
            if (position == allSelectedPicture.size()) {
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.mipmap.icon_add_image);
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below Android 6.0 the picker opens at once; from 6.0 on it opens only
                        // after the storage permission group is granted, and a refusal does
                        // nothing.
                        if (!PermissionUtil.isOverMarshmallow()) {
                            selectClick();
                        } else  {
                            PermissionUtil.requestPermission2(Draft_SPActivity2.this, new PermissionInterface() {
                                @Override
                                public PermissionInterface success() {
                                    selectClick();
                                    return null;
                                }

                                @Override
                                public PermissionInterface failed() {
                                    return null;
                                }
                            }, new String[][] {Permission.Group.STORAGE});
                        }
                    }


                });
                // With four pictures the add tile sits at position 4 and is hidden, so no more can
                // be added from the grid.
                if (position == MAX_NUM) {
                    holder.image.setVisibility(View.GONE);
                }

            } else {
                ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The File fields and files are cleared, since getFile() leaves files as
                        // it was when sel is empty.
                        file0 = null;
                        file1 = null;
                        file2 = null;
                        file3 = null;
                        files = null;
                        // The same position is removed from both lists, keeping each compressed
                        // path paired with its picture.
                        allSelectedPicture.remove(position);
                        sel.remove(position);
                        gridview_pic.setAdapter(gridAdapter);

                    }
                });

            }
            return ChildView;
        }


    }

    /**
     * Builds the upload array from the compressed paths in sel, in order, each becoming a file
     * under FileUtils.getFilePath() named by FileUtils.getImageName. Sizes 1 to 4 each have a
     * case, matching MAX_NUM.
     */
    private void getFile() {
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        for (int i = 0; i < sel.size(); i++) {
            map.put(i, sel.get(i));
        }
        switch (sel.size()) {
            case 1:
                file0 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(0)));
                files = new File[]{file0,};
                break;
            case 2:
                file0 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(1)));
                files = new File[]{file0, file1};
                break;
            case 3:
                file0 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(2)));
                files = new File[]{file0, file1, file2};
                break;
            case 4:
                file0 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(2)));
                file3 = new File(FileUtils.getFilePath() + FileUtils
                        .getImageName(map.get(3)));
                files = new File[]{file0, file1, file2, file3};
                break;
        }
    }

    /**
     * Passes the pictures already chosen to SelectPictureActivity and opens it only while fewer
     * than MAX_NUM are chosen; the answer arrives in onActivityResult as RESULT_OK.
     */
    private void selectClick() {
        Intent intent = new Intent();
        intent.setClass(this, SelectPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
        intent.putExtras(bundle);
        if (allSelectedPicture.size() < MAX_NUM) {
            startActivityForResult(intent, REQUEST_PICK);
        }
    }
}
