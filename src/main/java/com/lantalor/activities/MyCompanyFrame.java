/*
 * Lists the members and sub-units of one enterprise node and drills down by opening another
 * instance of itself. Flag "1" uses the logged-in user's top enterprise; any other flag takes the
 * id and entname extras passed by a parent instance. getMumber calls Global.getMember for eid,
 * replaces list and posts message 0, which builds a fresh Employeadapter. Tapping a type "1" row
 * opens a child MyCompanyFrame with flag "2". The add button opens AddNumberActivity, and a result
 * of 1 reloads this node and passes 1 back up.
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
import com.lantalor.adapter.Employeadapter;
import com.lantalor.entities.User;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 企业架构
 * 
 * */
public class MyCompanyFrame extends BaseActivity implements Handler.Callback {

    private Handler handler;

    private String eid = "";

    private ListView lv;
    private Employeadapter adapter;
    /**
     * Stays null until the first response arrives; every item click reads it by the ListView
     * position directly.
     */
    private ArrayList<User> list;

    private String flag = "";
    private String entname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycompanyframe);

        handler = new Handler(this);

        flag = getIntent().getStringExtra("flag");

        // Callers must always pass "flag"; without it flag is null and this comparison throws.
        if (flag.equals("1")) {
            eid = Global.getUserInstance().getTopenterpriseoid();
            entname = Global.getUserInstance().getTopentname();
        } else {
            eid = getIntent().getStringExtra("id");
            entname = getIntent().getStringExtra("entname");
        }
        // Members of type "3" get no add controls; every other type sees them.
        if (Global.getUserInstance().getMemtype().equals("3")) {
            aq.find(R.id.iv_tj).gone();
            aq.find(R.id.tv_tj).gone();
        } else {
            aq.find(R.id.iv_tj).visible();
            aq.find(R.id.tv_tj).visible();
        }

        initTitlebar();
        getMumber(eid);
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text(entname);
        ImageTextView itv_1 = (ImageTextView) findViewById(R.id.itv_1);
        itv_1.setImageResource(R.mipmap.back);
        itv_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position).getType().equals("1")) {
                    // The child gets this row's enterprise id and name, so it loads that
                    // sub-unit's members and uses its name as the title.
                    goTo(MyCompanyFrame.class, new Intent().putExtra("flag", "2").putExtra("id", list.get(position).getEnterpriseoid()).putExtra("entname", list.get(position).getEntname()));
                }
                if (list.get(position).getType().equals("2")) {
                }
            }
        });

        aq.find(R.id.tv_tj).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToForResult(AddNumberActivity.class, new Intent().putExtra("eid", eid), 1);
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes result 1 up the chain. For example, adding at the third level reloads that
		// screen, then the second level reloads on return and passes 1 on, until MyCompany finally
		// reloads its member list too.
		if (resultCode==1) {
			getMumber(eid);
			setResult(1);
		}
	}

    private void getMumber(String id) {
        Global.getMember(this, id, new MStringCallback() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    list = JsonUtils.getUserList(response.getString("data"));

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
        switch (msg.what) {
        /* 请求返回 */
            case 0:

                adapter = new Employeadapter(this, list);
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                break;

            default:
                break;
        }
        return false;
    }

}
