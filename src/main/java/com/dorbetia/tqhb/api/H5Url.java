/*
 * Holds the base addresses of the web pages and the API gateway as static strings; Api.init passes
 * BaseApi to the request layer as the gateway address.
 */
package com.dorbetia.tqhb.api;

public class H5Url {
    public static final String H5Base = "https://h5.app.example/";
    public static String BaseApi = "https://api.app.example/";
    public static String introduce = "https://h5.app.example/#/introduce";
    public static String draw = "https://h5.app.example/#/draw";
    public static String agreement = "https://h5.app.example/#/agreement";
}
