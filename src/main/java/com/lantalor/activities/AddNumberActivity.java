/*
 * Lets the user add a staff member to the company whose id arrives as the "eid" extra. The code
 * button asks for an SMS code through Global.sendSmsCode. Its response starts a 60-second
 * countdown on a background thread, which posts the seconds left to a main-thread handler that
 * relabels the button. The register button checks the fields and calls Global.addCompanyStaff. On
 * success it returns result 1 and finishes. The isCD flag, shared by the click handler, the
 * countdown and the handler, stops two countdowns from running at once.
 */
package com.lantalor.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenrizo.ui.ImageTextView;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNumberActivity extends BaseActivity {
    private String tel;
    private String name;
    private String pos;
    private String eid;
    private Handler handler;
    /**
     * True while no countdown is running. The countdown clears it when it starts, and it is set
     * true again when the handler receives 0 or the phone number is rejected.
     */
    private boolean isCD = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientadd1);
        // The value is null if the launching Intent lacks the extra. It is passed to
        // addCompanyStaff unchanged.
        eid = getIntent().getStringExtra("eid");
        initTitlebar();
        init();
        initSDK();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("添加成员");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNumberActivity.this.onBackPressed();
            }
        });
    }

    private void init() {
        aq.find(R.id.btn21).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tel = aq.find(R.id.et2).getText().toString().trim();
                if ("".equals(tel)) {
                    showToast(R.string.reg_str21);
                } else if ("".equals(tel) || tel.length() != 11) {
                    showToast(R.string.reg_str24);
                    isCD = true;
                } else {
                    getSmsCode(tel, "6");
                }
            }
        });

        aq.find(R.id.btn_register).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check();
            }
        });

    }

    private void getSmsCode(String phone, String type) {
        Global.sendSmsCode(this, phone, type, "", "", new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    showToast(response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // run() is called directly on the callback's thread, not posted. It runs even when
                // reading "msg" fails, and it starts a countdown only if none is active.
                new CooldownRunnable().run();
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }


    /**
     * Checks name, position, phone and code in that order and stops at the first empty one with a
     * toast. The phone length is not checked here.
     */
    private void check() {
        tel = aq.find(R.id.et2).getText().toString().trim();
        name = aq.find(R.id.et0).getText().toString().trim();
        pos = aq.find(R.id.et1).getText().toString().trim();
        String code = aq.find(R.id.et3).getText().toString().trim();
        if (name.equals("")) {
            showToast(R.string.certi_1);
            return;
        }
        if (pos.equals("")) {
            showToast(R.string.certi_0);
            return;
        }
        if ("".equals(tel)) {
            showToast(R.string.reg_str21);
            return;
        }
        if ("".equals(code)) {
            showToast(R.string.reg_str31);
            return;
        }
        Global.addCompanyStaff(this, name, tel, pos, code, eid, new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                showToast("添加成功");
                // Result code 1 tells the calling activity that a member was added.
                setResult(1);
                finish();
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    // 验证码倒计时按钮更新
    @SuppressLint("HandlerLeak")
    private void initSDK() {
        // A Handler built with no arguments binds to the creating thread's looper, here the main
        // thread, so the view updates in handleMessage run on the UI thread. msg.what carries the
        // seconds left.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int event = msg.what;
                if (event == 0) {
                    aq.find(R.id.btn21).enabled(true).text(R.string.reg_str25);
                    isCD = true;
                } else {
                    // A message of 45, for example, shows "45" followed by reg_str22 on a disabled
                    // button.
                    aq.find(R.id.btn21).enabled(false).text(event + getString(R.string.reg_str22));
                }
            }
        };
    }

    class CooldownRunnable implements Runnable {
        @Override
        public void run() {
            if (isCD) {
                isCD = false;
                String phone = aq.find(R.id.et2).getText().toString().trim();
                // The phone number is read again from the field when the response arrives, so an
                // edit made in the meantime is what gets checked.
                if (!("".equals(phone)) && phone.length() == 11) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 61 messages, from 60 down to 0, about one second apart. If the
                            // activity is destroyed the loop stops early, 0 is never sent, and
                            // isCD stays false.
                            for (int i = 60; i >= 0 && !isDestroyed(); i--) {
                                try {
                                    handler.sendEmptyMessage(i);
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } else {
                    showToast(R.string.reg_str24);
                    isCD = true;
                }
            }
        }

    }
}
