/*
 * Shows one report and its review entries, loaded by the id and type intent extras, and lets the
 * current user add a review opinion. onCreate reads the flag, id and type extras, binds views in
 * initTitlebar, then request() calls Global.logdetail; its callback parses the review rows into
 * list and the report into dailydetail, then sends message 0 so handleMessage fills the views on
 * the handler's thread. When flag is "1", tapping a still-open review row assigned to the
 * logged-in user opens a popup; saving sends the opinion through Global.modlog and, on success,
 * calls request() again to reload the whole screen. A mask image fades in while the popup is shown
 * and fades out when it is dismissed.
 */
package com.lantalor.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.StaticGridView;
import com.fenrizo.ui.StaticListView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.Dailydetaildapter;
import com.lantalor.adapter.ShowPicAdapter;
import com.lantalor.entities.Daily;
import com.lantalor.entities.Shenyue;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that handleMessage receives the message sent after the detail
 * response has been parsed.
 */
public class DailyDetailActivity extends BaseActivity implements Handler.Callback {

    /**
     * t1 and t2 get labels that depend on the report type; t3 and t4 always get the same two
     * strings.
     */
    private TextView t1, t2, t3, t4;
    private StaticListView lv;
    private Dailydetaildapter adapter;
    /**
     * Review rows parsed from the response's "data" field; replaced on every request and read by
     * position in the row click listener.
     */
    private ArrayList<Shenyue> list;
    /**
     * Report parsed from the response's "data1" field; it is null until the first response, and
     * handleMessage reads it without checking.
     */
    private Daily dailydetail;
    private CircleUserImageView civ;
    private LayoutInflater inflater;
    /**
     * Inflated once and reused as the PopupWindow content on every showing, so et_opinion keeps
     * pointing at the same field.
     */
    private View popupView;
    /**
     * Created on the first showPopupWindow call and reused after that.
     */
    private PopupWindow pw;

