/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult
 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult): the address found at a point (null when
 * error is RESULT_NOT_FOUND).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(String address) {
        super(address != null ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
