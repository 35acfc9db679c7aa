/*
 * Base for plain Activity screens. It combines BaseActivity's shutdown receiver and loading dialog
 * with a dark status-bar font and sets no status-bar color. onCreate registers an
 * ABroadCastReceiver for "com.fenrizo.shutdownact.crm", and onDestroy unregisters it. goTo(clz),
 * goTo(clz, intent) and finish use no transition animation. goTo(clz, what) and both goToForResult
 * variants still fade, so the overload chosen decides the animation.
 */
package com.tellelin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenrizo.broadcast.ABroadCastReceiver;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.utils.StatusBarUtil;
import com.tellelin.thm.Global;
import com.mic.etoast2.Toast;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity3 extends Activity {
	protected AQuery aq;
	protected Global g;
	private LoadingDialog ld;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private ABroadCastReceiver shutdownActReceiver;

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

		shutdownActReceiver = new ABroadCastReceiver(this);
		IntentFilter ift = new IntentFilter("com.fenrizo.shutdownact.crm");
		registerReceiver(shutdownActReceiver, ift);
		// Sets only a dark status-bar font; the bar's color is left as the theme defines it.
		StatusBarUtil.setBlackFont(this);
	}

	// 显示LoadingDialog
	protected void showLoadingDialog() {
		// The previous dialog is dismissed before the field is replaced, so no orphaned dialog
		// stays on screen.
		if (ld != null)
			ld.dismiss();
		ld = new LoadingDialog(this, R.style.loading_dialog);
		ld.show();
	}

	// 关闭LoadingDialog
	protected void dismissLoadingDialog() {
		// Does nothing if no dialog exists or it is already hidden.
		if (ld != null && ld.isShowing()) {
			ld.dismiss();
		}
	}

	public void goTo(Class<? extends Activity> clz) {
		Intent i = new Intent();
		i.setClass(this, clz);
		startActivity(i);
		// Passing 0, 0 turns off the transition, so this screen switch appears instantly.
		overridePendingTransition(0, 0);
	}

	public void goToForResult(Class<? extends Activity> clz, int requestCode) {
		Intent i = new Intent();
		i.setClass(this, clz);
		startActivityForResult(i, requestCode);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	public void goToForResult(Class<? extends Activity> clz, Intent i, int requestCode) {
		i.setClass(this, clz);
		startActivityForResult(i, requestCode);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	public void goTo(Class<? extends Activity> clz, Intent intent) {
		intent.setClass(this, clz);
		startActivity(intent);
		// No animation here either, matching goTo(clz).
		overridePendingTransition(0, 0);
	}

	public void goTo(Class<? extends Activity> clz, int what) {
		Intent i = new Intent();
		i.putExtra("what", what);
		i.setClass(this, clz);
		startActivity(i);
		// Unlike the other goTo overloads in this class, this one fades.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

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
		// Closes without animation, matching goTo(clz) and goTo(clz, intent).
		overridePendingTransition(0, 0);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate; unregisterReceiver throws if it is not
		// registered.
		unregisterReceiver(shutdownActReceiver);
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
