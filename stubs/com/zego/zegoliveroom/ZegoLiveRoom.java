/*
 * Stand-in for the Zego live-room SDK's ZegoLiveRoom (no registry serves it). It plays the device and
 * the room server: init and login succeed (login reports no streams, as no one else is in the room
 * here), messages and commands are accepted, and the state the app sets is kept. There is no camera,
 * microphone or remote video: preview, publishing and playing show nothing. Results come back on the
 * main thread, after the call returns, as from the real SDK.
 */
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoBigRoomMessageCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.HashMap;
import java.util.Map;

public class ZegoLiveRoom {

    private static String userId;
    private static String userName;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String roomId;
    private int role;
    private boolean audienceCreateRoom;
    private boolean userStateUpdate;
    private ZegoAvConfig avConfig;
    private IZegoRoomCallback roomCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoIMCallback imCallback;
    private TextureView previewView;
    private int previewRotation;
    private int previewViewMode;
    private boolean previewing;
    private boolean cameraOn = true;
    private boolean micOn = true;
    private boolean aec;
    private boolean aecWithHeadset;
    private int aecMode;
    private int appOrientation;
    private String publishStreamId;
    private final Map<String, TextureView> playViews = new HashMap<>();
    private final Map<String, Integer> viewModes = new HashMap<>();
    private int messageSeq;

    public static void setUser(String id, String name) {
        userId = id;
        userName = name;
    }

    /**
     * Success rests only on appSign being non-null, and appId is ignored, so nothing is checked
     * with a server, unlike the real SDK, which authenticates the app and can fail init for a
     * wrong sign.
     */
    public void initSDK(long appId, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        initialized = appSign != null;
        final int code = initialized ? 0 : -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onInitSDK(code);
            }
        });
    }

    public void unInitSDK() {
        logoutRoom();
        initialized = false;
    }

    public boolean loginRoom(String roomId, int role, final IZegoLoginCompletionCallback callback) {
        final int code = initialized && roomId != null ? 0 : -1;
        if (code == 0) {
            this.roomId = roomId;
            this.role = role;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginCompletion(code, new ZegoStreamInfo[0]);
            }
        });
        return code == 0;
    }

    public boolean logoutRoom() {
        roomId = null;
        publishStreamId = null;
        playViews.clear();
        return true;
    }

    public void setRoomConfig(boolean audienceCreateRoom, boolean userStateUpdate) {
        this.audienceCreateRoom = audienceCreateRoom;
        this.userStateUpdate = userStateUpdate;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoIMCallback(final IZegoIMCallback callback) {
        imCallback = callback;
        // in a room, the room reports how many are online: this user alone
        final String room = roomId;
        if (callback != null && room != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onUpdateOnlineCount(room, 1);
                }
            });
        }
    }

    /**
     * Returns true once logged in but never calls playerCallback, so no onPlayStateUpdate follows
     * as it would from the real SDK; the view is stored even when the call returns false.
     */
    public boolean startPlayingStream(String streamId, TextureView view) {
        playViews.put(streamId, view);
        return roomId != null;
    }

    public boolean updatePlayView(String streamId, TextureView view) {
        playViews.put(streamId, view);
        return true;
    }

    public boolean stopPlayingStream(String streamId) {
        return playViews.remove(streamId) != null;
    }

    public boolean setViewMode(int mode, String streamId) {
        viewModes.put(streamId, mode);
        return true;
    }

    public boolean setPreviewView(TextureView view) {
        previewView = view;
        return true;
    }

    public boolean setPreviewRotation(int rotation) {
        previewRotation = rotation;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        previewViewMode = mode;
        return true;
    }

    public boolean startPreview() {
        previewing = true;
        return true;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    public boolean enableCamera(boolean enable) {
        cameraOn = enable;
        return true;
    }

    public boolean enableMic(boolean enable) {
        micOn = enable;
        return true;
    }

    public boolean enableAEC(boolean enable) {
        aec = enable;
        return true;
    }

    public void enableAECWhenHeadsetDetected(boolean enable) {
        aecWithHeadset = enable;
    }

    public boolean setAECMode(int mode) {
        aecMode = mode;
        return true;
    }

    public int setAppOrientation(int orientation) {
        appOrientation = orientation;
        return 0;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        avConfig = config;
        return true;
    }

    /**
     * Only the stream id is recorded; publisherCallback is never called, so no
     * onPublishStateUpdate arrives, unlike the real SDK, which reports the publish result there.
     */
    public boolean startPublishing(String streamId, String title, int flag, String extraInfo) {
        if (roomId == null) {
            return false;
        }
        publishStreamId = streamId;
        return true;
    }

    public boolean stopPublishing() {
        publishStreamId = null;
        return true;
    }

    public boolean sendCustomCommand(ZegoUser[] members, String content, final IZegoCustomCommandCallback callback) {
        final String room = roomId;
        final int code = room != null ? 0 : -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSendCustomCommand(code, room);
            }
        });
        return code == 0;
    }

    public boolean sendBigRoomMessage(int type, int category, String content, final IZegoBigRoomMessageCallback callback) {
        final String room = roomId;
        final int code = room != null ? 0 : -1;
        final String messageId = code == 0 ? userId + "-" + (++messageSeq) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSendBigRoomMessage(code, room, messageId);
            }
        });
        return code == 0;
    }
}
