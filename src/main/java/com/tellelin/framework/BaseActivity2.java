/*
 * Lighter base for plain Activity screens. Its onCreate builds the AQuery helper, casts the
 * application context to Global, and sets a transparent status bar with dark text through
 * StatusBarUtil. It offers the same fade-transition navigation, UI-thread toasts, keyboard helpers
 * and analytics hooks as BaseActivity. It has no broadcast receiver and no loading dialog. When
 * the destroyed activity is the root of its task, onDestroy starts an asynchronous AQuery cache
 * cleanup.
 */
package com.tellelin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tellelin.framework.utils.StatusBarUtil;
import com.tellelin.thm.Global;
import com.mic.etoast2.Toast;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity2 extends Activity {
	protected AQuery aq;
	protected Global g;

	public AQuery getAq() {
		return aq;
	}

	public Global getG() {
		return g;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		// The cast throws ClassCastException unless the app's Application class is Global.
		g = ((Global) getApplicationContext());
		
		// Makes the status bar transparent, then sets a dark font on it. No receiver is registered
		// here, so onDestroy has nothing to unregister.
		StatusBarUtil.setTransparentForImageView(this, null);
		StatusBarUtil.setBlackFont(this);

	}

	public void goTo(Class<? extends Activity> clz) {
		Intent i = new Intent();
		i.setClass(this, clz);
		startActivity(i);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	public void goToForResult(Class<? extends Activity> clz, int requestCode) {
		Intent i = new Intent();
		i.setClass(this, clz);
		startActivityForResult(i, requestCode);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	/**
	 * Keeps the caller's extras; setClass replaces any component already set on the Intent.
	 */
	public void goToForResult(Class<? extends Activity> clz, Intent i, int requestCode) {
		i.setClass(this, clz);
		startActivityForResult(i, requestCode);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	public void goTo(Class<? extends Activity> clz, Intent intent) {
		intent.setClass(this, clz);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * The target reads the int from the extra named "what".
	 */
	public void goTo(Class<? extends Activity> clz, int what) {
		Intent i = new Intent();
		i.putExtra("what", what);
		i.setClass(this, clz);
		startActivity(i);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Has an empty body, so log calls have no effect.
	 */
	public void log(String str) {
	}

	/**
	 * Posting to the UI thread lets background threads call this method; 2000 is passed to
	 * makeText as the duration.
	 */
	public void showToast(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getBaseContext(), str, 2000).show();
			}
		});

	}

	public void showToast(final int str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getBaseContext(), str, 2000).show();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Closing fades the same way the goTo helpers open screens.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void toggleInput(EditText et) {

		((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showInput(EditText et) {
		((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void hideInput(EditText et) {
		((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	// 稍后切换软键盘
	public void showSoftInput() {
		// The toggle runs 10 ms later on a new Timer thread. If the keyboard is already visible,
		// the toggle hides it.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 10);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the activity at the root of its task triggers cleanup, so screens higher in the
		// stack do not. In AQuery's cleanCacheAsync, the cache is trimmed toward 2000 * 1000 =
		// 2,000,000 bytes once it passes 3000 * 1000 = 3,000,000 bytes.
		if (isTaskRoot()) {
			AQUtility.cleanCacheAsync(this, 3000 * 1000, 2000 * 1000);
		}

	}

	public void hideSoftInput() {
		// Guards against getSystemService returning null before the window token is used.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
