/*
 * Two-button confirmation dialog that shows the title string as its content text and reports OK as
 * onYes and Cancel as onNO to an MDialogListener. Views are created in onCreate, so they exist
 * only after show().
 */
package com.fenrizo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miderex.bx.R;
import com.tellelin.framework.listener.MDialogListener;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	/**
	 * Only the theme and title constructors set it; both buttons call into it.
	 */
	private MDialogListener listener;
	/**
	 * Shown in tv_content; only the title constructor sets it.
	 */
	private String title;
	private Button btn1, btn2;

	public ConfirmDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ConfirmDialog(Context context, int theme,MDialogListener listener) {
		super(context, theme);
		this.listener=listener;
	}
	
	public ConfirmDialog(Context context, String title,MDialogListener listener) {
		super(context, R.style.Translucent_NoTitle);
		this.listener=listener;
		this.title=title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog);

		btn1 = (Button) findViewById(R.id.btn_ok);
		btn2 = (Button) findViewById(R.id.btn_cancel);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.tv_content);
		tv.setText(title);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each button dismisses first, so the callback runs with the dialog already closed.
		case R.id.btn_ok:
               dismiss();
               listener.onYes();			
			break;
		case R.id.btn_cancel:
			dismiss();
			listener.onNO();		
			break;

		default:
			break;
		}
	}

}
