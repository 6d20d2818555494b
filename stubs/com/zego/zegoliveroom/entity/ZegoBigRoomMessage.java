/* Stand-in for the Zego live-room SDK (no registry serves it): plain data / callback type as the app uses it. */
package com.zego.zegoliveroom.entity;

public class ZegoBigRoomMessage {
    public String content;
    public String fromUserID;
    public String fromUserName;
    public int messageCategory;
    public int messageType;
}
