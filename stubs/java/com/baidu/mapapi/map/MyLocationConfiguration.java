// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.map): how the own position is drawn.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public final LocationMode locationMode;
    public final boolean enableDirection;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
    }

    public enum LocationMode {
        NORMAL
    }
}
