package com.example.sendcar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.example.sendcar.tic.GoldMedalCocah;

public class DeviceUtil {

    /** Model name, maker, Android release and device code of this phone. */
    public static final String NAME = Build.MODEL;
    public static final String BRAND = Build.BRAND;
    public static final String VERSION = Build.VERSION.RELEASE;
    public static final String DEVICE = Build.DEVICE;

    /** The app's versionName, "" when it cannot be read. */
    public static String getVersionName() {
        Context context = GoldMedalCocah.getContext();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
