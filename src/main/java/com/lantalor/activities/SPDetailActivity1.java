/*
 * Shows one leave record looked up by the id extra, with applicant details, attachments, notes and
 * approval steps, and lets the viewer revoke it or give an opinion on a step. onCreate reads id
 * and flag, sends the detail request and binds the step list. request parses the response into
 * qingjia and posts message 0, and handleMessage fills every view from it. With flag "1" a revoke
 * button appears when the record allows it. With flag "2", tapping one's own pending step reveals
 * four opinion buttons, and each opens a popup whose text doWhat submits. Revoking and submitting
 * both reload the record through request, so the screen shows the new state.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.ConfirmDialog;
import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.StaticGridView;
import com.fenrizo.ui.StaticListView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.listener.MDialogListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.Qingjiadapter;
import com.lantalor.adapter.Qingjiadapter2;
import com.lantalor.adapter.ShowPicAdapter1;
import com.lantalor.entities.Qingjia;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SPDetailActivity1 extends BaseActivity implements Handler.Callback {
    String id;  //审批主键
    private Qingjia qingjia;
    /**
     * Approval steps of the current record; the row position tapped in lv indexes into it, and
     * each response replaces it.
     */
    private ArrayList<Qingjia.Approvers> list;
    private ArrayList<Qingjia.Approvers> list2;
    private StaticListView lv,lv2; //审批流程
    private TextView opinion1,opinion2,opinion3,opinion4; //审批意见

    private Handler handler;
    private CircleUserImageView civ;
    private Qingjiadapter adapter;
    private Qingjiadapter2 adapter2;
    /**
     * Panel holding the four opinion buttons; it is hidden again after a successful submission.
     */
    private LinearLayout v_opinion; //选择意见
    /**
     * Popup content inflated once in initTitlebar and reused for every opinion popup, so
     * et_opinion is the same field each time.
     */
    private View v;
    /**
     * Created on the first opinion popup and reused afterwards.
     */
    private PopupWindow pw;
    private EditText et_opinion;
    private LayoutInflater li;
    /**
     * Overlay faded in while the popup is open and faded out when it is dismissed.
     */
    private ImageView ivMask;
    StaticGridView gv;
    private ConfirmDialog cd;
    private ShowPicAdapter1 showPicAdapter;
    private ArrayList<Qingjia.Img> list_pic = new ArrayList<>();
    private GridView gridview_pic;
    String posi = ""; //审批流程顺序
    String offworkdoid = ""; //审批流程主键
    /**
     * Mode from the intent: "1" enables the revoke button in ifRevoke, "2" makes approval rows
     * tappable in init.
     */
    String flag ="";
    /**
     * Note strings from the record, shown one per cell in gv.
     */
    ArrayList<String> list3 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenpi_detail1);
        // Created before request() so the response can post back to handleMessage.
        handler = new Handler(this);
        initTitlebar();
        Intent i =getIntent();
        id =i.getStringExtra("id");
        flag = i.getStringExtra("flag");
        // The request is asynchronous, so init runs before data arrives; the row listener reads
        // list only when a row is tapped.
        request();
        init();
    }

    private void initTitlebar() {
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        aq.find(R.id.titlebar_title).text("请假审批");
        civ = (CircleUserImageView) findViewById(R.id.iv_icon);
        ImageTextView itb = (ImageTextView) findViewById(R.id.itv_1);
        itb.setImageResource(R.mipmap.back);
        itb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv= (StaticListView) findViewById(R.id.lv);
        lv2 =(StaticListView) findViewById(R.id.lv2);
        li = LayoutInflater.from(aq.getContext());
        // Inflated without a parent because it becomes the content of a PopupWindow.
        v =li.inflate(R.layout.popwindow_opinion,null);
        et_opinion = (EditText) v.findViewById(R.id.et_opinion);
        ivMask = (ImageView) findViewById(R.id.ivmask);
        gv = (StaticGridView) findViewById(R.id.gridview);
    }
    private void init(){
        v_opinion = (LinearLayout) findViewById(R.id.opinion);
        opinion1 = (TextView) findViewById(R.id.opinion1);
        opinion2 = (TextView) findViewById(R.id.opinion2);
        opinion3 = (TextView) findViewById(R.id.opinion3);
        opinion4 = (TextView) findViewById(R.id.opinion4);
        // Any other flag value leaves the rows without a click listener, so no opinion can be
        // submitted from this screen.
        if (flag.equals("2")) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The opinion panel appears only for a step with no approval time whose
                    // approver is the current user. `&` evaluates both sides, so both getters
                    // always run. posi and offworkdoid are taken from that row alone.
                    if (list.get(position).getApprtime().equals("")&list.get(position).getAppruserid().equals(Global.getUserInstance().getUseroid())) {
                        v_opinion.setVisibility(View.VISIBLE);   // 显示意见
                        posi = list.get(position).getRseq();     //获取审批流程顺序
                        offworkdoid = list.get(position).getOffworkdoid();  // 获取流程主键
                    }

                    // The four buttons are rebound on every tap. They read offworkdoid and posi
                    // when pressed, so they act on the user's own pending row tapped last.
                    choose();  //选择意见


                }
            });
        }
    }
    /**
     * Called on every reload; the button is rewired or cleared each time so it follows the latest
     * revoke value.
     */
    private void ifRevoke() {
        if (flag.equals("1")) {
            if (qingjia.getRevoke().equals("1")) {
                ImageTextView itb1 = (ImageTextView) findViewById(R.id.itv_2);
                itb1.setText("撤销");
                itb1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reVoke();
                    }
                });
            } else {
                ImageTextView itb = (ImageTextView) findViewById(R.id.itv_2);
                itb.setText("");
                itb.setOnClickListener(null);
            }

        }
        // Checked regardless of flag, so any viewer sees the revoked label once the value is "2".
        if (qingjia.getRevoke().equals("2")){
            aq.find(R.id.revoke).text("已撤销");
        }

    }

    private void reVoke() {
        // An earlier dialog is closed first so at most one confirmation is visible.
        if (cd!=null&&cd.isShowing()) cd.dismiss();
        cd = new ConfirmDialog(this, getString(R.string.revoke), new MDialogListener() {
            @Override
            public void onYes() {
                // Sends the record's own id, not a step key; on success the record is reloaded so
                // ifRevoke sees the new state. Errors are ignored here.
                Global.revokeOffwork(SPDetailActivity1.this, id,new MStringCallback() {
                    @Override
                    public void onResponse(JSONObject result) {
                        showToast("已撤销");
                        request();
                    }
                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
            }

            @Override
            public void onNO() {

            }
        });
        cd.show();
    }

    /**
     * Each button passes a fixed opinion code (AGR, DIS, REF or NEXT) together with the step
     * chosen by the row tap.
     */
    private void choose(){
        opinion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid,posi,"AGR");
            }
        });
        opinion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid,posi,"DIS");
            }
        });
        opinion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid,posi,"REF");
            }
        });
        opinion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid,posi,"NEXT");
            }
        });
    }

    /**
     * Parameter id is the step key passed from choose(), not the record id field, and doWhat
     * receives it unchanged.
     */
    private void showPopupWindow(final String id, final String rseq, final String appop){
        // The soft keyboard is shown first so the user can type into et_opinion straight away.
        showSoftInput();
        final TextView save = (TextView) (v.findViewById(R.id.save));
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        // The PopupWindow is focusable, which lets its EditText take input; it is built only on
        // the first call.
        if (pw == null) {
            pw = new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw.setOutsideTouchable(false);
            pw.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);  //设置输入法显示模式
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); //设置输入法显示模式
        }

        // Pressing a second button while the popup is open only rebinds the handlers below, so
        // save submits the code pressed last.
        if (!pw.isShowing()) {
            pw.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
            performAnimation(true);
        }

        // Runs on every dismissal, whether from save, cancel or the system, so the mask always
        // fades out.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                performAnimation(false);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                String opinion= et_opinion.getText().toString();
                // The text is read before the field is cleared; the error path in doWhat puts it
                // back for a retry.
                doWhat(id,rseq,appop,opinion);
                et_opinion.setText("");
                if (pw != null) {
                    pw.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_opinion.setText("");
                hideSoftInput();
                if (pw != null) {
                    pw.dismiss();
                }
            }
        });
    }
    /**
     * Posting to a new Handler delays the fade until the current message has finished. Example:
     * showing fades the mask from alpha 0 to 1 over 300 ms; hiding runs from 1 to 0 and sets it
     * GONE.
     */
    private void performAnimation(boolean in) {
        if (in) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation m = new AlphaAnimation(0f, 1f);
                    m.setDuration(300);
                    ivMask.setAnimation(m);
                    ivMask.setVisibility(View.VISIBLE);
                    m.start();
                }
            });
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    AlphaAnimation m = new AlphaAnimation(1f, 0f);
                    m.setDuration(300);
                    ivMask.setAnimation(m);
                    ivMask.setVisibility(View.GONE);
                    m.start();
                }
            });
        }
    }

    private void request(){
        Global.approffwork(this, id, new MStringCallback() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    String s = result.getString("data");
                    // A JSONException here sends no message, so the screen keeps its previous
                    // content.
                    qingjia = JsonUtils.parse2Obj(s, Qingjia.class);
                    list = new ArrayList<>();
                    // list and list2 end up as the same approver list from qingjia, shown in lv
                    // and lv2 through different adapters.
                    list = qingjia.getApprovers();
                    list2 = new ArrayList<>();
                    list2 = qingjia.getApprovers();
                    list3 = qingjia.getNote();
                    // The notes section is made visible only when there is at least one note, and
                    // it is not hidden again on reload.
                    if (list3.size()!=0) {
                        aq.find(R.id.cs).visible().visible();
                    }
                    handler.sendEmptyMessage(0);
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
     * 审批流程
     */
    private void doWhat(String id,String rseq,String appop,final String opinion) {
        // Sends the step key, its sequence, the opinion code and the typed text.
        Global.modapproffwork(this, id, rseq,appop, opinion, new MStringCallback() {
            @Override
            public void onResponse(JSONObject result) {
                showToast("审批完成");
                // The panel stays hidden until the user taps another pending row of their own.
                v_opinion.setVisibility(View.GONE);
                // Reloading refreshes the steps, so the submitted step gets its approval time and
                // no longer opens the panel.
                request();
            }
            @Override
            public void onError(Call call, Exception e) {
                // MCallback has shown the error; the opinion goes back into the popup
                // for a retry.
                et_opinion.setText(opinion);
            }
        });
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Only message 0 is ever sent, from the success path of request.
        if (msg.what == 0) {
            ifRevoke();
            civ.setImageUrl2(qingjia.getUserimageurl());
            aq.find(R.id.name).text(qingjia.getMemname());
            aq.find(R.id.tv_time).text(qingjia.getFilldt());
            aq.find(R.id.tv5).text(qingjia.getReason());
            aq.find(R.id.tv6).text(qingjia.getSdate());
            aq.find(R.id.tv7).text(qingjia.getEdate());
            aq.find(R.id.tv8).text(qingjia.getDays());
            aq.find(R.id.tv0).text(qingjia.getTypeName());
            // Type "1" labels the duration in days; any other type labels it in hours.
            if (qingjia.getType().equals("1")) {
                aq.find(R.id.tv_days).text("天数");
            } else {
                aq.find(R.id.tv_days).text("小时");
            }
            // Each optional row is revealed only for a non-empty value and stays visible on later
            // reloads.
            if (!qingjia.getSex().equals("")) {
                aq.find(R.id.ll3).visible();
                aq.find(R.id.tv3).text(qingjia.getSex());
            }
            // The age is compared as a number, so both "0" and "0.0" keep the row hidden, while
            // "35" shows it.
            if (Double.parseDouble(qingjia.getMemage())!=0.0) {
                aq.find(R.id.ll4).visible();
                aq.find(R.id.tv4).text(qingjia.getMemage());
            }
            if (!qingjia.getWagent().equals("")) {
                aq.find(R.id.ll9).visible();
                aq.find(R.id.tv9).text(qingjia.getWagent());
            }
            if (!qingjia.getWagentposit().equals("")) {
                aq.find(R.id.ll10).visible();
                aq.find(R.id.tv10).text(qingjia.getWagentposit());
            }
            if (!qingjia.getWagentphon().equals("")) {
                aq.find(R.id.ll11).visible();
                aq.find(R.id.tv11).text(qingjia.getWagentphon());
            }
            if (!qingjia.getOffplace().equals("")) {
                aq.find(R.id.ll12).visible();
                aq.find(R.id.tv12).text(qingjia.getOffplace());
            }
            if (!qingjia.getOffprove().equals("")) {
                aq.find(R.id.ll13).visible();
                aq.find(R.id.tv13).text(qingjia.getOffprove());
            }
            // A new adapter over list3 is set on each reload, so the grid shows the latest notes.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_list_item,list3);
            gv.setAdapter(adapter);

        }
        // The picture grid is shown and rebuilt only when the record has at least one image.
        if (qingjia.getImg().size()!=0){
            aq.find(R.id.rel_pic).visible();
            list_pic =qingjia.getImg();
            showPicAdapter = new ShowPicAdapter1(this,list_pic);
            gridview_pic.setAdapter(showPicAdapter);
            showPicAdapter.notifyDataSetChanged();
        }
        // Fresh adapters are built on each reload so lv and lv2 follow the lists from the latest
        // response.
        adapter = new Qingjiadapter(this, list);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter2 = new Qingjiadapter2(this, list2);
        lv2.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();

        return false;
    }

}
