/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage. The one Weibo SDK a registry serves (core 11.11.1)
 * has no ImageObject.setImageObject(Bitmap) nor WbShareHandler, both of which the app calls, so the
 * four Weibo classes the app uses are stand-ins: the message to share.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
