/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent). The served Umeng AAR's
 * classes fail the JVM's bytecode verifier ("Expected stackmap frame"), so it cannot run here. Events
 * are only logged; no analytics service is reached.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.d("MobclickAgent", eventId + " " + map);
    }

    public static void onProfileSignOff() {
        Log.d("MobclickAgent", "profile sign-off");
    }
}
