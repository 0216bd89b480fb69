/*
 * Stand-in for the Baidu map SDK's GeoCodeOption (com.baidu.mapapi.search.geocode.GeoCodeOption):
 * the address (and city) GeoCoder.geocode looks up.
 */
package com.baidu.mapapi.search.geocode;

public final class GeoCodeOption {
    String city = "";
    String address = "";

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
