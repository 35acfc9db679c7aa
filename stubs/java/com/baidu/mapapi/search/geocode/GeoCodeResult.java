// Plain stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): a forward geocode's answer (never asked for here).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
