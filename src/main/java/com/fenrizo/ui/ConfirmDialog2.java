/*
 * Single-button variant of the confirmation dialog: shows the title text and, when OK is tapped,
 * dismisses and then calls onYes. onNO is never called from here.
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

public class ConfirmDialog2 extends Dialog implements View.OnClickListener {

	private MDialogListener listener;
	private String title;
	private Button btn1;

	public ConfirmDialog2(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ConfirmDialog2(Context context, int theme,MDialogListener listener) {
		super(context, theme);
		this.listener=listener;
	}
	
	public ConfirmDialog2(Context context, String title,MDialogListener listener) {
		super(context, R.style.Translucent_NoTitle);
		this.listener=listener;
		this.title=title;
		// A touch outside does not close it; the back key still cancels it without any callback.
		this.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog2);

		btn1 = (Button) findViewById(R.id.btn_ok);

		btn1.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.tv_content);
		tv.setText(title);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The dialog is dismissed before onYes runs.
		case R.id.btn_ok:
               dismiss();
               listener.onYes();			
			break;

		default:
			break;
		}
	}

}
