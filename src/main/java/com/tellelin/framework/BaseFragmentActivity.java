/*
 * Base activity that prepares AQuery and the Global application object when it is created. It
 * registers a receiver for the "com.fenrizo.shutdownact.crm" broadcast and tints the status bar
 * white. The receiver is unregistered in onDestroy, and the Umeng analytics session is paused and
 * resumed together with the activity. The navigation helpers, and finish, all use fade
 * transitions. Toasts are posted to the UI thread, so they can be called from background
 * callbacks.
 */
package com.tellelin.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.fenrizo.broadcast.ABroadCastReceiver;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.utils.StatusBarUtil;
import com.tellelin.thm.Global;
import com.mic.etoast2.Toast;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public AQuery getAq() {
        return aq;
    }

    public Global getG() {
        return g;
    }

    protected AQuery aq;
    protected Global g;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls have to stay paired, or
     * unregisterReceiver throws IllegalArgumentException.
     */
    private ABroadCastReceiver shutdownActReceiver;  //Receiver

    public void log(String msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(this);
        g = (Global) getApplicationContext();
        shutdownActReceiver = new ABroadCastReceiver(this);
        IntentFilter shutdownActFilter = new IntentFilter(
                "com.fenrizo.shutdownact.crm");
        registerReceiver(shutdownActReceiver, shutdownActFilter);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M) onward and draws dark icons, so
        // they stay visible on the white bar. StatusBarUtil gets 0 there and 80 on older versions,
        // where the icons cannot be darkened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 80);
        }
    }

    public void goTo(Class<? extends Activity> _class) {
        Intent intent = new Intent();
        // 创建Intent对象
        intent.setClass(this, _class);
        this.startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public void goToForResult(Class<? extends Activity> _class, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, _class);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public void goToForResult(Class<? extends Activity> _class, Intent intent, int requestCode) {
        intent.setClass(this, _class);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public void goTo(Class<? extends Activity> _class, Intent intent) {
        // 设置Intent对象中的Class属性
        intent.setClass(this, _class);
        startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Stores what under the extra key "what" before starting the target activity.
     */
    public void goTo(Class<? extends Activity> _class, int what) {
        Intent intent = new Intent();
        intent.putExtra("what", what);
        // 设置Intent对象中的Class属性
        intent.setClass(this, _class);
        startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * runOnUiThread lets this be called from any thread, for example a network callback.
     */
    public void showToast(final String txt) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getBaseContext(), txt, 2000).show();  //实例化Toast控件
            }
        });
    }

    /**
     * Works like showToast(String), but takes a string resource id.
     */
    public void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getBaseContext(), resId, 2000).show();  //实例化Toast控件
            }
        });
    }

    /**
     * Closing also fades, so leaving a screen looks the same as opening one.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Each call creates a new Timer. After about 10 ms it toggles the keyboard on that timer's
     * thread, not on the calling thread. Toggling means a keyboard that is already open gets
     * hidden.
     */
    public void showSoftInput() {
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                ((InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS); // 自动弹出软件盘
            }
        }, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        unregisterReceiver(shutdownActReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause have to be called in pairs so the analytics session
        // is timed correctly.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
