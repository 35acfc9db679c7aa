/*
 * Collects a form of text fields, up to six ordered approvers, a list of copied users and up to
 * four pictures, and submits them through Global.addapprexp. On creation, show asks the server
 * which optional rows to reveal, initTitlebar wires the picker buttons whose results return
 * through onActivityResult, and initView prepares the image loader and the picture grid. Picked
 * pictures are kept twice, as source paths in allSelectedPicture and as compressed copies in sel
 * at the same index, and getFile turns sel into the files array just before submission. Pressing
 * back offers to send the text fields to Global.expDraft instead.
 */
package com.lantalor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lantalor.entities.User;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoxiaoActivity extends BaseActivity {
    private Context context;
    /**
     * Request code for the picture picker; onActivityResult never tests it and recognizes picture
     * results by RESULT_OK instead.
     */
    private static final int REQUEST_PICK = 0;
    private GridView gridview_pic;
    /**
     * These text fields are refilled from the tv_ views on every request or save call, so they
     * only hold the latest read.
     */
    String expitems = "";
    String expamount = "";
    String exppurp = "";
    String billinfo = "";
    String memname = "";
    String cardno = "";
    String payee = "";
    String purdetall = "";
    String paymethod = "";
    String equipnumb = "";
    String memid = "";
    String approverlist = "";
    /**
     * Each pId field holds the useroid of the approver chosen for that level, with an empty string
     * meaning the level is unset; request reads them in level order to build approverlist.
     */
    private String pId_1 = "";
    private String pId_2 = "";
    private String pId_3 = "";
    private String pId_4 = "";
    private String pId_5 = "";
    private String pId_6 = "";
    /**
     * Comma-joined useroids of the copied users; request assigns it only when list1 is non-empty,
     * so otherwise it keeps its earlier value.
     */
    private String notelist = "";
    private CircleUserImageView civ1, civ2, civ3, civ4, civ6,  civ7;
    /**
     * Copied users, replaced whole when a picker returns result code 100, and passed back to
     * ChooseCopyActivity so the picker starts from the current choice.
     */
    private ArrayList<User> list1 = new ArrayList<>();
    /**
     * Column entries returned by show, each with a visyn flag and a colid naming an optional form
     * row.
     */
    private ArrayList<Show> list;
    /**
     * Built by getFile from sel and sent with the submission; it is never assigned when sel is
     * empty.
     */
    private File files[];
    /**
     * Compressed copies of the picked pictures, kept at the same indexes as allSelectedPicture so
     * one remove call per list deletes a matching pair.
     */
    ArrayList<String> sel = new ArrayList<>();
    private GridAdapter gridAdapter;

    private StaticGridView gv;

    private ShowManypeopleAdapter adapter = null;

    /**
     * show only touches rows already in the inflated layout, so it may run before the views are
     * bound; initView must run before any picture result arrives, since it creates gridview_pic
     * and gridAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxiao);

        show();

        initTitlebar();

        initView();

    }

    /**
     * Binds the avatar views and buttons. Each approver button after the first opens the picker
     * only when the previous level's pId is set, so levels can only be filled in order. Request
     * codes 1 to 6 map to pId_1 to pId_6, with add6 and add7 serving levels 5 and 6.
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
        final ImageTextView ImageTextView1 = (ImageTextView) findViewById(R.id.itv_1);
        ImageTextView1.setImageResource(R.mipmap.back);
        ImageTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        aq.find(R.id.add1).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first level has no precondition, so this button is the entry point for the
                // whole approver chain.
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people1").putExtra("type", "expList"), 1);
            }
        });
        aq.find(R.id.add2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The copy picker answers with result code 100, which onActivityResult checks on
                // resultCode rather than requestCode.
                goToForResult(ChooseCopyActivity.class, new Intent().putExtra("list", list1).
                        putExtra("type", "expNotelist"), 100);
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
     * Fetches the column setup for key U_APPR_EXP_H and, for every entry whose visyn is "1",
     * reveals the row matching its trimmed colid. Colids outside the six handled cases are
     * ignored, and rows not named keep the visibility the layout gives them. A JSON error is only
     * printed and a network error does nothing, so the optional rows then stay as laid out.
     */
    private void show() {
        Global.showappricon(BaoxiaoActivity.this, "U_APPR_EXP_H", new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String data = response.getString("data");
                    Log.d("sssssssssssssssssss",data);
                    list = JsonUtils.show(data);
                    for (int i = 0; i <list.size() ; i++) {
                        if (list.get(i).getVisyn().equals("1")) {
                            switch (list.get(i).getColid().trim()){
                                case "CARDNO":
                                    aq.find(R.id.ll_5).visible();
                                    break;
                                case "PAYEE":
                                    aq.find(R.id.ll_6).visible();
                                    break;
                                case "MEMID":
                                    aq.find(R.id.ll_8).visible();
                                    break;
                                case "PURDETAIL":
                                    aq.find(R.id.ll_9).visible();
                                    break;
                                case "EQUIPNUMB":
                                    aq.find(R.id.ll_10).visible();
                                    break;
                                case "PAYMETHOD":
                                    aq.find(R.id.ll_11).visible();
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
     * Steps run in a fixed order: build files from the pictures, read every field, build
     * approverlist, check the required fields, join the copied users, then submit. Validation
     * comes after getFile, so files is already rebuilt even when the submission is refused.
     */
    private void request() {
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
        // Each set level becomes "level!useroid", and the entries are joined with "@". Example:
        // pId_1 = "a", pId_2 = "b", the rest empty; branches one to four fail, the fifth matches,
        // giving "1!a@2!b". When pId_1 is empty no branch matches and approverlist keeps its
        // previous value, which starts as "".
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
        // Only these four fields and the approver list are required. The first empty one shows a
        // prompt and stops the submission; the other fields may be sent empty.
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
        // Joins the copied users' useroids with commas and no trailing comma; for example "u1",
        // "u2", "u3" give "u1,u2,u3".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list1.size(); i++) {
            sb.append(list1.get(i).getUseroid());
            if (i != list1.size() - 1) {
                sb.append(",");

            }

        }
        if (list1.size() != 0) {
            notelist = sb.toString();
        }
        // The member name comes from the global user instance rather than a form field. On success
        // it shows a toast, finishes, then calls FileUtils.delAllPic. A failure is ignored and
        // leaves the form open with its input intact.
        Global.addapprexp(BaoxiaoActivity.this, expitems, expamount, exppurp, billinfo, Global.getUserInstance().getMemname(), cardno, payee, purdetall, paymethod, equipnumb, memid, approverlist, notelist, files, new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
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
     * Sends only the text fields to Global.expDraft, without approvers, copied users or pictures,
     * and without any required-field check. The activity finishes only after the server answers,
     * so a failed draft keeps the user on the form.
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
        Global.expDraft(BaoxiaoActivity.this, expitems, expamount, exppurp, billinfo, Global.getUserInstance().getMemname(), cardno, payee, purdetall, paymethod, equipnumb, memid, new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                showToast("已保存到草稿箱");
                finish();

            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });

    }

    /**
     * Holds the most recently picked approver and is reused for every request code.
     */
    private User user;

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
            // Tested on resultCode independently of the request-code chain above, so a copy result
            // is handled whichever code started it.
            if (resultCode == 100) {
                list1 = (ArrayList<User>) data.getSerializableExtra("list");
                adapter = new ShowManypeopleAdapter(BaoxiaoActivity.this, list1);
                gv.setAdapter(adapter);
            }

        }
        // Merges the returned paths into allSelectedPicture and skips any path already there, so a
        // picture picked twice is attached once. Each new path also gets a compressed copy
        // appended to sel, keeping the lists aligned. Example: allSelectedPicture = [a], picker
        // returns [a, b] → [a, b], and sel gains compressImage(b).
        if (resultCode == Activity.RESULT_OK) {
            selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            Iterator<String> iterator = selectedPicture.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();

                if (!allSelectedPicture.contains(next)) {
                    allSelectedPicture.add(next);
                    // Setting the adapter again makes the grid rebuild with the new count,
                    // including moving the add tile to the end.
                    gridview_pic.setAdapter(gridAdapter);
                    sel.add(FileUtils.compressImage(next));

                }


            }
        }

    }

    private ConfirmDialog cd;

    /**
     * Replaces the default back behavior without calling super. Any dialog still showing is
     * dismissed before a new one is created. Yes runs save, which finishes only after a server
     * reply; No finishes at once and discards the form.
     */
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

    /**
     * Keeps the soft keyboard hidden when the screen opens and initializes the ImageLoader
     * singleton used by the picture grid. The LIFO order loads the most recently requested
     * thumbnail first. context must be set before GridAdapter is built, since its constructor
     * inflates with it.
     */
    private void initView() {
        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .diskCacheFileCount(300) // 缓存的文件数量
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        gridAdapter = new GridAdapter();
        gridview_pic.setAdapter(gridAdapter);

    }

    /**
     * Caches a grid cell's thumbnail and delete button so a recycled view skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;
    }

    /**
     * Cells 0 to n-1 show the n picked pictures from allSelectedPicture, and cell n is the add
     * tile that opens the picker.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // One extra cell for the add tile; for example, two pictures give three cells, and
            // index 2 is the add tile.
            return allSelectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; getView reads picture paths straight from
            // allSelectedPicture.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.childgrid_item, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.child_iv);
                holder.btn = (Button) convertView
                        .findViewById(R.id.child_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position equal to the picture count is the add tile, which has no delete button.
            if (position == allSelectedPicture.size()) {
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.mipmap.icon_add_image);
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Below Marshmallow the permission check is skipped and the picker opens
                        // directly; otherwise the storage group is requested, and the picker opens
                        // only on success, with nothing happening on refusal.
                        if (!PermissionUtil.isOverMarshmallow()) {
                            selectClick();
                            return;
                        }
                        PermissionUtil.requestPermission2(BaoxiaoActivity.this, new PermissionInterface() {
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
                // With MAX_NUM pictures the add tile sits at index MAX_NUM and is hidden;
                // selectClick repeats the same limit before launching the picker.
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
                        file0 = null;
                        file1 = null;
                        file2 = null;
                        file3 = null;
                        files = null;
                        // The source path and its compressed copy are removed at the same index,
                        // which keeps both lists aligned. The file fields and files are cleared
                        // because getFile leaves files as it was when sel is empty.
                        allSelectedPicture.remove(position);
                        sel.remove(position);
                        // Resetting the adapter refreshes the grid after the removal shifts later
                        // pictures down one index.
                        gridview_pic.setAdapter(gridAdapter);

                    }
                });

            }
            return convertView;
        }

    }

    /**
     * Copies sel into an index-keyed map, then for one to four entries builds each File from
     * FileUtils.getFilePath plus the image name of the compressed path. Example: sel of size 2
     * gives files = {file0, file1}. With zero entries, or more than four, no case matches and
     * files and the file fields keep their previous values.
     */
    private void getFile() {
        Map<Integer, String> m = new LinkedHashMap<Integer, String>();
        for (int i = 0; i < sel.size(); i++) {
            m.put(i, sel.get(i));
        }
        switch (sel.size()) {
            case 1:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(0)));
                files = new File[]{file0};
                break;
            case 2:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(1)));
                files = new File[]{file0, file1};
                break;
            case 3:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(2)));
                files = new File[]{file0, file1, file2};
                break;
            case 4:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(2)));
                file3 = new File(FileUtils.getFilePath() + FileUtils.getImageName(m.get(3)));
                files = new File[]{file0, file1, file2, file3};
                break;
        }

    }

    /**
     * Caps the pictures at four. getFile only has cases for one to four entries, so a larger limit
     * would leave files unchanged for five or more.
     */
    private static int MAX_NUM = 4;
    /**
     * Source paths of the pictures shown in the grid, also passed to the picker as the current
     * selection.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<String>();
    /**
     * The last batch returned by the picker, merged into allSelectedPicture in onActivityResult.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    /**
     * file0 to file3 hold the Files built by the last getFile call, in sel order.
     */
    private File file0 = null;
    private File file1 = null;
    private File file2 = null;
    private File file3 = null;

    /**
     * Passes the current selection so the picker can start from it, and launches only while fewer
     * than MAX_NUM pictures are held, so a fifth picture cannot be added this way.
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
