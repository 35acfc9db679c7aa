/*
 * Base for FragmentActivity screens. Its onCreate sets up the AQuery helper and the Global
 * application object, registers a broadcast receiver for the action "com.fenrizo.shutdownact.crm",
 * and colors the status bar white. Subclasses must call super.onCreate before using aq or g, and
 * onDestroy unregisters the receiver registered in onCreate. Navigation helpers start activities
 * and pair them with a fade transition, and finish fades as well. It also provides a single
 * loading dialog, toasts posted to the UI thread, soft-keyboard helpers, analytics calls in
 * onResume and onPause, and a date-time picker that reads and writes "yyyy-MM-dd HH:mm" text.
 */
package com.tellelin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenrizo.broadcast.ABroadCastReceiver;
import com.androidquery.AQuery;
import com.miderex.bx.R;
import com.tellelin.framework.utils.StatusBarUtil;
import com.tellelin.thm.Global;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.mic.etoast2.Toast;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends FragmentActivity {
	protected AQuery aq;
	protected Global g;
	/**
	 * Holds at most one loading dialog; showLoadingDialog replaces it and dismissLoadingDialog
	 * hides it.
	 */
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
		// From API 23 the light-status-bar flag makes the icons dark, so a white bar stays
		// readable and 0 is passed. Older versions cannot darken the icons, so StatusBarUtil gets
		// 80 instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
		}else{
			StatusBarUtil.setColor(this, getResources().getColor(R.color.white),80);
		}
	}


	/**
	 * true sets the light-status-bar flag, which gives dark icons, and false clears it. Reading
	 * the current flags first keeps every other visibility bit. Below API 23 the method does
	 * nothing.
	 */
	public void setDarkStatusIcon(boolean darkStatusIcon){

		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			Window window = getWindow();
			View decorView = window.getDecorView();
			if (decorView != null) {
				int vis = decorView.getSystemUiVisibility();
				if (darkStatusIcon) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decorView.setSystemUiVisibility(vis);
			}
		}

	}

	// 显示LoadingDialog
	protected void showLoadingDialog() {
		// Dismisses any earlier dialog before the field is overwritten; otherwise it would stay on
		// screen with no reference left to close it.
		if (ld != null)
			ld.dismiss();
		ld = new LoadingDialog(this, R.style.loading_dialog);
		ld.show();
	}

	// 关闭LoadingDialog
	protected void dismissLoadingDialog() {
		// Does nothing if no dialog was ever created or if it is already hidden.
		if (ld != null && ld.isShowing()) {
			ld.dismiss();
		}
	}

	public void goTo(Class<? extends Activity> clz) {
		Intent i = new Intent();
		i.setClass(this, clz);
		startActivity(i);
		// The transition call has to come right after startActivity to apply to this launch.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	public void goToForResult(Class<? extends Activity> clz, int requestCode) {
		Intent i = new Intent();
		i.setClass(this, clz);
		startActivityForResult(i, requestCode);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	/**
	 * Keeps the caller's extras on the Intent; setClass replaces any target component already set
	 * on it.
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
	 * Has an empty body, so every log call has no effect.
	 */
	public void log(String str) {
	}

	/**
	 * runOnUiThread lets background threads call this method. 2000 is passed as the duration to
	 * the toast library's makeText.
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
		// Applied after super.finish so closing a screen fades the same way opening one does.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Toggling shows the keyboard if it is hidden and hides it if it is shown, so the result
	 * depends on the current state.
	 */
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

	/**
	 * Uses the decor view's window token, so the keyboard closes without knowing which field has
	 * focus.
	 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	public void showSoftInput() {
		// Runs the toggle 10 ms later on a new Timer thread instead of immediately. Because it
		// toggles, a keyboard that is already open gets hidden.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 10);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate; calling this twice, or without the registration,
		// would make unregisterReceiver throw.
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
	public void showDatePicker(final TextView tv){
		TimePickerDialog.Builder builder = new TimePickerDialog.Builder();
		String val=tv.getText().toString();
		long current = System.currentTimeMillis();
		// Empty text opens the picker at the current time; otherwise the existing text is parsed
		// to preset the wheels.
		if(!val.isEmpty()){
			// Text that does not parse falls back to the current time inside parseDateString, so
			// this never fails.
			current= parseDateString(val).getTime();
		}
		// The chosen moment is written back at minute precision in "yyyy-MM-dd HH:mm", so seconds
		// are dropped.
		builder.setCallBack(new OnDateSetListener() {
			@Override
			public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
				tv.setText(toDateString(new Date(millseconds)));
			}
		}).setCancelStringId(getResources().getString(R.string.picker_cancel))
				.setSureStringId(getResources().getString(R.string.picker_sure))
				.setTitleStringId("请选择时间")
				.setYearText(getResources().getString(R.string.picker_year))
				.setMonthText(getResources().getString(R.string.picker_month))
				.setDayText(getResources().getString(R.string.picker_day))
				.setHourText(getResources().getString(R.string.picker_hour))
				.setMinuteText(getResources().getString(R.string.picker_minute))
				.setCyclic(true)
				.setCurrentMillseconds(current)
				.setThemeColor(getResources().getColor(R.color.app_color))
				.setType(Type.ALL)
				.setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
				.setWheelItemTextSelectorColor(getResources().getColor(R.color.app_color))
				.setWheelItemTextSize(14);
		
		
		// Shown through the support fragment manager with the tag "timepicker", which is why the
		// class extends FragmentActivity.
		TimePickerDialog mDialogAll = builder.build();
		mDialogAll.show(getSupportFragmentManager(), "timepicker");
	}
	/**
	 * Uses the same pattern as toDateString, so text the picker wrote parses back. A
	 * ParseException returns the current time instead of throwing.
	 */
	private Date parseDateString(String dateString){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			date=new Date();
			e.printStackTrace();
		}
		return date;
	}
	private String toDateString(Date date){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}
}
