/*
 * Stand-in for the Baidu map SDK's LatLng (com.baidu.mapapi.model.LatLng): a point in degrees. The
 * stand-ins keep Android's own (WGS84) coordinates throughout.
 */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
