/* Stand-in for the Herewhite whiteboard SDK's Room (no registry serves it): keeps the member state. */
package com.herewhite.sdk;

import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

public class Room {

    private final String uuid;
    private final AbstractRoomCallbacks callbacks;
    private MemberState memberState = new MemberState();
    private boolean cameraTransformDisabled;
    private RoomPhase phase = RoomPhase.connected;

    Room(String uuid, AbstractRoomCallbacks callbacks) {
        this.uuid = uuid;
        this.callbacks = callbacks;
        memberState.setCurrentApplianceName("pencil");
    }

    public void setMemberState(MemberState memberState) {
        this.memberState = memberState;
        callbacks.onRoomStateChanged(new RoomState(memberState));
    }

    /**
     * Only stored: nothing is drawn here, so no camera is locked, unlike the SDK, where this stops
     * the board being panned or zoomed.
     */
    public void disableCameraTransform(boolean disable) {
        cameraTransformDisabled = disable;
    }

    public void disconnect() {
        if (phase != RoomPhase.disconnected) {
            phase = RoomPhase.disconnected;
            callbacks.onPhaseChanged(phase);
        }
    }
}
