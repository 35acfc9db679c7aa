/*
 * Loads a saved outing draft by the "id" intent extra and fills an editable form from it, then
 * either submits it or saves the edits. getDraft fetches the record, and handleMessage copies it
 * into the views once message 0 arrives on the main-thread handler. Approvers are picked one level
 * at a time: onActivityResult stores them in pId_1 to pId_6 by request code, and a copy list
 * arrives in list1. Up to four pictures are kept in allSelectedPicture, with matching compressed
 * paths in sel, and getFile turns sel into files just before request() submits. Pressing back asks
 * whether to save, and a yes runs save().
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
import com.lantalor.entities.Show;
import com.lantalor.entities.User;
import com.lantalor.entities.Waichu;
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
 * Implements Handler.Callback so the handler built with this in onCreate hands the draft-loaded
 * message 0 to handleMessage.
 */
public class Draft_SPActivity4 extends BaseActivity implements Handler.Callback {
    private Calendar c = Calendar.getInstance();
    TextView tv_start,tv_end;

    /**
     * Form values are copied here from the views by request() and save() just before a network
     * call, so they only hold what was on screen at the last submit or save.
     */
    String goutreson = "";
    String goutplace = "";
    String sdate = "";
    String edate = "";
    String goutdays = "";
    String memname = "";
    String wagent = "";
    String wagentphno = "";
    String wagntposit = "";
    String email = "";
    String memid = "";
    String approverlist = "";
    /**
     * Approver ids for levels one to six, where an empty string means the level is not chosen.
     * Each add button after the first refuses to open the picker until the level before it is set,
     * so the ids fill in order from pId_1.
     */
    private String pId_1 = "";
    private String pId_2 = "";
    private String pId_3 = "";
    private String pId_4 = "";
    private String pId_5 = "";
    private String pId_6 = "";
    /**
     * Comma-joined copy recipient ids, overwritten only when list1 is non-empty, so it stays "" if
     * nobody was chosen.
     */
    private String notelist = "";
    private ConfirmDialog cd;
    private Handler handler;
    /**
     * Draft id from the intent, used by getDraft to load and by both the submit and the save call.
     */
    private String id;
    private Waichu waichu;
    private CircleUserImageView civ1, civ2, civ3,civ4,civ6,civ7;
    private User user;
    private StaticGridView gv;
    private ArrayList<Show> list;
    private ShowManypeopleAdapter adapter;
    /**
     * Copy recipients, replaced whenever a result arrives with result code 100, and passed back to
     * ChooseCopyActivity so it starts from the current choice.
     */
    private ArrayList<User> list1 = new ArrayList<>();
    //回调返回值
    private static final int REQUEST_PICK = 0;
    /**
     * Compressed picture paths, kept at the same index as allSelectedPicture: both lists gain an
     * entry together in onActivityResult and lose the same index together in the delete click.
     */
    ArrayList<String> sel =new ArrayList<>();

    //获取选择图片的url
    private File file0=null;
    /**
     * Per-slot files rebuilt by getFile from sel; the delete click resets all of them to null.
     */
    private File file1=null;
    private File file2=null;
    private File file3=null;

