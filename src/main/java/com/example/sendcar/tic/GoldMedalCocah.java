/*
 * Application subclass that runs once at process start. It loads server addresses and app keys
 * from resources into static fields, then creates and registers the WeChat API client. The static
 * getters let the rest of the app reach these values without a Context. Every getter returns null
 * or 0 until onCreate has run.
 */
package com.example.sendcar.tic;

import android.app.Application;
import android.content.Context;

import com.example.sendcar.R;
import com.example.sendcar.utils.Constant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * The application: holds the app context, the server settings and the share clients.
 */
public class GoldMedalCocah extends Application {

    private static Context context;
    private static String requestUrl;
    private static String shareUrl;
    private static String ossEndpoint;
    private static long appID;
    private static byte[] appSign;

    public static Tencent mTencent;
    public static IWXAPI sApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, so holding it statically does not keep an activity alive.
        context = getApplicationContext();
        requestUrl = getString(R.string.request_url);
        shareUrl = getString(R.string.share_url);
        ossEndpoint = getString(R.string.oss_endpoint);
        appID = getResources().getInteger(R.integer.zego_app_id);
        // These are the raw bytes of the resource text in the platform default charset. getAppSign
        // hands out this same array, so a caller that changes it changes it for everyone.
        appSign = getString(R.string.zego_app_sign).getBytes();
        sApi = WXAPIFactory.createWXAPI(this, Constant.WX_APPID, true);
        sApi.registerApp(Constant.WX_APPID);
    }

    public static Context getContext() {
        return context;
    }

    public static String getRequestUrl() {
        return requestUrl;
    }

    public static String getShareUrl() {
        return shareUrl;
    }

    public static String getOssEndpoint() {
        return ossEndpoint;
    }

    public static long getAppID() {
        return appID;
    }

    public static byte[] getAppSign() {
        return appSign;
    }
}
