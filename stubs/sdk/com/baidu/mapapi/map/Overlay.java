/*
 * Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map.Overlay): something on the map,
 * as BaiduMap.addOverlay returns it; remove() takes it off.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
