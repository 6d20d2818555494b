/*
 * Runs a one-to-one live lesson. Zego SDK init leads to loginRoom, which joins the room named by
 * classesId, publishes the student's camera with extra info "S" and plays the teacher's stream
 * once found. Stream updates keep teacherStreamId in step as the teacher joins or leaves. A
 * whiteboard room is joined alongside, but only when a room uuid is given. The back key and the
 * back button both open a confirm dialog leading to exitClassroom, which reports the exit to the
 * server before finishing. onDestroy tears down Zego and any joined whiteboard.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.DeviceUtil;
import com.example.sendcar.utils.PackageUtils;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.herewhite.sdk.AbstractRoomCallbacks;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteBroadView;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.domain.DeviceType;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.SDKError;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

/**
 * 一对一课堂: the student's camera and the teacher's stream (Zego) over the lesson's whiteboard
 * (Herewhite). Opened after enterClassesRoom with the lesson's fields and the room's uuid/token;
 * leaving sends exitClassesRoom and returns RESULT_OK with data, so the list reloads.
 */
public class ZegoSingleRoomActivity extends Activity {

    /**
     * Serves both as the Zego room id and as the lesson id in the exit report.
     */
    private String classesId;
    /**
     * Lets playTeacher match the teacher's stream by user id as well as by extra info.
     */
    private String teacherId;
    private ZegoLiveRoom zegoLiveRoom;
    /**
     * Null until the whiteboard join succeeds; it stays null when no uuid is given, which
     * onDestroy checks.
     */
    private Room room;
    private TextureView teacherView;
    private TextureView myView;
    private TextView tvTeacher;
    /**
     * The stream currently played in teacherView, or null when none is playing.
     */
    private String teacherStreamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_room_zego_single);
        Bundle bundle = getIntent().getExtras();
        classesId = bundle.getString("classesId");
        teacherId = bundle.getString("teacherId");
        ((TextView) findViewById(R.id.tv_title)).setText(bundle.getString("musicTypeName") + "课 "
                + bundle.getString("lessonDate") + " (" + bundle.getString("classesType") + "分钟)");
        teacherView = (TextureView) findViewById(R.id.teacher_view);
        myView = (TextureView) findViewById(R.id.my_view);
        tvTeacher = (TextView) findViewById(R.id.tv_teacher);
        ((TextView) findViewById(R.id.tv_name_owner)).setText(CacheProcess.getCacheValueInSharedPreferences(this, "name"));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitClassroom();
            }
        });

        zegoLiveRoom = new ZegoLiveRoom();
        // Login is chained on the init callback. A non-zero error code only shows a toast and
        // never joins a room.
        zegoLiveRoom.initSDK(GoldMedalCocah.getAppID(), GoldMedalCocah.getAppSign(), new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int errorCode) {
                if (errorCode == 0) {
                    loginRoom();
                } else {
                    UIUtils.showToast("Login Fail!");
                }
            }
        });

        String roomUuid = bundle.getString("roomUuid");
        // Without a uuid no whiteboard is joined and room stays null.
        if (roomUuid != null && !roomUuid.isEmpty()) {
            WhiteBroadView whiteBroadView = (WhiteBroadView) findViewById(R.id.white);
            whiteBroadView.setBackgroundColor(Color.parseColor("#FAEE5B"));
            WhiteSdk whiteSdk = new WhiteSdk(whiteBroadView, this, new WhiteSdkConfiguration(DeviceType.touch, 10, 0.1));
            whiteSdk.joinRoom(new RoomParams(roomUuid, bundle.getString("roomToken")), new AbstractRoomCallbacks() {
            }, new Promise<Room>() {
                @Override
                public void then(Room joined) {
                    room = joined;
                    // Keeps the whiteboard view from being moved or zoomed by this user.
                    room.disableCameraTransform(true);
                }

                @Override
                public void catchEx(SDKError t) {
                    UIUtils.showToast("白板连接失败");
                }
            });
        }
    }

    private void loginRoom() {
        // The user is set before loginRoom so the login carries the cached id and name; the same
        // loginId later names the published stream.
        ZegoLiveRoom.setUser(CacheProcess.getCacheValueInSharedPreferences(this, "loginId"),
                CacheProcess.getCacheValueInSharedPreferences(this, "name"));
        // The callbacks are installed before login, so stream changes right after joining reach
        // onStreamUpdated.
        zegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomId, String customReason) {
                finish();
            }

            @Override
            public void onDisconnect(int errorCode, String roomId) {
                UIUtils.showToast("课堂连接已断开");
            }

            @Override
            public void onReconnect(int errorCode, String roomId) {
            }

            @Override
            public void onTempBroken(int errorCode, String roomId) {
            }

            @Override
            public void onStreamUpdated(int flag, ZegoStreamInfo[] streams, String roomId) {
                // 2001: streams added, otherwise removed
                if (flag == 2001) {
                    playTeacher(streams);
                } else {
                    for (ZegoStreamInfo stream : streams) {
                        // Only the stream currently being played is stopped; other removed streams
                        // are ignored. When teacherStreamId is null, equals returns false.
                        if (stream.streamID.equals(teacherStreamId)) {
                            zegoLiveRoom.stopPlayingStream(teacherStreamId);
                            teacherStreamId = null;
                            tvTeacher.setText("老师已离开教室");
                        }
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streams, String roomId) {
            }

            @Override
            public void onRecvCustomCommand(String userId, String userName, String content, String roomId) {
            }
        });
        // On success, the student's preview and publishing start, then the streams already in the
        // room are scanned for the teacher.
        zegoLiveRoom.loginRoom(classesId, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int status, ZegoStreamInfo[] streams) {
                if (status != 0) {
                    UIUtils.showToast("进入课堂失败");
                    return;
                }
                zegoLiveRoom.enableCamera(true);
                zegoLiveRoom.setPreviewView(myView);
                zegoLiveRoom.setPreviewViewMode(1);
                zegoLiveRoom.startPreview();
                // The stream id is the loginId, and extra info "S" marks the student's stream,
                // just as "T" marks the teacher's in playTeacher.
                zegoLiveRoom.startPublishing(CacheProcess.getCacheValueInSharedPreferences(ZegoSingleRoomActivity.this, "loginId"), "", 0, "S");
                playTeacher(streams);
            }
        });
    }

    /** Plays the teacher's stream (published with extra info "T", or by the lesson's teacher) if among these. */
    private void playTeacher(ZegoStreamInfo[] streams) {
        for (ZegoStreamInfo stream : streams) {
            // Either rule is enough. If several streams match, each one is started in turn and the
            // last stays in teacherStreamId.
            if ("T".equals(stream.extraInfo) || stream.userID.equals(teacherId)) {
                teacherStreamId = stream.streamID;
                zegoLiveRoom.startPlayingStream(teacherStreamId, teacherView);
                zegoLiveRoom.setViewMode(1, teacherStreamId);
                tvTeacher.setText(stream.userName + "老师");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitClassroom();
            // super is not called, so the back key does not close the screen; only the dialog's
            // confirm path can end the lesson.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quitClassroom() {
        // Only confirming leads to exitClassroom. Cancel has no listener and just dismisses the
        // dialog, so the lesson goes on.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("退出后还可通过课程列表进入课堂，是否确认退出?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitClassroom();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    private void exitClassroom() {
        JSONObject json = new JSONObject();
        json.put("funCode", "exitClassesRoom");
        json.put("classesId", classesId);
        // The current time is sent under the key studentEnterTime in this exit report.
        json.put("studentEnterTime", DateUtil.getCurrentDataDetail());
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        json.put("roleName", "学生");
        json.put("deviceInfo", "android " + DeviceUtil.NAME + " - " + DeviceUtil.BRAND + " - " + DeviceUtil.VERSION);
        json.put("appVersion", PackageUtils.getVersionCode(this));
        ProgressDialog.show(this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                // An empty Intent is passed as data, so the caller gets RESULT_OK with non-null
                // data.
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure, the screen stays open and the lesson continues; the user can retry
                // through the dialog.
                ProgressDialog.colse();
                UIUtils.showToast(reasonObj.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Teardown order is: stop publishing and preview, leave the room, then release the SDK.
        // The whiteboard is disconnected only if it was joined.
        super.onDestroy();
        zegoLiveRoom.stopPublishing();
        zegoLiveRoom.stopPreview();
        zegoLiveRoom.logoutRoom();
        zegoLiveRoom.unInitSDK();
        if (room != null) {
            room.disconnect();
        }
    }
}
