/*
 * Resets an account password in three steps: an image captcha is fetched from the server and drawn
 * locally, an SMS code is requested with that captcha, and a reset request is sent with the phone,
 * the SMS code and the new password. The captcha text passes from the network callback to the view
 * through imageCodeHandler, and the captcha id is kept in yzmId for the SMS request. After the SMS
 * request gets a response, a background thread counts 60 seconds down through a second Handler,
 * which disables the send button and shows the seconds left. isCD stops a second countdown from
 * starting while one runs, and every fifth failed SMS request fetches a new captcha.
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

public class ForgetPasswordActivity extends BaseActivity implements Handler.Callback {
    private Handler handler;
    /**
     * True while no countdown runs. CooldownRunnable clears it when it starts one, and the
     * countdown handler sets it back when the count reaches zero.
     */
    private boolean isCD = true;
    private String tel;
    private ImageView iv_code;
    private String yzmId = "";    // 图形验证码id
    private int times = 0;    //图形验证码错误次数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        // Created before getImageCode runs, so the captcha callback always finds a handler.
        // Because the activity is passed as the callback, its handleMessage below draws the
        // captcha.
        imageCodeHandler = new Handler(this);

        initTitlebar();
        getImageCode();
        init();
        initSDK();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("重置密码");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_code = findViewById(R.id.iv_code);
    }

    private void init() {
        // 获取验证码
        aq.find(R.id.btn21).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must be exactly 11 characters, so "1380013800" (10 characters) gets
                // reg_str24. Only the length is checked here, not the characters.
                tel = aq.find(R.id.et2).getText().toString().trim();
                String imgCode = aq.find(R.id.et_imgCode).getText().toString().trim();
                if ("".equals(tel)) {
                    showToast(R.string.reg_str21);
                } else if ("".equals(tel) || tel.length() != 11) {
                    showToast(R.string.reg_str24);
                    isCD = true;
                } else if ("".equals(imgCode)) {
                    showToast(R.string.reg_str19);
                } else {
                    // 获取验证码
                    getSmsCode(tel, "1", yzmId, imgCode);
                }
            }
        });

        // 重置密码
        aq.find(R.id.btn_register).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reg();
            }
        });

        iv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageCode();
            }
        });

    }

    /**
     * 获取图片验证码
     */
    private void getImageCode() {
        Global.getImageCode(ForgetPasswordActivity.this, new MStringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The captcha id and text both come from the "data" object. A missing key
                    // throws JSONException, which is only printed, so the previous yzmId and image
                    // stay in place.
                    JSONObject jsonObject = response.getJSONObject("data");
                    yzmId = jsonObject.getString("yzmId");

                    Message message = new Message();
                    message.obj = jsonObject.getString("yzm");
                    imageCodeHandler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Handler imageCodeHandler;

    @Override
    public boolean handleMessage(Message message) {
        String yzm = (String) message.obj;
        char[] rands = yzm.toCharArray();
        CodeUtils.getInstance().createBitmap(rands);
        iv_code.setImageBitmap(CodeUtils.getInstance().createBitmap(rands));

        return false;
    }

    private void getSmsCode(String phone, String type, String yzmId, String imgCode) {
        Global.sendSmsCode(ForgetPasswordActivity.this, phone, type, yzmId, imgCode, new MStringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Failures are counted across attempts and are not reset by a success. On the
                // fifth failure, when times goes from 4 to 5, a fresh captcha is fetched and the
                // count starts over.
                times++;
                if (times > 4) {
                    // 更换验证码
                    getImageCode();
                    times = 0;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server's "msg" text is shown whatever it says, and then the countdown
                    // starts. A missing "msg" only skips the toast.
                    showToast(response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // run() is called directly, so the checks in CooldownRunnable execute on the
                // calling thread; only the counting loop gets its own thread.
                new CooldownRunnable().run();
            }
        });

    }

    /**
     * Checks the fields in order and stops at the first problem: phone, SMS code, empty password,
     * password shorter than 6, then MTextUtils.ispsd. For example, "abc12" fails with reg_str15
     * before the ispsd test is reached.
     */
    private void reg() {
        tel = aq.find(R.id.et2).getText().toString().trim();
        String vCode = aq.find(R.id.et3).getText().toString().trim();
        String password = aq.find(R.id.et4).getText().toString().trim();

        if ("".equals(tel)) {
            showToast(R.string.reg_str21);
        } else if ("".equals(vCode)) {
            showToast(R.string.reg_str31);
        } else if ("".equals(password)) {
            showToast(R.string.reg_str8);
        } else if (password.length() < 6) {
            showToast(R.string.reg_str15);
        } else if (!MTextUtils.ispsd(password)) {
            showToast(R.string.reg_str10);
        } else {
            // 重置密码请求
            Global.forgetpwd(ForgetPasswordActivity.this, tel, password, password, vCode, new MStringCallback() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(JSONObject response) {
                    showToast("重置密码成功，请重新登录");
                    // 登出
                    Global.logout(true);
                    // 重置密码成功返回登录页
                    setResult(200);
                    finish();
                    goTo(LoginActivity.class);
                }
            });
        }
    }

    private void initSDK() {
        // Created on the main thread from onCreate, so its messages are handled where views may be
        // touched. msg.what carries the seconds left: any value above 0 disables btn21 and shows
        // the number followed by reg_str22, so 60 shows "60" plus that text. A value of 0 restores
        // the label, re-enables the button and allows a new countdown.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 0) {
                    aq.find(R.id.btn21).enabled(true).text(R.string.reg_str25);
                    isCD = true;
                } else {
                    aq.find(R.id.btn21).enabled(false).text(msg.what + getString(R.string.reg_str22));
                }
            }

            ;
        };

    }

    /**
     * 开启倒计时
     */
    class CooldownRunnable implements Runnable {

        @Override
        public void run() {
            // Acts only when no countdown is active, and rechecks the phone field because it may
            // have changed after the code was requested. A bad number resets isCD so the next
            // attempt can start a countdown.
            if (isCD) {
                isCD = false;
                String phone = aq.find(R.id.et2).getText().toString().trim();
                if (!"".equals(phone) && phone.length() == 11) {
                    new Thread(new Runnable() {

                        public void run() {
                            // Sends 61 messages, from 60 down to 0, one second apart, and stops
                            // early once the activity is destroyed. An interrupt is printed and
                            // the loop goes on with the next value.
                            for (int i = 60; i >= 0 && !isDestroyed(); i--) {
                                try {
                                    handler.sendEmptyMessage(i);
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        ;
                    }).start();
                } else {
                    showToast(R.string.reg_str24);
                    isCD = true;
                }
            }
        }

    }
}
