package com.example.sendcar.tic.oss;

import android.app.Activity;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.example.sendcar.tic.GoldMedalCocah;

public class OSSUtils {

    /**
     * An OssService whose client uploads to the endpoint of the setting oss_endpoint (GoldMedalCocah), keeping the
     * endpoint's path: bucket b and key k go to <endpoint>/b/k. No access keys are issued here,
     * so the keys are placeholders.
     */
    public static OssService initOSS(Activity activity) {
        OSSCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider("accessKeyId", "accessKeySecret");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setCustomPathPrefixEnable(true);
        String endpoint = GoldMedalCocah.getOssEndpoint();
        return new OssService(new OSSClient(activity.getApplicationContext(), endpoint, credentialProvider, conf));
    }
}