    private GridView gridview_pic;
    /**
     * Paths as chosen in the picker. The grid shows these, selectClick passes them to the picker,
     * and the contains check in onActivityResult keeps a path from being added twice.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<String>();
    private ArrayList<String> selectedPicture = new ArrayList<String>();

    private GridAdapter gridAdapter;
    private Context context;
    /**
     * Attachments sent with the submission. getFile sets it only for one to four entries in sel,
     * so with none it stays null or keeps an earlier array.
     */
    private File[] files;
    /**
     * Caps pictures at four: selectClick stops launching the picker at this size, and the grid
     * hides the add tile when it falls at this position.
     */
    private static int MAX_NUM = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waichu);
        handler = new Handler(this);
        initTitlebar();
        init();
        initView();
        id = getIntent().getStringExtra("id");
        getDraft();
    }

    /**
     * Binds the approver avatar views and the copy-list grid, sets the title, and wires the back,
     * approver, copy and submit buttons.
     */
    private void initTitlebar() {
        civ1 = findViewById(R.id.civ1);
        civ2 = findViewById(R.id.civ2);
        civ3 = findViewById(R.id.civ3);
        civ4 = findViewById(R.id.civ4);
        civ6 = findViewById(R.id.civ6);
        civ7 = findViewById(R.id.civ7);
        gv = findViewById(R.id.gridview);
        aq.find(R.id.titlebar_title).text("外出");
        ImageTextView itv1 = this.findViewById(R.id.itv_1);
        itv1.setImageResource(R.mipmap.back);
        itv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The level-one picker needs no earlier choice. Its request code 1 is what
        // onActivityResult uses to store the result in pId_1.
        aq.find(R.id.add1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people1").putExtra("type", "goutList"), 1);
            }
        });
        aq.find(R.id.add2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks level two until level one is chosen. The same guard repeats for each
                // later level, which keeps the approver chain without gaps.
                if (pId_1.equals("")) {
                    showToast("请选择初级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people2").putExtra("type", "goutList"), 2);
                }
            }
        });
        aq.find(R.id.add3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pId_2.equals("")) {
                    showToast("请选择二级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people3").putExtra("type", "goutList"), 3);
                }
            }
        });
        aq.find(R.id.add4).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pId_3.equals("")) {
                    showToast("请选择三级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people4").putExtra("type", "goutList"), 4);
                }
            }
        });

        // The fifth and sixth levels use the add6 and add7 buttons with request codes 5 and 6, so
        // the view ids run one ahead of the level number.
        aq.find(R.id.add6).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pId_4.equals("")) {
                    showToast("请选择四级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people5").putExtra("type", "goutList"), 5);
                }
            }
        });
        aq.find(R.id.add7).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pId_5.equals("")) {
                    showToast("请选择五级审批人");
                } else {
                    goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people6").putExtra("type", "goutList"), 6);
                }
            }
        });

        aq.find(R.id.ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request();
            }
        });

        aq.find(R.id.add5).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current list1 so the copy screen can show existing recipients; the
                // answer is recognized by result code 100 rather than by this request code.
                goToForResult(ChooseCopyActivity.class, new Intent().putExtra("list", list1).putExtra("type", "goutNotelist"), 100);
            }
        });
        aq.find(R.id.ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request();
            }
        });
        // The date text views are looked up here; the listeners in init only read them when
        // clicked, after onCreate has finished.
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
    }

    /**
     * Makes the two date rows open a picker that writes into tv_start or tv_end, which request()
     * and save() later read as the start and end dates.
     */
    private void init() {
        // 外出开始时间
        aq.find(R.id.ll_1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tv_start);
            }
        });
        // 外出结束时间
        aq.find(R.id.ll_2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tv_end);
            }
        });
    }

    /**
     * Submits the draft. getFile runs first so files matches the current pictures. The fields are
     * then read, the approver string is built, and the form is checked; the first failed check
     * shows a toast and returns without sending.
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
        // Approvers are encoded as "level!id" pairs joined by "@". For example, pId_1 = "a" and
        // pId_2 = "b" give "1!a@2!b". If pId_1 is empty,
        // no branch matches and approverlist keeps its earlier value, which starts as "" and
        // triggers the approver toast below.
        if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("") & !pId_6.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4 + "@5!" + pId_5 + "@6!" + pId_6;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4 + "@5!" + pId_5;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3;
        } else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2;
        } else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1;
        }
        Log.d("apprrrrrrrrrrrr", approverlist);

        // Checks run in a fixed order of reason, start date, end date, day count and approvers, so
        // only the first missing item is reported. Place, agent fields, email and member id are
        // optional.
        if (goutreson.equals("")) {
            showToast("请输入外出原因");
            return;
        } else if (sdate.equals("")) {
            showToast("请选择开始时间");
            return;
        } else if (edate.equals("")) {
            showToast("请选择结束时间");
            return;
        } else if (goutdays.equals("")) {
            showToast("请输入小时");
            return;
        } else if (approverlist.equals("")) {
            showToast("请选择审批人");
            return;
        } else {
            // Joins copy recipient ids with commas, skipping the separator after the last index;
            // ids u1, u2 and u3 give "u1,u2,u3".
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < list1.size(); i++) {
                stringBuffer.append(list1.get(i).getUseroid());
                if (i != list1.size() - 1) {
                    stringBuffer.append(",");
                }
            }
            if (list1.size() != 0) {
                notelist = stringBuffer.toString();
            }

            // Sends the draft id, the form values, the current user's name from Global, the
            // approver and copy strings and the files. Success shows a toast and closes the
            // screen, while an error does nothing, so the form stays open for another try.
            Global.goutDraftTj(this, id, goutreson, goutplace, sdate, edate, goutdays, Global.getUserInstance().getMemname(), wagent, wagentphno, wagntposit, email, memid, approverlist, notelist,files, new MStringCallback() {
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

    }

    /**
     * Saves edits without any validation; it is reached only through the yes button of the back
     * dialog. It reads the same fields and builds approverlist as request() does, but the call
     * passes only the draft id, the text fields and the user's name.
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
        // Same level-by-level encoding as in request().
        if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("") & !pId_6.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4 + "@5!" + pId_5 + "@6!" + pId_6;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4 + "@5!" + pId_5;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3;
        } else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2;
        } else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1;
        }
        // On success it shows a toast and closes the screen. The empty error callback leaves the
        // screen open after the dialog has closed.
        Global.goutDraftXg(this, id, goutreson, goutplace, sdate, edate, goutdays, Global.getUserInstance().getMemname(), wagent, wagentphno, wagntposit, email, memid, new MStringCallback() {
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
     * Fetches the draft by id and parses the "data" object into waichu. It then posts message 0 so
     * handleMessage fills the views. A JSON failure or a network error closes the screen, because
     * there is nothing to edit.
     */
    private void getDraft() {
        Global.apprgout(this, id, new MStringCallback() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    waichu = JsonUtils.parse2Obj(jsonObject.getString("data"), Waichu.class);
                    // Posting through the handler, which was created on the main thread in
                    // onCreate, makes handleMessage touch the views on that thread rather than
                    // inside the network callback.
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
            // Rebuilds the copy-list grid with a new adapter over the returned list, replacing any
            // earlier recipients instead of merging with them.
            if (resultCode == 100) {
                list1 = (ArrayList<User>) data.getSerializableExtra("list");
                adapter = new ShowManypeopleAdapter(this, list1);
                gv.setAdapter(adapter);
            }
        }
        // Merges the picker's result: each new path is appended to allSelectedPicture and its
        // compressed copy to sel at the same index, while paths already present are skipped. For
        // example, with [a] selected and [a, b] returned, the list becomes [a, b] and sel gains
        // only the compressed b.
        if (resultCode == RESULT_OK) {
            selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            for (String path : selectedPicture) {
                if (!allSelectedPicture.contains(path)) {
                    allSelectedPicture.add(path);
                    gridview_pic.setAdapter(gridAdapter);
                    sel.add(FileUtils.compressImage(path));
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            aq.find(R.id.tv_1).text(waichu.getGoutreson());
            aq.find(R.id.tv_2).text(waichu.getGoutdays());
            // Each optional row from ll3 to ll8 is made visible only when the draft has a
            // non-empty value for it; an empty value leaves the row as the layout defines it.
            if (!waichu.getGoutplace().equals("")) {
                aq.find(R.id.ll3).visible();
                aq.find(R.id.tv_3).text(waichu.getGoutplace());
            }
            if (!waichu.getWagent().equals("")) {
                aq.find(R.id.ll4).visible();
                aq.find(R.id.tv_4).text(waichu.getWagent());
            }
            if (!waichu.getWagntposit().equals("")) {
                aq.find(R.id.ll5).visible();
                aq.find(R.id.tv_5).text(waichu.getWagntposit());
            }
            if (!waichu.getWagentphno().equals("")) {
                aq.find(R.id.ll6).visible();
                aq.find(R.id.tv_6).text(waichu.getWagentphno());
            }
            if (!waichu.getEmal().equals("")) {
                aq.find(R.id.ll7).visible();
                aq.find(R.id.tv_7).text(waichu.getEmal());
            }
            if (!waichu.getMemid().equals("")) {
                aq.find(R.id.ll8).visible();
                aq.find(R.id.tv_8).text(waichu.getMemid());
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
     * context must be set before GridAdapter is built, since its constructor makes the inflater
     * from it. The global ImageLoader is set up here so the grid can load local picture files.
     */
    private void initView() {
        context = this;
        Draft_SPActivity4.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2) // 降低线程的优先级保证主UI线程不受太大影响
                .denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // 设置缓存文件的名字
                .diskCacheSize(100 * 1024 * 1024) // 缓存容量100MB
                .diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(configuration);
        gridview_pic = (GridView) this.findViewById(R.id.gridview_pic);
        gridAdapter = new GridAdapter();
        gridview_pic.setAdapter(gridAdapter);
    }
    /**
     * Turns sel into the files array. A map from index to path is built first, so map.get(j)
     * equals sel.get(j). Then one File per entry is made from FileUtils.getFilePath() plus the
     * image name for counts one to four. A count of zero matches no case and leaves files
     * unchanged.
     */
    private void getFile() {

        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        Integer i = 0;
        for (int j = 0; j < sel.size(); j++) {
            map.put(j, sel.get(j));
        }
        switch (sel.size()) {
            case 1:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(i)));
                files = new File[]{file0};
                break;
            case 2:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(i)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));
                files = new File[]{file0, file1};
                break;
            case 3:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(i)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(2)));
                files = new File[]{file0, file1, file2};
                break;
            case 4:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(i)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(2)));
                file3 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(3)));
                files = new File[]{file0, file1, file2, file3};
                break;

        }

    }
    /**
     * 选择图片点击事件。
     */
    private void selectClick() {
        // Passes the current selection to the picker and launches it only below MAX_NUM; with four
        // pictures chosen the click does nothing.
        Intent intent = new Intent();
        intent.setClass(this, SelectPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("allSelectedPicture",
                allSelectedPicture);
        intent.putExtras(bundle);
        if (allSelectedPicture.size() < MAX_NUM) {
            startActivityForResult(intent, REQUEST_PICK);
        }
    }
    /**
     * Holds a grid cell's picture and delete button so reused cells skip the view lookups.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;
    }
    /**
     * Shows every chosen picture plus one trailing add tile, so getCount is the picture count plus
     * one; with two pictures, positions 0 and 1 show images and position 2 is the add tile.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;
        public GridAdapter() {
            layoutInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return allSelectedPicture.size() + 1;
        }
        /**
         * Items and ids are simply the position, because cells are drawn straight from
         * allSelectedPicture by index.
         */
        public Object getItem(int location) {
            return location;
        }

        public long getItemId(int location) {
            return location;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated and tagged with its holder, while a reused cell gets its
            // holder back from the tag.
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
            // The slot just past the last picture is the add tile: it has a fixed icon, no delete
            // button, and a click that leads to the picker.
            if (position == allSelectedPicture.size()) {
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.mipmap.icon_add_image);
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On newer Android versions the storage permission group is requested
                        // first, and the picker opens only in the success callback; a denial
                        // leaves the click with no effect.
                        if (PermissionUtil.isOverMarshmallow()) {
                            PermissionUtil.requestPermission2(Draft_SPActivity4.this, new PermissionInterface() {
                                        @Override
                                        public PermissionInterface success() {
                                            selectClick();
                                            return null;
                                        }

                                        @Override
                                        public PermissionInterface failed() {
                                            return null;
                                        }
                                    },
                                    Permission.Group.STORAGE);
                        } else {
                            selectClick();
                        }
                    }
                });

                // With four pictures the add tile falls at position 4 and is hidden, matching the
                // limit in selectClick.
                if (position == MAX_NUM) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                ImageLoader.getInstance().displayImage("file://"+allSelectedPicture.get(position), holder.image);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cached files are cleared, since getFile() leaves files as it was
                        // when sel is empty. The same index is removed from both lists
                        // to keep them aligned, and resetting the adapter redraws the grid.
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
}
