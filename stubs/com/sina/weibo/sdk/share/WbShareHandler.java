/*
 * Stand-in for the Weibo SDK's WbShareHandler, which the one served Weibo core (11.11.1) does not
 * have (see WeiboMultiMessage). No Weibo app is installed here: a share only tells the user so in a
 * Toast.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Toast.makeText(activity, "未安装微博客户端", Toast.LENGTH_SHORT).show();
    }
}
