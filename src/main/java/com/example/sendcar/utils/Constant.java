/*
 * Holds app-wide string constants with no logic: third-party app IDs and a redirect address, a
 * file provider authority and an operating system name.
 */
package com.example.sendcar.utils;

public class Constant {

    /**
     * APPID
     */
    public static final String  WX_APPID = "YOUR_WX_APPID";
    public static final String  WB_APPID = "YOUR_WB_APPID";
    public static final String  WB_REDIRECT_URL = "http://www.sina.com";
    public static final String QQ_APPID = "YOUR_QQ_APPID";
    public static final String UM_APPID = "YOUR_UM_APPID";


    public final static String  APP_AUTHORITIES = "com.tencent.sample.fileprovider";

    public final static String OPERATING_SYSTEM = "Android";

}
