/*
 * A dialog listing strings supplied by an IChooser and reporting the tapped row. onCreate builds a
 * ListView over setOptionList, and a tap passes the position and the string at that position to
 * onChoosed, then dismisses.
 */
package com.fenrizo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miderex.bx.R;

import java.util.List;

public class Chooser extends Dialog {
	public interface IChooser {
          public List<String> setOptionList();
          public void onChoosed(int pos,String value);
	}
	
	/**
	 * Only the public constructor sets it; onCreate calls setOptionList on it to build the list.
	 */
	IChooser listener=null;
	private Chooser(Context context, int theme) {
		super(context, theme);
	}
	
	public Chooser(Context context,IChooser listener) {
		super(context, R.style.Translucent_NoTitle);
		this.listener=listener;
	}
	
	private Chooser(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv=new ListView(getContext());
		lv.setBackgroundColor(getContext().getResources().getColor(R.color.app_white));
		lv.setSelector(R.drawable.app_list_item_bg);
		lv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.app_arrayadapter_textview
				, listener.setOptionList()));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				if(listener==null){dismiss();return;}
				// setOptionList is called again here and the value is taken from this new list, so
				// it must return the same items in the same order as when the adapter was built,
				// or the value may not match the row shown.
				listener.onChoosed(pos, listener.setOptionList().get(pos));
				dismiss();
			}
			
		});
		setContentView(lv);
	}
	
}
