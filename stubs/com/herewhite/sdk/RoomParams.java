/* Stand-in for the Herewhite whiteboard SDK (no registry serves it); see WhiteSdk. */
package com.herewhite.sdk;

public class RoomParams {
    private final String uuid;
    private final String roomToken;

    public RoomParams(String uuid, String roomToken) {
        this.uuid = uuid;
        this.roomToken = roomToken;
    }

    public String getUuid() {
        return uuid;
    }
}
