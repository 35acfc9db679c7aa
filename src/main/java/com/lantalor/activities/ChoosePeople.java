/*
 * Picks one approver by browsing the organisation tree, starting from the logged-in user's top
 * enterprise. Unit rows of type "1" retitle the bar and load their members. A person row of type
 * "2" is returned in the "people" extra, with a result code from 1 to 6 chosen by the "add" extra,
 * "people1" to "people6". The right title button opens ChoosePeopleForCommon with the same "add"
 * and "type" extras under request code 10. A positive result from it is relayed to this activity's
 * caller using the same code mapping.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.Employeadapter;
import com.lantalor.entities.User;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择审核人
 */

public class ChoosePeople extends BaseActivity {
    private ListView lv;
    private ArrayList<User> list;
    private Employeadapter adapter;
    /**
     * Holds the person handed back by ChoosePeopleForCommon before it is relayed.
     */
    private User user;
    /**
     * Tag such as "people3" that decides the result code, so the caller can tell which approver
     * slot was filled.
     */
    private String add;
    /**
     * Not used here except to forward to the common-approver screen.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosepeople);
        initTitlebar();
        getMumber(Global.getUserInstance().getTopenterpriseoid());
        add = getIntent().getStringExtra("add");
        type = getIntent().getStringExtra("type");
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("选择审批人");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageTextView itv2 = (ImageTextView) findViewById(R.id.itv_2);
        itv2.setText("常用审批人");
        itv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToForResult(ChoosePeopleForCommon.class, new Intent().putExtra("add", add).putExtra("type", type), 10);
            }
        });
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (list.get(i).getType().equals("2")) {
                    // An "add" value outside "people1" to "people6" sets no result and leaves the
                    // screen open.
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
                } else if (list.get(i).getType().equals("1")) {
                    // The title tracks the unit being browsed, but there is no back-to-parent
                    // step; the back button leaves the screen.
                    aq.find(R.id.titlebar_title).text(list.get(i).getEntname());
                    getMumber(list.get(i).getEnterpriseoid());
                }

            }
        });
    }

    private void getMumber(String id) {
        Global.getMember(this, id, new MStringCallback() {

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    list = JsonUtils.getUserList(response.getString("data"));
                    // The adapter is rebuilt in the callback for each level rather than posted
                    // through a Handler.
                    adapter = new Employeadapter(ChoosePeople.this, list);
                    lv.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode > 0 ignores a back press, which yields RESULT_CANCELED (0), and accepts the 1
        // to 6 codes the common picker sets.
        boolean resultOK = requestCode == 10 & resultCode > 0;
        if (resultOK) {
            user = (User) data.getSerializableExtra("people");
            if (add.equals("people1")) {
                setResult(1, new Intent().putExtra("people", user));
            } else if (add.equals("people2")) {
                setResult(2, new Intent().putExtra("people", user));
            } else if (add.equals("people3")) {
                setResult(3, new Intent().putExtra("people", user));
            } else if (add.equals("people4")) {
                setResult(4, new Intent().putExtra("people", user));
            } else if (add.equals("people5")) {
                setResult(5, new Intent().putExtra("people", user));
            } else if (add.equals("people6")) {
                setResult(6, new Intent().putExtra("people", user));
            }
            // Finishes even when no branch set a result, closing the picker once a common approver
            // was returned.
            finish();
        }


    }
}
