/*
 * Shows a Baidu map centred on the device, takes a location fix every second, reverse-geocodes
 * each fix into a list of nearby places, and returns the place the user taps to the caller. Fixes
 * arrive in onReceiveLocation. It moves the camera on the first fix and starts a geocode request
 * on every fix. onGetReverseGeoCodeResult then puts in a new list adapter and the address parts.
 * The list has no rows until a geocode answer arrives, and a tap reads poiInfos. The caller gets
 * result code 100 with an "address" extra. The location client, map and geocoder are released in
 * onDestroy.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrizo.ui.ImageTextView;
import com.androidquery.AQuery;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;
import com.lantalor.adapter.PoiAdapter;
import com.lantalor.entities.SignInfo;

import java.util.List;

public class SignInMapActivity extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {
    private LocationClient mLocClient;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Cleared by the first fix, so only that fix animates the camera; later fixes only move the
     * location marker.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    private LatLng locationLatLng;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private ListView lv_pois;
    /**
     * Replaced whole by each reverse-geocode answer; the adapter and the tap handler both read
     * this same list object.
     */
    private List<PoiInfo> poiInfos;
    private PoiAdapter poiAdapter;
    private SignInfo signInfo;
    private GeoCoder geoCoder;
    private PoiInfo poiInfo;
    private String sheng;
    private String shi;
    private String qu;
    private String jiedao;
    private String hao;
    /**
     * Built from the address parts and the first place name after each geocode answer, then
     * overwritten with the tapped place's address and name before it is returned.
     */
    private String addressInfo="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_signin_map);
        initTitlebar();
        initView();
        // initMap uses mBaiduMap, which initView takes from the MapView, so initView must run
        // first.
        initMap();
    }

    private void initTitlebar() {
        aq.find(R.id.titlebar_title).text("选择地址");
        ImageTextView itv1 = (ImageTextView) findViewById(R.id.itv_1);
        itv1.setImageResource(R.mipmap.back);
        itv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.main_bdmap);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        lv_pois = (ListView) findViewById(R.id.main_pois);
        lv_pois.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes poiInfos directly because the adapter is built from that same
                // list in onGetReverseGeoCodeResult.
                poiInfo = poiInfos.get(position);
                poiAdapter.notifyDataSetChanged();
                Log.d("///",sheng+"。。"+shi+"。。"+qu+"。。"+jiedao+"。。"+hao+"。。");
                // Address and name are joined with no separator, e.g. "1 Long Road" and "City
                // Hall" give "1 Long RoadCity Hall".
                addressInfo = poiInfo.address+poiInfo.name;
                // The text goes back under "address" with result code 100; setResult has to come
                // before finish for the caller to receive it.
                setResult(100, new Intent().putExtra("address", addressInfo));
                finish();

            }
        });
    }

    private void initMap() {
        // 地图初始化
        MapStatusUpdate msu = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(18.0f).build());
        // Zoom 18 is set before any fix so the map opens close in; the first fix keeps the same
        // zoom when it centres the map.
        mBaiduMap.setMapStatus(msu);

        mBaiduMap.setMyLocationEnabled(true);

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode draws the marker without following or rotating the map; true turns on the
        // direction arrow and null keeps the default marker icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));

        mLocClient = new LocationClient(this);
        // The activity itself is the listener, so each fix calls onReceiveLocation.
        mLocClient.registerLocationListener(this);

        // 定位初始化
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // A 1000 ms span asks for a fix each second, and every fix sends a new geocode request, so
        // the place list can be rebuilt that often.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A missing location or map shows a failure toast and leaves the marker and list as they
        // were.
        if (location == null || mBaiduMap == null) {
            showToast("定位失败");
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.getDirection())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();

        mBaiduMap.setMyLocationData(locData);
        // Example: the first fix animates the camera to its point at zoom 18; isFirstLoc is false
        // from then on, so the user can pan away without being pulled back.
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 18.0f);
            mBaiduMap.animateMapStatus(u);

        }
        locationLatLng = new LatLng(location.getLatitude(),
                location.getLongitude());



        // Each fix starts its own reverse-geocode request for that point, on the one geocoder that
        // onDestroy destroys. Its answer lands in onGetReverseGeoCodeResult.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(new LatLng(location.getLatitude(),
                location.getLongitude()));
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed search (no network) brings no address: the list keeps the last places.
        if (result == null || result.getAddressDetail() == null) {
            return;
        }

        // A new adapter is set on every answer, so a tap always indexes the list from the latest
        // answer.
        poiInfos = result.getPoiList();
        poiAdapter = new PoiAdapter(this, poiInfos);
        lv_pois.setAdapter(poiAdapter);

        sheng = result.getAddressDetail().province;
        shi = result.getAddressDetail().city;
        qu = result.getAddressDetail().district;
        jiedao = result.getAddressDetail().street;
        hao = result.getAddressDetail().streetNumber;
        // Province, city, district, street and number are concatenated with no separators.
        String faultPos = sheng+shi+qu+jiedao+hao;
        // With an empty or missing place list, addressInfo keeps its previous value.
        if (poiInfos != null && !poiInfos.isEmpty()) {
            addressInfo = faultPos+poiInfos.get(0).name;
        }




    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client first halts new fixes before the map and geocoder they feed are torn
        // down.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        if (null != geoCoder) {
            geoCoder.destroy();
        }
        mMapView = null;
    }

}
