/*
 * Stand-in for the Herewhite whiteboard SDK's WhiteSdk (no registry serves it). It plays the board
 * server: joining a room always succeeds and hands back a Room that keeps what the app sets on it.
 * Nothing is drawn on the board view. Results come back on the main thread, after the call returns.
 */
package com.herewhite.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;

public class WhiteSdk {

    private final WhiteBroadView view;
    private final Context context;
    private final WhiteSdkConfiguration configuration;

    public WhiteSdk(WhiteBroadView view, Context context, WhiteSdkConfiguration configuration) {
        this.view = view;
        this.context = context;
        this.configuration = configuration;
    }

    public void joinRoom(final RoomParams params, final AbstractRoomCallbacks callbacks, final Promise<Room> promise) {
        callbacks.onPhaseChanged(RoomPhase.connecting);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Room room = new Room(params.getUuid(), callbacks);
                callbacks.onPhaseChanged(RoomPhase.connected);
                promise.then(room);
            }
        });
    }
}
