/* Stand-in for the Weibo SDK's TextObject (the served core 11.11.1 does not fit the app; see WeiboMultiMessage). */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
