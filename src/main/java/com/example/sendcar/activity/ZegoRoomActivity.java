/*
 * Runs a student's side of a live multi-person class: it plays each remote participant's video in
 * a gallery, publishes the student's own camera and microphone, and joins a shared whiteboard
 * room. onCreate reads the class data, builds the views, starts the video SDK and joins the
 * whiteboard. The SDK's init callback drives mHandle, whose message codes run login, publishing
 * and failure cleanup in order on the main thread. Room callbacks keep the shared stream list and
 * gallery tiles in step, and custom JSON commands carry camera and mute changes between
 * participants. A background thread ticks elapsed class time, which is saved per class on a
 * reported exit and restored on re-entry.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.MoreClassroomBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.DateUtil;
import com.example.sendcar.utils.DeviceUtil;
import com.example.sendcar.utils.PackageUtils;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.google.gson.Gson;
import com.herewhite.sdk.AbstractRoomCallbacks;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteBroadView;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.domain.DeviceType;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Handles its own clicks for the back, own-enlarge, camera, microphone and eraser controls,
 * dispatched by view id in onClick.
 */
public class ZegoRoomActivity extends Activity implements View.OnClickListener {


    /**
     * Whiteboard room credentials, read from the launching intent's extras and passed to joinRoom.
     */
    private String roomToken;
    private String roomUUID;
    /**
     * Teacher identity, filled by addZegoView when a stream whose extra info is "T" arrives; null
     * until then. The microphone command is addressed to this user.
     */
    private String teacherStreamID;
    private String teacherUserName;
    private String teacherUserID;
    private WhiteSdk whiteSdk;
    private Room room;
    private WhiteBroadView whiteBroadView;
    /**
     * Endpoint and token used only by createRoom to build the room-creation URL.
     */
    private static final String host = "https://cloudcapiv4.herewhite.com";
    private static final String sdkToken = "YOUR_WHITE_SDK_TOKEN";
    /**
     * HTTP client and JSON serializer that back createRoom's asynchronous request.
     */
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private ZegoLiveRoom zegoLiveRoom;
    private TextureView large_view;
    private TextureView layout_view_owner;
    private ImageView img_owner_large;
    private TextView tv_name_owner;
    /**
     * Local toggle state: camera and microphone start on, eraser mode starts off. Each control
     * image's enabled state mirrors its flag, so the drawable can show on or off.
     */
    private boolean isOpenVoice = true;
    private boolean isOpenCamera = true;
    private boolean isClear;

    private RelativeLayout layout_camera;
    private ImageView img_camera;
    private RelativeLayout layout_voice;
    private ImageView img_voice;
    private RelativeLayout layout_clear;
    private ImageView img_clear;
    private LinearLayout layout_gallery;

