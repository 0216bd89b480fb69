/*
 * Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi.map.MyLocationConfiguration):
 * how the my-location layer shows (mode, direction, icon); BaiduMap keeps it.
 */
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = locationMode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
