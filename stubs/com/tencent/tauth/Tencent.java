/*
 * Stand-in for the QQ open SDK's share entry (com.tencent.tauth.Tencent), which is not served by any
 * registry. No QQ app is installed here: every share reports an error through the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not installed", "app " + appId + " cannot share to QQ here"));
        }
    }
}
