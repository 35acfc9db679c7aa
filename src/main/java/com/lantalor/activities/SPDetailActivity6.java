/*
 * Shows one general approval request, loaded by id, and lets the current user act on it. onCreate
 * reads "id" and "flag" from the intent, binds the views, calls request() and installs the row
 * click handler. request() parses the reply into tongYong and the approver and note lists, then
 * sends message 0 so handleMessage fills the header, notes, pictures and both approver lists. With
 * flag "2", tapping the user's own unanswered row opens an opinion popup whose save calls doWhat
 * and reloads. With flag "1", a revocable request gets a title button that confirms, revokes and
 * reloads.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.listener.MDialogListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.ShowPicAdapter6;
import com.lantalor.adapter.TongYongAdapter;
import com.lantalor.adapter.TongYongAdapter2;
import com.lantalor.entities.TongYong;
import com.lantalor.entities.TongYong.Approvers;
import com.lantalor.entities.TongYong.Img;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批详情
 *
 */
public class SPDetailActivity6 extends BaseActivity implements Handler.Callback {

    private CircleUserImageView civ;
    private TongYong tongYong;
    private Handler handler;
    String id;
    /**
     * Note strings shown in gv; replaced by each successful request().
     */
    ArrayList<String> list3 = new ArrayList<String>();
    private ArrayList<Img> list_pic = new ArrayList<>();
    private StaticListView lv, lv2;
    /**
     * Both are filled from tongYong.getApprovers() on every response; list backs lv (the clickable
     * one) and list2 backs lv2.
     */
    private ArrayList<Approvers> list, list2;
    private TextView opinion1, opinion2, opinion3, opinion4;
    private TongYongAdapter adapter;
    private TongYongAdapter2 adapter2;
    private LinearLayout v_opinion;
    private EditText et_opinion;
    /**
     * "1" enables the revoke title button, "2" enables row clicks for opinions; any other value
     * enables neither.
     */
    String flag = "";
    private LayoutInflater li;
    private View v;
    private ImageView ivMask;
    private PopupWindow pw;
    /**
     * posi and offworkdoid stay empty until a matching row is tapped; the opinion buttons read
     * these fields when clicked, not when choose() ran.
     */
    String posi = "";
    String offworkdoid = "";
    StaticGridView gv;
    private ConfirmDialog cd;
    private GridView gridview_pic;
    private ShowPicAdapter6 showPicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenpi_detail6);
        // Callback is this activity, so the UI refresh in handleMessage runs on the thread that
        // created the handler, here the one running onCreate.
        handler = new Handler(this);
        initTitlebar();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        flag = intent.getStringExtra("flag");
        request();
        init();
    }

    private void initTitlebar() {
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        aq.find(R.id.titlebar_title).text("通用审批");
        civ = (CircleUserImageView) findViewById(R.id.iv_icon);
        ImageTextView itv_bj = (ImageTextView) findViewById(R.id.itv_1);
        itv_bj.setImageResource(R.mipmap.back);
        itv_bj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (StaticListView) findViewById(R.id.lv);
        lv2 = (StaticListView) findViewById(R.id.lv2);
        li = LayoutInflater.from(aq.getContext());
        // The popup content is inflated once and reused by every popup, so et_opinion keeps its
        // text between shows unless cleared.
        v = li.inflate(R.layout.popwindow_opinion, null);
        et_opinion = (EditText) v.findViewById(R.id.et_opinion);
        ivMask = (ImageView) findViewById(R.id.ivmask);
        gv = (StaticGridView) findViewById(R.id.gridview);
    }

    private void init() {
        v_opinion = (LinearLayout) findViewById(R.id.opinion);
        opinion1 = (TextView) findViewById(R.id.opinion1);
        opinion2 = (TextView) findViewById(R.id.opinion2);
        opinion3 = (TextView) findViewById(R.id.opinion3);
        opinion4 = (TextView) findViewById(R.id.opinion4);
        if (flag.equals("2")) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Non-short-circuit & evaluates both checks; the row qualifies only when it
                    // has no approval time and belongs to the logged-in user.
                    if (list.get(position).getApprtime().equals("")
                            & list.get(position).getAppruserid().equals(Global.getUserInstance().getUseroid())) {
                        v_opinion.setVisibility(View.VISIBLE);
                        // The row's rseq and commondoid are stored only for that row. The opinion
                        // buttons therefore act on the user's own pending step.
                        posi = list.get(position).getRseq();
                        offworkdoid = list.get(position).getCommondoid();
                    }
                    // Runs on every tap, matching or not, so the buttons keep acting on the last
                    // matching row's values.
                    choose();
                }
            });
        }
    }

    /**
     * 1是撤销2是已撤销
     */
    private void ifRevoke() {
        // The revoke button exists only when flag is "1": revoke "1" shows it, any other value
        // clears its text and listener.
        if (flag.equals("1")) {
            if (tongYong.getRevoke().equals("1")) {
                ImageTextView itv = (ImageTextView) findViewById(R.id.itv_2);
                itv.setText("撤销");
                itv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        reVoke();
                    }
                });
            } else {
                ImageTextView itv = (ImageTextView) findViewById(R.id.itv_2);
                itv.setText("");
                itv.setOnClickListener(null);
            }
        }
        // Independent of flag, so any viewer sees the revoked status label.
        if (tongYong.getRevoke().equals("2")) {
            aq.find(R.id.revoke).text("已撤销");
        }
    }

    // 撤销
    private void reVoke() {
        // The old dialog is closed before the reference is replaced, so a second tap never leaves
        // two dialogs open.
        if (cd != null && cd.isShowing()) {
            cd.dismiss();
        }
        cd = new ConfirmDialog(this, getString(R.string.revoke), new MDialogListener() {
            @Override
            public void onYes() {
                // Success shows a toast and calls request(), whose refresh reruns ifRevoke and so
                // updates the title button; errors change nothing here.
                Global.revokeCommon(SPDetailActivity6.this, id, new MStringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        showToast("已撤销");
                        request();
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
     * Each button passes its decision code (AGR, DIS, REF or NEXT) as appop, reaching the server
     * through doWhat.
     */
    private void choose() {
        opinion1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPopupWindow(offworkdoid, posi, "AGR");
            }
        });
        opinion2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPopupWindow(offworkdoid, posi, "DIS");
            }
        });
        opinion3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPopupWindow(offworkdoid, posi, "REF");
            }
        });
        opinion4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPopupWindow(offworkdoid, posi, "NEXT");
            }
        });
    }

    /**
     * id and rseq are the tapped row's commondoid and rseq; appop is the decision code from
     * choose().
     */
    private void showPopupWindow(final String id, final String rseq, final String appop) {
        showSoftInput();
        TextView save = (TextView) v.findViewById(R.id.save);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        // The popup is built lazily on first use and the same instance is reused afterwards.
        if (pw == null) {
            pw = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            pw.setOutsideTouchable(false);
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            // The last setSoftInputMode call sets the mode, so adjust-resize is the one applied.
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Guards against showing the popup and starting the fade-in twice.
        if (!pw.isShowing()) {
            pw.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
            performAnimation(true);
        }
        // Listeners are reassigned on every call so save submits the arguments of the latest
        // button press.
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
                String appr = et_opinion.getText().toString();
                // The text is read before it is cleared; doWhat's error path puts this same string
                // back.
                doWhat(id, rseq, appop, appr);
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
     * 动画效果
     */
    private void performAnimation(boolean show) {
        if (show) {
            // Posting defers the fade to the next message loop pass; the mask fades 0 to 1 over
            // 300 ms when shown and 1 to 0 when hidden.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
                    a.setDuration(300);
                    ivMask.setAnimation(a);
                    ivMask.setVisibility(View.VISIBLE);
                    a.start();
                }
            });
        } else {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
                    a.setDuration(300);
                    ivMask.setAnimation(a);
                    ivMask.setVisibility(View.GONE);
                    a.start();
                }
            });
        }
    }

    private void request() {
        Global.apprcommon(this, id, new MStringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The "data" field is a JSON string parsed into TongYong; a JSONException is
                    // only logged and the screen keeps its old content.
                    String data = response.getString("data");
                    tongYong = JsonUtils.parse2Obj(data, TongYong.class);
                    list = new ArrayList<Approvers>();
                    list = tongYong.getApprovers();
                    list2 = new ArrayList<Approvers>();
                    list2 = tongYong.getApprovers();
                    list3 = tongYong.getNote();
                    // The notes section is only ever made visible here; an empty note list leaves
                    // it as it was.
                    if (list3.size() != 0) {
                        aq.find(R.id.cs).visible().visible();
                    }
                    // UI work is handed to handleMessage instead of being done inside the
                    // callback.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The offworkdoid parameter shadows the field of the same name; it is the approval record id
     * sent with the decision.
     */
    private void doWhat(final String offworkdoid, String rseq, String appop, final String appr) {
        Global.modapprcommon(this, offworkdoid, rseq, appop, appr, new MStringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // MCallback has shown the error; the opinion goes back into the popup
                // for a retry.
                et_opinion.setText(appr);
            }

            @Override
            public void onResponse(JSONObject response) {
                // On success the opinion panel is hidden, the screen is redrawn from the current
                // tongYong, and request() then fetches fresh data for a second redraw.
                showToast("审批完成");
                v_opinion.setVisibility(View.GONE);
                handler.sendEmptyMessage(0);
                request();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            ifRevoke();
            civ.setImageUrl2(tongYong.getUserimageurl());
            aq.find(R.id.name).text(tongYong.getMemname());
            aq.find(R.id.tv_time).text(tongYong.getFilldt());
            aq.find(R.id.tv2).text(tongYong.getApprcontent());
            // Memo row appears only for a non-empty memo, e.g. "" leaves ll3 in its layout state.
            if (!tongYong.getMemo().equals("")) {
                aq.find(R.id.ll3).visible();
                aq.find(R.id.tv3).text(tongYong.getMemo());
            }
            // A new adapter over list3 is built each refresh, so gv always shows the latest notes.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SPDetailActivity6.this,
                    R.layout.simple_list_item, list3);
            gv.setAdapter(adapter);
        }

        // Pictures panel is shown only when the request has at least one image.
        if (tongYong.getImg().size() != 0) {
            aq.find(R.id.rel_pic).visible();
            list_pic = tongYong.getImg();
            showPicAdapter = new ShowPicAdapter6(this, list_pic);
            gridview_pic.setAdapter(showPicAdapter);
            showPicAdapter.notifyDataSetChanged();
        }


        // Both approver adapters are recreated on each refresh, so lv and lv2 reflect the newest
        // approver list.
        adapter = new TongYongAdapter(SPDetailActivity6.this, list);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter2 = new TongYongAdapter2(SPDetailActivity6.this, list2);
        lv2.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();
        // Returning false means the message is not marked handled, so the Handler's own
        // handleMessage also runs; a plain Handler does nothing there.
        return false;
    }

}
