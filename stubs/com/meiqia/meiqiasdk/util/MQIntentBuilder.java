/*
 * Stand-in for the Meiqia customer-service SDK's MQIntentBuilder (no registry serves it). It builds
 * the Intent for Meiqia's chat screen, which is not part of this app: the action ACTION_CHAT is handled
 * by no activity. The client info goes along as the HashMap extra "clientInfo" (EXTRA_CLIENT_INFO).
 */
package com.meiqia.meiqiasdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class MQIntentBuilder {

    public static final String ACTION_CHAT = "com.meiqia.meiqiasdk.action.CHAT";
    public static final String EXTRA_CLIENT_INFO = "clientInfo";

    private final Context context;
    private HashMap<String, String> clientInfo;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(ACTION_CHAT);
        if (clientInfo != null) {
            intent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
