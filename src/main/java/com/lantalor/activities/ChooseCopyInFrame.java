/*
 * Lets the user pick copy recipients by browsing an organisation tree. Rows of type "1" load that
 * unit's members, and rows of type "2" are people whose check flag toggles. After each fetch,
 * filterlist drops the logged-in user, re-checks anyone already in the incoming "list" extra, and
 * syncs the select-all box. The response posts message 0 so that handleMessage builds a fresh
 * adapter over the list. On done, setChoosedResult merges this level's checks into the earlier
 * selection and returns it with result code 100.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.ChooseCopyInFrameAdapter;
import com.lantalor.entities.User;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择抄送人
 */

public class ChooseCopyInFrame extends BaseActivity implements Handler.Callback {
    private ListView lv;
    private CheckBox cb;
    private TextView tvcb;
    /**
     * Enterprise id from the "id" extra; only the first fetch uses it, and later drill-downs pass
     * the tapped row's id.
     */
    private String id;
    /**
     * Members of the level now shown, replaced on every fetch. The adapter is built over this
     * list, and setChoosedResult reads the check flags from these same User objects.
     */
    private List<User> list = new ArrayList<>();
    private ChooseCopyInFrameAdapter adapter;
    /**
     * Selection carried in from the caller and returned on done; it is only merged with the
     * current level at that point, not on drill-down.
     */
    private ArrayList<User> choosedlist;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecopyinframe);
        handler = new Handler(this);
        // Empty if the caller sent no "list" extra, so that done still returns the selection.
        choosedlist = (ArrayList<User>) getIntent().getSerializableExtra("list");
        if (choosedlist == null) {
            choosedlist = new ArrayList<>();
        }
        Log.d("listsssize", choosedlist + "");
        id = getIntent().getStringExtra("id");
        initTitlebar();
    }

    private void initTitlebar() {
        cb = (CheckBox) findViewById(R.id.cb_all);
        tvcb = (TextView) findViewById(R.id.tv_cb);
        aq.find(R.id.titlebar_title).text("选择抄送人");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (ListView) findViewById(R.id.lv);
        // Loads the starting level; filterlist and the adapter are set up from the response, not
        // here.
        getMumber(id);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 类型1进入下级成员，类型2切换选中
                if (list.get(i).getType().equals("1")) {
                    getMumber(list.get(i).getEnterpriseoid());
                }
                // The adapter null check covers taps before the first response has built one.
                if (list.get(i).getType().equals("2") && adapter != null) {
                    adapter.toggleItem(i);
                }

            }
        });
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.toggleAll(cb.isChecked());
                }
            }
        });
        tvcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick on a CheckBox flips its state before running the listener, so
                // tapping the label behaves exactly like tapping the box.
                cb.performClick();
            }
        });
        aq.find(R.id.done).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list == null) {
                    finish();
                    return;
                }
                setChoosedResult();
            }
        });


    }

    // 将结果传回
    private void setChoosedResult() {
        Intent intent = new Intent();
        ArrayList<User> addlist = new ArrayList<>();
        ArrayList<User> dellist = new ArrayList<>();
        for (User u : list) {
            if (u.isCheck()) {
                addlist.add(u);
            }
        }
        for (User u : list) {
            // Only people can cause a removal, so unit rows of type "1" never take anyone out of
            // the selection.
            if (!u.isCheck() && u.getType().equals("2")) {
                dellist.add(u);
            }
        }
        for (int i = 0; i < choosedlist.size(); i++) {
            for (int j = 0; j < addlist.size(); j++) {
                if (addlist.get(j).getUseroid().equals(choosedlist.get(i).getUseroid())) {
                    addlist.remove(j);
                }
            }
        }
        for (int i = 0; i < choosedlist.size(); i++) {
            for (int j = 0; j < dellist.size(); j++) {
                if (dellist.get(j).getUseroid().equals(choosedlist.get(i).getUseroid())) {
                    // Stepping i back after remove keeps the element that slides into slot i from
                    // being skipped; the break stops matching against an index that no longer
                    // holds the same user.
                    choosedlist.remove(i);
                    i--;
                    break;
                }
            }
        }

        choosedlist.addAll(addlist);
        intent.putExtra("list", choosedlist);
        // The caller must check for result code 100, not RESULT_OK.
        setResult(100, intent);
        finish();


    }


    private void getMumber(String id) {
        Global.getMember(this, id, new MStringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String data = response.getString("data");
                    Log.d("ssssssssssssss", data);
                    list = JsonUtils.getUserList(data);
                    // Message 0 triggers adapter creation in handleMessage, while filterlist then
                    // adjusts the check flags on the same list objects.
                    handler.sendEmptyMessage(0);
                    filterlist();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void filterlist() {
        // 筛选自己
        for (int i = 0; i < list.size(); i++) {
            // Compares each row with the logged-in user so that the user cannot copy themselves.
            if (Global.getUserInstance().getUseroid().equals(list.get(i).getUseroid())) {
                list.remove(i);
            }
        }
        // 筛选已选
        if (choosedlist != null && choosedlist.size() > 0) {
            for (int i = 0; i < choosedlist.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (choosedlist.get(i).getUseroid().equals(list.get(j).getUseroid())) {
                        list.get(j).setCheck(true);
                    }
                }
            }
        }
        // The select-all box is checked only when every type "2" row is checked; a level with no
        // people leaves it checked.
        for (User u : list) {
            if (u.getType().equals("2") && !u.isCheck()) {
                cb.setChecked(false);
                return;
            }
        }
        cb.setChecked(true);
    }


    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 0) {
            // A new adapter is made for each loaded level. Its ToggleAllListener lets individual
            // toggles push the all-checked state back into the checkbox.
            adapter = new ChooseCopyInFrameAdapter(ChooseCopyInFrame.this, list, new ChooseCopyInFrameAdapter.ToggleAllListener() {
                @Override
                public void onToggleAll(boolean isChecked) {
                    ChooseCopyInFrame.this.cb.setChecked(isChecked);
                }
            });
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        return false;
    }
}
