package com.example.sendcar.music.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class MPermission {

    private static final String TAG = "MPermission";

    /** Logs, for each permission, whether it is granted now; denied tells the log this followed a denial. */
    public static void printMPermissionResult(boolean denied, Activity activity, String[] permissions) {
        Log.i(TAG, (denied ? "denied" : "granted") + " result:");
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, permission + (granted ? " granted" : " denied"));
        }
    }
}
