// Plain stand-in for the Baidu search SDK (com.baidu.mapapi.search.core): a place near a point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
