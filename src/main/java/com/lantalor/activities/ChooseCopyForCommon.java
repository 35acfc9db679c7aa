/*
 * Shows the user's common copy recipients for the given type, ticks those already in the incoming
 * "list", and merges the ticks made here back into that list as result 100. getMumber fetches the
 * members, filterlist removes the current user and applies the incoming ticks, and handleMessage
 * binds ChooseCopyForCommonAdapter. The select-all checkbox and the adapter stay in step through
 * ToggleAllListener.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.ChooseCopyForCommonAdapter;
import com.lantalor.entities.User;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCopyForCommon extends BaseActivity implements Handler.Callback {

	private ListView lv;
	private CheckBox cb;
	private ChooseCopyForCommonAdapter adapter;
	/**
	 * Selection passed in from ChooseCopyActivity, which builds a new list before starting this
	 * screen; setChoosedResult edits it in place and returns it.
	 */
	private ArrayList<User> choosedlist;
	private TextView tvcb;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecopyforcommon);
		// The handler must exist before getMumber, reached through initTitlebar, posts to it.
		handler = new Handler(this);
		choosedlist = (ArrayList<User>) getIntent().getSerializableExtra(
				"list");
		type = getIntent().getStringExtra("type");
		initTitlebar();

	}

	private void initTitlebar() {
		cb = (CheckBox) findViewById(R.id.cb_all);
		tvcb = (TextView) findViewById(R.id.tv_cb);
		aq.find(R.id.titlebar_title).text("常用抄送人");

		ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
		itv.setImageResource(R.mipmap.back);
		itv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		lv = (ListView) findViewById(R.id.lv);
		// The type extra is sent as the id argument of the common-member request.
		getMumber(type);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int which, long id) {
						adapter.toggleItem(which);
					}
				});

		cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adapter != null) {
							adapter.toggleAll(cb.isChecked());
						}
						
					}
				});
		tvcb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cb.performClick();
					}
				});
		aq.find(R.id.done).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (list == null) {
							finish();
							return;
						}
						setChoosedResult();

					}
				});

	}

	/**
	 * Merges this screen's ticks into choosedlist. Checked users already present are dropped from
	 * checklist, users left unchecked here are removed from choosedlist, and the rest of checklist
	 * is appended. Example: incoming A and B, with A and C ticked and B unticked here, gives
	 * checklist C and choosedlist A, so the result is A and C. Users chosen elsewhere who are not
	 * in this list stay chosen.
	 */
	private void setChoosedResult() {
		Intent data = new Intent();
		ArrayList<User> checklist  = new ArrayList<User>();
		ArrayList<User> uncheckedlist =new ArrayList<User>();
		for (User user : list) {
			if (user.isCheck()) {
				checklist.add(user);
			}
		}
		//把未被选中的放到unchecked中
		for (User user : list) {
			if (!user.isCheck()) {
				uncheckedlist.add(user);
			}

		}
		//从选中的抄送人中去掉已在choosedlist中的
		for (int i = 0; i < choosedlist.size(); i++) {
			for (int j = 0; j < checklist.size(); j++) {
				if (checklist.get(j).getUseroid().equals(choosedlist.get(i).getUseroid())) {
					checklist.remove(j);
				}
			
			}
		}
		//从choosedlist中去掉未被选中的
		for (int i = 0; i < uncheckedlist.size(); i++) {
			for (int j = 0; j < choosedlist.size(); j++) {
				if (uncheckedlist.get(i).getUseroid().equals(choosedlist.get(j).getUseroid())) {
					choosedlist.remove(j);
				}
			}
		}
		choosedlist.addAll(checklist);
		for (int i = 0; i < choosedlist.size(); i++) {
			Log.d("qqqqqqqqqqqqqqqq", choosedlist.get(i).getMemid());
		}
		data.putExtra("list", choosedlist);
		setResult(100, data);
		finish();

	}
	
	  private List<User> list = new ArrayList<User>();

	   /**
	    * On success the list is replaced, message 0 is queued for handleMessage, and filterlist
	    * then changes that same list in place.
	    */
	   private void getMumber(String id) {
			Global.getCopyCommonMember(ChooseCopyForCommon.this, id, new MStringCallback() {

						@Override
						public void onResponse(JSONObject response) {

							try {
								String memlist = response.getString("data");
								list = JsonUtils.getUserList(memlist);
								handler.sendEmptyMessage(0);
								filterlist();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(Call call, Exception e) {
							
						}
					});

		}
	   /**
	    * Same rules as in ChooseCopyActivity: the current user is removed, users matching the
	    * incoming selection are ticked, and the select-all box is ticked only when every row is
	    * ticked, which includes an empty list.
	    */
	   private void filterlist(){
		 
		   for (int i = 0; i < list.size(); i++) {
			 if(Global.getUserInstance().getUseroid().equals(list.get(i).getUseroid())){
				 list.remove(i);
			 }
		 }
		   if(choosedlist!=null&&choosedlist.size()>0){
		   for (int i = 0; i <this.choosedlist.size();i++){
			   for (int j = 0; j <list.size();j++){
				  if(this.choosedlist.get(i).getUseroid().equals(list.get(j).getUseroid())){
					  list.get(j).setCheck(true);
				  }
			   }
		   }
		   }
		   boolean ischecked=true;
		   for (User u : list) {
				if (!u.isCheck()) {
					ischecked = false;
					break;
				}
			}
			cb.setChecked(ischecked);
		   }
		private Handler handler;
		@Override
		public boolean handleMessage(Message msg) {
			// The list is bound as filterlist left it, without any sorting.
			if(msg.what == 0){
			adapter = new ChooseCopyForCommonAdapter(this, list,
					new ChooseCopyForCommonAdapter.ToggleAllListener() {
						@Override
						public void onToggleAll(boolean flag) {
							cb.setChecked(flag);
						}
					});
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			}
			return false;
		}
	}
