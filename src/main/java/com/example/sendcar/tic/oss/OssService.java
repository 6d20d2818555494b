package com.example.sendcar.tic.oss;

import com.alibaba.sdk.android.oss.OSS;

/**
 * Holds the OSS client the booking screens upload score photos with.
 */
public class OssService {

    public OSS mOss;

    public OssService(OSS oss) {
        mOss = oss;
    }
}
