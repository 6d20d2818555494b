package com.example.sendcar.network;

/**
 * Download bandwidth classes, as ConnectionClassManager maps them:
 * POOR below 150 kbit/s, MODERATE below 550, GOOD below 2000, EXCELLENT from 2000 on,
 * UNKNOWN while nothing has been measured.
 */
public enum ConnectionQuality {
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
}
