package com.example.sendcar.utils;

import java.util.Locale;

public class StringUtils {

    /** A play time in milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String generateTime(int ms) {
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
