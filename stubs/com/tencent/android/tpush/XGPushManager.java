/*
 * Stand-in for the XG (Tencent) push SDK's XGPushManager (no registry serves it). A push click starts
 * the activity with its custom content (a JSON string) in the intent extra "custom_content"
 * (EXTRA_CUSTOM_CONTENT); onActivityStarted hands it back, or null when the intent carries none.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Intent;

public class XGPushManager {

    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        String content = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        return content == null ? null : new XGPushClickedResult(content);
    }
}
