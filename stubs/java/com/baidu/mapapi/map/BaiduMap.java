// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.map): a renderer, not rebuilt; it keeps the map state the app sets.
package com.baidu.mapapi.map;

public class BaiduMap {
    private MapStatusUpdate status;
    private boolean myLocationEnabled;
    private MyLocationConfiguration configuration;
    private MyLocationData locationData;

    public void setMapStatus(MapStatusUpdate update) {
        status = update;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        configuration = config;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            locationData = data;
        }
    }
}
