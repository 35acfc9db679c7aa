/*
 * Runs an item requisition form: the user fills in item, quantity and purpose, picks a chain of up
 * to six approvers, an optional copy list and up to four photos, then submits or saves a draft. On
 * start, show() fetches a field configuration and reveals optional rows, and initView() sets up
 * the image loader and the photo grid. Each approver level is chosen in ChoosePeople and comes
 * back through onActivityResult, which stores the user id in pId_1..pId_6. request() rebuilds the
 * photo files with getFile(), reads the form, encodes the approvers, checks required fields and
 * then uploads. Back always asks whether to save a draft.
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
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物品领用
 */
public class WupinActivity extends BaseActivity {
    /**
     * Field configuration rows parsed in show(); each row carries a column id and a visibility
     * flag.
     */
    private ArrayList<Show> list;
    /**
     * Form values are read from the views just before sending. pId_1..pId_6 hold approver user ids
     * by level, and "" means the level is not chosen yet; approverlist and notelist are built in
     * request().
     */
    private String resdscr = "", reqquant = "", purpose = "", memname = "",
            reqdept = "", spec = "", reqdt = "", retdt = "", approverlist = "",
            pId_1 = "", pId_2 = "", pId_3 = "", pId_4 = "", pId_5 = "", pId_6 = "", notelist = "";
    private TextView tv_start, tv_end;
    /**
     * Last approver returned from ChoosePeople; its id, name and avatar are copied into the level
     * that asked for it.
     */
    private User user;
    private CircleUserImageView civ1, civ2, civ3, civ4, civ6, civ7;
    private StaticGridView gv;
    private ShowManypeopleAdapter adapter;
    /**
     * Copy recipients returned by ChooseCopyActivity; the current list is sent back to that screen
     * so the previous choice is kept.
     */
    private ArrayList<User> list1 = new ArrayList<>();
    /**
     * The draft-save dialog is kept in a field so onBackPressed can dismiss an earlier one before
     * showing a new one.
     */
    private ConfirmDialog cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wupin);

        // initView must run before any photo grid cell is drawn, because GridAdapter's constructor
        // reads context, which initView sets just before creating it.
        initTitlebar();
        show();
        initView();
    }

    private void initTitlebar() {
        civ1 = (CircleUserImageView) findViewById(R.id.civ1);
        civ2 = (CircleUserImageView) findViewById(R.id.civ2);
        civ3 = (CircleUserImageView) findViewById(R.id.civ3);
        civ4 = (CircleUserImageView) findViewById(R.id.civ4);
        civ6 = (CircleUserImageView) findViewById(R.id.civ6);
        civ7 = (CircleUserImageView) findViewById(R.id.civ7);
        gv = (StaticGridView) findViewById(R.id.gridview);
        aq.find(R.id.titlebar_title).text("物品领用");

        ImageTextView itbv_1 = (ImageTextView) findViewById(R.id.itv_1);
        itbv_1.setImageResource(R.mipmap.back);
        itbv_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The first approver level has no precondition; the request code (1 here) tells
        // onActivityResult which level to fill.
        aq.find(R.id.add1).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goToForResult(
                        ChoosePeople.class,
                        new Intent().putExtra("add", "people1")
                                .putExtra("type", "requistList"), 1);
            }
        });
        // Each further level opens only when the level before it is chosen, so chosen levels
        // always run from 1 without gaps; request code 2 fills pId_2.
        aq.find(R.id.add2).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pId_1.equals("")) {
                    showToast("请选择初级审批人");
                } else {
                    goToForResult(
                            ChoosePeople.class,
                            new Intent().putExtra("add", "people2")
                                    .putExtra("type", "requistList"), 2);

                }
            }
        });
        aq.find(R.id.add3).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pId_2.equals("")) {
                    showToast("请选择二级审批人");
                } else {
                    goToForResult(
                            ChoosePeople.class,
                            new Intent().putExtra("add", "people3")
                                    .putExtra("type", "requistList"), 3);
                }
            }
        });
        aq.find(R.id.add4).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pId_3.equals("")) {
                    showToast("请选择三级审批人");
                } else {
                    goToForResult(
                            ChoosePeople.class,
                            new Intent().putExtra("add", "people4")
                                    .putExtra("type", "requistList"), 4);

                }
            }
        });
        // The add6 button handles level 5, with request code 5, and its result is shown in
        // people6/civ6.
        aq.find(R.id.add6).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pId_4.equals("")) {
                    showToast("请选择四级审批人");
                } else {
                    goToForResult(
                            ChoosePeople.class,
                            new Intent().putExtra("add", "people5")
                                    .putExtra("type", "requistList"), 5);
                }
            }
        });
        // The add7 button handles level 6, with request code 6, shown in people7/civ7.
        aq.find(R.id.add7).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pId_5.equals("")) {
                    showToast("请选择五级审批人");
                } else {
                    goToForResult(
                            ChoosePeople.class,
                            new Intent().putExtra("add", "people6")
                                    .putExtra("type", "requistList"), 6);

                }
            }
        });
        aq.find(R.id.ok).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                request();
            }
        });
        // The copy list uses request code 100, but onActivityResult recognises its result by
        // resultCode 100, not by the request code.
        aq.find(R.id.add5).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goToForResult(
                        ChooseCopyActivity.class,
                        new Intent().putExtra("list", list1).putExtra("type",
                                "requistNotelist"), 100);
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
        // The date rows write the picked dates into tv_start and tv_end, which request() and
        // save() read as reqdt and retdt.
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
     * Asks the server for the field layout of this form type and makes the optional rows (spec,
     * department, the two dates) visible when configured.
     */
    private void show() {
        Global.showappricon(WupinActivity.this, "U_APPR_REQUIST_H", new MStringCallback() {


            @Override
            public void onResponse(JSONObject response) {
                try {
                    String s = response.getString("data");

                    Log.d("sssssssssssssssssss", s);
                    list = JsonUtils.show(s);

                    for (int i = 0; i < list.size(); i++) {
                        // Only rows flagged "1" are acted on, and unknown column ids fall through
                        // the switch. Rows are never hidden here, so anything not listed keeps the
                        // visibility set in the layout.
                        if (list.get(i).getVisyn().equals("1")) {
                            switch (list.get(i).getColid().trim()) {
                                case "SPEC":
                                    aq.find(R.id.ll6).visible();
                                    break;
                                case "REQDEPT":
                                    aq.find(R.id.ll5).visible();
                                    break;
                                case "REQDT":
                                    aq.find(R.id.ll7).visible();
                                    break;
                                case "RETDT":
                                    aq.find(R.id.ll8).visible();
                                    break;
                            }

                        }
                    }


                } catch (JSONException e) {
                    // A malformed response is only logged, and the optional rows then stay as the
                    // layout defines them.
                    e.printStackTrace();
                }
            }

            // Network errors are ignored; the form still works with its default rows.
            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }


    /**
     * Validates the form and submits it with approvers, copy list and photos; on success the
     * activity closes.
     */
    private void request() {
        // getFile runs first so files matches the current photo selection before it is passed to
        // the upload.
        getFile();

        resdscr = aq.find(R.id.tv_1).getText().toString();
        reqquant = aq.find(R.id.tv_2).getText().toString();
        purpose = aq.find(R.id.tv_3).getText().toString();
        reqdept = aq.find(R.id.tv_5).getText().toString();
        spec = aq.find(R.id.tv_6).getText().toString();
        reqdt = tv_start.getText().toString();
        retdt = tv_end.getText().toString();
        //6
        if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("") & !pId_6.equals("")) {
            // Approvers are encoded as level!id joined by @. For example, with pId_1 "a", pId_2
            // "b" and the rest empty, the two-level branch gives "1!a@2!b". If no branch matches
            // because no first approver is set, approverlist keeps its earlier value, which starts
            // as "".
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4 + "@5!" + pId_5 + "@6!" + pId_6;
        }
        //5
        else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4 + "@5!" + pId_5;
        }
        //4
        else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3 + "@4!" + pId_4;
        }
        //3
        else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2 + "@3!" + pId_3;
        }
        //2
        else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@2!" + pId_2;
        }
        //1
        else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1;
        }
        // Checks run in order: name, quantity, purpose, approvers. The first missing one shows a
        // toast and nothing is sent. Department, spec and dates are optional.
        Log.d("apprrrrrrrrrrrr", approverlist);
        if (resdscr.equals("")) {
            showToast("请输入物品名称");
        } else if (reqquant.equals("")) {
            showToast("请输入数量");
        } else if (purpose.equals("")) {
            showToast("请输入用途");
        } else if (approverlist.equals("")) {
            showToast("请选择审批人");

        } else {
            // Copy recipients are joined by commas; for example, ids u1 and u2 give "u1,u2". With
            // an empty list1, notelist keeps its previous value.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < list1.size(); i++) {
                buffer.append(list1.get(i).getUseroid());
                if (i != list1.size() - 1) {
                    buffer.append(",");
                }
            }
            if (list1.size() != 0) {
                notelist = buffer.toString();
            }


            // files is null when no photo has been picked yet or after a photo was deleted and
            // none rebuilt, because getFile only assigns it for one to four photos.
            Global.addapprrequist(WupinActivity.this, resdscr, reqquant, purpose,
                    Global.getUserInstance().getMemname(), reqdept, spec,
                    reqdt, retdt, approverlist, notelist, files,
                    new MStringCallback() {

                        // No feedback on failure; the activity stays open with its input so the
                        // user can submit again.
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // After a successful submit the screen closes and FileUtils.delAllPic
                            // removes the stored pictures.
                            showToast("提交成功");
                            finish();
                            FileUtils.delAllPic();// 提交后删除图片

                        }

                    });
        }
    }
    /**
     * Saves a draft with the text fields and dates only; approvers, copy list and photos are not
     * passed to requistDraft. The activity closes once the server responds.
     */
    private void save() {
        resdscr = aq.find(R.id.tv_1).getText().toString();
        reqquant = aq.find(R.id.tv_2).getText().toString();
        purpose = aq.find(R.id.tv_3).getText().toString();
        reqdept = aq.find(R.id.tv_5).getText().toString();
        spec = aq.find(R.id.tv_6).getText().toString();
        reqdt = tv_start.getText().toString();
        retdt = tv_end.getText().toString();
        Global.requistDraft(this, resdscr, reqquant, purpose, Global.getUserInstance().getMemname(), reqdept, spec, reqdt, retdt, new MStringCallback() {

            @Override
            public void onResponse(JSONObject response) {
                showToast("已保存到草稿箱");
                WupinActivity.this.finish();


            }

            // On failure nothing is shown and the activity stays open.
            @Override
            public void onError(Call call, Exception e) {
            }
        });

    }

    // 添加照片
    private static final int REQUEST_PICK = 0;
    private GridView gridview_pic;
    private Context context;
    /**
     * Maximum photo count; it limits both when the picker may be launched and when the add tile is
     * hidden.
     */
    private static int MAX_NUM = 4;
    private GridAdapter gridAdapter;
    /**
     * Upload files rebuilt by getFile from sel; file0..file3 are its one to four entries.
     */
    private File[] files;
    private File file0 = null, file1 = null, file2 = null, file3 = null;

    /**
     * Compressed image paths, kept index-for-index with allSelectedPicture so a delete can remove
     * the same position from both.
     */
    ArrayList<String> sel = new ArrayList<>();
    /**
     * Original paths of the chosen photos, shown in the grid and passed to the picker.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<String>();
    /**
     * Paths from the latest picker result only; new ones are merged into allSelectedPicture.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Request codes 1 to 6 fill pId_1 to pId_6 with the chosen user's id and show the name
            // and avatar. Codes 5 and 6 display in people6/civ6 and people7/civ7.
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

            } else if (requestCode == 5) {
                user = (User) data.getSerializableExtra("people");
                pId_5 = user.getUseroid();
                aq.find(R.id.people6).text(user.getMemname());
                civ6.setImageUrl2(user.getIconimageurl());

            } else if (requestCode == 6) {
                user = (User) data.getSerializableExtra("people");
                pId_6 = user.getUseroid();
                aq.find(R.id.people7).text(user.getMemname());
                civ7.setImageUrl2(user.getIconimageurl());
            }

            // Copy-list results replace list1 completely and rebind the recipients grid.
            if (resultCode == 100) {
                list1 = (ArrayList<User>) data.getSerializableExtra("list");
                adapter = new ShowManypeopleAdapter(this, list1);
                gv.setAdapter(adapter);

            }

        }
        // Photo picker results: each path not already chosen is appended, so picking the same
        // photo again neither duplicates it nor compresses it twice.
        if (resultCode == RESULT_OK) {
            selectedPicture = (ArrayList<String>) data
                    .getSerializableExtra("intent_selected_picture");
            for (String s : selectedPicture) {
                if (!allSelectedPicture.contains(s)) {
                    allSelectedPicture.add(s);
                    gridview_pic.setAdapter(gridAdapter);
                    // The compressed copy goes into sel at the same index as the original in
                    // allSelectedPicture.
                    sel.add(FileUtils.compressImage(s));

                }

            }

        }


    }

    @Override
    public void onBackPressed() {
        if (cd != null && cd.isShowing()) {
            cd.dismiss();
        }
        cd = new ConfirmDialog(WupinActivity.this, "是否保存到草稿箱？", new MDialogListener() {
            @Override
            public void onYes() {
                // save() closes the activity only after the draft call responds.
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
     * Prepares the photo grid and the global image loader; it also sets context, which GridAdapter
     * needs.
     */
    private void initView() {
        context = WupinActivity.this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Disk cache is capped at 100 MiB and 300 files with MD5 file names, and LIFO order loads
        // the most recently requested thumbnails first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 MiB
                .diskCacheFileCount(300) // 可以缓存300张图片
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // ImageLoader is a process-wide singleton; GridAdapter's displayImage calls rely on this
        // init.
        ImageLoader.getInstance().init(configuration);
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        gridAdapter = new GridAdapter();
        gridview_pic.setAdapter(gridAdapter);

    }


    // 图片把它转成file，然后上传
    private void getFile() {
        // The map is keyed by position in sel, so map.get(i) yields the same path as sel.get(i).
        Map<Integer, String> map = new LinkedHashMap<>();
        for (int i = 0; i < sel.size(); i++) {
            map.put(i, sel.get(i));

        }
        // Each file is FileUtils.getFilePath() plus the image name of the compressed path. Sizes 1
        // to 4 set files; with 0 photos the switch matches nothing and files keeps its previous
        // value.
        switch (sel.size()) {
            case 1:
                file0 = new File(FileUtils.getFilePath()
                        + FileUtils.getImageName(map.get(0)));

                files = new File[]{file0};
                break;
            case 2:
                file0 = new File(FileUtils.getFilePath()
                        + FileUtils.getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath()
                        + FileUtils.getImageName(map.get(1)));
                files = new File[]{file0, file1};
                break;
            case 3:
                file0 = new File(FileUtils.getFilePath()
                        + FileUtils.getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath()
                        + FileUtils.getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath()
                        + FileUtils.getImageName(map.get(2)));
                files = new File[]{file0, file1, file2};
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

                files = new File[]{file0, file1, file2, file3};
                break;
        }

    }

    /**
     * Shows the chosen photos followed by one add tile; it reads allSelectedPicture directly, so
     * resetting the adapter redraws it.
     */
    class GridAdapter extends BaseAdapter {

        public LayoutInflater layoutInflater;

        GridAdapter() {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // One extra cell for the add tile; for example, 2 photos give 3 cells, with positions
            // 0 and 1 as images and 2 as the add tile.
            return allSelectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Items are identified only by position; the data lives in allSelectedPicture.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // Recycled cells reuse their ViewHolder instead of inflating and looking up the views
            // again.
            if (view == null) {
                viewHolder = new ViewHolder();

                view = layoutInflater.inflate(R.layout.childgrid_item, null);

                viewHolder.image = (ImageView) view.findViewById(R.id.child_iv);
                viewHolder.btn = (Button) view.findViewById(R.id.child_delete);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The position just past the last photo is the add tile, which has no delete button.
            if (position == allSelectedPicture.size()) {
                viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.image.setImageResource(R.mipmap.icon_add_image);
                viewHolder.btn.setVisibility(View.GONE);
                viewHolder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //判断版本
                        if (!PermissionUtil.isOverMarshmallow()) {
                            selectClick();
                        }else{
                            // On Marshmallow and later the storage group is requested first, and
                            // the picker opens only in the success callback; on failure nothing
                            // happens.
                            PermissionUtil.requestPermission2(WupinActivity.this, new PermissionInterface() {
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

                    }
                });
                // With 4 photos the add tile sits at position 4 == MAX_NUM and is hidden, so no
                // fifth photo can be requested from the grid.
                if (position == MAX_NUM) {
                    viewHolder.image.setVisibility(View.GONE);
                }
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .displayImage("file://" + allSelectedPicture.get(position), viewHolder.image);
                viewHolder.btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the same index from both lists keeps sel aligned with
                        // allSelectedPicture. The file fields and files are cleared, since getFile
                        // leaves files unchanged when sel is empty.
                        file0 = null;
                        file1 = null;
                        file2 = null;
                        file3 = null;
                        files = null;
                        allSelectedPicture.remove(position);
                        sel.remove(position);


                        // Resetting the adapter redraws every cell, so each delete button captures
                        // its new position after the shift.
                        gridview_pic.setAdapter(gridAdapter);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Holds one grid cell's image and delete button, stored as the view's tag.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;
    }


    /**
     * Opens the picker with the current selection so it can show what is already chosen. It
     * launches only while fewer than MAX_NUM photos are chosen, and its result is handled by the
     * RESULT_OK branch of onActivityResult.
     */
    private void selectClick() {
        Intent intent = new Intent();
        intent.setClass(WupinActivity.this, SelectPictureActivity.class);
        Bundle b = new Bundle();
        b.putStringArrayList("allSelectedPicture", allSelectedPicture);
        intent.putExtras(b);
        if (allSelectedPicture.size() < MAX_NUM) {
            startActivityForResult(intent, REQUEST_PICK);
        }

    }
}
