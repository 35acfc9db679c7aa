/*
 * Lets the user tick organisation members to copy, starting from the users passed in as "list",
 * and returns the ticked users as result 100. getMumber loads all members, filterlist drops the
 * current user and pre-ticks those already chosen, and handleMessage rebuilds the users with a
 * first-pinyin letter, sorts them with PinyinComparator and binds them to ChooseCopyAdapter. The
 * SideBar jumps the list to a letter, and the select-all checkbox and the adapter stay in step
 * through ToggleAllListener. Two buttons pass the current ticks to ChooseCopyForCommon or
 * ChooseCopyInFrame, and their result goes straight back to this activity's caller.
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
import com.lantalor.adapter.ChooseCopyAdapter;
import com.lantalor.entities.User;
import com.lantalor.pinyinutil.CharacterParser;
import com.lantalor.pinyinutil.PinyinComparator;
import com.lantalor.pinyinutil.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCopyActivity extends BaseActivity implements Handler.Callback {


	private SideBar sidebar;
	private CheckBox cb;
	private ListView lv;
	/**
	 * Users chosen so far. It arrives from the intent and is rebuilt from the ticked rows each
	 * time a result is sent or a sub-screen is opened.
	 */
	private ArrayList<User> choosedlist;
	private ChooseCopyAdapter adapter;
	private TextView tvcb;

	/**
	 * Not used here except to be passed on to ChooseCopyForCommon.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecopy);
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
		characterParser = CharacterParser.getInstance();
		sidebar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sidebar.setTextView(dialog);
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Letters touched before the member list arrives are ignored, because the
						// adapter is created only in handleMessage.
						if (adapter == null)
							return;
						// 该字母首次出现的位置
						int position = adapter.getPositionForSelection(s
								.charAt(0));
						// -1 means no row matches that letter, so the list stays where it is.
						if (position != -1) {
							lv.setSelection(position);
						}
					}
				});
		aq.find(R.id.titlebar_title).text("选择抄送人");
		ImageTextView itv2 = (ImageTextView) findViewById(R.id.itv_2);
		itv2.setText("常用抄送人");
		itv2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Collects the current ticks so the common-recipients screen can merge its
						// own choice into them; that screen therefore always receives a non-null
						// list from here.
						choosedlist = new ArrayList<User>();
						for (User user : list) {
							if (user.isCheck()) {
								choosedlist.add(user);
							}
						}
						// Request code 100 is handled in onActivityResult.
						goToForResult(ChooseCopyForCommon.class, new Intent().putExtra("id", Global.getUserInstance().getTopenterpriseoid()).putExtra("type", type).putExtra("list", choosedlist), 100);

					}
				});

		ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
		itv.setImageResource(R.mipmap.back);
		itv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		lv = (ListView) findViewById(R.id.lv);
		getMumber();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int which, long id) {
						if (adapter != null)
							adapter.toggleItem(which);
					}
				});
		aq.find(R.id.frame).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						choosedlist = new ArrayList<User>();
						for (User user : list) {
							if (user.isCheck()) {
								choosedlist.add(user);
							}
						}
						goToForResult(ChooseCopyInFrame.class, new Intent().putExtra("id", Global.getUserInstance().getTopenterpriseoid()).putExtra("list", choosedlist), 100);

					}
				});
		cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adapter != null)
							adapter.toggleAll(cb.isChecked());
					}
				});
		tvcb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The label passes taps to the checkbox, so both toggle all rows the same
						// way.
						cb.performClick();
					}
				});
		aq.find(R.id.done).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Finishes without setting a result when there is no member list.
						if (list == null) {
							finish();
							return;
						}
						setChoosedResult();

					}
				});

	}

	/**
	 * The result holds only the ticked users, in the order the list currently has.
	 */
	private void setChoosedResult() {
		Intent data = new Intent();
		choosedlist = new ArrayList<User>();
		for (User user : list) {
			if (user.isCheck()) {
				choosedlist.add(user);
			}
		}
		data.putExtra("list", choosedlist);
		setResult(100, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A sub-screen that closes without data leaves this screen open. For request 100 with
		// data, its list becomes the selection and is returned as this screen's result, so both
		// screens close together.
		if (data != null) {

			switch (requestCode) {
				case 100:
					choosedlist = (ArrayList<User>) data
							.getSerializableExtra("list");
					setResult(100, new Intent().putExtra("list",
							choosedlist));
					finish();
					break;
				default:
					break;
			}
		}

	}

	   private CharacterParser characterParser;
		private List<User> list = new ArrayList<User>();
		private TextView dialog;

		/**
		 * Builds new User objects from parallel arrays that must each have name.length entries,
		 * carrying the check flags across so pre-ticks survive. Each user gets its first pinyin
		 * letter as a sort key: a name whose pinyin starts with "zhang" gets "Z", and a pinyin
		 * that does not start with A to Z gets "#".
		 */
		private List<User> getData(String[] name, String[] memid, String[] img,
				String[] position, Boolean[] check, String[] oid) {
			List<User> sortList = new ArrayList<User>();

			for (int i = 0; i < name.length; i++) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(name[i]);
				String sortString = pinyin.substring(0, 1).toUpperCase();
				User user = new User();

				// 正则表达式，判断首字母是否是英文字母
				user.setMemname(name[i]);
				user.setMemid(memid[i]);
				user.setIconimageurl(img[i]);
				// position carries positiondscr, matching what handleMessage passes in.
				user.setPositiondscr(position[i]);
				user.setUseroid(oid[i]);
				user.setIsCheck(check[i]);
				if (sortString.matches("[A-Z]")) {
					user.setFirstPinYin(sortString.toUpperCase());
				} else {
					user.setFirstPinYin("#");
				}

				sortList.add(user);
			}
			return sortList;

		}

		private void getMumber() {
			// Loads every member. On success the list is replaced, message 0 is queued for
			// handleMessage, and filterlist then changes that same list in place; handleMessage
			// reads it only when the queued message is handled.
			Global.getAllMember(ChooseCopyActivity.this, new MStringCallback() {

						@Override
						public void onResponse(JSONObject response) {
							try {

								String memlist = response.getString("data");
								Log.d("ssssssssssssss", memlist);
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
		  * Drops the current user so nobody copies themselves, ticks every member whose useroid
		  * matches a previously chosen user, and ticks the select-all box only when every
		  * remaining member is ticked; an empty list leaves ischecked true, so the box ends up
		  * ticked.
		  */
		 private void filterlist(){
			   for (int i = 0; i < list.size(); i++) {
		 if(Global.getUserInstance().getUseroid().equals(list.get(i).getUseroid())){
			 list.remove(i);
		 }
		 }	   if(choosedlist!=null&&choosedlist.size()>0){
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
			// Flattens the users into parallel arrays and rebuilds them through getData so each
			// has its first-letter key before sorting.
			if (msg.what == 0) {
				List<String> aa = new ArrayList<String>();
				List<String> bb = new ArrayList<String>();
				List<String> cc = new ArrayList<String>();
				List<String> dd = new ArrayList<String>();
				List<String> ee = new ArrayList<String>();
				List<Boolean> ff = new ArrayList<Boolean>();
				for (int i = 0; i < list.size(); i++) {
					aa.add(list.get(i).getMemname());
					bb.add(list.get(i).getMemid());
					cc.add(list.get(i).getIconimageurl());
					dd.add(list.get(i).getPositiondscr());
					ee.add(list.get(i).getUseroid());
					ff.add(list.get(i).isCheck());
				}
				String[] mem = aa.toArray(new String[aa.size()]);
				String[] mid = bb.toArray(new String[aa.size()]);
				String[] ic = cc.toArray(new String[aa.size()]);
				String[] pd = dd.toArray(new String[aa.size()]);
				String[] uo = ee.toArray(new String[aa.size()]);
				Boolean[] fff = ff.toArray(new Boolean[ff.size()]);
				list = getData(mem, mid, ic, pd, fff, uo);
				Collections.sort(list, new PinyinComparator());
				// The adapter reports through this listener, and the flag it passes is copied onto
				// the select-all box.
				adapter = new ChooseCopyAdapter(this, list,
						new ChooseCopyAdapter.ToggleAllListener() {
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
