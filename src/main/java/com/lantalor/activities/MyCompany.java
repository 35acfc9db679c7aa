/*
 * Shows the current user's enterprise name and address and a contact list of all its members,
 * sorted by the first letter of each name's pinyin, with a letter side bar that scrolls to that
 * letter's first entry. getMumber fills the header text and calls Global.getAllMember; the
 * response replaces list and posts message 0, whose handler rebuilds every User through getData to
 * set its first-letter key, sorts with PinyinComparator and installs a new Employeadapter2. The
 * adapter's call callback (onItemCall) opens a bottom popup with dial, SMS and save-contact
 * actions, fading ivMask in while it is open and out when it closes. The tv_jg button opens
 * MyCompanyFrame, and a returned result code 1 reloads the members.
 */
package com.lantalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity2;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.StatusBarUtil;
import com.tellelin.framework.utils.SystemUtils;
import com.tellelin.thm.Global;
import com.lantalor.adapter.Employeadapter2;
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

/**
 * 
 * 我的企业
 * 
 * */
public class MyCompany extends BaseActivity2 implements Handler.Callback, Employeadapter2.OnitemCallListener {

    private Handler handler;

    private ListView lv;
    private Employeadapter2 adapter;
    /**
     * Reassigned twice per load, first by the parse and then by the rebuilt, sorted list. The
     * adapter and onItemCall both use that sorted list, so adapter positions match list indices.
     */
    private List<User> list = new ArrayList<>();
    private SideBar sidebar;
    private TextView dialog;

    private CharacterParser characterParser;

    // popupwindow的控件
    private TextView tv_1, tv_2, tv_3, tv_4;
    /**
     * Kept as a field so the action listeners can dismiss it; each showPopupWindow call replaces
     * it with a new window.
     */
    private PopupWindow pw;

