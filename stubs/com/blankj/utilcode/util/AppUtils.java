/* Stand-in for blankj utilcode's AppUtils (served only for AndroidX, which can't sit beside support 28): over the package manager. */
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.example.sendcar.tic.GoldMedalCocah;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppVersionName() {
        Context context = GoldMedalCocah.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
