package com.example.sendcar.network;

/**
 * Keeps the measured download bandwidth (a moving average of the samples DeviceBandwidthSampler
 * reports) and classes it as a ConnectionQuality.
 */
public class ConnectionClassManager {

    private static final double POOR_BELOW = 150, MODERATE_BELOW = 550, GOOD_BELOW = 2000;
    /** Weight of a new sample in the average. */
    private static final double NEW_SAMPLE_WEIGHT = 0.5;

    private static final ConnectionClassManager INSTANCE = new ConnectionClassManager();

    private double downloadKBitsPerSecond = -1;

    public static ConnectionClassManager getInstance() {
        return INSTANCE;
    }

    /** Adds a sample: bytes received in timeMillis. */
    synchronized void addBandwidth(long bytes, long timeMillis) {
        if (bytes <= 0 || timeMillis <= 0) return;
        double kbits = bytes * 8 / 1000d / (timeMillis / 1000d);
        downloadKBitsPerSecond = downloadKBitsPerSecond < 0 ? kbits
                : downloadKBitsPerSecond * (1 - NEW_SAMPLE_WEIGHT) + kbits * NEW_SAMPLE_WEIGHT;
    }

    /** The average download rate in kbit/s, -1 before any sample. */
    public synchronized double getDownloadKBitsPerSecond() {
        return downloadKBitsPerSecond;
    }

    public synchronized ConnectionQuality getCurrentBandwidthQuality() {
        if (downloadKBitsPerSecond < 0) return ConnectionQuality.UNKNOWN;
        if (downloadKBitsPerSecond < POOR_BELOW) return ConnectionQuality.POOR;
        if (downloadKBitsPerSecond < MODERATE_BELOW) return ConnectionQuality.MODERATE;
        if (downloadKBitsPerSecond < GOOD_BELOW) return ConnectionQuality.GOOD;
        return ConnectionQuality.EXCELLENT;
    }
}
