/* Stand-in for blankj utilcode's DeviceUtils (served only for AndroidX, which can't sit beside support 28): over android.os.Build. */
package com.blankj.utilcode.util;

import android.os.Build;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
