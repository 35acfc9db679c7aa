/*
 * Signs a user in with a username and password and opens the main screen. Login, forgotten
 * password and registration each require that the user has accepted the service agreement and
 * privacy policy. Until SharedPreferencesUtils reports that acceptance, each of these actions
 * opens a dialog instead. A parsed login response becomes the global User, which is then used for
 * the JPush alias, the user cache and the stored auto-login details. When the registration screen
 * returns result 1, this screen passes the same result to its own caller and closes.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenrizo.ui.PopupLayout;
import com.miderex.bx.acts.WebViewActivity4HD;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.MTextUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.framework.utils.StatusBarUtil;
import com.tellelin.thm.Global;
import com.lantalor.entities.User;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private ImageView iv_logo;
    private EditText et_password;
    private PopupLayout popupLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 读取本地数据，判断用户是否已同意 服务协议和隐私政策
        if (!SharedPreferencesUtils.readInfo(this)) showPop();

        // The dialog can be cancelled, so every button handler below checks the acceptance again
        // before acting.
        et_password = (EditText) findViewById(R.id.et_password);
        iv_logo = (ImageView) findViewById(R.id.logo);
        StatusBarUtil.topMarginStatusBarHeight(this, iv_logo);

        aq.find(R.id.btn_login).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so without a connection nothing happens, not even
                // the agreement dialog.
                if (!Global.isNetworkAvailable(LoginActivity.this)) return;
                else if (!SharedPreferencesUtils.readInfo(LoginActivity.this)) showPop();
                else login();
            }
        });

        // 忘记密码
        aq.find(R.id.tv_forget).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SharedPreferencesUtils.readInfo(LoginActivity.this)) showPop();
                else goTo(ForgetPasswordActivity.class);
            }
        });

        // 注册
        aq.find(R.id.btn_register).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SharedPreferencesUtils.readInfo(LoginActivity.this)) showPop();
                else goToForResult(RegisterPhoneActivity.class, 1);
            }
        });


        // Prefills the username field with the value SharedPreferencesUtils.readUser returns.
        aq.find(R.id.et_username).text(SharedPreferencesUtils.readUser(this));

        // 软键盘 可以点击"完成" 登录
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action or an Enter key event starts a login. Returning false for
                // anything else leaves the keyboard's default handling in place.
                if (!(actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    return false;
                }
                // Without a network this branch does nothing, but the keyboard is still hidden and
                // the event is consumed.
                if (!Global.isNetworkAvailable(LoginActivity.this)) ;
                else if (!SharedPreferencesUtils.readInfo(LoginActivity.this)) showPop();
                else login();
                hideSoftInput();
                return true;
            }
        });
    }

    /**
     * Validates in order: empty username, empty password, then MTextUtils.ispsd on the password as
     * typed. The request itself sends both values trimmed, so " abc123 " is sent as "abc123".
     */
    private void login() {
        CharSequence username = aq.find(R.id.et_username).getText();
        CharSequence password = aq.find(R.id.et_password).getText();

        if (TextUtils.isEmpty(username)) {
            showToast(R.string.login_str6);
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.login_str7);
        } else if (!MTextUtils.ispsd(password.toString())) {
            showToast(R.string.reg_str11);
        } else {    //发送登录请求
            Global.login(this, username.toString().trim(), password.toString().trim(), new MStringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Everything below depends on parsing "data". If the key is missing, the
                        // JSONException is printed and nothing is stored or opened.
                        User user = JsonUtils.parse2Obj(response.getString("data"), User.class);
                        Global.setUserInstance(user);
                        // MainActivity gets flag "0". finish does not stop this callback, so the
                        // push, cache and credential steps still run after it.
                        goTo(MainActivity.class, new Intent().putExtra("flag", "0"));
                        finish();
                        if (JPushInterface.isPushStopped(getApplicationContext())) //恢复极光推送
                            JPushInterface.resumePush(getApplicationContext());
                        // These calls read back Global.getUserInstance(), so they rely on
                        // setUserInstance above having stored the parsed user.
                        JPushInterface.setAlias(LoginActivity.this, 0, Global.getUserInstance().getMemid());//设置极光推送别名
                        Global.writeCachedUserInfo(Global.getUserInstance().getUseroid(), Global.getUserInstance());//存储用户数据
                        Global.keepLoginInfo(username.toString().trim(), password.toString().trim(), Global.getUserInstance().getUseroid());//保存用户信息 自动登录
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is acted on, whichever request it answers; it is passed up to this
        // activity's caller before closing.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }


    }

    /*********************** pop dial **********************************/
    private void showPop() {
        View popView = View.inflate(this, R.layout.popup_info, null);
        TextView tv = popView.findViewById(R.id.tv);
        TextView tv_cancel = popView.findViewById(R.id.cancel);
        TextView tv_ok = popView.findViewById(R.id.ok);
        SpannableString spannableString = new SpannableString(getString(R.string.pop_info));

        ClickableSpan c1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goTo(WebViewActivity4HD.class, new Intent().putExtra("title", "服务协议").putExtra("url", "http://app.provider.example/user_service.html"));
            }
        };
        ClickableSpan c2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goTo(WebViewActivity4HD.class, new Intent().putExtra("title", "隐私政策").putExtra("url", "http://app.provider.example/privacy_policy.html"));
            }
        };

        // The spans use fixed character offsets in R.string.pop_info, 35 to 41 and 42 to 48, which
        // mark the text that opens the service agreement and the privacy policy. Editing that
        // string means moving these numbers, and a string shorter than 48 characters makes setSpan
        // throw.
        spannableString.setSpan(c1, 35, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(c2, 42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same two ranges get the blue link colour.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4070FF")), 35, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4070FF")), 42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpans in this text receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableString);
        popupLayout = PopupLayout.init(this, popView);
        popupLayout.setUseRadius(true);
        // Touching outside is set not to close the dialog, so the user has to answer with one of
        // the two buttons.
        popupLayout.setCanceledOnTouchOutside(false);

        popupLayout.show(PopupLayout.POSITION_CENTER);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
            }
        });

        // Only OK stores the acceptance with keepInfo; cancel closes the dialog without storing
        // anything.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
                SharedPreferencesUtils.keepInfo(LoginActivity.this);
            }
        });

    }

}