    private Handler handler;
    private EditText et_opinion;
    private ImageView ivMask;
    private StaticGridView gv;
    private String type, id;
    /**
     * The "" default is overwritten in onCreate by the "flag" extra, and initTitlebar calls equals
     * on it, so the intent is expected to carry that extra.
     */
    private String flag = "";
    private ArrayList<String> list3 = new ArrayList<String>();
    private GridView gridview_pic;
    private ShowPicAdapter showPicAdapter;
    private ArrayList<Daily.Img> list_pic = new ArrayList<Daily.Img>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailydetail);
        // Created in onCreate on the main thread, so handleMessage runs there even though the
        // response callbacks set the fields first.
        handler = new Handler(this);
        this.flag = getIntent().getStringExtra("flag");
        this.id = getIntent().getStringExtra("id");
        this.type = getIntent().getStringExtra("type");
        initTitlebar();
        // Runs after initTitlebar because handleMessage writes to the views bound there.
        request();
    }

    private void initTitlebar() {
        gridview_pic = (GridView) this.findViewById(R.id.gridview_pic);
        civ = (CircleUserImageView) findViewById(R.id.iv_icon);
        ImageTextView itImageTextView = (ImageTextView) findViewById(R.id.itv_1);
        itImageTextView.setImageResource(R.mipmap.back);
        itImageTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (StaticListView) findViewById(R.id.lv);
        /********************************************* 审阅初始化 **********************/
        inflater = LayoutInflater.from(aq.getContext());
        // Inflated with no parent because the view becomes the root of the PopupWindow, not part
        // of this layout.
        popupView = inflater.inflate(R.layout.popwindow_opinion, null);
        et_opinion = (EditText) popupView.findViewById(R.id.et_opinion);
        ivMask = (ImageView) this.findViewById(R.id.ivmask);

        gv = (StaticGridView) this.findViewById(R.id.gridview);
        t1 = (TextView) this.findViewById(R.id.t1);
        t2 = (TextView) this.findViewById(R.id.t2);
        t3 = (TextView) this.findViewById(R.id.t3);
        t4 = (TextView) this.findViewById(R.id.t4);
        /********************************************* 审阅初始化 **********************/

        if (flag.equals("1")) {
            // Rows react to taps only when flag is "1"; otherwise the list is read-only.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Both conditions must hold: the row has no approval time yet and its approver
                    // is the logged-in user. For example, a row with apprtime "" and appruserid
                    // equal to the user's oid opens the popup for that row's logdoid and rseq.
                    if (list.get(position).getApprtime().equals("") & list.get(position).getAppruserid().equals(Global.getUserInstance().getUseroid())) {
                        showPopupWindow(list.get(position).getLogdoid(), list.get(position).getRseq());
                        showSoftInput();
                    }

                }
            });
        }

    }

    /************************************* 日报审阅 。。。。。。**************************************************/
    private void showPopupWindow(final String logdoid, final String rseq) {
        // The buttons' listeners are set again on each call, so save always captures the logdoid
        // and rseq of the row most recently tapped.
        TextView save = (TextView) popupView.findViewById(R.id.save);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        if (null == pw) {
            // Focusable is true so the opinion EditText inside the popup can take keyboard input.
            pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw.setOutsideTouchable(false);
            pw.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
            pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Skips showing and the fade-in when the popup is already up, so the mask does not animate
        // twice.
        if (!pw.isShowing()) {
            pw.showAtLocation((View) this.findViewById(R.id.root), Gravity.CENTER, 0, 0);
            performAnimation(true);
        }
        // Any dismissal, from save, cancel or elsewhere, fades the mask out.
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
                // Read before the field is cleared below; reversing the order would send an empty
                // opinion.
                String opinion = et_opinion.getText().toString();
                doWhat(logdoid, rseq, opinion);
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
     * The parameter shadows the flag field. true fades the mask from alpha 0 to 1 over 300 ms and
     * shows it; false fades from 1 to 0 and sets it GONE. Both are posted to a new Handler, so
     * they run on a later pass of the current thread's loop.
     */
    private void performAnimation(final boolean flag) {
        if (flag) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Animation animation = new AlphaAnimation(0, 1);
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
                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(300);
                    ivMask.setAnimation(animation);
                    ivMask.setVisibility(View.GONE);
                    animation.start();
                }
            });
        }
    }

    private void doWhat(String logdoid, String rseq, String opinion) {
        // On success a toast is shown and request() reloads the detail, so the reviewed row shows
        // its new state; on error nothing happens, and the popup has already been closed and its
        // text cleared.
        Global.modlog(this, logdoid, rseq, opinion, new MStringCallback() {

            @Override
            public void onResponse(JSONObject response) {
                showToast("审批完成");
                request();
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /************************************* 日报审阅 **************************************************/
    private void request() {
        // The response carries the review rows in "data" and the report in "data1". If either is
        // missing, the JSONException is only printed and no message is sent, so the views keep
        // their previous content.
        Global.logdetail(this, id, type, new MStringCallback() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String data = response.getString("data");
                    list = JsonUtils.getShenyue(data);
                    data = response.getString("data1");
                    dailydetail = JsonUtils.parse2Obj(data, Daily.class);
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

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            civ.setImageUrl2(dailydetail.getUserimageurl());
            aq.find(R.id.name).text(dailydetail.getMemname());
            aq.find(R.id.tv1).text(dailydetail.getCompwork());
            aq.find(R.id.tv2).text(dailydetail.getUnfinish());
            aq.find(R.id.tv3).text(dailydetail.getCoordwork());
            aq.find(R.id.tv4).text(dailydetail.getMemo());
            aq.find(R.id.tv5).text(dailydetail.getLogdate());
            t3.setText(R.string.daily_detail1);
            t4.setText(R.string.daily_detail2);
            // The log type selects the title text and the t1/t2 labels: "D", "W" and "M" each have
            // their own pair, and any other value leaves the title and those labels unchanged.
            if (dailydetail.getLogtype().equals("D")) {
                aq.find(R.id.titlebar_title).text("日报");
                t1.setText(R.string.daily_detail_1);
                t2.setText(R.string.daily_detail_2);
            } else if (dailydetail.getLogtype().equals("W")) {
                aq.find(R.id.titlebar_title).text("周报");
                t1.setText(R.string.daily_detail_3);
                t2.setText(R.string.daily_detail_4);
            } else if (dailydetail.getLogtype().equals("M")) {
                aq.find(R.id.titlebar_title).text("月报");
                t1.setText(R.string.daily_detail_5);
                t2.setText(R.string.daily_detail_6);
            }
            list3 = dailydetail.getNote();
            // The notes section is only ever made visible here, and only when there is at least
            // one note.
            if (list3.size() != 0) {
                aq.find(R.id.cs).visible();
            }

            // Each note becomes one cell of the grid, using the simple_list_item layout.
            ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_list_item, list3);
            gv.setAdapter(arr_adapter);
        }

        // The picture section is shown and given a new ShowPicAdapter only when the report has at
        // least one image.
        if (dailydetail.getImg().size() != 0) {
            aq.find(R.id.rel_pic).visible();
            list_pic = dailydetail.getImg();
            showPicAdapter = new ShowPicAdapter(this, list_pic);
            gridview_pic.setAdapter(showPicAdapter);
            showPicAdapter.notifyDataSetChanged();
        }

        // A new adapter is built on every message, so a reload after a review replaces the rows
        // shown.
        adapter = new Dailydetaildapter(this, list);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return false;
    }
}
