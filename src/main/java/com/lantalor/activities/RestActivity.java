/*
 * Shows a paged, pull-to-refresh list of holiday records fetched with Global.getRestList, filtered
 * by a type and by start and end dates read from three header text views. onCreate binds the
 * header, wires the list and sends the first request, then loads the type choices. Every request
 * goes through request(). Its callback either clears or extends the shared list, then posts to
 * handleMessage, which builds the adapter once and writes the two summary numbers. Changing the
 * type or a date, or pulling to refresh, sets ifNeedClean and restarts at page 1.
 */
package com.lantalor.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.PopupLayout;
import com.fenrizo.ui.XListView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseFragmentActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.DateUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lantalor.adapter.RestAdapter;
import com.lantalor.adapter.RestListAdapter;
import com.lantalor.entities.Rest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RestActivity extends BaseFragmentActivity implements Handler.Callback, XListView.IXListViewListener {
    private Handler handler;
    private XListView lv;
    private RestAdapter adapter;
    private RestListAdapter adapter_list;
    /**
     * Single list instance handed to the adapter; responses clear and extend it in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<Rest> list = new ArrayList<>();
    /**
     * Page number sent with the next request; onLoadMore raises it, and every filter change or
     * refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Type choices from holidayTypes, listed by the bottom popup; each entry supplies a type code
     * and a display name.
     */
    ArrayList<Rest> typelist;
    private PopupLayout popupLayout;
    private TextView tv_type,tv2,tv3;
    /**
     * Set before a request whose result must replace the list rather than extend it; the response
     * callback clears the list and resets the flag before parsing.
     */
    private boolean ifNeedClean = false;
    /**
     * Type code sent with each request; it starts empty and changes only when a popup entry is
     * tapped.
     */
    private String type ="";
    /**
     * Summary values filled by the response and written to the num and allnum views in
     * handleMessage.
     */
    private String num ="";
    private String allnum ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest);
        // The header views are looked up here because initView needs them: it attaches their
        // listeners, and request reads the two date texts.
        initTitlebar();
        initView();
        holidayTypes();

    }
    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("我的假期");
        ImageTextView itb = (ImageTextView) findViewById(R.id.itv_1);
        itb.setImageResource(R.mipmap.back);
        itb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_type = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);

    }
    private void initView() {
        // Created before the first request so its callback can post results back.
        handler = new Handler(this);
        lv = (XListView) findViewById(R.id.lv);
        lv.setXListViewListener(this);
        // Only pull-to-refresh is turned on; the first page is requested directly below.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        request(type,page);
        tv_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop2();
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDatePicker(tv2);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDatePicker(tv3);
            }
        });

    }
    private void request(String type,int p){
        // The date range is the current text of the two date views, which showDatePicker fills in
        // yyyy-MM-dd form.
        Global.getRestList(this,tv2.getText().toString(),tv3.getText().toString(),type,p, new MStringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed call still stops the spinner and posts message 0, which only updates
                // the refresh time.
                lv.stopRefresh();
                lv.stopLoadMore();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(JSONObject result) {
                // The flag is consumed before parsing, so a response that then fails to parse
                // leaves the list empty rather than showing the old rows.
                if (ifNeedClean) {
                    list.clear();
                    ifNeedClean = false;
                }
                try {
                    String s = result.getString("data");
                    String s2 =result.getString("data2");
                    // The summary numbers come from the first entry of "data2"; an empty array
                    // there leaves both blank.
                    ArrayList<Rest> sum = JsonUtils.getRest(s2);
                    allnum = sum.isEmpty() ? "" : sum.get(0).getNum();
                    num = sum.isEmpty() ? "" : sum.get(0).getRemainder();

                    // After a clear these rows become page 1; for a page-2 request they follow the
                    // rows already shown.
                    ArrayList<Rest> rl = JsonUtils.getRest(s);
                    list.addAll(rl);
                    handler.sendEmptyMessage(1);

                } catch (JSONException e) {
                    // The list may have been cleared above: the view is told so.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                } finally {
                    // Runs after both success and a parse error, so the refresh and load-more
                    // indicators always stop.
                    lv.stopRefresh();
                    lv.stopLoadMore();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 means fresh data; message 0 comes from errors and only updates the refresh
        // time below.
        if (msg.what == 1) {
                // The adapter is created on the first successful response and then reused, since
                // it holds the same list object.
                if (adapter==null) {
                adapter = new RestAdapter(list, this, lv);
                lv.setAdapter(adapter);
            }
            aq.find(R.id.num).text(num);
            aq.find(R.id.allnum).text(allnum);
            adapter.notifyDataSetChanged();
        }
        lv.setRefreshTime(DateUtils.getTimeLabel(this));
        return false;
    }
    /**
     * Builds a new popup on each tap, listing typelist in a bottom sheet with rounded corners.
     */
    private void showPop2() {
        View contentView = View.inflate(this, R.layout.pop_typelist, null);
        ListView listview = (ListView) contentView.findViewById(R.id.lv);
        adapter_list = new RestListAdapter(typelist, this, listview);
        listview.setAdapter(adapter_list);
        PopupLayout popupLayout=PopupLayout.init(this,contentView);
        popupLayout.setUseRadius(true);
        popupLayout.show(PopupLayout.POSITION_BOTTOM);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the second entry takes its type code, shows its name in the
                // header, and reloads from page 1 with the list cleared.
                type = typelist.get(position).getType();
                tv_type.setText(typelist.get(position).getTypeName());
                ifNeedClean = true;
                page = 1;
                request(type, page);
                popupLayout.dismiss();
            }
        });

    }
    private void holidayTypes() {
        // Fills typelist for the type popup; a failed call or bad JSON leaves typelist as it was.
        Global.holidayTypeTwo(this, true, new MStringCallback() {


            @Override
            public void onResponse(JSONObject result) {

                try {
                    String s = result.getString("data");
                    typelist = JsonUtils.getRest(s);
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
     * Opens a year-month-day wheel dialog starting at the view's current date, or at the current
     * time if the view is empty.
     */
    private void showDatePicker(TextView tv) {
        String oldTime = tv.getText().toString();
        long defaultMs = System.currentTimeMillis();
        if (!oldTime.isEmpty()) {
            // parseDateString falls back to the current time when the text is not in yyyy-MM-dd
            // form.
            defaultMs =parseDateString(oldTime).getTime();
        }
        TimePickerDialog dialog = new TimePickerDialog.Builder().setCallBack(new OnDateSetListener() {
            @Override
            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                // The picked date is written back in the same yyyy-MM-dd form that request sends
                // and that parseDateString reads on the next opening.
                tv.setText(toDateString(new Date(millseconds)));
                ifNeedClean = true;
                page = 1;
                request(type,page);
            }
        })
                .setCancelStringId(getResources().getString(R.string.picker_cancel))
                .setSureStringId(getResources().getString(R.string.picker_sure))
                .setTitleStringId("请选择时间")
                .setYearText(getResources().getString(R.string.picker_year))
                .setMonthText(getResources().getString(R.string.picker_month))
                .setDayText(getResources().getString(R.string.picker_day))
                .setCyclic(true)
                .setCurrentMillseconds(defaultMs)
                .setThemeColor(getResources().getColor(R.color.app_color))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.app_color))
                .setWheelItemTextSize(14)
                .build();
        dialog.show(getSupportFragmentManager(), "timepicker");
    }
    /**
     * Parses yyyy-MM-dd text in the default time zone; on a ParseException it logs and returns the
     * current moment instead of failing.
     */
    private Date parseDateString(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }
    private String toDateString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    @Override
    public void onRefresh() {
        ifNeedClean = true;
        page = 1;
        // Passes 1 directly, matching the page reset above, and the response replaces the list.
        request(type,1);

    }
    @Override
    public void onLoadMore() {
        // Example: after page 1 has loaded, the next call asks for page 2 and, with ifNeedClean
        // false, its rows are added after the existing ones.
        page++;
        request(type,page);

    }

}
