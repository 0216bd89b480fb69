/*
 * Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map.Projection): turns a point of
 * the MapView (in the view's own pixels) into the map's LatLng there, measured from the map's centre
 * (the middle of the MapView).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.fromView(point.x, point.y);
    }
}
