/*
 * Holds the paging fields that ApiBase.getSwipe turns into the size and page query parameters.
 */
package com.dorbetia.tqhb.api.base;

public class BaseReq {
    public int page;
    public int size;
}
