/*
 * Finds the device's position once and offers the places around it as the company address to pick.
 * onCreate sets up a geocoder and a location client, then starts the client. onReceiveLocation
 * stops the client at the first fix, shows the street address and asks for a reverse geocode of
 * that point. onGetReverseGeoCodeResult stores the nearby places in poiInfos and binds them to the
 * list. A tap reads poiInfos at the tapped position, so the list rows and the field must come from
 * the same result; it returns the place's coordinates as strings and its address followed by its
 * name.
 */
package com.lantalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenrizo.ui.ImageTextView;
import com.lantalor.adapter.PoiAdapter;
import com.miderex.bx.R;
import com.tellelin.framework.BaseActivity;

import java.util.List;

/**
 * The company's address for registration: the current place and the places near it. Picking one
 * returns "entlong", "entlat" and "address".
 */
public class RegAddress extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {
    /**
     * Started in onCreate, and stopped both at the first fix and in onDestroy.
     */
    private LocationClient mLocClient;
    private GeoCoder geoCoder;
    /**
     * Set only from the reverse geocode result; list positions index straight into it.
     */
    private List<PoiInfo> poiInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regaddress);
        aq.find(R.id.titlebar_title).text("公司地址");
        ImageTextView itv = (ImageTextView) findViewById(R.id.itv_1);
        itv.setImageResource(R.mipmap.back);
        itv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ListView) findViewById(R.id.lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo poi = poiInfos.get(position);
                // The position matches because the adapter was built on this same list; address
                // and name are joined with no separator.
                setResult(RESULT_OK, new Intent().putExtra("entlong", String.valueOf(poi.location.longitude))
                        .putExtra("entlat", String.valueOf(poi.location.latitude))
                        .putExtra("address", poi.address + poi.name));
                finish();
            }
        });

        // The result listener is set before the location client starts, so the reverse geocode
        // asked for in onReceiveLocation has a receiver from the start.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // Coordinates come back as bd09ll, and onReceiveLocation hands them to the geocoder
        // unchanged.
        option.setCoorType("bd09ll");
        // Address details are needed for the province-to-street-number text built in
        // onReceiveLocation.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // One fix is enough to list the places around it.
        mLocClient.stop();
        aq.find(R.id.tv_address).text(location.getProvince() + location.getCity() + location.getDistrict()
                + location.getStreet() + location.getStreetNumber());
        // Only latitude and longitude go to the reverse geocode; its answer arrives in
        // onGetReverseGeoCodeResult.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(
                new LatLng(location.getLatitude(), location.getLongitude())));
    }

    /**
     * Only reverse geocoding is requested here, so this forward-geocode callback has nothing to
     * do.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Each result replaces both the field and the adapter, keeping the two in step.
        poiInfos = result.getPoiList();
        ((ListView) findViewById(R.id.lv)).setAdapter(new PoiAdapter(this, poiInfos));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping again covers leaving the screen before any fix arrived.
        mLocClient.stop();
        geoCoder.destroy();
    }
}
