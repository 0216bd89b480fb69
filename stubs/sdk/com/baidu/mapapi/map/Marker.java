/*
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map.Marker): an icon at a point, with
 * the extra Bundle it was added with. MapView draws it with its bottom centre on the point.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    private final Bundle extraInfo;
    private BitmapDescriptor icon;

    Marker(BaiduMap map, LatLng position, Bundle extraInfo, BitmapDescriptor icon) {
        super(map);
        this.position = position;
        this.extraInfo = extraInfo;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.redraw();
    }
}
