// Plain stand-in for the Baidu map SDK (com.baidu.mapapi.map): a zoom level.
package com.baidu.mapapi.map;

public class MapStatus {
    public final float zoom;

    private MapStatus(float zoom) {
        this.zoom = zoom;
    }

    public static class Builder {
        private float zoom = 12f;

        public Builder zoom(float level) {
            zoom = level;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(zoom);
        }
    }
}
