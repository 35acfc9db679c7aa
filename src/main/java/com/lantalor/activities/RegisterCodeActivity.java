/*
 * Handles the step where the user enters the SMS code sent to the phone number passed in as "tel".
 * A 60-second cooldown starts as soon as the screen opens and again after each resend. A
 * background thread posts the remaining seconds to a main-thread Handler, which disables the
 * resend button and counts down on it. The isCD flag makes sure only one countdown runs at a time.
 * Confirming the code through Global.entPhoneCheck opens RegCompanyActivity, and a result of 1
 * from there is passed back up.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCodeActivity extends BaseActivity {

    /**
     * True means no countdown is running. CooldownRunnable sets it to false when it starts a
     * thread, and the handler sets it back to true when it receives 0.
     */
    private boolean isCD = true;

    private String verificationCode;
    private Handler handler;
    private EditText et3;
    private String type;
    private String openId;
    private String userIcon;
    private String userName;
    private String tel;
    private String flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_code);
        tel = getIntent().getStringExtra("tel");

        initTitlebar();
        // The handler must exist before the first countdown starts, because the worker thread
        // sends messages to it straight away.
        initSDK();
        init();
        // The cooldown starts at once, since RegisterPhoneActivity has already sent a code before
        // opening this screen.
        new CooldownRunnable().run();
    }

    private void initTitlebar() {
        ImageTextView backBtn = (ImageTextView) findViewById(R.id.itv_1);
        backBtn.setImageResource(R.mipmap.back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void init() {
        aq.find(R.id.btn21).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSmsCode(tel);
            }
        });
        aq.find(R.id.btn_next).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                next();
            }
        });

        et3 = (EditText) findViewById(R.id.et3);
        et3.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard "next" action, or a hardware Enter key, submits the code like the
                // next button does. The event is null for many keyboard actions, hence the null
                // check.
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    next();
                    return true;
                }
                return false;
            }
        });
    }

    private void next() {
        verificationCode = aq.find(R.id.et3).getText().toString().trim();
        if ("".equals(verificationCode)) {
            showToast(R.string.reg_str31);
            return;
        }
        // Any response moves on to company registration. The response content is not inspected
        // here.
        Global.entPhoneCheck(this, tel, verificationCode, new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                goToForResult(RegCompanyActivity.class, new Intent().putExtra("tel", tel), 1);
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    private void initSDK() {
        // The Handler is created on the main thread, so handleMessage runs there and may touch the
        // views even though the messages come from the countdown thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the remaining cooldown seconds
                if (0 == msg.what) {
                    aq.find(R.id.btn21).enabled(true);
                    aq.find(R.id.btn21).text(R.string.reg_str9);
                    isCD = true;
                } else {
                    // While counting, the button is disabled and shows the seconds left followed
                    // by a text suffix.
                    aq.find(R.id.btn21).enabled(false).text(msg.what + "秒后重获");
                }
            }
        };
    }

    private void getSmsCode(String tel) {
        Global.sendSmsCode(this, tel, "6", "", "", new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    showToast(response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new countdown starts after each resend response. If one is already running,
                // isCD is false and this call does nothing.
                new CooldownRunnable().run();
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 means registration and login are done. Passing it up lets RegisterPhoneActivity
        // finish too.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    class CooldownRunnable implements Runnable {

        @Override
        public void run() {
            if (isCD) {
                isCD = false;
                new Thread(new Runnable() {
                    public void run() {
                        // The thread sends 60, 59 … 0, one message per second, 61 messages in all.
                        // The loop stops early once the activity is destroyed.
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
