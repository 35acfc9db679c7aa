/*
 * Drives a form that gathers a reason, start and end dates, a day or hour count depending on the
 * chosen type, optional extra fields, up to six approvers chosen in order, copy recipients and up
 * to four pictures, then sends them through Global.addapproffwork. onCreate starts two
 * asynchronous requests: one decides which optional rows to reveal, the other loads the type list.
 * Meanwhile the click handlers collect approvers, copy recipients and pictures through
 * onActivityResult. request reads every input back from the views, builds the approver string and
 * file array, validates, and submits. A back press instead offers save, which sends the plain
 * fields without approvers, copies or pictures as a draft.
 */
package com.lantalor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.ConfirmDialog;
import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.PopupLayout;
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
import com.lantalor.adapter.RestListAdapter;
import com.lantalor.adapter.ShowManypeopleAdapter;
import com.lantalor.entities.Rest;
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
 * Holds the whole form state in fields, because the values are read from the views only at submit
 * or draft time and the chooser results arrive later in onActivityResult.
 */
public class QingjiaActivity extends BaseActivity {
    /**
     * Every field starts as an empty string, so the equals checks in request never see null. type
     * stays empty until a type is picked and is "1" for the day-based kind.
     */
    private String offreason = "", sdate = "", edate = "", offdays = "", memname = "", sex = "", memage = "",
            wagent = "", wagentphon = "", offplace = "", offprove = "", wagentposit = "", approverlist = "",
            type = "";
    /**
     * pId_1 to pId_6 hold the user ids of approvers at levels one to six and are set only by
     * onActivityResult; empty means that level is not chosen. notelist receives the comma-joined
     * copy recipients.
     */
    private String pId_1 = "", pId_2 = "", pId_3 = "", pId_4 = "", pId_5 = "", pId_6 = "", notelist = "";
    private StaticGridView gv;
    private RestListAdapter adapter_list;
    /**
     * Filled asynchronously by holidayTypes and stays null until that response arrives or if the
     * request fails.
     */
    ArrayList<Rest> typelist;
    private ShowManypeopleAdapter adapter;
    /**
     * The copy recipients; the list is replaced whole when the copy chooser returns and is also
     * sent to that chooser as its "list" extra.
     */
    private ArrayList<User> list1 = new ArrayList<User>();
    private User user;
    /**
     * There is no civ5: the fifth and sixth approver levels use civ6 and civ7, matching the
     * add6/add7 buttons and the people6/people7 labels, because add5 is the copy-recipient button.
     */
    private CircleUserImageView civ1, civ2, civ3, civ4, civ6, civ7;
    private TextView tv_start, tv_end;
    /**
     * Kept in a field so a repeated back press can dismiss the previous dialog before creating a
     * new one.
     */
    private ConfirmDialog cd;
    /**
     * The field-visibility entries returned by show; only its callback reads them.
     */
    private ArrayList<Show> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qingjia);
        // show and holidayTypes only start requests. Their callbacks run later and touch the views
        // inflated by setContentView above, so that call must come first.
        show();
        initTitlebar();
        init();
        initView();
        holidayTypes();
    }

    /**
     * Binds the avatar views and the grid, and wires the back arrow, the approver chain, submit
     * and copy selection. Every approver button after the first refuses to open the chooser until
     * the previous level has an id, so the pId fields fill in order. Request codes 1 to 6 match
     * the levels that onActivityResult writes.
     */
    private void initTitlebar() {
        civ1 = (CircleUserImageView) findViewById(R.id.civ1);
        civ2 = (CircleUserImageView) findViewById(R.id.civ2);
        civ3 = (CircleUserImageView) findViewById(R.id.civ3);
        civ4 = (CircleUserImageView) findViewById(R.id.civ4);
        civ6 = (CircleUserImageView) findViewById(R.id.civ6);
        civ7 = (CircleUserImageView) findViewById(R.id.civ7);
        gv = (StaticGridView) findViewById(R.id.gridview);
        aq.find(R.id.titlebar_title).text("请假");
        ImageTextView itv1 = (ImageTextView) findViewById(R.id.itv_1);
        itv1.setImageResource(R.mipmap.back);
        itv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes the title-bar arrow through the draft prompt in onBackPressed rather than
                // closing directly.
                onBackPressed();
            }
        });
        // 添加审批人1
        aq.find(R.id.add1).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1 makes onActivityResult store the returned user in pId_1; every
                // level sends the same "offworkList" type extra.
                goToForResult(ChoosePeople.class,
                        new Intent().putExtra("add", "people1").putExtra("type", "offworkList"), 1);
            }
        });// 添加审批人2
        aq.find(R.id.add2).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Level two stays locked until level one is chosen; the following buttons apply
                // the same rule one level down.
                if (pId_1.equals("")) {
                    showToast("请选择" + "初级审批人");
                } else {
                    goToForResult(ChoosePeople.class,
                            new Intent().putExtra("add", "people2").putExtra("type", "offworkList"), 2);
                }
            }
        });
        // 添加审批人3
        aq.find(R.id.add3).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pId_2.equals("")) {
                    showToast("请选择" + "二级审批人");
                } else {
                    goToForResult(ChoosePeople.class,
                            new Intent().putExtra("add", "people3").putExtra("type", "offworkList"), 3);
                }
            }
        });
        // 添加审批人4
        aq.find(R.id.add4).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pId_3.equals("")) {
                    showToast("请选择" + "三级审批人");
                } else {
                    goToForResult(ChoosePeople.class,
                            new Intent().putExtra("add", "people4").putExtra("type", "offworkList"), 4);
                }
            }
        });// 添加审批人5
        // The add6 button opens level five with request code 5; the layout ids skip 5 because add5
        // is the copy-recipient button.
        aq.find(R.id.add6).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pId_4.equals("")) {
                    showToast("请选择" + "四级审批人");
                } else {
                    goToForResult(ChoosePeople.class,
                            new Intent().putExtra("add", "people5").putExtra("type", "offworkList"), 5);
                }
            }
        });
        // 添加审批人6
        aq.find(R.id.add7).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pId_5.equals("")) {
                    showToast("请选择" + "五级审批人");
                } else {
                    goToForResult(ChoosePeople.class,
                            new Intent().putExtra("add", "people6").putExtra("type", "offworkList"), 6);
                }
            }
        });
        // 确定提交申请
        aq.find(R.id.ok).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                request();
            }
        });
        // 添加抄送人
        aq.find(R.id.add5).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onActivityResult picks up the returned recipient list by its result code 100,
                // not by this request code.
                goToForResult(ChooseCopyActivity.class,
                        new Intent().putExtra("list", list1).putExtra("type", "offworkNotelist"), 100);
            }
        });
        // Kept in fields because showDatePicker writes into these views and both request and save
        // read the dates back from them.
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
    }

    /**
     * Wires the type, date and day-count rows. The date rows hand their target TextView to
     * showDatePicker from the base class.
     */
    private void init() {
        // 开始时间
        aq.find(R.id.ll_1).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker(tv_start);
            }
        });
        // 结束时间
        aq.find(R.id.ll_2).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker(tv_end);
            }
        });
        // 请假类型
        aq.find(R.id.ll_0).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        // 请假天数
        aq.find(R.id.ll_days).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDays();
            }
        });
    }

    // 显示休假类型
    private void showPop() {
        // Builds a new adapter over the current typelist each time the popup opens, so it shows
        // whatever holidayTypes has loaded by then.
        View view = View.inflate(this, R.layout.pop_typelist, null);
        ListView lv = (ListView) view.findViewById(R.id.lv);
        adapter_list = new RestListAdapter(typelist, this, lv);
        lv.setAdapter(adapter_list);
        final PopupLayout mPopupLayout = PopupLayout.init(this, view);
        mPopupLayout.setUseRadius(true);
        mPopupLayout.show(PopupLayout.POSITION_BOTTOM);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                aq.find(R.id.tv_type).text(typelist.get(position).getTypeName());
                // For type "1" the fixed day picker row is shown and the hour row hidden,
                // otherwise the reverse. request and save use the same test to read offdays from
                // tv_day or tv_2, so the visible row is the one that is read.
                type = typelist.get(position).getType(); // 1：按天，其他：按小时
                mPopupLayout.dismiss();
                if (type.equals("1")) {
                    aq.find(R.id.ll_days).visible();
                    aq.find(R.id.ll_h).gone();
                } else {
                    aq.find(R.id.ll_h).visible();
                    aq.find(R.id.ll_days).gone();
                }
            }
        });
    }

    // 选择请假天数
    private void showDays() {
        // Offers ten fixed choices from 0.5 to 5 days in half-day steps. Each choice closes the
        // popup and writes its text into tv_day, which request reads as offdays when type is "1".
        final TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10;
        View view1 = View.inflate(this, R.layout.choosetype, null);
        tv1 = (TextView) view1.findViewById(R.id.tv1);
        tv2 = (TextView) view1.findViewById(R.id.tv2);
        tv3 = (TextView) view1.findViewById(R.id.tv3);
        tv4 = (TextView) view1.findViewById(R.id.tv4);
        tv5 = (TextView) view1.findViewById(R.id.tv5);
        tv6 = (TextView) view1.findViewById(R.id.tv6);
        tv7 = (TextView) view1.findViewById(R.id.tv7);
        tv8 = (TextView) view1.findViewById(R.id.tv8);
        tv9 = (TextView) view1.findViewById(R.id.tv9);
        tv10 = (TextView) view1.findViewById(R.id.tv10);
        final PopupLayout popupLayout1 = PopupLayout.init(this, view1);
        popupLayout1.setUseRadius(true);
        popupLayout1.show(PopupLayout.POSITION_BOTTOM);
        // 0.5天
        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("0.5");
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("1");
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("1.5");
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("2");
            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("2.5");
            }
        });
        tv6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("3");
            }
        });
        tv7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("3.5");
            }
        });
        tv8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("4");
            }
        });
        tv9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("4.5");
            }
        });
        tv10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLayout1.dismiss();
                aq.find(R.id.tv_day).text("5");
            }
        });
    }

    // 休假类型列表
    private void holidayTypes() {
        // On error nothing happens and typelist keeps its previous value; a malformed "data" field
        // only prints a stack trace.
        Global.holidayTypes(this, true, new MStringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    typelist = JsonUtils.getRest(response.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 请假字段显示
    private void show() {
        // Fetches the field configuration under the key "U_APPR_OFFWORK_H". For each entry whose
        // visyn is "1", the row for its trimmed colid becomes visible. Example: an entry with
        // colid " SEX " and visyn "1" trims to "SEX" and shows ll3. This callback only makes rows
        // visible and ignores unknown colids.
        Global.showappricon(this, "U_APPR_OFFWORK_H", new MStringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    list = JsonUtils.show(response.getString("data"));
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getVisyn().equals("1")) {
                            switch (list.get(i).getColid().trim()) {
                                case "SEX":
                                    aq.find(R.id.ll3).visible();
                                    break;
                                case "MEMAGE":
                                    aq.find(R.id.ll4).visible();
                                    break;
                                case "WAGENT":
                                    aq.find(R.id.ll5).visible();
                                    break;
                                case "WAGENTPOSIT":
                                    aq.find(R.id.ll6).visible();
                                    break;
                                case "WAGENTPHNO":
                                    aq.find(R.id.ll7).visible();
                                    break;
                                case "OFFPLACE":
                                    aq.find(R.id.ll8).visible();
                                    break;
                                case "OFFPROVE":
                                    aq.find(R.id.ll9).visible();
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 请假提交
    private void request() {
        // Runs first so files reflects the pictures currently in sel.
        getFile();
        offreason = aq.find(R.id.tv_1).getText().toString();
        sdate = tv_start.getText().toString();
        edate = tv_end.getText().toString();
        if (type.equals("1")) {

            offdays = aq.find(R.id.tv_day).getText().toString();
        } else {
            offdays = aq.find(R.id.tv_2).getText().toString();
        }
        sex = aq.find(R.id.tv_3).getText().toString();
        memage = aq.find(R.id.tv_4).getText().toString();
        wagent = aq.find(R.id.tv_5).getText().toString();
        wagentposit = aq.find(R.id.tv_6).getText().toString();
        wagentphon = aq.find(R.id.tv_7).getText().toString();
        offplace = aq.find(R.id.tv_8).getText().toString();
        offprove = aq.find(R.id.tv_9).getText().toString();
        // Builds approverlist as level!id pairs joined by "@", trying the longest chain first.
        // Example: pId_1 "a" and pId_2 "b" with the rest empty give "1!a@2!b". If no branch
        // matches, approverlist keeps its previous value, which starts empty.
        if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("")
                & !pId_6.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3 + "@" + "4!" + pId_4 + "@" + "5!"
                    + pId_5 + "@" + "6!" + pId_6;

        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("") & !pId_5.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3 + "@" + "4!" + pId_4 + "@" + "5!"
                    + pId_5;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & !pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3 + "@" + "4!" + pId_4;
        } else if (!pId_1.equals("") & !pId_2.equals("") & !pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2 + "@" + "3!" + pId_3;
        } else if (!pId_1.equals("") & !pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1 + "@" + "2!" + pId_2;
        } else if (!pId_1.equals("") & pId_2.equals("") & pId_3.equals("") & pId_4.equals("")) {
            approverlist = "1!" + pId_1;
        }
        // The checks go in this order: reason, type, start date, end date, then the day or hour
        // amount, then approvers.
        if (offreason.equals("")) {
            showToast("请输入申请原因");
            return;
        }
        if (type.equals("")) {
            showToast("请选择请假类型");
            return;
        }
        if (sdate.equals("")) {
            showToast("请选择开始时间");
            return;
        }
        if (edate.equals("")) {
            showToast("请选择结束时间");
            return;
        }
        // The message depends on the type because offdays came from the day picker for type "1"
        // and from the hour field otherwise.
        if (type.equals("1")) {

            if (offdays.equals("")) {
                showToast("请选择请假天数");
                return;
            }
        } else if (offdays.equals("")) {
            showToast("请输入小时");
            return;
        }
        if (approverlist.equals("")) {
            showToast("请选择审批人");
            return;
        }
        // Joins the copy recipients' user ids with commas and no trailing comma. Example: ids "7"
        // and "9" give "7,9". notelist is assigned only when list1 is non-empty and otherwise
        // keeps its earlier value.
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
        // The name sent comes from the logged-in user via Global.getUserInstance, not from the
        // memname field. files may still be null when no picture was added or after a picture was
        // deleted.
        Global.addapproffwork(this, offreason, sdate, edate, offdays, Global.getUserInstance().getMemname(), sex,
                memage, wagent, wagentphon, offplace, offprove, wagentposit, approverlist, notelist, files, type,
                new MStringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the screen closes before FileUtils.delAllPic runs.
                        showToast("提交成功");
                        finish();
                        FileUtils.delAllPic();

                    }
                });
    }

    // 保存草稿箱
    private void save() {
        // Reads the same plain fields as request but runs no validation and omits approvers, copy
        // recipients and pictures. The result goes to Global.offworkDraft, and the screen closes
        // only after the server responds.
        offreason = aq.find(R.id.tv_1).getText().toString();
        sdate = tv_start.getText().toString();
        edate = tv_end.getText().toString();
        sex = aq.find(R.id.tv_3).getText().toString();
        memage = aq.find(R.id.tv_4).getText().toString();
        wagent = aq.find(R.id.tv_5).getText().toString();
        wagentposit = aq.find(R.id.tv_6).getText().toString();
        wagentphon = aq.find(R.id.tv_7).getText().toString();
        offplace = aq.find(R.id.tv_8).getText().toString();
        offprove = aq.find(R.id.tv_9).getText().toString();
        if (type.equals("1")) {

            offdays = aq.find(R.id.tv_day).getText().toString();
        } else {
            offdays = aq.find(R.id.tv_2).getText().toString();
        }
        Global.offworkDraft(this, offreason, sdate, edate, offdays, Global.getUserInstance().getMemname(), sex, memage,
                wagent, wagentphon, offplace, offprove, wagentposit, type, new MStringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        showToast("已保存到草稿箱");
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The approver and copy branches run only when a result Intent came back.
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
            // The copy list is chosen by result code, not request code, so it is handled whatever
            // request code 100 was sent with.
            if (resultCode == 100) {
                list1 = (ArrayList<User>) data.getSerializableExtra("list");
                adapter = new ShowManypeopleAdapter(this, list1);
                gv.setAdapter(adapter);
            }
        }
        // Merges the returned paths: each path not already in allSelectedPicture is appended, and
        // its compressed copy is appended to sel, keeping both lists at the same index. Example:
        // existing [a], returned [a, b] gives [a, b], and sel gains the compressed b only.
        if (resultCode == RESULT_OK) {
            selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            for (String string : selectedPicture) {
                if (false == allSelectedPicture.contains(string)) {
                    allSelectedPicture.add(string);
                    // The grid is rebound after each new path, so its cell count follows
                    // allSelectedPicture.size() + 1.
                    gridview_pic.setAdapter(gridAdapter);
                    sel.add(FileUtils.compressImage(string));
                } else {
                    continue;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes any dialog still open so at most one prompt shows at a time.
        if (cd != null && cd.isShowing()) {
            cd.dismiss();
        }
        // Yes saves a draft, and the screen closes only when that request succeeds; no closes the
        // screen without saving.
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
     * The picture grid and its adapter are shared by initView, the adapter's delete buttons and
     * onActivityResult.
     */
    private GridView gridview_pic;
    private GridAdapter gridAdapter;
    private Context context;

    /**
     * Caps the pictures at four. getFile handles one to four, the grid hides the add tile at
     * position 4, and selectClick will not open the picker once four are chosen.
     */
    private static int MAX_NUM = 4;

    /**
     * Must run before any picture result arrives, because onActivityResult rebinds gridview_pic
     * with gridAdapter. The GridAdapter constructor reads context, so context is set first.
     */
    private void initView() {
        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Configures the shared ImageLoader singleton on every creation of this screen: a 100 MB
        // disk cache capped at 300 files, MD5 file names, and last-in-first-out loading.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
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
     * Compressed picture paths returned by FileUtils.compressImage, index-aligned with
     * allSelectedPicture; getFile turns them into upload files.
     */
    ArrayList<String> sel = new ArrayList<String>();

    // 按已压缩图片的数量生成待上传的文件数组
    private void getFile() {
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        for (int i = 0; i < sel.size(); i++) {
            map.put(i, sel.get(i));
        }
        switch (sel.size()) {
            case 1:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(0)));
                files = new File[] { file0 };
                break;
            case 2:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));
                files = new File[] { file0, file1 };
                break;
            case 3:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(2)));
                files = new File[] { file0, file1, file2 };
                break;
            case 4:
                file0 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(0)));
                file1 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(1)));
                file2 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(2)));
                file3 = new File(FileUtils.getFilePath() + FileUtils.getImageName(map.get(3)));
                files = new File[] { file0, file1, file2, file3 };
                break;
        }
    }

    /**
     * The picker is launched with this request code, but its result is recognised in
     * onActivityResult by RESULT_OK.
     */
    private static final int REQUEST_PICK = 0;

    /**
     * Original paths of the chosen pictures, shown in the grid and handed to the picker so it
     * knows the current selection.
     */
    private ArrayList<String> allSelectedPicture = new ArrayList<String>();

    /**
     * The paths from the latest picker result only; onActivityResult merges them into
     * allSelectedPicture.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();

    /**
     * Caches a grid cell's image and delete button so recycled cells skip findViewById.
     */
    public class ViewHolder {
        public ImageView image;
        public Button btn;

    }

    /**
     * Shows one cell per chosen picture plus a trailing add tile. Cell positions map directly to
     * indexes in allSelectedPicture and sel.
     */
    class GridAdapter extends BaseAdapter {

        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Example: two pictures give three cells, and position 2 is the add tile.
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

            ViewHolder holder = null;
            // A new cell is inflated only when there is no view to reuse; otherwise the cached
            // holder is taken from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.btn = (Button) convertView.findViewById(R.id.child_delete);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // The last position is the add tile, with no delete button. Before Marshmallow a tap
            // opens the picker directly. On later versions the storage permission group is
            // requested first, and the picker opens only on success; a denial does nothing.
            if (position == allSelectedPicture.size()) {
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.image.setImageResource(R.mipmap.icon_add_image);
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!PermissionUtil.isOverMarshmallow()) {
                            selectClick();
                        } else {
                            PermissionUtil.requestPermission2(QingjiaActivity.this,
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
                                    }, new String[][] { Permission.Group.STORAGE });
                        }
                    }
                });
                // With four pictures the add tile sits at position 4 and is hidden, so a fifth
                // cannot be added.
                if (position == MAX_NUM) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                ImageLoader.getInstance()
                        .displayImage("file://" + allSelectedPicture.get(position), holder.image);
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clears the built files so the next getFile rebuilds them from sel. It
                        // then removes the same index from both lists to keep them aligned, for
                        // example deleting position 1 of [a, b, c] leaves [a, c], and rebinds the
                        // adapter to redraw.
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
     * Built by getFile and passed as files to Global.addapproffwork; a picture delete resets them
     * all to null.
     */
    private File file0 = null, file1 = null, file2 = null, file3 = null;
    private File[] files;

    /**
     * Hands the current selection to SelectPictureActivity and opens it only while fewer than
     * MAX_NUM pictures are chosen.
     */
    private void selectClick() {
        Intent intent = new Intent();
        intent.setClass(QingjiaActivity.this, SelectPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("allSelectedPicture", allSelectedPicture);
        intent.putExtras(bundle);
        if (allSelectedPicture.size() < MAX_NUM) {
            startActivityForResult(intent, REQUEST_PICK);
        }
    }
}
