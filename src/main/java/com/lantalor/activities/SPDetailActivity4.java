/*
 * Shows one approval record fetched by the "id" extra and lets the signed-in user act on it.
 * request() asks Global.apprgout for the record, parses it into waichu and posts message 0 to
 * handler, and handleMessage then fills the header fields, the notes grid, the picture grid and
 * both approver lists. With flag "2", tapping the user's own pending approver row reveals four
 * opinion buttons; each opens a shared popup whose save calls Global.modapprgout through doWhat.
 * With flag "1", a revoke button may call Global.revokeGout. Each successful action calls
 * request() again, so the screen is rebuilt from fresh server data.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.PopupWindow.OnDismissListener;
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
import com.lantalor.adapter.ShowPicAdapter4;
import com.lantalor.adapter.Waichuadapter;
import com.lantalor.adapter.Waichuadapter2;
import com.lantalor.entities.Waichu;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that rendering after a network response runs in handleMessage on
 * the thread that created handler.
 */
public class SPDetailActivity4 extends BaseActivity implements Handler.Callback {

    /**
     * Created in onCreate with this activity as its callback; request() posts to it and never
     * renders directly.
     */
    private Handler handler;
    private Waichuadapter adapter;
    private Waichuadapter2 adapter2;
    private ConfirmDialog cd;
    private CircleUserImageView civ;
    private StaticListView lv, lv2;
    StaticGridView gv;
    /**
     * Record id read from the intent, used both to load the record and to revoke it.
     */
    String id;
    private Waichu waichu;
    /**
     * Replaced in onCreate by the intent extra; "1" enables the revoke button and "2" enables
     * approving from the approver rows.
     */
    String flag = "";
    private GridView gridview_pic;
    private ShowPicAdapter4 showPicAdapter;
    private LayoutInflater li;
    private View popupView; // 弹框视图
    private PopupWindow pw;
    private EditText et_opinion;
    private ImageView ivMask;
    /**
     * Together with offworkdoid, holds the rseq and goutdoid of the last qualifying row the user
     * tapped; both stay empty until such a row is tapped.
     */
    String posi = "";
    String offworkdoid = "";
    private LinearLayout v_opinion;
    private TextView opinion1, opinion2, opinion3, opinion4;
    /**
     * Note strings from the record, shown in gv through a plain ArrayAdapter.
     */
    ArrayList<String> list3 = new ArrayList<String>();  //批注
    /**
     * Both are assigned from waichu.getApprovers() on each load; list feeds lv and is also read by
     * the row click listener, and list2 feeds lv2.
     */
    private ArrayList<Waichu.Approvers> list, list2;
    private ArrayList<Waichu.Img> list_pic = new ArrayList<Waichu.Img>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenpi_detail4);
        handler = new Handler(this);
        // Views are bound before request() starts, because the response later writes into them
        // through handleMessage.
        initTitlebar();
        Intent i = getIntent();
        id = i.getStringExtra("id");
        flag = i.getStringExtra("flag");
        // The request is asynchronous, so init() registers the row listener before any data
        // arrives; the listener only reads list when a row is tapped.
        request();
        init();
    }

    /**
     * Binds the title bar and the list, grid and mask views, and inflates the opinion popup layout
     * once so every popup reuses the same et_opinion.
     */
    private void initTitlebar() {
        gridview_pic = (GridView) this.findViewById(R.id.gridview_pic);
        aq.find(R.id.titlebar_title).text("外出审批");
        civ = (CircleUserImageView) findViewById(R.id.iv_icon);
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (StaticListView) this.findViewById(R.id.lv);
        lv = (StaticListView) this.findViewById(R.id.lv);
        lv = (StaticListView) this.findViewById(R.id.lv);
        lv2 = (StaticListView) this.findViewById(R.id.lv2);
        li = LayoutInflater.from(aq.getContext());
        popupView = li.inflate(R.layout.popwindow_opinion, null);
        et_opinion = (EditText) popupView.findViewById(R.id.et_opinion);
        ivMask = (ImageView) this.findViewById(R.id.ivmask);
        gv = (StaticGridView) this.findViewById(R.id.gridview);
    }

    /**
     * Binds the opinion bar and its four buttons; rows become clickable only when flag is "2".
     */
    private void init() {
        v_opinion = (LinearLayout) this.findViewById(R.id.opinion);
        opinion1 = (TextView) this.findViewById(R.id.opinion1);
        opinion2 = (TextView) this.findViewById(R.id.opinion2);
        opinion3 = (TextView) this.findViewById(R.id.opinion3);
        opinion4 = (TextView) this.findViewById(R.id.opinion4);
        if (flag.equals("2")) {
            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // 未审批且审批人是当前用户时显示审批意见栏
                    if (list.get(position).getApprtime().equals("") & list.get(position).getAppruserid().equals(Global.getUserInstance().getUseroid())) {
                        v_opinion.setVisibility(View.VISIBLE);
                        // Set only for that row. The buttons read them at click time, so the
                        // user's own pending row is the one acted on.
                        posi = list.get(position).getRseq();
                        offworkdoid = list.get(position).getGoutdoid();
                    }
                    // Runs on every row tap, even one that does not qualify; it rebinds the four
                    // buttons, which replaces their previous listeners.
                    choose();
                }
            });
        }
    }

    /**
     * Called after each reload so the revoke button follows the server's revoke value: "1" with
     * flag "1" shows it, any other value with flag "1" blanks it and removes its listener. Value
     * "2" marks the record as revoked whatever the flag.
     */
    private void ifRevoke() {  //是否可以撤销
        if (flag.equals("1")) {
            if (waichu.getRevoke().equals("1")) {//可撤销
                ImageTextView itv = (ImageTextView) findViewById(R.id.itv_2);
                itv.setText("撤销");
                itv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reVoke();
                    }
                });
            } else {
                ((ImageTextView) findViewById(R.id.itv_2)).setText("");
                findViewById(R.id.itv_2).setOnClickListener(null);
            }
        }
        if (waichu.getRevoke().equals("2")) {
            aq.find(R.id.revoke).text("已撤销");
        }
    }

    /**
     * Dismisses any dialog still showing before building a new one, so at most one confirmation is
     * on screen; after a confirmed revoke it reloads so ifRevoke can show the revoked state.
     */
    private void reVoke() {  //撤销方法
        if (cd != null && cd.isShowing())
            cd.dismiss();
        cd = new ConfirmDialog(SPDetailActivity4.this,
                getString(R.string.revoke), new MDialogListener() {
            @Override
            public void onYes() {
                Global.revokeGout(SPDetailActivity4.this, id,
                        new MStringCallback() {
                            @Override
                            public void onResponse(JSONObject response) {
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
     * Each button passes the same row fields with its own action code ("AGR", "DIS", "REF" or
     * "NEXT"), which doWhat forwards as modlcde.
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

    /**
     * Creates the popup only on the first call and reuses it afterwards; each call installs new
     * save and cancel listeners that capture this call's id, posi and appop, so the last button
     * pressed decides the action.
     */
    private void showPopupWindow(final String id, final String posi, final String appop) {
        showSoftInput();
        TextView save = (TextView) popupView.findViewById(R.id.save);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        if (pw == null) {
            pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            pw.setOutsideTouchable(false);
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Skips showing and the fade-in when the popup is already open, so repeated taps do not
        // stack mask animations.
        if (!pw.isShowing()) {
            pw.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
            performAnimation(true);
        }
        // Fades the mask out on any dismissal, whether from save, cancel or another path.
        pw.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                performAnimation(false);
            }
        });
        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
                String opinion = et_opinion.getText().toString();
                doWhat(id, posi, appop, opinion);
                // The field is cleared right after the request starts; doWhat's error callback
                // puts the opinion back.
                et_opinion.setText("");
                if (pw != null)
                    pw.dismiss();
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
     * Posts the mask change to a new Handler on the current thread's looper, so it runs after the
     * current event; the alpha fade lasts 300 ms, from 0 to 1 when showing and from 1 to 0 when
     * hiding.
     */
    private void performAnimation(final boolean show) {
        if (show) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Animation animation = new AlphaAnimation(0F, 1F);
                    animation.setDuration(300);
                    ivMask.setAnimation(animation);
                    ivMask.setVisibility(View.VISIBLE);
                    animation.start();
                }
            });
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Animation animation = new AlphaAnimation(1F, 0F);
                    animation.setDuration(300);
                    ivMask.setAnimation(animation);
                    ivMask.setVisibility(View.GONE);
                    animation.start();
                }
            });
        }
    }

    /**
     * On success, parses the "data" field into waichu, refreshes the three lists, reveals the
     * notes section when there are notes and posts message 0. A JSONException is printed, and no
     * message is posted, so the screen keeps its previous contents; onError does nothing.
     */
    private void request() {
        Global.apprgout(SPDetailActivity4.this, id,
                new MStringCallback() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String data = response.getString("data");
                            waichu = JsonUtils.parse2Obj(data,
                                    Waichu.class);
                            list = new ArrayList<Waichu.Approvers>();
                            list = waichu.getApprovers();

                            list2 = new ArrayList<Waichu.Approvers>();
                            list2 = waichu.getApprovers();

                            list3 = waichu.getNote();
                            //有批注
                            if (list3.size() != 0){
                                aq.find(R.id.cs).visible().visible();
                            }


                            // Hand off to handleMessage, which renders waichu, list, list2 and
                            // list3 set above.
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
     * Submits the action for one approver row: id is the row's goutdoid, rseq its sequence and
     * modlcde the button's code. On success it hides the opinion bar and reloads, so the rows show
     * their new approval state.
     */
    private void doWhat(String id, String rseq,
                        final String modlcde, final String rejectopinion) {
        Global.modapprgout(SPDetailActivity4.this, id, rseq, modlcde, rejectopinion,
                new MStringCallback() {

                    @Override
                    public void onResponse(JSONObject response) {
                        showToast("审批完成");
                        v_opinion.setVisibility(View.GONE);
                        request();
                    }


                    @Override
                    public void onError(Call call, Exception e) {
                        // MCallback has shown the error; the opinion goes back into the popup
                        // for a retry.
                        et_opinion.setText(rejectopinion);
                    }
                });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Header fields are written only for message 0, the only code request() posts.
        if (message.what == 0) {
            ifRevoke();
            civ.setImageUrl2(waichu.getUserimageurl());
            aq.find(R.id.name).text(waichu.getMemname());
            aq.find(R.id.tv_time).text(waichu.getFilldt());
            aq.find(R.id.tv5).text(waichu.getGoutreson());
            aq.find(R.id.tv6).text(waichu.getStdt());
            aq.find(R.id.tv7).text(waichu.getEnddt());
            aq.find(R.id.tv8).text(waichu.getGoutdays());
            // Each optional row (ll9 to ll14) is made visible only when its value is non-empty;
            // nothing here hides it again on a later reload.
            if (!waichu.getGoutplace().equals("")) {
                aq.find(R.id.ll9).visible();
                aq.find(R.id.tv9).text(waichu.getGoutplace());
            }
            if (!waichu.getWagent().equals("")) {
                aq.find(R.id.ll10).visible();
                aq.find(R.id.tv10).text(waichu.getWagent());
            }
            if (!waichu.getWagntposit().equals("")) {
                aq.find(R.id.ll11).visible();
                aq.find(R.id.tv11).text(waichu.getWagntposit());
            }
            if (!waichu.getWagentphno().equals("")) {
                aq.find(R.id.ll12).visible();
                aq.find(R.id.tv12).text(waichu.getWagentphno());
            }
            if (!waichu.getEmal().equals("")) {
                aq.find(R.id.ll13).visible();
                aq.find(R.id.tv13).text(waichu.getEmal());
            }
            if (!waichu.getMemid().equals("")) {
                aq.find(R.id.ll14).visible();
                aq.find(R.id.tv14).text(waichu.getMemid());
            }

            // Rebuilt from list3 on every message 0, so the notes grid reflects the latest load.
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_list_item, list3);

            gv.setAdapter(adapter);

        }
        // This part and the adapters below run for every message, not only what == 0. They rebuild
        // the adapters from the latest waichu on each reload.
        if (waichu.getImg().size() != 0) {
            aq.find(R.id.rel_pic).visible();
            // When the record has images, the picture section is shown and a new ShowPicAdapter4
            // replaces the previous one.
            list_pic = waichu.getImg();
            showPicAdapter = new ShowPicAdapter4(this,
                    list_pic);
            gridview_pic.setAdapter(showPicAdapter);
            showPicAdapter.notifyDataSetChanged();
        }
        // New adapters are created on each reload instead of updating the old ones, so rows always
        // come from the most recently loaded lists.
        adapter = new Waichuadapter(SPDetailActivity4.this, list);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter2 = new Waichuadapter2(SPDetailActivity4.this, list2);
        lv2.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();

        // Returning false lets the Handler fall through to its own handleMessage, which a plain
        // Handler leaves empty.
        return false;
    }
}
