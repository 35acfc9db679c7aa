/*
 * Runs a password-change screen in three steps. It fetches an image captcha and draws it into
 * iv_code, requests an SMS code once the phone number and captcha text pass local checks, then
 * submits the phone, SMS code and new password. Two handlers work on the main thread: handler1
 * (this activity as Handler.Callback) renders the captcha text, and handler, built in initSDK,
 * drives the countdown on the SMS button. The click listeners and network callbacks share isCD,
 * yzmId, tel and times, and yzmId must come from a captcha response before the SMS request uses
 * it.
 */
package com.lantalor.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.CodeUtils;
import com.tellelin.framework.utils.MTextUtils;
import com.tellelin.thm.Global;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements Handler.Callback {
    /**
     * Counts failed SMS requests; getSmsCode resets it after it refreshes the captcha.
     */
    private int times;
    private Handler handler1;
    private ImageView iv_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        // handler1 must exist before getImageCode runs, because the captcha response posts its
        // text to it.
        handler1 = new Handler(this);
        initTitlebar();
        getImageCode();
        init();
        // Creates the countdown handler; it is used only after a successful SMS request, so
        // creating it last is early enough.
        initSDK();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("修改登录密码");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        iv_code = (ImageView) findViewById(R.id.iv_code);
    }

    private void init() {
        aq.find(R.id.btn21).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept in the field as well as checked here; reg later overwrites the same
                    // field.
                    tel = aq.find(R.id.et2).getText().toString().trim();
                    String code = aq.find(R.id.et_imgCode).getText()
                        .toString().trim();
                    // Checks run in order: empty number, a length other than 11, empty captcha
                    // text; only when all pass is the SMS request sent with the yzmId of the
                    // latest captcha.
                    if ("".equals(tel)) {
                        showToast(R.string.reg_str21);
                    } else if ("".equals(tel) || tel.length() != 11) {
                        showToast(R.string.reg_str24);
                        // Leaves the cooldown flag set, so a later valid request can still start
                        // the countdown.
                        isCD = true;
                    } else if ("".equals(code)) {
                        showToast(R.string.reg_str19);
                    } else {
                        getSmsCode(tel, "1", yzmId, code);
                    }
                }
            });

        aq.find(R.id.btn_register).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reg();
                }
            });
        // Tapping the image fetches a new captcha, which also replaces yzmId.
        iv_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getImageCode();
                }
            });
    }

    private void getImageCode() {
        Global.getImageCode(ChangePasswordActivity.this,
            new MStringCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject code_data = response
                            .getJSONObject("data");
                        // yzmId ties the drawn captcha to the text the user types; getSmsCode
                        // sends both together.
                        yzmId = code_data.getString("yzmId");
                        // The captcha text goes to handler1, so the bitmap is set on iv_code in
                        // handleMessage rather than inside this callback.
                        Message msg = new Message();
                        msg.obj=code_data.getString("yzm");
                        handler1.sendMessage(msg);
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
     * Turns the captcha characters into a bitmap with CodeUtils and shows it; returning false lets
     * the Handler also run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        char[] text=((String) msg.obj).toCharArray();
        CodeUtils.getInstance().createBitmap(text);
        iv_code.setImageBitmap(CodeUtils.getInstance()
                               .createBitmap(text));
        
        return false;
    }
    private void getSmsCode(String phone, String type,String yzmId, String valcheck) {
        Global.sendSmsCode(ChangePasswordActivity.this, phone, type,yzmId,valcheck,
            new MStringCallback() {

                @Override
                public void onError(Call call, Exception e) {
          
                    // Every fifth failure refreshes the captcha: failures 1 to 4 only count, the
                    // fifth makes times 5, which is over 4, so a new image is fetched and the
                    // count goes back to 0.
                    times++;
                    if (times > 4) {
                        getImageCode();
                        times = 0;
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        showToast(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // run is called directly on the callback's thread; only the countdown loop
                    // inside it gets a thread of its own.
                    new CooldownRunnable().run();
                }
            });
    }

    /**
     * Countdown handler, created in initSDK.
     */
    private Handler handler;
    /**
     * True while no countdown is running. CooldownRunnable clears it when a countdown starts and
     * initSDK's handler sets it again at 0, so a second successful request during a countdown does
     * not start another.
     */
    private boolean isCD = true;
    private String yzmId = "";
    private String tel;

    /**
     * Starts the SMS-button countdown if none is running, after checking the phone field again.
     */
    class CooldownRunnable implements Runnable {

        @Override
        public void run() {
            if (isCD) {
                isCD = false;
                // Reads the field again rather than using the tel field, so any edit made since
                // the request is checked too.
                String tel = aq.find(R.id.et2).getText().toString().trim();
                if ("".equals(tel) || tel.length() != 11) {
                    showToast(R.string.reg_str24);
                    isCD = true;
                } else {
                    new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Sends 61 messages, 60 down to 0, one second apart, so the button
                                // shows 60 first and is re-enabled on 0; the loop stops early once
                                // the activity is destroyed.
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
                }
            }
        }
    }

    /**
     * Checks in order that the phone, SMS code and password are non-empty, that the password has
     * at least 6 characters and that MTextUtils.ispsd accepts it; only the first failure's toast
     * is shown.
     */
    private void reg() {
        tel = aq.find(R.id.et2).getText().toString().trim();
        String code = aq.find(R.id.et3).getText().toString().trim();
        String password = aq.find(R.id.et4).getText().toString().trim();
        if ("".equals(tel)) {
            showToast(R.string.reg_str21);
        } else if ("".equals(code)) {
            showToast(R.string.reg_str31);
        } else if ("".equals(password)) {
            showToast(R.string.reg_str8);
        } else if (password.length() < 6) {
            showToast(R.string.reg_str15);
        } else if (!MTextUtils.ispsd(password)) {
            showToast(R.string.reg_str10);
        } else {
            // The same password value is passed in both password positions of Global.forgetpwd.
            Global.forgetpwd(ChangePasswordActivity.this, tel, password, password,
                code, new MStringCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the session is ended with Global.logout(true), result code
                        // 200 is set for the caller and the login screen is opened.
                        showToast("修改密码成功，请重新登录");
                        Global.logout(true);
                        setResult(200);
                        finish();
                        goTo(LoginActivity.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                     
                    }
                });

        }
    }

    private void initSDK() {
        // msg.what carries the seconds left. 0 re-enables the button with its normal label and
        // clears the cooldown; any other value disables the button and shows the number followed
        // by the reg_str22 text.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    aq.find(R.id.btn21).enabled(true).text(R.string.reg_str25);
                    isCD = true;
                } else {
                    aq.find(R.id.btn21).enabled(false)
                        .text(msg.what + getString(R.string.reg_str22));
                }
            }
        };
    }

}
