/*
 * Shows one check-in record: onCreate reads type and docno from the intent, and detail() fetches
 * the record. Once the "data" field has been parsed into signDetail, handler message 0 fills the
 * views. A type of "1" shows the remark (or a default text) with the image; any other type hides
 * the image and shows either the failure reason or a success text.
 */
package com.lantalor.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenrizo.ui.CircleUserImageView;
import com.fenrizo.ui.Click4DetailImageView;
import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.entities.SignDetail;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInDetail extends BaseActivity implements Handler.Callback {
	private Handler handler;
	private SignDetail signDetail;
	private Click4DetailImageView image;

	private CircleUserImageView iv_icon;

	/**
	 * Both come from the intent extras; type "1" selects the photo-and-remark layout.
	 */
	private String type, docno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_out_detail);
		handler = new Handler(this);
		type = getIntent().getStringExtra("type");
		docno = getIntent().getStringExtra("docno");
		initTitlebar();
		detail();
	}

	private void initTitlebar() {
		aq.find(R.id.titlebar_title).text("打卡详情");
		ImageTextView itv_back = (ImageTextView) findViewById(R.id.itv_1);
		itv_back.setImageResource(R.mipmap.back);
		itv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();

			}
		});
		
		image = (Click4DetailImageView) findViewById(R.id.image);
		
		

		iv_icon=(CircleUserImageView)findViewById(R.id.iv_icon);

	}

	private void detail() {

		// On an error nothing is shown; on a reply, the message is sent only after parsing
		// succeeds.
		Global.signInDetail(this, type,docno,new MStringCallback() {

			@Override
			public void onResponse(JSONObject json) {

				try {
					String data = json.getString("data");
					signDetail = JsonUtils.parse2Obj(data, SignDetail.class);
					handler.sendEmptyMessage(0);

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onError(Call call, Exception e) {

			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {

		// signDetail is set here, because the only message is sent after it has been parsed.
		iv_icon.setImageUrl2(signDetail.getUserimg());

		aq.find(R.id.name).text(signDetail.getMemname());

		// For example, type "1" with an empty remark shows "分享图片"; any other type goes to the
		// result branch.
		if (type.equals("1")) {
			if(signDetail.getRemark().equals("")){
				aq.find(R.id.remark).text("分享图片");
			}else{
				aq.find(R.id.remark).text(signDetail.getRemark());

			}
			 image.setVisibility(View.VISIBLE);
			image.setImageUrl(signDetail.getImgurl());
		}else{
			image.setVisibility(View.GONE);
			// A succyn of "0" shows "失败原因：" followed by the failure reason; any other value shows
			// "打卡成功".
			if(signDetail.getSuccyn().equals("0")){
				aq.find(R.id.remark).text("失败原因：" + signDetail.getFailreason());
			}else{
				aq.find(R.id.remark).text("打卡成功");
			}
			
		}

		aq.find(R.id.time).text("时间：" + signDetail.getAddtime());

		aq.find(R.id.address).text("地点：" + signDetail.getAddress());

		return false;
	}
}
