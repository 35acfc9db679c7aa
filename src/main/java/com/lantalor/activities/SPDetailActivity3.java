/*
 * Shows one trip approval record, fetched by the id passed in the launching Intent, and lets the
 * user act on it. onCreate wires the views, then request loads the record through
 * Global.apprbusitrip, parses its data into a GoOut and posts message 0 to handler. handleMessage
 * then fills the detail rows, the note grid, the picture grid and the two approver lists. With
 * flag "2", tapping an approver row reveals opinion buttons whose popup sends a decision through
 * doWhat; with flag "1", ifRevoke may offer a revoke button. After a revoke or an approval the
 * record is fetched again, and the shared fields goOut, list, list2, list3, posi and offworkdoid
 * carry data from the network callbacks to the handler and the click listeners.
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
import android.view.animation.Animation;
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
import com.lantalor.adapter.GoOutAdapter;
import com.lantalor.adapter.GoOutAdapter2;
import com.lantalor.adapter.ShowPicAdapter3;
import com.lantalor.entities.GoOut;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差审批
 */

public class SPDetailActivity3 extends BaseActivity implements Handler.Callback {

    /**
     * Only one confirm dialog is kept; reVoke dismisses a showing one before replacing it.
     */
    private ConfirmDialog cd;
    private GoOutAdapter adapter;
    /**
     * Created in onCreate with this activity as its callback, so messages sent from network
     * callbacks are handled by handleMessage on the thread that built it.
     */
    private Handler handler;
    private LayoutInflater li;
    private StaticListView lv, lv2;
    private GoOutAdapter2 adapter2;
    private LinearLayout v_opinion;
    private TextView opinion1, opinion2, opinion3, opinion4;
    /**
     * Built on the first showPopupWindow call and reused afterwards, always with the same content
     * view v.
     */
    private PopupWindow pw;
    /**
     * Inflated once in initTitlebar; et_opinion and the save and cancel buttons are found inside
     * it.
     */
    private View v;
    private EditText et_opinion;
    private ImageView ivMask;

    private CircleUserImageView civ;

    /**
     * Both list and list2 are assigned from goOut.getApprovers() in request and feed lv and lv2
     * respectively.
     */
    private ArrayList<GoOut.Approvers> list;
    private ArrayList<GoOut.Approvers> list2;

    String id;//从上个页面传过来的id
    /**
     * Read from the launching Intent: "2" enables approver-row taps in init, and "1" lets ifRevoke
     * offer the revoke action.
     */
    String flag = "";
    /**
     * posi and offworkdoid hold the rseq and busitripdoid of the qualifying row last tapped; they
     * stay empty until such a tap and are passed to every opinion button.
     */
    String posi = "";
    String offworkdoid = "";


