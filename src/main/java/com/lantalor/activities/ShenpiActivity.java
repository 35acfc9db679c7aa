/*
 * Opens the approval hub: a title bar with a back button, and eight tappable areas that each start
 * another activity through goTo with no extras. The r1 and r2 areas open ShenpiActivity1 and
 * ShenpiActivity2, and f1_ll1 to f1_ll6 open QingjiaActivity through TongyongActivity.
 */
package com.lantalor.activities;

import android.os.Bundle;
import android.view.View;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;

public class ShenpiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenpi);
		// Both setup steps look views up in the inflated layout, so setContentView must come
		// first.
		initTitlebar();
		init();
	}

	private void initTitlebar() {
		aq.find(R.id.titlebar_title).text("审批");
		ImageTextView itv_1 = (ImageTextView) findViewById(R.id.itv_1);
		itv_1.setImageResource(R.mipmap.back);
		
		itv_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back icon does the same as the system back key and closes this screen.
				onBackPressed();
			}
		});
		
	}
	
	private void init() {
		// Each listener holds only a target class, so these taps keep no state on this screen.
		aq.find(R.id.r1).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTo(ShenpiActivity1.class);
			}
		});
		aq.find(R.id.r2).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTo(ShenpiActivity2.class);
			}
		});
		
		aq.find(R.id.f1_ll1).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTo(QingjiaActivity.class);
			}
		});
		
		aq.find(R.id.f1_ll2).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTo(BaoxiaoActivity.class);
			}
		});
		
		aq.find(R.id.f1_ll3).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTo(GoOutActivity.class);
			}
		});
		
		aq.find(R.id.f1_ll4).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTo(WaichuActivity.class);
			}
		});
		
		aq.find(R.id.f1_ll5).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTo(WupinActivity.class);
			}
		});
		
		aq.find(R.id.f1_ll6).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTo(TongyongActivity.class);
			}
		});
	}

}
