/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location.LocationClientOption).
 * What LocationClient uses: the scan span (1000 ms or more: a fix every span; less: a single fix)
 * and whether GPS may be used (yes unless setOpenGps(false)). The other settings have no counterpart
 * over Android's LocationManager.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean openGps = true;

    public void setLocationMode(LocationMode mode) {
        // High accuracy, the only mode here: every enabled provider is asked.
    }

    public void setCoorType(String coorType) {
        // Fixes keep Android's own (WGS84) coordinates whatever type is asked for.
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
        // Fixes come as the providers give them.
    }

    public void setIgnoreKillProcess(boolean ignore) {
        // No separate location process here.
    }

    public void SetIgnoreCacheException(boolean ignore) {
        // No crash collection here.
    }

    public void setEnableSimulateGps(boolean enable) {
        // Fixes are passed on as the platform gives them.
    }

    boolean continuous() {
        return scanSpan >= 1000;
    }
}
