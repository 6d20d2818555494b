/* Stand-in for the Zego live-room SDK (no registry serves it): plain data / callback type as the app uses it. */
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
