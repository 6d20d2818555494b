/*
 * Plays one live video stream in a room of the Zego live-room SDK and shows a chat list over it,
 * with follow and share actions for the viewer. onCreate binds the views, resolves room, anchor
 * and follow state from the launching intent, then starts the SDK, whose init callback sets the
 * user and logs in; the login callback starts playback and installs the IM callback. The welcome
 * line, user join/leave notices, incoming big-room messages and the viewer's own sent comments are
 * each added to listData as a JSONObject with "name" and "comment_content" keys, followed by
 * notifyDataSetChanged, which also scrolls the list to the newest entry. Follow toggling sends a
 * server request and copies a successful result into isFollow, followId and the button label.
 * exitLiveRoom stops the stream, tears down the SDK and finishes the activity, and is reached from
 * the close icon, the back key, the end-of-live dialog and onDestroy.
 */
package com.example.sendcar.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.LivingCommentAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StatusBarUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoBigRoomMessageCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.ArrayList;
import java.util.List;

public class AnchorLivingActivity extends AppCompatActivity {

    /**
     * Null until initZegoIm runs; exitLiveRoom checks for null before using it.
     */
    ZegoLiveRoom zegoLiveRoom;
    private TextureView living_view;
    private RelativeLayout anchor_info;
    private ShapedImageView anchor_avatar;
    private TextView anchor_name;
    private TextView anchor_room_num;
    private PopupWindow attentionWindow;
    private TextView attention_btn;
    private TextView viewers;
    private ImageView out_living;
    private ListView list_view;
    private LivingCommentAdapter livingCommentAdapter;
    /**
     * Backing list shared with livingCommentAdapter, which is given this same instance, so the SDK
     * callbacks add entries here and then call notifyDataSetChanged.
     */
    private ArrayList<JSONObject> listData = new ArrayList<>();
    private EditText send_comment;
    private ImageView living_share;

    /**
     * These three start as empty strings, but initData replaces them with whatever the extra or
     * URI query gives, which can be null when neither carries the key.
     */
    private String roomNum = "";
    private String nickName = "";
    private String anchorId = "";

    private String userId = "";
    private String userName = "";

