/*
 * Collects an approval request and submits it through Global.addapprcommon. The request holds text
 * content, an optional memo, a chain of up to six approvers picked one level at a time, a
 * comma-joined list of extra users, and up to four compressed images. Approvers and extra users
 * come back through onActivityResult from ChoosePeople and ChooseCopyActivity. Images come from
 * SelectPictureActivity and are kept in two index-aligned lists: allSelectedPicture holds the
 * original paths shown in the grid, and sel holds the compressed paths used for upload. Pressing
 * back offers to save a draft through Global.commonDraft, which sends only content and memo.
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
import android.widget.ImageView.ScaleType;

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

public class TongyongActivity extends BaseActivity {

    /**
     * One avatar per approver level. civ6 and civ7 show levels five and six, as assigned in
     * onActivityResult.
     */
    private CircleUserImageView civ1, civ2, civ3, civ4, civ6, civ7;
    private ShowManypeopleAdapter adapter;
    private StaticGridView gv;
    private User user;
    private String apprcontent = "", memo = "", approverlist = "";
    /**
     * User ids per approver level, where an empty string means not chosen yet. The add buttons
     * check the previous level's id, so levels can only be filled in order. notelist holds the
     * comma-joined ids of list1.
     */
    private String pId_1 = "", pId_2 = "", pId_3 = "", pId_4 = "", pId_5 = "", pId_6 = "", notelist = "";
    /**
     * Users returned by ChooseCopyActivity. The list is passed back in when that screen reopens,
     * so earlier choices are shown again.
     */
    private ArrayList<User> list1 = new ArrayList<User>();
    /**
     * Compressed image paths, index-aligned with allSelectedPicture. Deleting a tile removes the
     * same position from both lists.
     */
    ArrayList<String> sel = new ArrayList<String>();
    private ArrayList<Show> list;
    private File file0 = null;
    private File file1 = null;
    private File file2 = null;
    private File file3 = null;
    /**
     * Built by getFile from sel and uploaded by request. A sel size outside 1 to 4 leaves it
     * unchanged, and the delete button resets it to null.
     */
    private File[] files;
    private ConfirmDialog cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView assigns context before it constructs GridAdapter, so it must run before the
        // image grid is used. show only changes et_2's visibility, so it needs the content view
        // set first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongyong);
        initTitlebar();
        show();
        initView();
    }

    /**
     * Binds the avatar views and the copy grid, then wires every button. Each add button passes
     * its level number as the request code, and onActivityResult dispatches on that code.
     */
    private void initTitlebar() {
        civ1 = (CircleUserImageView) findViewById(R.id.civ1);
        civ2 = (CircleUserImageView) findViewById(R.id.civ2);
        civ3 = (CircleUserImageView) findViewById(R.id.civ3);
        civ4 = (CircleUserImageView) findViewById(R.id.civ4);
        civ6 = (CircleUserImageView) findViewById(R.id.civ6);
        civ7 = (CircleUserImageView) findViewById(R.id.civ7);
        gv = (StaticGridView) findViewById(R.id.gridview);

        aq.find(R.id.titlebar_title).text("通用审批");
        ImageTextView back = (ImageTextView) findViewById(R.id.itv_1);
        back.setImageResource(R.mipmap.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        aq.find(R.id.add1).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level one has no guard and can always be chosen. The "add" extra names the slot
                // being filled.
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people1").putExtra("type", "commonList"), 1);
            }
        });
        aq.find(R.id.add2).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level two opens only after level one has an id. Each later button checks the
                // level just before it in the same way.
                if (pId_1.equals("")) {
                    showToast("请选择初级审批人");
                    return;
                }
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people2").putExtra("type", "commonList"), 2);
            }
        });
        aq.find(R.id.add3).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_2.equals("")) {
                    showToast("请选择二级审批人");
                    return;
                }
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people3").putExtra("type", "commonList"), 3);
            }
        });
        aq.find(R.id.add4).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_3.equals("")) {
                    showToast("请选择三级审批人");
                    return;
                }
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people4").putExtra("type", "commonList"), 4);
            }
        });
        // The add6 button picks level five with request code 5. Its result goes to people6 and
        // civ6.
        aq.find(R.id.add6).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pId_4.equals("")) {
                    showToast("请选择四级审批人");
                    return;
                }
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people5").putExtra("type", "commonList"), 5);
            }
        });
        aq.find(R.id.add7).clicked(new OnClickListener() {
            @Override

            public void onClick(View v) {
                if (pId_5.equals("")) {
                    showToast("请选择五级审批人");
                    return;
                }
                goToForResult(ChoosePeople.class, new Intent().putExtra("add", "people6").putExtra("type", "commonList"), 6);
            }
        });
        // The ok button starts the submit flow in request.
        aq.find(R.id.ok).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });

        aq.find(R.id.add5).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 opens the copy picker, but the result is recognised by result
                // code 100 in onActivityResult, not by this request code.
                goToForResult(ChooseCopyActivity.class, new Intent().putExtra("list", list1).putExtra("type", "commonNotelist"), 100);
            }
        });
        aq.find(R.id.ok).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
    }

    /**
     * Asks the server for the field configuration under key U_APPR_COMMON_H and parses the "data"
     * string into Show entries. Only entries with visyn "1" are acted on, and among those only
     * colid MEMO, which reveals the memo field et_2. A JSON error is printed, and network errors
     * are ignored, so the memo field keeps its layout visibility.
     */
    private void show() {

        Global.showappricon(this, "U_APPR_COMMON_H", new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                String strData;
                try {
                    strData = response.getString("data");
                    Log.d("sssssssssssssssssss", strData);
                    list = JsonUtils.show(strData);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getVisyn().equals("1")) {
                            // The trim lets a column id padded with spaces still match "MEMO".
                            switch (list.get(i).getColid().trim()) {
                                case "MEMO":
                                    aq.find(R.id.et_2).visible();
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
     * getFile runs first so files reflects the images currently in sel before the upload call
     * reads it. Content and memo are read fresh on every press.
     */
    private void request() {
        getFile();
        apprcontent = aq.find(R.id.et_1).getText().toString();
        memo = aq.find(R.id.et_2).getText().toString();
        // approver list format: level!userId pairs joined by '@'
        if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("") & !pId_6.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3 + "@" + "4!" + pId_4 + "@" + "5!" + pId_5 + "@" + "6!" + pId_6;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3 + "@" + "4!" + pId_4 + "@" + "5!" + pId_5;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3 + "@" + "4!" + pId_4;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3;
        } else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            // Worked example: with pId_1 = "a", pId_2 = "b" and the rest empty, the result is
            // "1!a@2!b".
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2;
        } else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1;
        }
        Log.d("apprrrrrrrrrrrr", approverlist);
        // Content is checked before approvers. approverlist stays empty only when no branch
        // matched, which means level one was never chosen.
        if (apprcontent.equals("")) {
            showToast("请输入审批内容");
            return;
        }
        if (approverlist.equals("")) {
            showToast("请选择审批人");
            return;
        }
        // Joins the ids of the extra users with commas, so users u1, u2 and u3 give "u1,u2,u3".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list1.size(); i++) {
            sb.append(list1.get(i).getUseroid());
            if (i != list1.size() - 1) {
                sb.append(",");
            }
        }
        // With no extra users, notelist keeps its current value, which starts as an empty string.
        if (list1.size() != 0) {
            notelist = sb.toString();
        }
        // On success the activity shows a toast, finishes, and then calls FileUtils.delAllPic. On
        // error nothing happens, so the form stays open with its input.
        Global.addapprcommon(TongyongActivity.this, apprcontent, memo, approverlist, notelist, files, new MStringCallback() {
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
     * Saves only the two text fields as a draft. Approvers, extra users and images are not sent.
     * The activity finishes only after the server responds successfully.
     */
    private void save() {
        apprcontent = aq.find(R.id.et_1).getText().toString();
        memo = aq.find(R.id.et_2).getText().toString();
        Global.commonDraft(TongyongActivity.this, apprcontent, memo, new MStringCallback() {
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
     * Request codes 1 to 6 each fill one approver level: the user id, the name label and the
     * avatar. The shared user field ends up holding the last person chosen. A null intent skips
     * all of these branches.
     */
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
            // This check is independent of the request code. Result code 100 from
            // ChooseCopyActivity replaces list1 with the returned list and rebuilds the copy grid
            // with a new adapter.
            if (resultCode == 100) {
                list1 = (ArrayList<User>) data.getSerializableExtra("list");
                adapter = new ShowManypeopleAdapter(TongyongActivity.this, list1);
                gv.setAdapter(adapter);
            }
        }
        // RESULT_OK comes from the picture picker. Each new path is compressed once and
        // added to sel; paths already in allSelectedPicture are skipped.
        if (resultCode == RESULT_OK) {
            selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            for (String string : selectedPicture) {
                if (!allSelectedPicture.contains(string)) {
                    allSelectedPicture.add(string);
                    // Setting the same adapter again makes the grid rebuild, so the new image
                    // appears and the add tile moves one position along.
                    gridview_pic.setAdapter(gridAdapter);
                    sel.add(FileUtils.compressImage(string));
                }
            }
        }
    }

    /**
     * Back never calls super, so the screen closes only through the dialog. Yes saves a draft, and
     * finish happens in that callback. No finishes without saving. Any dialog still showing is
     * dismissed first so two are not stacked.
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
     * MAX_NUM caps selection at four images, which matches the four cases in getFile. REQUEST_PICK
     * is the request code for the picker, whose result is recognised by RESULT_OK.
     */
    private static int MAX_NUM = 4;
    private static final int REQUEST_PICK = 0;

    /**
     * Assigned in initView and read by the GridAdapter constructor for its inflater.
     */
    private Context context;
    private GridView gridview_pic;
    private GridAdapter gridAdapter;
    private ArrayList<String> allSelectedPicture = new ArrayList<>(); // 所有选择的图片
    private ArrayList<String> selectedPicture = new ArrayList<>(); // 已经选择的图片

    /**
     * Keeps the soft keyboard hidden on entry. Configures the process-wide ImageLoader with an
     * MD5-named disk cache of up to 300 files and LIFO ordering, so the most recent display
     * requests load first. Then it attaches the image grid adapter.
     */
    private void initView() {
        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 图片初始化
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100m
                .diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(configuration);
        // 图片
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        gridAdapter = new GridAdapter();
        gridview_pic.setAdapter(gridAdapter);

    }

    /**
     * Turns each compressed path in sel into a File under FileUtils.getFilePath(), named by
     * FileUtils.getImageName. The map keeps sel's order by index. For example, two entries in sel
     * produce files = {file0, file1}. An empty sel matches no case, so files keeps whatever it
     * held before.
     */
    private void getFile() {
        Map<Integer, String> imgMap = new LinkedHashMap<Integer, String>();
        for (int i = 0; i < sel.size(); i++) {
            imgMap.put(i, sel.get(i));
        }
        switch (sel.size()) {
            case 1:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(0)));
                files = new File[]{file0};
                break;
            case 2:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(1)));
                files = new File[]{file0, file1};
                break;
            case 3:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(2)));
                files = new File[]{file0, file1, file2};
                break;
            case 4:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(2)));
                file3 = new File(FileUtils.getFilePath() + FileUtils.getImageName(imgMap.get(3)));
                files = new File[]{file0, file1, file2, file3};
                break;

        }
    }

    /**
     * Shows one tile per selected image plus a trailing add tile. With two images there are three
     * tiles: positions 0 and 1 are images and position 2 is the add tile.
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
            // The position itself serves as both item and id, since tiles are looked up by index
            // in allSelectedPicture.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views reuse the ViewHolder stored in their tag instead of searching for
            // child views again.
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) view.findViewById(R.id.child_iv);
                holder.btn = (Button) view.findViewById(R.id.child_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The last position is the add tile. It shows a stretched add icon and has no delete
            // button.
            if (position == allSelectedPicture.size()) {
                holder.image.setScaleType(ScaleType.FIT_XY);
                holder.image.setImageResource(R.mipmap.icon_add_image);
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Below Marshmallow the picker opens directly. Otherwise the storage
                        // permission group is requested, and the picker opens only on success.
                        // Failure does nothing.
                        if (!PermissionUtil.isOverMarshmallow()) {
                            selectClick();
                        } else {

                            PermissionUtil.requestPermission2(TongyongActivity.this, new PermissionInterface() {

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
                // When four images are already chosen, the add tile falls at position 4 and is
                // hidden.
                if (position == MAX_NUM) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);
                holder.btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the File fields forces getFile to rebuild the upload array from
                        // the remaining paths.
                        file0 = null;
                        file1 = null;
                        file2 = null;
                        file3 = null;
                        files = null;
                        // The same position is removed from both lists, which relies on their
                        // alignment. Resetting the adapter rebinds every tile, so each click
                        // listener holds a current position again.
                        allSelectedPicture.remove(position);
                        sel.remove(position);
                        gridview_pic.setAdapter(gridAdapter);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Caches a tile's image and delete button so recycled views skip repeated lookups.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;

    }

    /**
     * Sends the current selection to the picker under the key "allSelectedPicture". The picker
     * opens only while fewer than MAX_NUM images are chosen.
     */
    private void selectClick() {
        Intent intent = new Intent();
        intent.setClass(TongyongActivity.this, SelectPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
        intent.putExtras(bundle);
        if (allSelectedPicture.size() < MAX_NUM) {
            startActivityForResult(intent, REQUEST_PICK);
        }

    }
}
