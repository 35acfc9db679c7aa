/*
 * Shows the approvers returned by Global.getCommonMember for the "type" extra and hands the tapped
 * one back. It sets the "people" extra, with a result code from 1 to 6 mapped from the "add"
 * extra. The response callback stores the list and posts a message, and handleMessage then binds
 * an adapter. The layout is shared with ChoosePeople.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.EmployeCommonadapter;
import com.lantalor.entities.User;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePeopleForCommon extends BaseActivity implements Handler.Callback {
    private ListView lv;
    private ArrayList<User> list;
    private EmployeCommonadapter adapter;
    private Handler handler;
    private String type;
    private String add;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before getMumber runs so the response callback always has a handler to post to.
        handler = new Handler(this);
        setContentView(R.layout.activity_choosepeople);
        initTitlebar();
        add = getIntent().getStringExtra("add");
        type = getIntent().getStringExtra("type");
        // Runs after "add" is read, so taps on loaded rows can map it to a result code.
        getMumber(type);
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("常用审批人");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row is returnable; unlike ChoosePeople, no type check is made.
                if (add.equals("people1")) {
                    setResult(1, new Intent().putExtra("people", list.get(i)));
                    finish();
                } else if (add.equals("people2")) {
                    setResult(2, new Intent().putExtra("people", list.get(i)));
                    finish();
                } else if (add.equals("people3")) {
                    setResult(3, new Intent().putExtra("people", list.get(i)));
                    finish();
                } else if (add.equals("people4")) {
                    setResult(4, new Intent().putExtra("people", list.get(i)));
                    finish();
                } else if (add.equals("people5")) {
                    setResult(5, new Intent().putExtra("people", list.get(i)));
                    finish();
                } else if (add.equals("people6")) {
                    setResult(6, new Intent().putExtra("people", list.get(i)));
                    finish();
                }
            }
        });
    }

    private void getMumber(String id) {
        Global.getCommonMember(this, id, new MStringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    list = JsonUtils.getUserList(response.getString("data"));
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean handleMessage(Message message) {
        // Ignores message.what, so any message rebinds the list. The only sender is the response
        // callback.
        adapter = new EmployeCommonadapter(ChoosePeopleForCommon.this, list);
        lv.setAdapter(adapter);
        return false;
    }
}
