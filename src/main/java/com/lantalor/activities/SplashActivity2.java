/*
 * Starts the app. After a permission check and a 2 s pause, it sends a user to NewbieActivity or
 * through an automatic login with the stored username and password. A successful login stores the
 * user in Global, resumes JPush and sets its alias, caches the login and opens MainActivity. A
 * missing credential, or a failed or malformed login, opens LoginActivity. With no network, or if
 * permissions are refused, the screen closes and opens nothing else.
 */
package com.lantalor.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.miderex.bx.R;
import com.miderex.bx.acts.NewbieActivity;
import com.tellelin.framework.BaseActivity2;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.MTextUtils;
import com.tellelin.framework.utils.PermissionInterface;
import com.tellelin.framework.utils.PermissionUtil;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.thm.Global;
import com.lantalor.entities.User;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity2 extends BaseActivity2 {
    private Handler handler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        handler = new Handler();

        //android 6.0动态权限申请
        if(!PermissionUtil.isOverMarshmallow()){
            goWhatActivity();
            return ;
        }

        // The storage and phone-state request is made only when isOverMarshmallow is true and
        // isOverPie is false; otherwise goWhatActivity runs without asking.
        if (!PermissionUtil.isOverPie()) {
        PermissionUtil.requestPermission(SplashActivity2.this, new PermissionInterface() {
            @Override
            public PermissionInterface success() {

                goWhatActivity();

                return null;
            }

            @Override
            public PermissionInterface failed() {
                // Refusal ends the splash without opening any other screen.
                SplashActivity2.this.finish();
                return null;
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            return;
    }
        goWhatActivity();

    }

    private void goWhatActivity() {
        if(SharedPreferencesUtils.readNewbie(SplashActivity2.this)){
            handler.postDelayed(new Runnable() {
                public void run() {
                    doLogin();
                }
            }, 2000);
        }else{
            // keepNewbie runs before the delay starts, so it has taken effect even if the splash
            // is left during the wait.
            SharedPreferencesUtils.keepNewbie(SplashActivity2.this);
            handler.postDelayed(new Runnable() {
                public void run() {
                    doNewbie();

                }
            }, 2000);
        }
    }

    private void doNewbie() {
        goTo(NewbieActivity.class);
        this.finish();
    }

    private void doLogin() {
        if(Global.isNetworkAvailable(this)) {
            login();
        }else{
            // Without network the splash closes rather than falling back to the login screen.
            this.finish();
        }
    }
    private void login() {
        final String userStr = SharedPreferencesUtils.readUser(this);
        final String pwdStr = SharedPreferencesUtils.readPwd(this);
        // An empty stored username or password means no saved login, so the user signs in by hand.
        if ("".equals(userStr) || "".equals(pwdStr)) {
            goTo(LoginActivity.class);
            this.finish();
        } else {
            // A stored password that fails ispsd shows a toast and returns, leaving the splash
            // open with nothing queued.
            if (!MTextUtils.ispsd(pwdStr)) {
                showToast(R.string.reg_str11);
                return;
            }
            Global.login(this, userStr.toString().trim(), pwdStr.toString().trim(), new MStringCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    goTo(LoginActivity.class);
                    finish();
                }

                @Override
                public void onResponse(JSONObject object) {
                    try {
                        // The user has to be set first, since every following line reads it back
                        // through Global.getUserInstance.
                        Global.setUserInstance(JsonUtils.parse2Obj(object.getString("data"), User.class));
                        if (JPushInterface.isPushStopped(getApplicationContext())) {
                            JPushInterface.resumePush(getApplicationContext());
                        }

                        // The member id becomes the JPush alias, sent with sequence 0.
                        JPushInterface.setAlias(SplashActivity2.this, 0, Global.getUserInstance().getMemid());//设置别名
                        Global.writeCachedUserInfo(Global.getUserInstance().getUseroid(), Global.getUserInstance());
                        Global.keepLoginInfo(userStr.toString().trim(), pwdStr.toString().trim(), Global.getUserInstance().getUseroid());
                        goTo(MainActivity.class, new Intent().putExtra("flag", "0"));
                        finish();
                    } catch (JSONException e) {
                        // A malformed response goes to manual login, as an error does.
                        e.printStackTrace();
                        goTo(LoginActivity.class);
                        finish();
                    }

                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        // A splash left during its 2 s delay opens no other screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
