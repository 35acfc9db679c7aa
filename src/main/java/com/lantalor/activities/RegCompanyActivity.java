/*
 * Runs the last registration step for a company account, after the phone number has been verified.
 * Most fields are typed into views, the address and its coordinates come back from the RegAddress
 * screen, and the opening and closing times come from two time-picker dialogs. submit() reads
 * every view again, checks the fields in a fixed order and calls Global.companyRegist. On a
 * response with a "msg" field it logs in with the same phone number and password. A successful
 * login stores the user, opens MainActivity and finishes with result 1, which the earlier
 * registration screens react to.
 */
package com.lantalor.activities;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.fenrizo.ui.ImageTextView;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.MTextUtils;
import com.tellelin.framework.utils.PermissionInterface;
import com.tellelin.framework.utils.PermissionUtil;
import com.tellelin.thm.Global;
import com.lantalor.entities.User;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegCompanyActivity extends BaseActivity {

    /**
     * These three start as empty strings. submit() overwrites them, and pmstarttime and the other
     * fields, from the views before any check runs.
     */
    private String entname = "";
    private String address = "";
    private String amstarttime = "";
    private String pmstarttime;
    private String password;
    private String name;
    private String entlat;
    private String tel;
    private String entlong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regcompany);
        // The verified phone number is passed in by RegisterCodeActivity. It is used both as the
        // registration phone and as the login name.
        tel = getIntent().getStringExtra("tel");
        initTitlebar();
        init();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("完善信息");
        ImageTextView backBtn = (ImageTextView) findViewById(R.id.itv_1);
        backBtn.setImageResource(R.mipmap.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Any non-null result is taken as an address pick, whatever the request or result code.
     * entlong and entlat are set only here, so they stay null if no address was ever returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!(data == null)) {
            entlong = data.getStringExtra("entlong");
            entlat = data.getStringExtra("entlat");
            // The address is shown in tv_2, and submit() later reads it back from that view as the
            // address field.
            aq.find(R.id.tv_2).text(data.getStringExtra("address"));
        }
    }

    private void init() {
        aq.find(R.id.rel_2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fine location permission must be granted before the address picker opens. The
                // failed() branch does nothing, so a refusal leaves the screen as it is.
                PermissionUtil.requestPermission(RegCompanyActivity.this, new PermissionInterface() {
                    @Override
                    public PermissionInterface success() {
                        // Request code 1. The returned intent is read in onActivityResult.
                        goToForResult(RegAddress.class, 1);
                        return null;
                    }

                    @Override
                    public PermissionInterface failed() {
                        return null;
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });

        //选择开始营业时间
        aq.find(R.id.rel_3).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at 09:00 in 24-hour mode. The chosen time is written both to
                // tv_3 and to amstarttime.
                new TimePickerDialog(RegCompanyActivity.this,
                        TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Hour and minute are zero-padded to two digits. For example, 9 and 5
                        // become "09:05", while 18 and 30 give "18:30".
                        String h = (hourOfDay < 10 ? "0" + hourOfDay
                                : hourOfDay + "");
                        String m = (minute < 10 ? "0" + minute : minute + "");
                        aq.find(R.id.tv_3).text(h + ":" + m);
                        amstarttime = h + ":" + m;
                    }
                }, 9, 0, true).show();
            }
        });
        //选择结束营业时间
        aq.find(R.id.rel_4).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the opening-time picker, but it starts at 18:00 and fills tv_4 and
                // pmstarttime.
                new TimePickerDialog(RegCompanyActivity.this,
                        TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        String h = (hourOfDay < 10 ? "0" + hourOfDay
                                : hourOfDay + "");
                        String m = (minute < 10 ? "0" + minute : minute + "");
                        aq.find(R.id.tv_4).text(h + ":" + m);
                        pmstarttime = h + ":" + m;
                    }
                }, 18, 0, true).show();

            }
        });

        aq.find(R.id.btn_ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in this order: company name, contact name, empty password, password shorter than
     * 6, password pattern, address, opening time, closing time. The first failure shows its toast
     * and returns without any request.
     */
    private void submit() {
        entname = aq.find(R.id.tv_1).getText().toString().trim();
        address = aq.find(R.id.tv_2).getText().toString().trim();
        amstarttime = aq.find(R.id.tv_3).getText().toString().trim();
        pmstarttime = aq.find(R.id.tv_4).getText().toString().trim();
        password = aq.find(R.id.tv_6).getText().toString().trim();
        name = aq.find(R.id.tv_5).getText().toString().trim();
        if (entname.equals("")) {
            showToast(R.string.reg_str_1);
            return;
        }
        if (name.equals("")) {
            showToast(R.string.reg_str_2);
            return;
        }
        if ("".equals(password)) {
            showToast(R.string.reg_str8);
            return;
        }

        // A password of 1 to 5 characters is rejected here, before MTextUtils.ispsd is even
        // called.
        if (password.length() < 6) {
            showToast(R.string.reg_str15);
            return;
        }

        if (!MTextUtils.ispsd(password)) {
            showToast(R.string.reg_str10);
            return;
        }
        if (address.equals("")) {
            showToast(R.string.reg_str_3);
            return;
        }
        if (amstarttime.equals("")) {
            showToast(R.string.reg_str_4);
            return;
        }
        if (pmstarttime.equals("")) {
            showToast(R.string.reg_str_5);
            return;
        }
        // The coordinates passed here are whatever the address screen last returned. The address
        // text is checked only for being non-empty.
        Global.companyRegist(this, entname, entlong, entlat, address, tel, password, name, amstarttime, pmstarttime, new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    showToast(response.getString("msg"));
                    // Login follows any response that carries a "msg" field, whatever the message
                    // says. If "msg" is missing, the JSONException skips the login.
                    login(tel, password);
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
     * uname is the registration phone number. The "data" object in the login response is parsed
     * into a User and becomes the global user instance, which every later step reads.
     */
    private void login(final String uname, final String pwd) {

        Global.login(this, uname, pwd, new MStringCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the response has no "data" field, this throws and control goes to the
                    // catch block below.
                    User user = JsonUtils.parse2Obj(response.getString("data"), User.class);
                    Global.setUserInstance(user);
                    goTo(MainActivity.class, new Intent().putExtra("flag", "0"));
                    // Result 1 makes RegisterCodeActivity, and through it RegisterPhoneActivity,
                    // finish as well, so Back does not return to the registration flow.
                    setResult(1);
                    finish();
                    // Push is resumed first if it had been stopped, and then the alias is bound to
                    // the member id of the new user.
                    if (JPushInterface.isPushStopped(getApplicationContext()))
                        JPushInterface.resumePush(getApplicationContext());

                    JPushInterface.setAlias(RegCompanyActivity.this, 0, Global.getUserInstance().getMemid());

                    // The cached user info is keyed by the user's useroid.
                    Global.writeCachedUserInfo(Global.getUserInstance().getUseroid(), Global.getUserInstance());

                    //保存最后登录用户
                    Global.keepLoginInfo(uname, password, Global.getUserInstance().getUseroid());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The account exists already: the user logs in by hand.
                    goTo(LoginActivity.class);
                    setResult(1);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }
}