    /**
     * Notes from the record, shown as plain strings in gv; a non-empty list makes the cs view
     * visible.
     */
    ArrayList<String> list3 = new ArrayList<>();
    StaticGridView gv;
    private GoOut goOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenpi_detail3);
        handler = new Handler(this);
        initTitlebar();
        Intent intent = getIntent();
        // id and flag must be read before request and init, which both use them.
        id = intent.getStringExtra("id");
        flag = intent.getStringExtra("flag");
        // request only starts the fetch; the screen is filled later from handleMessage, so init
        // runs before any data arrives.
        request();
        init();
    }

    private void initTitlebar() {
        // gridview_pic is looked up here although it is declared at the end of the class;
        // handleMessage sets its adapter when the record has pictures.
        gridview_pic = (GridView) findViewById(R.id.gridview_pic);
        aq.find(R.id.titlebar_title).text("出差审批");
        civ = (CircleUserImageView) findViewById(R.id.iv_icon);
        ImageTextView itv_1 = (ImageTextView) findViewById(R.id.itv_1);
        itv_1.setImageResource(R.mipmap.back);
        itv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (StaticListView) findViewById(R.id.lv);
        lv2 = (StaticListView) findViewById(R.id.lv2);
        li = LayoutInflater.from(aq.getContext());
        // The popup content is inflated without a parent, so its size comes from the PopupWindow
        // built in showPopupWindow.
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
        // Any flag other than exactly "2" leaves lv without an item listener, so tapping approver
        // rows does nothing.
        if (flag.equals("2")) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The opinion panel appears only for a row that has no approval time yet and
                    // whose approver is the signed-in user. posi and offworkdoid are taken from
                    // that row alone, so the opinion buttons always act on the user's own step.
                    if (list.get(position).getApprtime().equals("")
                            & list.get(position).getAppruserid().equals(Global.getUserInstance().getUseroid())) {
                        v_opinion.setVisibility(View.VISIBLE);
                        posi = list.get(position).getRseq();
                        offworkdoid = list.get(position).getBusitripdoid();
                    }
                    // choose runs on every tap, qualifying or not, rebinding the four buttons to
                    // whatever posi and offworkdoid hold at that moment.
                    choose();
                }
            });
        }
    }

    /**
     * A revoke value of "1" offers the revoke action, but only when flag is "1". Any other value
     * clears that button's label and action. A value of "2" shows the revoked label whatever the
     * flag is.
     */
    private void ifRevoke() {
        if (flag.equals("1")) {
            if (goOut.getRevoke().equals("1")) {
                ImageTextView itv2 = (ImageTextView) findViewById(R.id.itv_2);
                itv2.setText("撤销");
                itv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reVoke();

                    }
                });
            } else {
                ImageTextView itv2 = (ImageTextView) findViewById(R.id.itv_2);
                itv2.setText("");
                itv2.setOnClickListener(null);
            }
        }
        if (goOut.getRevoke().equals("2")) {
            aq.find(R.id.revoke).text("已撤销");
        }

    }

    private void reVoke() {
        if (cd != null && cd.isShowing())
            cd.dismiss();
        // Confirming calls the revoke service with the record id from the Intent, and on success
        // the record is reloaded so ifRevoke redraws the button and label. Declining, or an error
        // reply, leaves the screen unchanged.
        cd = new ConfirmDialog(this, getString(R.string.revoke), new MDialogListener() {

            @Override
            public void onYes() {
                Global.revokeBusitrip(SPDetailActivity3.this, id, new MStringCallback() {

                    @Override
                    public void onResponse(JSONObject obj) {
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
     * Each of the four buttons opens the opinion popup for the same record and step but with its
     * own action code, AGR, DIS, REF or NEXT, which is passed on unchanged as appop.
     */
    private void choose() {
        opinion1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid, posi, "AGR");
            }
        });
        opinion2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid, posi, "DIS");
            }
        });
        opinion3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid, posi, "REF");

            }
        });
        opinion4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(offworkdoid, posi, "NEXT");

            }
        });
    }

    /**
     * Here id is the trip record key taken from offworkdoid, and it shadows the field id that
     * holds the Intent value.
     */
    private void showPopupWindow(final String id, final String rseq, final String appop) {
        showSoftInput();
        TextView save = (TextView) v.findViewById(R.id.save);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        // The popup is focusable (the last constructor argument is true) so et_opinion can take
        // input.
        if (pw == null) {
            pw = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            pw.setOutsideTouchable(false);
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The isShowing check keeps a second tap, while the popup is open, from showing it again
        // or replaying the fade-in.
        if (!pw.isShowing()) {
            pw.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
            performAnimation(true);
        }
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                performAnimation(false);
            }
        });

        // The save and cancel listeners are reattached on every call so they capture this call's
        // id, rseq and appop, replacing the previous binding.
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
                String opinion = et_opinion.getText().toString();
                doWhat(id, rseq, appop, opinion);
                // The field is cleared right after doWhat starts, before any reply arrives; on
                // error doWhat puts the text back.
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
     * Fades the overlay ivMask in over 300 ms when show is true and out when it is false. The work
     * is posted to a new Handler on the current thread's looper, so it runs after the popup show
     * or dismiss call has returned.
     */
    private void performAnimation(final boolean show) {
        if (show) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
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
                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(300);
                    ivMask.setAnimation(animation);
                    ivMask.setVisibility(View.GONE);
                    animation.start();
                }
            });
        }
    }

    /**
     * Loads the record for the field id. This path runs on first show, after an approval and after
     * a revoke; errors are ignored, so the screen keeps its previous contents.
     */
    private void request() {
        Global.apprbusitrip(this, id, new MStringCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                String data = null;
                try {
                    // A JSONException here skips the handler message, so nothing is redrawn for
                    // that reply.
                    data = obj.getString("data");
                    goOut = JsonUtils.parse2Obj(data, GoOut.class);
                    list = new ArrayList<>();
                    // The new ArrayList made on the line before is replaced at once, so list, and
                    // likewise list2, ends up as the value getApprovers returns.
                    list = goOut.getApprovers();
                    list2 = new ArrayList();
                    list2 = goOut.getApprovers();
                    list3 = goOut.getNote();
                    // The notes also fill gv later in handleMessage; the cs view is shown only
                    // when there is at least one note.
                    if (list3.size() != 0) {
                        aq.find(R.id.cs).visible().visible();
                    }
                    // UI updates are left to handleMessage through handler rather than done inside
                    // this callback.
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
     * Sends the approver's decision, where rseq identifies the step and appop is the action code
     * chosen in choose.
     */
    private void doWhat(String id, String rseq, String appop, final String opinion) {
        Global.modapprbusitrip(this, id, rseq, appop, opinion,
                new MStringCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        showToast("审批完成");
                        v_opinion.setVisibility(View.GONE);
                        // The screen is first redrawn from the goOut already held, and request
                        // then fetches the updated record, which posts message 0 again for a
                        // second redraw.
                        handler.sendEmptyMessage(0);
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
        // Only message 0 is sent in this class, and everything in this block needs the goOut from
        // a completed request.
        if (msg.what == 0) {
            ifRevoke();
            civ.setImageUrl2(goOut.getUserimageurl());
            aq.find(R.id.name).text(goOut.getMemname());
            aq.find(R.id.tv_time).text(goOut.getFilldt());
            aq.find(R.id.tv2).text(goOut.getTripmission());
            aq.find(R.id.tv3).text(goOut.getStdt());
            aq.find(R.id.tv4).text(goOut.getEnddt());
            aq.find(R.id.tv5).text(goOut.getTripdays());
            aq.find(R.id.tv6).text(goOut.getTripplace());
            aq.find(R.id.tv7).text(goOut.getDetladdr());
            // Optional rows ll8 to ll18 are made visible only when their text is non-empty; a
            // blank value leaves the row as the layout defines it. equals is called on each
            // getter's result, so these values must not be null.
            if (!goOut.getPeername().equals("")) {
                aq.find(R.id.ll8).visible();
                aq.find(R.id.tv8).text(goOut.getPeername());
            }
            if (!goOut.getPeerphno().equals("")) {
                aq.find(R.id.ll9).visible();
                aq.find(R.id.tv9).text(goOut.getPeerphno());
            }
            if (!goOut.getPeermail().equals("")) {
                aq.find(R.id.ll10).visible();
                aq.find(R.id.tv10).text(goOut.getPeermail());
            }
            if (!goOut.getPeerposit().equals("")) {
                aq.find(R.id.ll11).visible();
                aq.find(R.id.tv11).text(goOut.getPeerposit());
            }
            if (!goOut.getAccmplace().equals("")) {
                aq.find(R.id.ll12).visible();
                aq.find(R.id.tv12).text(goOut.getAccmplace());
            }
            if (!goOut.getVehicle().equals("")) {
                aq.find(R.id.ll13).visible();
                aq.find(R.id.tv13).text(goOut.getVehicle());
            }
            if (!goOut.getScheduling().equals("")) {
                aq.find(R.id.ll14).visible();
                aq.find(R.id.tv14).text(goOut.getScheduling());
            }
            // budcost and tripadv rows are skipped only when the server string is exactly "0.00";
            // another zero form such as "0" would still show the row.
            if (!goOut.getBudcost().equals("0.00")) {
                aq.find(R.id.ll15).visible();
                aq.find(R.id.tv15).text(goOut.getBudcost());
            }
            if (!goOut.getExpappl().equals("")) {
                aq.find(R.id.ll16).visible();
                aq.find(R.id.tv16).text(goOut.getExpappl());
            }
            if (!goOut.getTripadv().equals("0.00")) {
                aq.find(R.id.ll17).visible();
                aq.find(R.id.tv17).text(goOut.getTripadv());
            }
            if (!goOut.getVistcust().equals("")) {
                aq.find(R.id.ll18).visible();
                aq.find(R.id.tv18).text(goOut.getVistcust());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SPDetailActivity3.this,
                    R.layout.simple_list_item, list3);
            gv.setAdapter(adapter);
        }
        // This block and the adapter setup below run for any message, outside the what == 0 check.
        if (goOut.getImg().size() != 0) {
            aq.find(R.id.rel_pic).visible();
            list_pic = goOut.getImg();
            // A fresh ShowPicAdapter3 is built from the record's images on each redraw; with no
            // images the grid keeps whatever adapter it had.
            showPicAdapter = new ShowPicAdapter3(this, list_pic);
            gridview_pic.setAdapter(showPicAdapter);
            showPicAdapter.notifyDataSetChanged();
        }
        // New adapters are built on each redraw, so reloaded approver lists replace the old rows
        // rather than adding to them.
        adapter = new GoOutAdapter(SPDetailActivity3.this, list);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter2 = new GoOutAdapter2(SPDetailActivity3.this, list2);
        lv2.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();
        // Returning false reports the message as not consumed, so the Handler's own handleMessage
        // also runs.
        return false;
    }
    //多图
    private ShowPicAdapter3 showPicAdapter;
    /**
     * Images of the current record, replaced in handleMessage whenever the record has any.
     */
    private ArrayList<GoOut.Img> list_pic = new ArrayList<GoOut.Img>();
    private GridView gridview_pic;
}
