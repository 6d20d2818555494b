/* Stand-in for the Zego live-room SDK (no registry serves it): plain data / callback type as the app uses it. */
package com.zego.zegoliveroom.callback.im;

public interface IZegoBigRoomMessageCallback {
    void onSendBigRoomMessage(int errorCode, String roomId, String messageId);
}
