/*
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener
 * (com.baidu.location.BDAbstractLocationListener): receives LocationClient's fixes on the main thread.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
