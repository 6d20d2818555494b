package com.example.sendcar.network;

import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

/**
 * Measures the bytes this app receives (TrafficStats) between startSampling and stopSampling
 * and hands them with the time taken to ConnectionClassManager.
 */
public class DeviceBandwidthSampler {

    private static final DeviceBandwidthSampler INSTANCE = new DeviceBandwidthSampler();

    private long startBytes = TrafficStats.UNSUPPORTED;
    private long startTime;

    public static DeviceBandwidthSampler getInstance() {
        return INSTANCE;
    }

    public synchronized void startSampling() {
        startBytes = TrafficStats.getUidRxBytes(Process.myUid());
        startTime = SystemClock.elapsedRealtime();
    }

    /** Ends the sample; nothing is recorded when the device does not count traffic. */
    public synchronized void stopSampling() {
        long endBytes = TrafficStats.getUidRxBytes(Process.myUid());
        if (startBytes != TrafficStats.UNSUPPORTED && endBytes != TrafficStats.UNSUPPORTED) {
            ConnectionClassManager.getInstance().addBandwidth(endBytes - startBytes,
                    SystemClock.elapsedRealtime() - startTime);
        }
        startBytes = TrafficStats.UNSUPPORTED;
    }
}