    private ImageView ivMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycompany);

        handler = new Handler(this);

        initTitlebar();
    }

    private void initTitlebar() {

        // 沉浸式状态栏设置顶部间距
        StatusBarUtil.topMarginStatusBarHeight(this, (RelativeLayout) findViewById(R.id.rel_title));

        ivMask = (ImageView) findViewById(R.id.ivmask);

        characterParser = CharacterParser.getInstance();
        sidebar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        sidebar.setTextView(dialog);
        sidebar.setOnTouchingLetterChangedListener(new com.lantalor.pinyinutil.SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Side bar touches before the first load finishes find no adapter and are ignored.
                if (adapter == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = adapter.getPositionForSelection(s.charAt(0));
                // -1 means no entry starts with that letter, so the list stays where it is.
                if (position != -1) {
                    lv.setSelection(position);
                }

            }
        });

        ImageTextView itv_1 = (ImageTextView) findViewById(R.id.itv_1);
        itv_1.setImageResource(R.mipmap.back);
        itv_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lv = (ListView) findViewById(R.id.lv);

        getMumber();

        aq.find(R.id.tv_jg).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any child result with code 1 triggers a reload, because onActivityResult
                // switches on resultCode, not on this request code.
                goToForResult(MyCompanyFrame.class, new Intent().putExtra("flag", "1"), 1);
            }
        });
    }

    /**
     * Takes parallel arrays where index i of each describes the same person; every array must be
     * at least as long as contactname. Each entry becomes a new User carrying only these six
     * values plus a sort key. Example: a name whose pinyin begins with "z" gets key "Z", and one
     * whose pinyin begins with a digit gets "#".
     */
    private List<User> getData(String[] contactname, String[] tel, String[] imageurl, String[] position, String[] talkStatus, String[] oid) {
        List<User> sortList = new ArrayList<User>();

        for (int i = 0; i < contactname.length; i++) {
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(contactname[i]);
            // Requires a non-empty pinyin result for each name, since the first character is taken
            // directly.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            User person = new User();
            person.setMemname(contactname[i]);
            person.setMemid(tel[i]);
            person.setIconimageurl(imageurl[i]);
            person.setPositiondscr(position[i]);
            person.setTalkStatus(talkStatus[i]);
            person.setUseroid(oid[i]);

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                person.setFirstPinYin(sortString.toUpperCase());
            } else {
                person.setFirstPinYin("#");
            }

            sortList.add(person);
        }
        return sortList;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
		case 1:
			getMumber();
			break;
		}
	}

    /**
     * The header text is re-read from the global user on every call, so a reload after
     * MyCompanyFrame also refreshes the name and address.
     */
    private void getMumber() {
        aq.find(R.id.tv_company).text(Global.getUserInstance().getTopentname());
        aq.find(R.id.tv_address).text(Global.getUserInstance().getTopentaddr());
        Global.getAllMember(this, new MStringCallback() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If parsing or the request fails, nothing is posted and the list already
                    // shown stays as it was.
                    list = JsonUtils.getUserList(response.getString("data"));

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
        switch (msg.what) {
        /* 请求返回 */
            case 0:
                // Splits the parsed users into six parallel lists for getData. Only these six
                // fields are carried into the rebuilt users; any other parsed field is not copied.
                List<String> contactlist = new ArrayList<>();
                List<String> tel = new ArrayList<>();
                List<String> imageUrl = new ArrayList<>();
                List<String> position = new ArrayList<>();
                List<String> talkStatus = new ArrayList<>();
                List<String> oid = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    contactlist.add(list.get(i).getMemname());
                    tel.add(list.get(i).getMemid());
                    imageUrl.add(list.get(i).getIconimageurl());
                    position.add(list.get(i).getPositiondscr());
                    talkStatus.add(list.get(i).getTalkStatus());
                    oid.add(list.get(i).getUseroid());
                }
                // All six lists are filled in the same loop and are the same length, so sizing
                // every array by contactlist is consistent.
                list = getData(contactlist.toArray(new String[contactlist.size()]), tel.toArray(new String[contactlist.size()]), imageUrl.toArray(new String[contactlist.size()]), position.toArray(new String[contactlist.size()]),
                        talkStatus.toArray(new String[contactlist.size()]), oid.toArray(new String[contactlist.size()]));
                // Sorting happens after getData has set firstPinYin on every user, and the adapter
                // is then built on the sorted list.
                Collections.sort(list, new PinyinComparator());
                adapter = new Employeadapter2(this, list, this);
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onItemCall(int position) {
        // Position indexes the sorted list that the adapter was built on.
        showPopupWindow(list.get(position));
    }

    /* 通讯录popupwindow */
    @SuppressWarnings("deprecation")
    private void showPopupWindow(final User user) {
        // 一个自定义的布局，作为显示的内容(通过XML文件来构建一个View对象)
        View contentView = LayoutInflater.from(aq.getContext()).inflate(R.layout.pop_call, null);

        // 各个控件初始化
        tv_1 = (TextView) contentView.findViewById(R.id.tv_1);
        tv_2 = (TextView) contentView.findViewById(R.id.tv_2);
        tv_3 = (TextView) contentView.findViewById(R.id.tv_3);
        tv_4 = (TextView) contentView.findViewById(R.id.tv_4);

        // 初始化控件事件
        tv_1.setText("联系 " + user.getMemname());
        tv_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				SystemUtils.dialNumber(MyCompany.this, user.getMemid());
                pw.dismiss();
            }
        });

        tv_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				SystemUtils.sendSMS(MyCompany.this, user.getMemid());
                pw.dismiss();
            }
        });

        tv_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				SystemUtils.saveContacts(MyCompany.this, user.getMemname(), user.getMemid(), user.getPositiondscr());
                pw.dismiss();
            }
        });

        // 初始化popwindow对象
        pw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setAnimationStyle(R.style.popwin_anim_style);

        // pw was created just above, so this check always passes here.
        if (!pw.isShowing()) {
            pw.showAtLocation((View) ((Activity) aq.getContext()).findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
            performAnimation(true);
        }
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                performAnimation(false);
            }
        });

    }

    /**
     * Posts the work to a new Handler on the calling thread's looper instead of running it inline.
     * Showing fades ivMask from alpha 0 to 1 and makes it visible; hiding fades from 1 to 0 and
     * sets it GONE, each over 300 ms.
     */
    private void performAnimation(final boolean show) {
        if (show)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                    anim.setDuration(300);
                    ivMask.setAnimation(anim);
                    ivMask.setVisibility(View.VISIBLE);
                    anim.start();
                }
            });
        else
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                    anim.setDuration(300);
                    ivMask.setAnimation(anim);
                    ivMask.setVisibility(View.GONE);
                    anim.start();
                }
            });
    }

}