    private String followText = "";
    /**
     * After initData this is exactly "Y" or "N"; follow() flips it only after the server reports
     * success.
     */
    private String isFollow = "";
    /**
     * Only read from an intent extra, never from the URI, and replaced by the "followId" returned
     * when a follow request succeeds; it is sent back when unfollowing.
     */
    private String followId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run before initData, which writes to anchor_name,
        // attention_btn and the adapter; initData must run before initZegoIm, whose callbacks use
        // userId, userName, roomNum and anchorId.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentForWindow(AnchorLivingActivity.this);
        setContentView(R.layout.activity_anchor_living);
        initView();
        initData();
        initZegoIm();
        initListener();
    }

    private void initView() {
        this.living_view = (TextureView) findViewById(R.id.living_view);

        this.anchor_info = (RelativeLayout) findViewById(R.id.anchor_info);
        this.anchor_avatar = (ShapedImageView) findViewById(R.id.anchor_avatar);
        this.anchor_name = (TextView) findViewById(R.id.anchor_name);
        this.anchor_room_num = (TextView) findViewById(R.id.anchor_room_num);
        this.attention_btn = (TextView) findViewById(R.id.attention_btn);
        // Read here, before initData replaces the label with the follow state.
        this.followText = this.attention_btn.getText().toString();
        this.viewers = (TextView) findViewById(R.id.viewers);

        this.out_living = (ImageView) findViewById(R.id.out_living);
        this.list_view = (ListView) findViewById(R.id.list_view);
        // The adapter reads from listData directly, so it must be the same list the callbacks
        // append to.
        this.livingCommentAdapter = new LivingCommentAdapter(this, listData);
        this.list_view.setAdapter(livingCommentAdapter);

        // Keep the comment list scrolled to the newest entry
        this.livingCommentAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Selecting the last index keeps the newest entry in view, e.g. after the welcome
                // line the count is 1 and position 0 is selected.
                AnchorLivingActivity.this.list_view.setSelection(AnchorLivingActivity.this.livingCommentAdapter.getCount() - 1);
            }
        });

        this.send_comment = (EditText) findViewById(R.id.send_comment);

        this.living_share = (ImageView) findViewById(R.id.living_share);
    }

    private void initData() {
        Intent intent = getIntent();
        Uri uri = getIntent().getData();

        // Each of the four values is resolved on its own: the intent extra of that name wins, else
        // the query parameter of the same name on the launching data URI, which lets the screen be
        // opened from a link as well as from inside the app.
        this.roomNum = intent.getStringExtra("roomNo") != null ? intent.getStringExtra("roomNo") : uri.getQueryParameter("roomNo");
        this.nickName = intent.getStringExtra("nickName") != null ? intent.getStringExtra("nickName") : uri.getQueryParameter("nickName");
        this.anchorId = intent.getStringExtra("anchorId") != null ? intent.getStringExtra("anchorId") : uri.getQueryParameter("anchorId");
        this.isFollow = intent.getStringExtra("isFollow") != null ? intent.getStringExtra("isFollow") : uri.getQueryParameter("isFollow");

        Log.d("roomNum", "roomNum: " + roomNum);
        Log.d("nickName", "nickName: " + nickName);
        Log.d("anchorId", "anchorId: " + anchorId);
        Log.d("isFollow", "isFollow: " + isFollow);
        this.anchor_name.setText(nickName);

        this.followId = intent.getStringExtra("followId");

        // Any value other than "Y", including null, is normalized to "N", so later checks only
        // compare against "Y".
        if ("Y".equals(isFollow)) {
            this.attention_btn.setText("— 关注");
            isFollow = "Y";
        } else {
            this.attention_btn.setText("+ 关注");
            isFollow = "N";
        }

        // Identity comes from the login cache under "loginId" and "name"; it becomes the SDK user
        // in onInitSDK and the student fields of the follow request.
        this.userId = CacheProcess.getCacheValueInSharedPreferences(this, "loginId");
        this.userName = CacheProcess.getCacheValueInSharedPreferences(this, "name");
        Log.d("userId", "userId: " + userId);
        Log.d("userName", "userName: " + userName);

        // Seeds the list with a local welcome line before any SDK message arrives.
        final JSONObject jsonObject = new JSONObject();

        jsonObject.put("name", "系统消息");
        jsonObject.put("comment_content", "欢迎" + userName + "进入直播间");
        listData.add(jsonObject);
        livingCommentAdapter.notifyDataSetChanged();

    }

    public void initZegoIm() {
        this.zegoLiveRoom = new ZegoLiveRoom();
        // initSDK completes asynchronously; login only happens from inside its callback, so
        // nothing is played until init reports success.
        this.zegoLiveRoom.initSDK(GoldMedalCocah.getAppID(), GoldMedalCocah.getAppSign(), new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int result) {
                // Only result 0 proceeds to setUser and loginRoom; any other code is only logged,
                // so the room is never joined and the video view stays empty.
                if (result == 0) {
                    ZegoLiveRoom.setUser(AnchorLivingActivity.this.userId, AnchorLivingActivity.this.userName);
                    loginZegoLiveRoom();
                } else {
                    Log.d("初始化ZegoSdk结果", String.valueOf(result));
                }
            }
        });

        // Every method of this room callback is empty, so kick-outs, disconnects, reconnects and
        // stream updates cause no change in the UI.
        this.zegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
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
            public void onStreamUpdated(int i, ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onRecvCustomCommand(String s, String s1, String s2, String s3) {

            }
        });

    }

    public void loginZegoLiveRoom() {
        // Set before loginRoom so that this configuration applies to the login that follows.
        zegoLiveRoom.setRoomConfig(false, true);
        zegoLiveRoom.loginRoom(roomNum, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int stateCode, ZegoStreamInfo[] zegoStreamInfos) {
                // On stateCode 0 the stream whose ID equals anchorId is played into living_view,
                // so the stream must be published under the anchor's ID for video to appear.
                if (stateCode == 0) {
                    Log.i("登录房间成功 roomId : %s", roomNum);
                    zegoLiveRoom.startPlayingStream(anchorId, living_view);
                    zegoLiveRoom.setViewMode(1, anchorId);
                    // Re-binds the same TextureView after the view mode is set for that stream.
                    zegoLiveRoom.updatePlayView(anchorId, living_view);
                    // All player callbacks are empty; play state, quality and size changes are
                    // ignored.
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

                    // Installed only in the login success branch, so join/leave notices, online
                    // counts and chat messages are handled only after a successful login.
                    zegoLiveRoom.setZegoIMCallback(new IZegoIMCallback() {
                        @Override
                        @SuppressLint("ResourceAsColor")
                        public void onUserUpdate(ZegoUserState[] zegoUserStates, int i) {
                            // A null or empty array is skipped; each user state is checked against
                            // two (updateFlag, roomRole) pairs, (2, 1) and (1, 2), and every other
                            // combination is ignored.
                            if (zegoUserStates != null && zegoUserStates.length > 0) {
                                for (int j = 0; j < zegoUserStates.length; j++) {
                                    ZegoUserState zegoUserState = zegoUserStates[j];
                                    int roomRole = zegoUserState.roomRole;
                                    int updateFlag = zegoUserState.updateFlag;
                                    String userID = zegoUserState.userID;
                                    String userName1 = zegoUserState.userName;

                                    // Anchor left the room
                                    if (updateFlag == 2 && roomRole == 1) {
                                        final String content = "主播" + userName1 + "退出直播间！";
                                        Log.d("系统提示！", "消息发送成功!");

                                        final JSONObject jsonObject = new JSONObject();

                                        jsonObject.put("name", "管理员");
                                        jsonObject.put("comment_content", content);
                                        listData.add(jsonObject);
                                        livingCommentAdapter.notifyDataSetChanged();
                                    }

                                    // Viewer joined the room
                                    if (updateFlag == 1 && roomRole == 2) {
                                        final String content = "欢迎" + userName1 + "进入直播间！";
                                        Log.d("系统提示！", "消息发送成功!");

                                        final JSONObject jsonObject = new JSONObject();

                                        jsonObject.put("name", "管理员");
                                        jsonObject.put("comment_content", content);
                                        listData.add(jsonObject);
                                        livingCommentAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onUpdateOnlineCount(String s, int i) {
                            // The online count from the SDK is shown as a plain number, e.g. 37 is
                            // displayed as "37".
                            AnchorLivingActivity.this.viewers.setText(String.valueOf(i));
                        }

                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onRecvRoomMessage(String s, ZegoRoomMessage[] zegoRoomMessages) {

                            // Room messages act only as a control signal: a message with
                            // messageCategory 2 whose content is exactly "liveFinish" opens the
                            // dialog, and no room message is added to the chat list.
                            for (int i = 0; i < zegoRoomMessages.length; i++) {
                                ZegoRoomMessage message = zegoRoomMessages[i];
                                String content = message.content;
                                String fromUserID = message.fromUserID;
                                String fromUserName = message.fromUserName;
                                int messageCategory = message.messageCategory;
                                int messageType = message.messageType;
                                int messagePriority = message.messagePriority;

                                if (messageCategory == 2 && "liveFinish".equals(content)) {
                                    AlertDialog confirmDialog = new AlertDialog.Builder(AnchorLivingActivity.this)
                                            .setTitle("系统消息！")
                                            .setMessage("主播已经结束直播！")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming the dialog runs the full teardown and
                                                    // finishes the activity.
                                                    AnchorLivingActivity.this.exitLiveRoom();
                                                }
                                            }).create();

                                    confirmDialog.show();
                                    // getButton only returns the dialog's buttons after show() has
                                    // run, which is why the colors are set after show.
                                    confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.alert_dialog_text));
                                    confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.alert_dialog_text));
                                }
                            }

                        }

                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onRecvBigRoomMessage(String s, ZegoBigRoomMessage[] zegoBigRoomMessages) {
                            // Every big-room message becomes a chat entry named after its sender,
                            // in the order the array delivers them.
                            for (int i = 0; i < zegoBigRoomMessages.length; i++) {
                                ZegoBigRoomMessage message = zegoBigRoomMessages[i];
                                String content = message.content;
                                String fromUserID = message.fromUserID;
                                String fromUserName = message.fromUserName;
                                int messageCategory = message.messageCategory;
                                int messageType = message.messageType;

                                final JSONObject jsonObject = new JSONObject();

                                jsonObject.put("name", fromUserName);
                                jsonObject.put("comment_content", content);
                                listData.add(jsonObject);
                                livingCommentAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else {
                    Log.i("登录房间失败, stateCode : %d", String.valueOf(stateCode));
                }
            }
        });
    }

    private void initListener() {
        // Tapping the anchor info area opens the anchor popup from the bottom.
        this.anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttentionWindow();
            }
        });

        this.attention_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorLivingActivity.this.follow();
            }
        });

        this.out_living.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 is the value of RESULT_CANCELED; it is set before exitLiveRoom
                // calls finish so the caller receives it.
                AnchorLivingActivity.this.setResult(0);
                AnchorLivingActivity.this.exitLiveRoom();
            }
        });

        this.send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Gaining focus clears the field, which removes the placeholder text put back after each
        // successful send.
        this.send_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AnchorLivingActivity.this.send_comment.setText("");
                }
            }
        });

        this.send_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public boolean onEditorAction(final TextView v, int action, KeyEvent event) {
                // Only the IME send action sends; the method returns false in every case, so the
                // event is not consumed and default editor handling still runs.
                if (action == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before sending, whatever the send result turns out to
                    // be.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The text is captured at the moment of sending and kept final for the async
                    // callback, so later edits do not change what is added to the list.
                    final String messageContent = AnchorLivingActivity.this.send_comment.getText().toString();
                    zegoLiveRoom.sendBigRoomMessage(1, 1, messageContent, new IZegoBigRoomMessageCallback() {
                        @Override
                        public void onSendBigRoomMessage(int result, String s1, String s2) {
                            // On a nonzero result a toast is shown and the field keeps its text so
                            // the viewer can retry.
                            if (result != 0) {
                                Log.d("系统提示！", "消息发送失败: " + result);
                                UIUtils.showToast("消息发送失败，请稍后再试！");
                                return;
                            }
                            Log.d("系统提示！", "消息发送成功!");

                            final JSONObject jsonObject = new JSONObject();

                            // The display name is read again from the cache here rather than taken
                            // from userName.
                            jsonObject.put("name", CacheProcess.getCacheValueInSharedPreferences(AnchorLivingActivity.this, "name"));
                            jsonObject.put("comment_content", messageContent);
                            // Putting the placeholder back and clearing focus means the next tap
                            // refocuses the field, which blanks it through the focus listener.
                            AnchorLivingActivity.this.send_comment.setText("发表意见。。。");
                            AnchorLivingActivity.this.send_comment.clearFocus();

                            // The sender's own message is added locally only after the SDK
                            // confirms the send.
                            listData.add(jsonObject);
                            livingCommentAdapter.notifyDataSetChanged();
                        }
                    });
                }
                return false;
            }
        });

        this.living_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorLivingActivity.this.showShareWindow();
            }
        });

    }

    /**
     * The null check covers a call made before initZegoIm; teardown runs as stop playing, stop
     * preview, log out, then uninit.
     */
    public void exitLiveRoom() {
        if (zegoLiveRoom != null) {
            zegoLiveRoom.stopPlayingStream(anchorId);
            zegoLiveRoom.stopPreview();
            zegoLiveRoom.logoutRoom();
            zegoLiveRoom.unInitSDK();
        }

        // finish is called whether or not the SDK was set up.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Running teardown on destroy as well means the stream and room are released even when the
        // activity ends without the close icon, back key or dialog.
        this.exitLiveRoom();
    }

    /**
     * Created lazily on the first share tap and reused afterwards.
     */
    private PopupWindow shareWindow;

    private void showShareWindow() {
        // The view, window and listeners are built once; later calls only show the existing
        // window.
        if (shareWindow == null) {
            View sharePopupWindowView = LayoutInflater.from(AnchorLivingActivity.this).inflate(R.layout.dialog_share_layout, null);
            ImageView shareImge_qq = (ImageView) sharePopupWindowView.findViewById(R.id.image_qq);
            ImageView shareImge_wechat = (ImageView) sharePopupWindowView.findViewById(R.id.image_wechat);
            ImageView shareImge_friend = (ImageView) sharePopupWindowView.findViewById(R.id.image_friends);
            ImageView shareImge_weibo = (ImageView) sharePopupWindowView.findViewById(R.id.image_weibo);
            TextView cancle = (TextView) sharePopupWindowView.findViewById(R.id.cancle);

            this.shareWindow = new PopupWindow(AnchorLivingActivity.this);
            this.shareWindow.setContentView(sharePopupWindowView);
            this.shareWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.shareWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            this.shareWindow.setOutsideTouchable(true);
            this.shareWindow.setFocusable(true);
            this.shareWindow.setBackgroundDrawable(null);

            // Dismissing by any route resets the window alpha to 1.0, undoing the 0.5 set when the
            // popup is shown.
            this.shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AnchorLivingActivity.this.darkenBackground(1.0F);
                }
            });

            shareImge_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share target first checks that the related package is installed,
                    // showing a toast otherwise; the popup is dismissed in both cases.
                    if (isAvilible("com.tencent.mobileqq")) {
                        shareqq();
                    } else {
                        Toast.makeText(AnchorLivingActivity.this, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
                    }

                    shareWindow.dismiss();
                }
            });

            shareImge_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvilible("com.tencent.mm")) {
                        shareWeChat();
                    } else {
                        Toast.makeText(AnchorLivingActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }

                    shareWindow.dismiss();
                }
            });

            shareImge_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvilible("com.tencent.mm")) {
                        shareWeChatfriends();
                    } else {
                        Toast.makeText(AnchorLivingActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }

                    shareWindow.dismiss();
                }
            });

            shareImge_weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvilible("com.sina.weibo")) {
                        shareWeiBo();
                    } else {
                        Toast.makeText(AnchorLivingActivity.this, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
                    }

                    shareWindow.dismiss();
                }
            });

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWindow.dismiss();
                }
            });
        }

        // The isShowing check stops a second tap from showing the window twice or dimming it
        // again.
        if (!this.shareWindow.isShowing()) {
            this.shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            this.darkenBackground(0.5F);
        }
    }

    private void shareWeChat() {

    }

    private void shareWeChatfriends() {

    }

    private void shareWeiBo() {

    }

    private void shareqq() {

    }

    /**
     * Builds the toggle request from the current state: when isFollow is "Y" it asks for "N" and
     * includes followId; otherwise it asks for "Y" without a followId, e.g. isFollow "N" sends
     * isFollow "Y".
     */
    private void follow() {
        final JSONObject jsonObject = new JSONObject();
        if (("Y").equals(this.isFollow)) {
            jsonObject.put("isFollow", "N");
            jsonObject.put("followId", this.followId);
        } else {
            jsonObject.put("isFollow", "Y");
        }
        jsonObject.put("funCode", "follow");
        jsonObject.put("anchorId", this.anchorId);
        jsonObject.put("nickName", this.nickName);
        jsonObject.put("studentId", this.userId);
        jsonObject.put("studentName", this.userName);

        // The request is asynchronous; isFollow is only changed in onSuccess, so repeated taps
        // before a reply send the same request again.
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toJSONString(),
                new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A null response shows a toast and closes the whole activity.
                if (responseObj == null) {
                    UIUtils.showToast("订阅失败，请稍后再试！");
                    AnchorLivingActivity.this.finish();
                } else {
                    JSONObject follow = JSONObject.parseObject(responseObj.toString());
                    // Only resultCode "0" updates the state; any other code leaves the label,
                    // isFollow and followId unchanged with no message.
                    if ("0".equals(follow.getString("resultCode"))) {
                        if ("Y".equals(AnchorLivingActivity.this.isFollow)) {
                            AnchorLivingActivity.this.attention_btn.setText("+ 关注");
                            AnchorLivingActivity.this.isFollow = "N";
                        } else {
                            AnchorLivingActivity.this.attention_btn.setText("- 关注");
                            AnchorLivingActivity.this.isFollow = "Y";
                            // The new followId from the response is kept so that a later unfollow
                            // can send it.
                            AnchorLivingActivity.this.followId = follow.getString("followId");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure a toast is shown and the shared progress dialog is closed.
                UIUtils.showToast("暂时没有人直播！");
                ProgressDialog.colse();
            }
        });
    }

    /**
     * Built once from its layout without any listeners on its content, and shown at the bottom
     * without dimming the window behind it.
     */
    private void showAttentionWindow() {
        if (attentionWindow == null) {
            View contentView = LayoutInflater.from(AnchorLivingActivity.this).inflate(R.layout.living_anchor_info_layout, null);
            this.attentionWindow = new PopupWindow(AnchorLivingActivity.this);
            this.attentionWindow.setContentView(contentView);
            this.attentionWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.attentionWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            this.attentionWindow.setOutsideTouchable(true);
            this.attentionWindow.setFocusable(true);
            this.attentionWindow.setBackgroundDrawable(null);
        }

        if (!this.attentionWindow.isShowing()) {
            this.attentionWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sets the activity window's alpha to the given value, e.g. 0.5 while the share popup is open
     * and 1.0 after it closes; FLAG_DIM_BEHIND is added on each call.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    /**
     * Collects the package name of every installed package returned by getInstalledPackages(0) and
     * reports whether the given name is among them; a null list yields false.
     */
    private boolean isAvilible(String packageName) {
        final PackageManager packageManager = getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, and exitLiveRoom then releases the SDK
        // resources.
        super.onBackPressed();
        this.exitLiveRoom();
    }
}
