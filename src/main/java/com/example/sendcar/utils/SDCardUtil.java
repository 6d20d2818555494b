package com.example.sendcar.utils;

import android.os.Environment;

public class SDCardUtil {

    /** True when external storage is mounted and writable. */
    public static boolean IsSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
