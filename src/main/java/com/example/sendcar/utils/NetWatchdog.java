package com.example.sendcar.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity broadcasts between startWatch and stopWatch and reports changes of the
 * network type (Wi-Fi / mobile / none) to its two listeners. The first broadcast after the first
 * start (the sticky one) reports the state found: connected, or unconnected.
 */
public class NetWatchdog {

    private static final int UNKNOWN = -1, NONE = 0, WIFI = 1, MOBILE = 2;

    private final Context context;
    private NetChangeListener netChangeListener;
    private NetConnectedListener netConnectedListener;
    private int lastType = UNKNOWN;
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged(currentType());
        }
    };

    /** Told when the network type changes. */
    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }

    /** Told when the network is there (isReconnect: after a loss seen by this watchdog) or not. */
    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    public NetWatchdog(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void setNetChangeListener(NetChangeListener listener) {
        netChangeListener = listener;
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
        netConnectedListener = listener;
    }

    public void startWatch() {
        if (watching) return;
        watching = true;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        if (!watching) return;
        watching = false;
        context.unregisterReceiver(receiver);
    }

    private int currentType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }

    private void onNetworkChanged(int type) {
        int last = lastType;
        lastType = type;
        if (type == last) return;
        if (type == NONE) {
            if (netChangeListener != null && last != UNKNOWN) netChangeListener.onNetDisconnected();
            if (netConnectedListener != null) netConnectedListener.onNetUnConnected();
            return;
        }
        if (netChangeListener != null) {
            if (last == WIFI && type == MOBILE) netChangeListener.onWifiTo4G();
            if (last == MOBILE && type == WIFI) netChangeListener.on4GToWifi();
        }
        if (netConnectedListener != null && (last == NONE || last == UNKNOWN)) {
            netConnectedListener.onReNetConnected(last == NONE);
        }
    }
}
