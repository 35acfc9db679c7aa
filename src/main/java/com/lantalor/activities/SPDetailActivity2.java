/*
 * Shows one expense approval record, loaded by the id from the launching intent, and lets the
 * viewer revoke it or record an approval opinion. request() fetches the record, stores it in
 * baoxiao and the approver and note lists, and hands off to handleMessage through the handler,
 * which fills the views and rebuilds the adapters. The flag extra picks the mode: "1" offers
 * revoking when the record allows it, and "2" makes approver rows clickable so the user can choose
 * an opinion button, type text in a popup and submit it via doWhat. Each successful revoke or
 * approval calls request() again, so the screen reloads from the server.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.lantalor.adapter.BaoxiaoAdapter;
import com.lantalor.adapter.BaoxiaoAdapter2;
import com.lantalor.adapter.ShowPicAdapter2;
import com.lantalor.entities.Baoxiao;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the handler built in onCreate delivers its messages to
 * handleMessage in this class.
 */
public class SPDetailActivity2 extends BaseActivity implements Callback {

    private CircleUserImageView civ;
    private BaoxiaoAdapter adapter;
    private BaoxiaoAdapter2 adapter2;
    private StaticListView lv, lv2;
    StaticGridView gv;
    /**
     * Screen mode from the intent. init and ifRevoke compare it with "1" and "2".
     */
    String flag = "";
    /**
     * Step sequence and expense id of the pending row the user last tapped. Both stay empty until
     * such a tap, and the opinion buttons pass them to the popup.
     */
    String posi = "";
    String offworkdoid = "";
    /**
     * Expense id from the intent, used by request() and by the revoke call.
     */
    String id;
    private TextView opinion1, opinion2, opinion3, opinion4;
    private LinearLayout v_opinion;
    private Handler handler;
    private Baoxiao baoxiao;
    /**
     * Inflated once in initTitlebar and reused for every popup show, together with et_opinion
     * inside it.
     */
    private View popupView;
    private EditText et_opinion;
    /**
     * Created lazily on the first showPopupWindow call and kept for later calls.
     */
    private PopupWindow pw;
    private LayoutInflater inflater;
    /**
     * Overlay faded in while the popup is open and faded out on dismiss.
     */
    private ImageView ivMask;
    private ConfirmDialog cd;
    private GridView gridview_pic;
    /**
     * After each load, list and list2 both reference the record's approvers list. list backs lv
     * and the row-click lookup, and list2 backs lv2.
     */
    private ArrayList<Baoxiao.Approvers> list, list2;
    /**
     * Note strings from the record, shown in gv.
     */
    ArrayList<String> list3 = new ArrayList<String>();
    private ArrayList<Baoxiao.Img> list_pic = new ArrayList<Baoxiao.Img>();
    private ShowPicAdapter2 showPicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenpi_detail2);
        // Created on the main thread in onCreate, so messages sent from request() are handled on
        // that thread.
        handler = new Handler(this);
        initTitlebar();

        Intent it = getIntent();
        id = it.getStringExtra("id");
        flag = it.getStringExtra("flag");
        // request() is asynchronous, so init() runs before any data arrives. init() only finds
        // views and sets listeners, and those listeners read list when a row is clicked.
        request();
        init();

    }

    private void initTitlebar() {
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        aq.find(R.id.titlebar_title).text("报销审批");
        civ = (CircleUserImageView) findViewById(R.id.iv_icon);
        ImageTextView itv1 = (ImageTextView) findViewById(R.id.itv_1);
        itv1.setImageResource(R.mipmap.back);
        itv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (StaticListView) findViewById(R.id.lv);
        lv2 = (StaticListView) findViewById(R.id.lv2);
        inflater = LayoutInflater.from(aq.getContext());
        // Inflated with no parent so the same view can be attached to the reused PopupWindow.
        popupView = inflater.inflate(R.layout.popwindow_opinion, null);
        et_opinion = (EditText) popupView.findViewById(R.id.et_opinion);
        ivMask = (ImageView) findViewById(R.id.ivmask);
        gv = (StaticGridView) findViewById(R.id.gridview);
    }

    private void init() {
        v_opinion = (LinearLayout) findViewById(R.id.opinion);
        opinion1 = (TextView) findViewById(R.id.opinion1);
        opinion2 = (TextView) findViewById(R.id.opinion2);
        opinion3 = (TextView) findViewById(R.id.opinion3);
        opinion4 = (TextView) findViewById(R.id.opinion4);
        // flag must be present in the intent, because a missing extra leaves it null and equals
        // throws. Row clicks are enabled only in mode "2".
        if (flag.equals("2")) {
            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // the opinion bar is shown only for the current user's pending approval step
                    if (list.get(position).getApprtime().equals("") &
                            list.get(position).getAppruserid()
                                    .equals(Global.getUserInstance()
                                            .getUseroid())) {
                        v_opinion.setVisibility(View.VISIBLE);
                        // Stored only for that row. The opinion buttons read the fields when
                        // clicked, so the user's own pending row is the one that gets approved.
                        posi = list.get(position).getRseq();
                        offworkdoid = list.get(position).getExpdoid();
                    }
                    // Runs on every row click, whether or not the row matched. The buttons it
                    // wires read posi and offworkdoid only when they are clicked.
                    choose();
                }

            });
        }

    }

    /**
     * Runs on every load from handleMessage, so the title-bar button follows the record's current
     * revoke value.
     */
    private void ifRevoke() {
        if (flag.equals("1")) {
            if (baoxiao.getRevoke().equals("1")) {
                ImageTextView itv2 = (ImageTextView) findViewById(R.id.itv_2);
                itv2.setText("撤销");
                itv2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reVoke();
                    }
                });
            } else {
                // Clearing the text and listener matters after a successful revoke and reload,
                // when revoke is no longer "1" and the button must stop working.
                ImageTextView itv2 = (ImageTextView) findViewById(R.id.itv_2);
                itv2.setText("");
                itv2.setOnClickListener(null);
            }
        }
        // Checked in every mode, not only when flag is "1".
        if (baoxiao.getRevoke().equals("2")) {
            aq.find(R.id.revoke).text("已撤销");
        }
    }

    private void reVoke() {
        // Any dialog that is already open is dismissed before cd is replaced, so only one confirm
        // dialog shows at a time.
        if (cd != null && cd.isShowing()) {
            cd.dismiss();
        }
        cd = new ConfirmDialog(SPDetailActivity2.this, getString(R.string.revoke),
                new MDialogListener() {

                    @Override
                    public void onYes() {
                        // Revokes using the intent's id, not the row's offworkdoid.
                        Global.revokeExp(SPDetailActivity2.this, id,
                                new MStringCallback() {

                                    @Override
                                    public void onError(Call call, Exception e) {
                                    }

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        showToast("已撤销");
                                        // Reloads so that ifRevoke sees the new revoke value.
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
     * Each call replaces the four listeners rather than adding more, so repeated row clicks do not
     * stack handlers. The buttons differ only in the opinion code they pass.
     */
    private void choose() {
        opinion1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid, posi, "AGR");
            }
        });
        opinion2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid, posi, "DIS");

            }
        });
        opinion3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid, posi, "REF");

            }
        });
        opinion4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid, posi, "NEXT");
            }
        });
    }

    private void showPopupWindow(final String id, final String rseq,
                                 final String appop) {
        // Requests the soft keyboard before the popup appears so the user can type the opinion at
        // once.
        showSoftInput();
        TextView save = (TextView) popupView.findViewById(R.id.save);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);

        // The popup is focusable, which lets et_opinion take input, and touches outside it do not
        // dismiss it.
        if (pw == null) {
            pw = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            pw.setOutsideTouchable(false);
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Keeps a popup that is already open from being shown again and from fading the mask in a
        // second time.
        if (!pw.isShowing()) {
            pw.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
            performAnimation(true);
        }

        // The dismiss listener and the button listeners are reassigned on each call so they
        // capture this call's id, rseq and appop.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                performAnimation(false);
            }
        });

        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The opinion is sent exactly as typed and may be empty.
                String opinion = et_opinion.getText().toString();
                doWhat(id, rseq, appop, opinion);
                // Cleared right away. If the request fails, doWhat's onError writes the text back
                // for a retry.
                et_opinion.setText("");
                if (pw != null) {
                    // Dismissing fires the dismiss listener, which fades the mask out.
                    pw.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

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
     * Each branch posts to a new Handler on the calling thread, so the 300 ms fade starts on a
     * later pass of the message loop, after the popup has been shown or dismissed.
     */
    private void performAnimation(final boolean show) {
        if (show) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Animation ani = new AlphaAnimation(0.0f, 1.0f);
                    ani.setDuration(300);
                    ivMask.setAnimation(ani);
                    ivMask.setVisibility(View.VISIBLE);
                    ani.start();
                }
            });
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Animation ani = new AlphaAnimation(1.0f, 0.0f);
                    ani.setDuration(300);
                    ivMask.setAnimation(ani);
                    ivMask.setVisibility(View.GONE);
                    ani.start();
                }
            });
        }

    }

    /**
     * Loads the record for id. onError is empty, so a failed load leaves the screen showing
     * whatever it showed before.
     */
    private void request() {
        Global.apprexp(this, id, new MStringCallback() {

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String infos = response.getString("data");
                    // A response without "data" throws JSONException, which is caught and printed.
                    // No message is sent in that case, so the views are not updated.
                    baoxiao = JsonUtils.parse2Obj(infos, Baoxiao.class);
                    Log.d("xxxxxxxxxxxxxxxx", infos);
                    list = new ArrayList<Baoxiao.Approvers>();
                    // The new ArrayList is replaced at once, and list and list2 end up as the same
                    // object.
                    list = baoxiao.getApprovers();
                    list2 = new ArrayList<Baoxiao.Approvers>();
                    list2 = baoxiao.getApprovers();
                    list3 = baoxiao.getNote();
                    // Assumes getNote() is non-null. The notes section is made visible only when
                    // there are notes, and nothing hides it again.
                    if (list3.size() != 0) {
                        aq.find(R.id.cs).visible().visible();
                    }
                    // View updates happen in handleMessage, reached through the handler, and not
                    // inside this callback.
                    handler.sendEmptyMessage(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * opinion is final so that onError can put it back into the popup's text field.
     */
    private void doWhat(String id, String rseq, String appop, final String opinion) {
        Global.modapprexp(this, id, rseq, appop, opinion,
                new MStringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // MCallback has shown the error; the opinion goes back into the popup
                        // for a retry.
                        et_opinion.setText(opinion);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        showToast("审批完成");
                        // Hides the opinion bar after success. It appears again only when the user
                        // taps their own pending row after the reload.
                        v_opinion.setVisibility(View.GONE);
                        request();
                    }

                });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // request() sends only message 0, so this block runs on every load.
        if (msg.what == 0) {
            ifRevoke();
            civ.setImageUrl2(baoxiao.getUserimageurl());
            aq.find(R.id.name).text(baoxiao.getMemname());
            aq.find(R.id.tv_time).text(baoxiao.getFilldt());
            aq.find(R.id.tv2).text(baoxiao.getExpitems());
            aq.find(R.id.tv3).text(baoxiao.getExpamount());
            aq.find(R.id.tv4).text(baoxiao.getExppurp());
            aq.find(R.id.tv5).text(baoxiao.getBillinfo());

            // Rows ll6 to ll11 are made visible only when their value is non-empty. Nothing here
            // hides them again.
            if (!baoxiao.getCandno().equals("")) {
                aq.find(R.id.ll6).visible();
                aq.find(R.id.tv6).text(baoxiao.getCandno());
            }
            if (!baoxiao.getPayee().equals("")) {
                aq.find(R.id.ll7).visible();
                aq.find(R.id.tv7).text(baoxiao.getPayee());
            }
            if (!baoxiao.getPurdetail().equals("")) {
                aq.find(R.id.ll8).visible();
                aq.find(R.id.tv8).text(baoxiao.getPurdetail());
            }
            if (!baoxiao.getPaymethod().equals("")) {
                aq.find(R.id.ll9).visible();
                aq.find(R.id.tv9).text(baoxiao.getPaymethod());
            }
            if (!baoxiao.getEquipnumb().equals("")) {
                aq.find(R.id.ll10).visible();
                aq.find(R.id.tv10).text(baoxiao.getEquipnumb());
            }
            if (!baoxiao.getMemid().equals("")) {
                aq.find(R.id.ll11).visible();
                aq.find(R.id.tv11).text(baoxiao.getMemid());
            }

            // The note grid is rebuilt from list3 on each load.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_list_item, list3);
            gv.setAdapter(adapter);

        }
        // This code and the adapter code below sit outside the what == 0 check, so they run for
        // any message and require baoxiao to be loaded already.
        if (baoxiao.getImg().size() != 0) {
            aq.find(R.id.rel_pic).visible();
            list_pic = baoxiao.getImg();
            showPicAdapter = new ShowPicAdapter2(this, list_pic);
            gridview_pic.setAdapter(showPicAdapter);
            showPicAdapter.notifyDataSetChanged();

        }
        // The adapters are recreated on each load, so the approver rows show the latest approval
        // state after an approval or revoke.
        adapter = new BaoxiaoAdapter(this, list);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter2 = new BaoxiaoAdapter2(this, list2);
        lv2.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();

        // Returning false also lets the Handler's own handleMessage run, which does nothing for a
        // plain Handler.
        return false;
    }
}