    private RelativeLayout layout_owner;
    /**
     * tv_num shows present/total. Present is this student plus each remote stream in list, and
     * total is studentCount + 1. tv_time_long shows elapsed time as mm:ss.
     */
    private TextView tv_num, tv_time_long;
    /**
     * Set when the student dismisses the end-of-class dialog without leaving. The back dialog then
     * warns that the class cannot be re-entered.
     */
    private boolean isEndClass;
    private MoreClassroomBean.ManyPersonClassesListBean bean;
    /**
     * Elapsed class time in seconds. It is restored from preferences in initData, incremented by
     * TimeThread and written back only after a successful exit report.
     */
    private int time;
    private ImageView img_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_room_zego);
        // initData must run first, because initView reads bean and time to fill the counters.
        initData();
        initView();
        // initSDK completes asynchronously. Its callback only posts message 1 (success) or 2
        // (failure), so login and all view work happen on the main thread through mHandle.
        zegoLiveRoom = new ZegoLiveRoom();
        zegoLiveRoom.initSDK(GoldMedalCocah.getAppID(), GoldMedalCocah.getAppSign(), new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int errorCode) {
                if (errorCode == 0) {
                    mHandle.sendEmptyMessage(1);
                } else {
                    mHandle.sendEmptyMessage(2);
                }
            }
        });
        // Built after initView because it needs the whiteboard view found there.
        whiteSdk = new WhiteSdk(whiteBroadView, this, new WhiteSdkConfiguration(DeviceType.touch, 10, 0.1));
        whiteBroadView.setBackgroundColor(Color.parseColor("#448787"));
        // The whiteboard join runs independently of the video login. room stays null until it
        // succeeds, and until then the eraser toggle does nothing.
        joinRoom(roomUUID, roomToken);
    }

    /**
     * Reads the whiteboard credentials and the class bean from the intent. The bean must be
     * present, because its class id keys both the saved time and the video room. The saved time is
     * read and then removed, so each save is restored only once: a stored 125 resumes the clock at
     * 02:05, and with nothing stored the clock starts at 0.
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        roomToken = b.getString("roomToken");
        roomUUID = b.getString("roomUUID");
        bean = b.getParcelable("roombean");
        // list starts empty so the camera toggle can build its recipient array before login fills
        // it.
        list = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        time = preferences.getInt(bean.getPlManyClassesId() + "_time", 0);
        editor.remove(bean.getPlManyClassesId()+"_time");
        editor.commit();
    }

    private void initView() {
        layout_gallery = findViewById(R.id.layout_gallery);
        layout_owner = findViewById(R.id.layout_owner);
        layout_view_owner = findViewById(R.id.layout_view_owner);
        tv_name_owner = findViewById(R.id.tv_name_owner);
        whiteBroadView = findViewById(R.id.white);
        whiteBroadView.setBackgroundColor(Color.parseColor("#FAEE5B"));

        layout_camera = findViewById(R.id.layout_camera);
        img_camera = findViewById(R.id.img_camera);
        // Enabled state serves as the on/off indicator and starts from the initial flags.
        img_camera.setEnabled(isOpenCamera);
        layout_voice = findViewById(R.id.layout_voice);
        img_voice = findViewById(R.id.img_voice);
        img_voice.setEnabled(isOpenVoice);
        layout_clear = findViewById(R.id.layout_clear);
        img_clear = findViewById(R.id.img_clear);
        img_clear.setEnabled(isClear);

        layout_camera.setOnClickListener(this);
        layout_voice.setOnClickListener(this);
        layout_clear.setOnClickListener(this);

        img_owner_large = findViewById(R.id.img_owner_large);
        img_owner_large.setOnClickListener(this);

        large_view = findViewById(R.id.large_view);

        tv_num = findViewById(R.id.tv_num);
        // Before login only this student is counted; with studentCount 5 this shows 1/6.
        tv_num.setText("1/" + (bean.getStudentCount()+1));
        tv_time_long = findViewById(R.id.tv_time_long);
        // %02d pads to at least two digits: 125 seconds gives 02:05. Past 99 minutes the minutes
        // field grows to three digits.
        String minutes = String.format("%02d", time / 60);
        String seconds = String.format("%02d", time % 60);
        tv_time_long.setText(minutes + ":" + seconds);
        // The clock starts here, before either SDK connects, and runs until onDestroy interrupts
        // it.
        timeThread = new TimeThread();
        timeThread.start();

        img_back= findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                quitClsssroom();
                break;
            case R.id.img_owner_large:
                zoomOwnerCamera();
                break;
            case R.id.layout_camera:
                // Flips the camera state locally, then tells the other participants so they can
                // show or hide this student's tile.
                isOpenCamera = !isOpenCamera;
                img_camera.setEnabled(isOpenCamera);
                String actionName = "";
                if (isOpenCamera) {
                    actionName = "OpenCamera";

                    // Reopening restarts the local preview in the small own view and shows its
                    // enlarge button again.
                    zegoLiveRoom.setPreviewView(layout_view_owner);
                    zegoLiveRoom.setPreviewRotation(0);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();

                    layout_view_owner.setVisibility(View.VISIBLE);
                    img_owner_large.setVisibility(View.VISIBLE);
                } else {
                    actionName = "CloseCamera";
                    // Closing stops only the local preview; publishing is left running here.
                    zegoLiveRoom.stopPreview();
                    layout_view_owner.setVisibility(View.GONE);
                    img_owner_large.setVisibility(View.GONE);
                }
                // Recipients are every remote stream owner currently in list. This is the field,
                // because the local array with the same name is declared later in the switch. With
                // no remote streams the array is empty.
                ZegoUser[] users = new ZegoUser[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    ZegoUser user = new ZegoUser();
                    user.userID = list.get(i).userID;
                    user.userName = list.get(i).userName;
                    users[i] = user;
                }
                // Command payload: actionName says what changed, targetStreamId carries this
                // student's cached userId, and userInfo is sent empty.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("actionName", actionName);
                jsonObject.put("targetStreamId", CacheProcess.getCacheValueInSharedPreferences(this, "userId"));
                jsonObject.put("userInfo", "");

                // The send result is ignored.
                zegoLiveRoom.sendCustomCommand(users, jsonObject.toJSONString(), new IZegoCustomCommandCallback() {
                    @Override
                    public void onSendCustomCommand(int errorCode, String s) {

                    }
                });

                break;
            case R.id.layout_voice:
                // The SDK microphone follows the flag. The command goes only to the teacher
                // recorded by addZegoView; before a teacher stream arrives, both teacher fields
                // are null.
                isOpenVoice = !isOpenVoice;
                img_voice.setEnabled(isOpenVoice);
                zegoLiveRoom.enableMic(isOpenVoice);
                actionName = "";
                // On the sending side, turning the mic on sends "OpenMute" and turning it off
                // sends "CloseMute".
                if (isOpenVoice) {
                    actionName = "OpenMute";
                } else {
                    actionName = "CloseMute";
                }
                ZegoUser[] list = new ZegoUser[1];
                ZegoUser user = new ZegoUser();
                user.userID = teacherUserID;
                user.userName = teacherUserName;
                list[0] = user;
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("actionName", actionName);
                jsonObj.put("targetStreamId", CacheProcess.getCacheValueInSharedPreferences(this, "userId"));
                jsonObj.put("userInfo", "");

                zegoLiveRoom.sendCustomCommand(list, jsonObj.toJSONString(), new IZegoCustomCommandCallback() {
                    @Override
                    public void onSendCustomCommand(int errorCode, String s) {

                    }
                });

                break;
            case R.id.layout_clear:
                // Ignored until joinRoom has delivered the whiteboard room.
                if (room == null) {
                    break;
                }
                // Alternates the drawing tool: entering eraser mode selects "eraser", and leaving
                // it returns to "pencil". img_clear's enabled state tracks isClear.
                if (isClear) {
                    isClear = !isClear;
                    MemberState memberState = new MemberState();
                    memberState.setCurrentApplianceName("pencil");
                    room.setMemberState(memberState);
                    img_clear.setEnabled(isClear);
                } else {
                    isClear = !isClear;
                    MemberState memberState = new MemberState();
                    memberState.setCurrentApplianceName("eraser");
                    room.setMemberState(memberState);
                    img_clear.setEnabled(isClear);
                }

                break;
        }
    }

    /**
     * Sequences setup by message code. 1 means init succeeded, so set the user and log in; 2 means
     * init failed; 3 means login succeeded, so preview and publish; 4 means login failed, so tear
     * down; 10 is a clock tick. SDK callbacks and TimeThread post here, so every view update runs
     * on the thread that created the activity.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The user is set before loginRoom, so the login carries this student's
                    // loginId and cached name.
                    ZegoLiveRoom.setUser(
                            CacheProcess.getCacheValueInSharedPreferences(ZegoRoomActivity.this, "loginId"),
                            CacheProcess.getCacheValueInSharedPreferences(ZegoRoomActivity.this, "name"));
                    // 登陆房间

                    zegoLiveRoom.loginRoom(bean.getPlManyClassesId(), 2, new IZegoLoginCompletionCallback() {
                        @Override
                        public void onLoginCompletion(int status, ZegoStreamInfo[] zegoStreamInfos) {

                            // On success, list is replaced with the streams already in the room
                            // and the counter is updated (two streams with studentCount 5 shows
                            // 3/6). Tiles are then built, and message 3 starts publishing. Any
                            // other status posts 4 to log out.
                            if (status == 0) {
                                list = new ArrayList<>(Arrays.asList(zegoStreamInfos));
                                tv_num.setText(list.size() + 1 + "/" + (bean.getStudentCount() + 1));

                                addZegoView(zegoStreamInfos);

                                mHandle.sendEmptyMessage(3);
                            } else {
                                mHandle.sendEmptyMessage(4);
                            }

                        }
                    });

                    // 设置房间状态回调监听
                    zegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
                        @Override
                        public void onKickOut(int i, String s, String s1) {

                        }

                        @Override
                        public void onDisconnect(int i, String s) {

                        }

                        @Override
                        public void onReconnect(int i, String s) {

                        }

                        @Override
                        public void onTempBroken(int i, String s) {

                        }

                        @Override
                        public void onStreamUpdated(int flag, ZegoStreamInfo[] streamInfos, String s) {
                            // 2001: 新增流，其他: 删除流
                            if (flag == 2001) {
                                // New streams are appended to list and get tiles in the same
                                // order. This keeps tile i + 1 aligned with list index i, which
                                // openCamera and closeCamera depend on.
                                ArrayList<ZegoStreamInfo> listTemp = new ArrayList<>(Arrays.asList(streamInfos));
                                list.addAll(listTemp);
                                tv_num.setText((list.size() + 1) + "/" + (bean.getStudentCount() + 1));
                                addZegoView(streamInfos);
                            } else {
                                // Removal matches tiles and list entries by stream ID.
                                removeZegoView(streamInfos);
                            }
                        }

                        @Override
                        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

                        }

                        @Override
                        public void onRecvCustomCommand(String fromUserId, String fromUserName, String content, String roomId) {
                            // Commands are JSON objects with an actionName; names not listed below
                            // are ignored.
                            JSONObject json = JSONObject.parseObject(content);
                            String name = json.getString("actionName");

                            switch (name) {
                                case "OpenCamera":
                                    openCamera(fromUserId, fromUserName);
                                    break;
                                case "CloseCamera":
                                    closeCamera(fromUserId, fromUserName);
                                    break;
                                // End of class. Confirming finishes with result -1 without sending
                                // the exit report that onQuitClsssroom sends. Cancelling keeps the
                                // student in the room but sets isEndClass.
                                case "AfterClass":
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ZegoRoomActivity.this);
                                    builder.setTitle("提示");
                                    builder.setMessage("课程已结束，点击确认退出教室。");
                                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            setResult(-1, intent);
                                            finish();
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            isEndClass = true;
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                    // The buttons are looked up after show(), when the dialog has
                                    // created them, and only then recoloured.
                                    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    positiveButton.setTextColor(Color.BLUE);
                                    negativeButton.setTextColor(Color.BLUE);
                                    break;
                                // On the receiving side, "CloseMute" turns this student's mic on,
                                // "OpenMute" turns it off and "Mute" flips it. img_voice follows
                                // each change.
                                case "CloseMute":
                                    isOpenVoice = true;
                                    zegoLiveRoom.enableMic(isOpenVoice);
                                    img_voice.setEnabled(isOpenVoice);
                                    break;
                                case "OpenMute":
                                    isOpenVoice = false;
                                    zegoLiveRoom.enableMic(isOpenVoice);
                                    img_voice.setEnabled(isOpenVoice);
                                    break;
                                case "Mute":
                                    isOpenVoice = !isOpenVoice;
                                    zegoLiveRoom.enableMic(isOpenVoice);
                                    img_voice.setEnabled(isOpenVoice);
                                    break;
                            }
                        }
                    });
                    break;
                // Init failure shows a toast and releases the SDK; nothing retries.
                case 2:
                    Toast.makeText(ZegoRoomActivity.this, "Login Fail!", Toast.LENGTH_SHORT).show();
                    if (zegoLiveRoom != null) {
                        zegoLiveRoom.unInitSDK();
                    }
                    break;
                case 3:
                    // Login succeeded: the preview goes to the small own view, then the capture
                    // config and echo cancellation are set before publishing starts.
                    zegoLiveRoom.enableCamera(true);

                    zegoLiveRoom.setPreviewView(layout_view_owner);

                    zegoLiveRoom.setPreviewRotation(0);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();


                    tv_name_owner.setText(CacheProcess.getCacheValueInSharedPreferences(ZegoRoomActivity.this, "name"));
                    zegoLiveRoom.setAppOrientation(1);

                    // 1200000 bits per second is 1.2 Mbps at 15 frames per second, capturing and
                    // encoding at 350 by 630.
                    zegoAvConfig = new ZegoAvConfig(2);
                    zegoAvConfig.setVideoBitrate(1200000);
                    zegoAvConfig.setVideoFPS(15);
                    zegoAvConfig.setVideoCaptureResolution(350, 630);
                    zegoAvConfig.setVideoEncodeResolution(350, 630);
                    zegoLiveRoom.setAVConfig(zegoAvConfig);
                    zegoLiveRoom.enableAEC(true);
                    zegoLiveRoom.enableAECWhenHeadsetDetected(true);
                    zegoLiveRoom.setAECMode(0);


                    // The publisher callbacks are registered, but every one of them is empty.
                    zegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
                        @Override
                        public void onPublishStateUpdate(int i, String s, HashMap<String, Object> hashMap) {

                        }

                        @Override
                        public void onJoinLiveRequest(int i, String s, String s1, String s2) {

                        }

                        @Override
                        public void onPublishQualityUpdate(String s, ZegoPublishStreamQuality zegoPublishStreamQuality) {

                        }

                        @Override
                        public void onCaptureVideoSizeChangedTo(int i, int i1) {

                        }

                        @Override
                        public void onCaptureVideoFirstFrame() {

                        }

                        @Override
                        public void onCaptureAudioFirstFrame() {

                        }
                    });


                    // Publishes under this student's loginId as stream ID, with extra info "S".
                    // addZegoView treats only "T" as the teacher, so this stream is never marked
                    // as one.
                    zegoLiveRoom.startPublishing(CacheProcess.getCacheValueInSharedPreferences(ZegoRoomActivity.this, "loginId"), "", 0, "S");

                    // 设置拉流回调
                    zegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
                        @Override
                        public void onPlayStateUpdate(int i, String s) {

                        }

                        @Override
                        public void onPlayQualityUpdate(String s, ZegoPlayStreamQuality zegoPlayStreamQuality) {

                        }

                        @Override
                        public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {

                        }

                        @Override
                        public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {

                        }

                        @Override
                        public void onVideoSizeChangedTo(String s, int i, int i1) {

                        }
                    });
                    break;
                // Login failure releases publishing, preview, room and SDK through logoutRoom.
                case 4:
                    logoutRoom();
                    break;
                case 10:
                    // 每秒刷新课堂时长
                    String minutes = String.format("%02d", time / 60);
                    String seconds = String.format("%02d", time % 60);
                    // Uses the same mm:ss format as initView and runs each time TimeThread posts
                    // 10.
                    tv_time_long.setText(minutes + ":" + seconds);
                    break;
            }

        }
    };

    // 点击返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the leave dialog and skips super, so the default back handling does not
        // finish the activity. Leaving then goes through onQuitClsssroom.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitClsssroom();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation before leaving. The warning text depends on isEndClass, and only
     * confirm proceeds to onQuitClsssroom.
     */
    private void quitClsssroom() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ZegoRoomActivity.this);
        builder.setTitle("提示");
        if (isEndClass) {
             builder.setMessage("课程已结束，退出后不能再进入该课堂，是否确认退出?");
        } else {
            builder.setMessage("退出后还可通过课程列表进入课堂，是否确认退出?");
        }
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onQuitClsssroom();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton.setTextColor(Color.BLUE);
        negativeButton.setTextColor(Color.BLUE);
    }

    /**
     * Reports the exit to the server. On success it saves elapsed time under "<classId>_time" so
     * initData can resume the clock, then finishes with result -1, which is RESULT_OK. On failure
     * the progress dialog closes, the reason is shown as a toast and the student stays in the
     * room.
     */
    private void onQuitClsssroom() {

        JSONObject json = new JSONObject();
        json.put("funCode", "exitClassesRoom");
        json.put("classesId", bean.getPlManyClassesId());
        json.put("studentEnterTime", DateUtil.getCurrentDataDetail());
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(ZegoRoomActivity.this, "loginId"));
        json.put("roleName", "学生");
        // Device description in the form name - brand - version, prefixed with "android ".
        String info = DeviceUtil.NAME + " - " + DeviceUtil.BRAND + " - " + DeviceUtil.VERSION;
        json.put("deviceInfo", "android " + info);
        json.put("appVersion", PackageUtils.getVersionCode(this));
        String jsonStr = json.toString();
        ProgressDialog.show(ZegoRoomActivity.this);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonStr, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZegoRoomActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                // time is saved only here, after a successful report. Leaving any other way stores
                // nothing, so the next entry starts from 0.
                editor.putInt(bean.getPlManyClassesId()+"_time", time);
                editor.commit();
                Intent intent = new Intent();
                setResult(-1, intent);
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                UIUtils.showToast(reasonObj.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases both SDKs and stops the clock. Interrupting TimeThread makes its sleep throw,
        // which ends run().
        super.onDestroy();
        logoutRoom();
        if (room != null) {
            room.disconnect();
        }
        if (timeThread != null) {
            timeThread.interrupt();
        }
    }

    /**
     * Stops publishing and preview before logging out and releasing the SDK. It checks only that
     * the SDK object exists, so it runs both after a failed login and again on destroy.
     */
    private void logoutRoom() {
        if (zegoLiveRoom != null) {
            zegoLiveRoom.stopPublishing();
            zegoLiveRoom.stopPreview();
            zegoLiveRoom.logoutRoom();
            zegoLiveRoom.unInitSDK();
        }
    }

    /**
     * Shows the sender's tile video when they turn their camera on. The sender is found by user ID
     * in list, and tile i + 1 is used because gallery tiles start at index 1. The enlarge button
     * returns only on the teacher's tile, matched by tag, and an unknown sender changes nothing.
     */
    private void openCamera(String fromUserId, String fromUserName) {
        for (int i = 0; i < list.size(); i++) {
            if (fromUserId.equals(list.get(i).userID)) {
                View view = layout_gallery.getChildAt(i + 1);
                TextureView textureView = view.findViewById(R.id.tv_view);

                textureView.setVisibility(View.VISIBLE);
                if (teacherStreamID != null && teacherStreamID.equals(view.getTag().toString())) {
                    ImageView img_large = view.findViewById(R.id.img_large);
                    img_large.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }

    /**
     * Hides both the video and the enlarge button on the sender's tile, which is found the same
     * way as in openCamera. The first match ends the search.
     */
    private void closeCamera(String fromUserId, String fromUserName) {
        for (int i = 0; i < list.size(); i++) {
            if (fromUserId.equals(list.get(i).userID)) {
                View view = layout_gallery.getChildAt(i + 1);
                TextureView textureView = view.findViewById(R.id.tv_view);
                ImageView imageView = view.findViewById(R.id.img_large);

                textureView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                return;
            }
        }

    }


    /**
     * Joins the whiteboard room asynchronously. On success it stores the room, which makes the
     * eraser toggle work, and disables camera transforms on the board. Phase changes, state
     * changes and join errors are not handled.
     */
    private void joinRoom(String roomUUID, String roomToken) {

        whiteSdk.joinRoom(new RoomParams(roomUUID, roomToken), new AbstractRoomCallbacks() {
            @Override
            public void onPhaseChanged(RoomPhase phase) {

            }

            @Override
            public void onRoomStateChanged(RoomState modifyState) {

            }
        }, new Promise<Room>() {
            @Override
            public void then(Room room) {
                ZegoRoomActivity.this.room = room;
                room.disableCameraTransform(true);
                mHandle.sendEmptyMessage(5);
            }

            @Override
            public void catchEx(SDKError t) {

            }
        });
    }

    /**
     * Posts {"name": name, "limit": limit} as JSON to the room endpoint with the SDK token in the
     * query. enqueue runs the call off the main thread and delivers the response or failure to
     * callback there, so callback must not touch views directly.
     */
    public void createRoom(String name, int limit, Callback callback) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("name", name);
        requestMap.put("limit", limit);

        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestMap));

        Request httpRequest = new Request.Builder()
                .url(host + "/room?token=" + sdkToken)
                .post(requestBody)
                .build();

        client.newCall(httpRequest).enqueue(callback);
    }


    /**
     * Remote streams currently in the room, in the same order as the gallery tiles from index 1.
     * Replaced on login and updated by onStreamUpdated.
     */
    private ArrayList<ZegoStreamInfo> list;

    /**
     * For each removed stream, scans gallery tiles from the last one down to index 1 and removes
     * those tagged with its stream ID. Going backwards keeps unvisited indices valid after
     * removeViewAt. The last list entry with that ID is then removed and the counter refreshed:
     * four streams with one removed and studentCount 5 shows 4/6.
     */
    private void removeZegoView(ZegoStreamInfo[] streamInfos) {

        for (int i = 0; i < streamInfos.length; i++) {
            for (int j = layout_gallery.getChildCount() - 1; j > 0; j--) {
                if (((String) layout_gallery.getChildAt(j).getTag()).equals(streamInfos[i].streamID)) {
                    layout_gallery.removeViewAt(j);
                }
            }
            for (int k = list.size() - 1; k >= 0; k--) {
                if (list.get(k).streamID.equals(streamInfos[i].streamID)) {
                    list.remove(k);
                    break;
                }
            }
        }
        tv_num.setText(list.size()+ 1 + "/" + (bean.getStudentCount()+1));
    }


    /**
     * Builds one tile per stream and plays the stream into it. Each tile is tagged with its stream
     * ID, which removeZegoView and openCamera use, and appended, so tile order follows array
     * order.
     */
    private void addZegoView(ZegoStreamInfo[] zegoStreamInfos) {

        for (int i = 0; i < zegoStreamInfos.length; i++) {

            View view = LayoutInflater.from(this).inflate(R.layout.layout_zego_view_item, null);
            TextureView videoView = view.findViewById(R.id.tv_view);
            TextView nameView = view.findViewById(R.id.tv_name);
            nameView.setText(zegoStreamInfos[i].userName);

            // Extra info "T" marks the teacher. Only that tile shows the enlarge button, and its
            // ids are remembered for mute commands and openCamera.
            if ("T".equals(zegoStreamInfos[i].extraInfo)) {
                ImageView img_large = view.findViewById(R.id.img_large);
                img_large.setVisibility(View.VISIBLE);

                teacherUserName = zegoStreamInfos[i].userName;
                teacherUserID = zegoStreamInfos[i].userID;
                teacherStreamID = zegoStreamInfos[i].streamID;
                // A final copy of i for the click listener, which cannot capture the changing loop
                // variable.
                int finalI = i;
                img_large.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enlargeTeacherCamera(videoView, img_large, zegoStreamInfos[finalI].streamID);
                    }
                });
            } else {
                ImageView img_large = view.findViewById(R.id.img_large);
                img_large.setVisibility(View.GONE);
            }
            zegoLiveRoom.startPlayingStream(zegoStreamInfos[i].streamID, videoView);
            zegoLiveRoom.setViewMode(1, zegoStreamInfos[i].streamID);
            zegoLiveRoom.updatePlayView(zegoStreamInfos[i].streamID, videoView);
            view.setTag(zegoStreamInfos[i].streamID);
            layout_gallery.addView(view);
        }
    }

    /**
     * Large-view state. isLargeOwner is true while large_view shows this student's preview. The
     * other three fields remember the remote tile, button and stream currently moved into
     * large_view, so they can be put back.
     */
    private boolean isLargeOwner;
    private TextureView largeVideoView;
    private ImageView largeImageView;
    private String largeStreamId;

    /**
     * Toggles this student's preview between the small own view and large_view. Moving in, any
     * remote stream already filling large_view is first played back into its remembered tile.
     * Moving out returns the preview to the small view and hides large_view.
     */
    private void zoomOwnerCamera() {
        if (layout_view_owner.getVisibility() == View.VISIBLE) {
            // large_view being visible while the own view is also visible means a remote stream
            // holds it.
            if (large_view.getVisibility() == View.VISIBLE) {
                largeVideoView.setVisibility(View.VISIBLE);
                largeImageView.setImageResource(R.drawable.img_enlarge);
                zegoLiveRoom.startPlayingStream(largeStreamId, largeVideoView);
                zegoLiveRoom.setViewMode(1, largeStreamId);
                zegoLiveRoom.updatePlayView(largeStreamId, largeVideoView);
                largeVideoView.setTag(largeStreamId);
            }

            layout_view_owner.setVisibility(View.GONE);
            img_owner_large.setImageResource(R.drawable.img_narrow);
            large_view.setVisibility(View.VISIBLE);
            zegoLiveRoom.setPreviewView(large_view);
            zegoLiveRoom.setPreviewRotation(0);
            zegoLiveRoom.setPreviewViewMode(1);
            zegoLiveRoom.startPreview();
            isLargeOwner = true;
        } else {
            isLargeOwner = false;
            layout_view_owner.setVisibility(View.VISIBLE);
            img_owner_large.setImageResource(R.drawable.img_enlarge);
            large_view.setVisibility(View.GONE);
            zegoLiveRoom.setPreviewView(layout_view_owner);
            zegoLiveRoom.setPreviewRotation(0);
            zegoLiveRoom.setPreviewViewMode(1);
            zegoLiveRoom.startPreview();

        }
    }


    /**
     * Swaps the teacher's stream between its tile and the shared large_view. If the tile is
     * showing, whatever fills large_view is sent back first: this student's preview to the small
     * view, or the previous remote stream to its tile. If the tile is hidden, the stream returns
     * to it and large_view is hidden.
     */
    private void enlargeTeacherCamera(TextureView videoView, ImageView img_large, String streamId) {
        if (videoView.getVisibility() == View.VISIBLE) {
            if (large_view.getVisibility() == View.VISIBLE) {
                if (isLargeOwner) {
                    layout_view_owner.setVisibility(View.VISIBLE);
                    img_owner_large.setImageResource(R.drawable.img_enlarge);
                    zegoLiveRoom.setPreviewView(layout_view_owner);
                    zegoLiveRoom.setPreviewRotation(0);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                } else {
                    largeVideoView.setVisibility(View.VISIBLE);
                    largeImageView.setImageResource(R.drawable.img_enlarge);
                    zegoLiveRoom.startPlayingStream(largeStreamId, largeVideoView);
                    zegoLiveRoom.setViewMode(1, largeStreamId);
                    zegoLiveRoom.updatePlayView(largeStreamId, largeVideoView);
                    largeVideoView.setTag(largeStreamId);
                }
            }

            videoView.setVisibility(View.GONE);
            img_large.setImageResource(R.drawable.img_narrow);
            large_view.setVisibility(View.VISIBLE);
            zegoLiveRoom.startPlayingStream(streamId, large_view);
            zegoLiveRoom.setViewMode(1, streamId);
            zegoLiveRoom.updatePlayView(streamId, large_view);
            // The tag on large_view records which stream it currently shows.
            large_view.setTag(streamId);
            // Remembered so a later swap can play this stream back into its own tile.
            largeVideoView = videoView;
            largeImageView = img_large;
            largeStreamId = streamId;
        } else {
            videoView.setVisibility(View.VISIBLE);
            img_large.setImageResource(R.drawable.img_enlarge);
            large_view.setVisibility(View.GONE);
            zegoLiveRoom.startPlayingStream(streamId, videoView);
            zegoLiveRoom.setViewMode(1, streamId);
            zegoLiveRoom.updatePlayView(streamId, videoView);
            videoView.setTag(streamId);
        }
    }

    private ZegoAvConfig zegoAvConfig;
    /**
     * Started in initView and interrupted in onDestroy.
     */
    private TimeThread timeThread;

    /**
     * Counts seconds off the main thread. Each tick increments time and posts message 10 so
     * mHandle redraws the clock. It exits on interrupt, whether the interrupt arrives during sleep
     * or was flagged just before it.
     */
    private class TimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {

                try {
                    Thread.sleep(1000);
                    time++;
                    Message msg = new Message();
                    msg.what = 10;
                    mHandle.sendMessage(msg);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
