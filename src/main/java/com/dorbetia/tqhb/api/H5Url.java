package com.dorbetia.tqhb.api;

public class H5Url {
    public static final String H5Base = "http://h5.app.example/";
    public static String BaseApi = "http://api.app.example/";
    public static String introduce = "http://h5.app.example/#/introduce";
    public static String draw = "http://h5.app.example/#/draw";
    public static String agreement = "http://h5.app.example/#/agreement";
}
