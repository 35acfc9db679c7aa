/*
 * Field check-in screen: a location client started on creation reports a fix every second, and
 * each fix builds an address string that the handler writes into tv_address. Tapping the address
 * opens a map picker with request code 100; its returned address replaces the text and stops the
 * location client, so later fixes cannot overwrite it. Tapping ok requires a chosen photo, then
 * uploads the address, remark and photo through Global.saveSign2; a reply with "msg" shows that
 * text, opens the record list and closes this screen.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenrizo.ui.ImageTextView;
import com.fenrizo.ui.ChoosePhotoView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MStringCallback;
import com.tellelin.thm.Global;
import com.lantalor.adapter.PoiAdapter;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤打卡
 */
public class SignInActivity2 extends BaseActivity implements BDLocationListener, Handler.Callback {
    private Handler handler;
    private LatLng locationLatLng;
    private String sheng, shi, qu, jiedao, hao;
    private boolean isFirstLoc = true; // 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private String addressInfo = "";
    private PoiInfo poiInfo;
    private PoiAdapter poiAdapter;
    private ChoosePhotoView photo;

    private String remark = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised with the application context before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_signin_2);
        handler = new Handler(this);
        initTitlebar();
        initMap();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("外勤打卡");
        ImageTextView itv_back = (ImageTextView) findViewById(R.id.itv_1);
        itv_back.setImageResource(R.mipmap.back);
        itv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        ImageTextView itv_2 = (ImageTextView) findViewById(R.id.itv_2);
        itv_2.setText("外勤记录");
        itv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(SignInRecordActivity2.class);
            }
        });

        photo = (ChoosePhotoView) findViewById(R.id.photo);
        photo.setSuffix(11);

        aq.find(R.id.ok).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signin();
            }
        });
        aq.find(R.id.tv_address).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult checks for a picked address.
                goToForResult(SignInMapActivity.class, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the photo view first, so it can handle its own requests.
        photo.onActivityResult(requestCode, resultCode, data);
        // Both operands of & are evaluated, but neither dereferences data.
        if ((requestCode == 100) & (data != null)) {
            String address = data.getStringExtra("address");
            aq.find(R.id.tv_address).text(address);
            // Stopping updates keeps the picked address: otherwise the next fix would rewrite
            // tv_address through handleMessage.
            mLocClient.stop();
        }

    }

    private void signin() {
        String address = aq.find(R.id.tv_address).getText().toString().trim();
        // The remark may be empty; only the photo is required.
        remark = aq.find(R.id.tv_5).getText().toString().trim();

        // Without a chosen photo, nothing is sent and a toast asks for one.
        if (photo.getImagePath().equals("")) {
            showToast("请上传图片");
            return;
        }

        Global.saveSign2(this, address, remark, photo.getImageFile(), photo.getImageName(), new MStringCallback() {

            @Override
            public void onResponse(JSONObject json) {

                try {
                    String msg = json.getString("msg");
                    showToast(msg);
                    // After the server message is shown, the record list is opened and this form
                    // is finished, so Back does not return to it. A reply without "msg" throws,
                    // and the form stays open.
                    goTo(SignInRecordActivity2.class);
                    finish();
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
     * Created in initMap, and stopped both when an address is picked and in onDestroy.
     */
    private LocationClient mLocClient;


    private void initMap() {
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        // High-accuracy mode with GPS on, plus address, description and POI details, gives the
        // fields that the address string needs.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
        mLocClient.setLocOption(option);
        mLocClient.start(); // 发起定位
    }

    /**
     * 定位SDK监听函数
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // Rebuilt on every fix. handleMessage then writes it into tv_address; fixes stop once an
        // address comes back from request 100.
        addressInfo = location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet()
                + location.getStreetNumber();
        handler.sendEmptyMessage(0);
        // isFirstLoc makes this block run only for the first fix.
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdateFactory.newLatLngZoom(ll, 18f);
        }
        // Overwritten on every fix, so it always holds the latest coordinates.
        locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the fixes, since each one would post to the handler of a finished screen.
        mLocClient.stop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message contents are ignored: each message just copies the latest addressInfo into
        // the address field.
        aq.find(R.id.tv_address).text(addressInfo);
        return false;
    }
}
