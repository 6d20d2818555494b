/*
 * Shows one class's review result for the cached user and lets it be shared as an image. onCreate
 * reads the ClassBean extra and binds views. initCommentDetails then posts a showCommentDetails
 * request, and on a "0" result resolve fills the performance list and the adapter's music list.
 * inputData renders the badge, the four score rows and the optional teacher-voice player, then
 * initShare builds an off-screen copy of the card, which the share button turns into a bitmap for
 * QQ, WeChat, WeChat Moments or Weibo. A Handler loop drives the voice progress while playing, and
 * onDestroy stops that loop and releases the player.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.adapter.SprShowAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.ClassBean;
import com.example.sendcar.model.SprResultComBean;
import com.example.sendcar.model.SprResultMusicBean;
import com.example.sendcar.model.SprResultSelectComBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.ImageUtil;
import com.example.sendcar.utils.LoadAndSaveImage;
import com.example.sendcar.utils.StringUtils;
import com.example.sendcar.view.MyListView;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看评分分享页面
 */
public class ViewSprContentActivity extends Activity {
    private ImageView left_btn, share_btn;
    private PopupWindow window;
    private ImageView img_avatar;
    private TextView student_name;
    private TextView class_upto_time;
    private ImageView img_medal;
    private TextView assess_title;
    private TextView assess_content;
    private TextView class_scoring_title;
    private ImageView class_scoring_img;
    private TextView class_scoring_tv;
    private TextView note_scoring_title;
    private ImageView note_scoring_img;
    private TextView note_scoring_tv;
    private TextView coherence_scoring_title;
    private ImageView coherence_scoring_img;
    private TextView coherence_scoring_tv;
    private TextView rhythm_scoring_title;
    private ImageView rhythm_scoring_img;
    private TextView rhythm_scoring_tv;
    private ImageView image_start;
    private TextView tv_start_time,tv_end_time;
    private SeekBar mSeekBar;
    private MyListView listView;
    private TextView tv_flower_num, tv_like_num;// 鲜花数、点赞数
    /**
     * What-code of the self-repeating progress message handled by mHandler; it is removed on
     * pause, at the end of playback and in onDestroy.
     */
    public static final int UPDATE_TIME = 1;
    public static final int HIDE_CONTROL = 2;
    /**
     * True from a start tap until the next pause tap or the end-of-playback reset; it decides
     * whether the play button pauses or starts.
     */
    private boolean isPlaying;
    /**
     * Raw strings from the detail reply; medal is read by both inputData and initShare, and
     * voiceUrl may be empty, in which case no player is made.
     */
    private String flowerNum, praiseNum, voiceUrl,medal;
    /**
     * Null until a voice source prepares, and stays null when voiceUrl is empty or preparing
     * fails; the play button and onDestroy both test for that.
     */
    private MediaPlayer mPlayer;
    /**
     * This same list object is handed to SprShowAdapter, so resolve fills it in place and then
     * calls notifyDataSetChanged.
     */
    private List<SprResultMusicBean> musicShowList = new ArrayList<>();//谱子展示数组
    /**
     * Must hold at least four performance entries in a fixed order: indexes 0 to 3 fill the class,
     * note, coherence and rhythm rows.
     */
    private List<SprResultComBean> showSelectList = new ArrayList<>();// 表现评分
    private ClassBean bean;
    private SprShowAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Gallery path of the saved share image, filled on the first share tap and then passed to the
     * QQ share.
     */
    private String imagePath;
    /**
     * Off-screen copy of the result card built by initShare; creatShare renders it to a bitmap, so
     * initShare must have run first.
     */
    private View shareView;

    /**
     * Order matters: progressDialog must exist before initData starts the request that shows it,
     * and bean must be read before initViews, whose adapter takes bean.getLastName().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21, so the status bar is tinted only on Lollipop and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_view_spar_content);
        progressDialog = new ProgressDialog(ViewSprContentActivity.this);
        // The "bean" extra supplies the class id for the request, the class title and the last
        // name given to the adapter.
        bean = (ClassBean) getIntent().getSerializableExtra("bean");
        initViews();
        initData();
        registerListener();
    }

    @Override
    protected void onDestroy() {
        // Pending progress messages are dropped before the player is released, so handleMessage
        // cannot reach a released or null player afterwards.
        mHandler.removeMessages(UPDATE_TIME);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        left_btn = (ImageView) findViewById(R.id.left_btn);
        share_btn = (ImageView) findViewById(R.id.share_btn);
        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        student_name = (TextView) findViewById(R.id.student_name);
        class_upto_time = (TextView) findViewById(R.id.class_upto_time);
        img_medal = (ImageView) findViewById(R.id.img_medal);
        assess_title = (TextView) findViewById(R.id.assess_title);
        assess_content = (TextView) findViewById(R.id.assess_content);
        class_scoring_title = (TextView) findViewById(R.id.class_scoring_title);
        class_scoring_img = (ImageView) findViewById(R.id.class_scoring_img);
        class_scoring_tv = (TextView) findViewById(R.id.class_scoring_tv);
        note_scoring_title = (TextView) findViewById(R.id.note_scoring_title);
        note_scoring_img = (ImageView) findViewById(R.id.note_scoring_img);
        note_scoring_tv = (TextView) findViewById(R.id.note_scoring_tv);
        coherence_scoring_title = (TextView) findViewById(R.id.coherence_scoring_title);
        coherence_scoring_img = (ImageView) findViewById(R.id.coherence_scoring_img);
        coherence_scoring_tv = (TextView) findViewById(R.id.coherence_scoring_tv);
        rhythm_scoring_title = (TextView) findViewById(R.id.rhythm_scoring_title);
        rhythm_scoring_img = (ImageView) findViewById(R.id.rhythm_scoring_img);
        rhythm_scoring_tv = (TextView) findViewById(R.id.rhythm_scoring_tv);
        image_start = (ImageView) findViewById(R.id.image_start);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        mSeekBar = (SeekBar) findViewById(R.id.tv_progress);
        listView = (MyListView)findViewById(R.id.listview_spar);
        // The adapter shares musicShowList by reference; the list is empty here and is filled
        // later by resolve.
        adapter = new SprShowAdapter(this,musicShowList,bean.getLastName());
        listView.setAdapter(adapter);
        tv_flower_num = (TextView) findViewById(R.id.flower_num_tv);
        tv_like_num = (TextView) findViewById(R.id.like_num_tv);
    }

    private void initData() {
        // Starts the network request; the avatar and name come from the SharedPreferences keys
        // "imgUrlVavar" and "name", not from the reply, so they are set without waiting for it.
        bean = (ClassBean) getIntent().getSerializableExtra("bean");
        initCommentDetails();
        Glide.with(this).load(CacheProcess.getCacheValueInSharedPreferences(
                this,"imgUrlVavar")).into(img_avatar);
        student_name.setText(CacheProcess.getCacheValueInSharedPreferences(this,"name"));
        class_upto_time.setText(bean.getClassTitle());
    }

    /**
     * Wires the back, share and play buttons, plus a watcher that resets the play state when the
     * elapsed time reaches the duration.
     */
    private void registerListener() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creatShare();
            }
        });
        //音频播放和暂停操作
        image_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //没有语音时不创建播放器
                if (mPlayer == null) {
                    return;
                }
                // Pausing stops the progress loop; starting posts the first tick after 500 ms, and
                // each tick then reschedules itself every 100 ms.
                if (isPlaying) {
                    isPlaying = false;
                    mPlayer.pause();
                    image_start.setImageResource(R.drawable.re_start);
                    mHandler.removeMessages(UPDATE_TIME);
                } else {
                    isPlaying = true;
                    mPlayer.start();
                    image_start.setImageResource(R.drawable.re_stop);
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 500);
                }
            }
        });
        tv_start_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever updateTime writes the elapsed time, which happens only while a
                // player exists. When the formatted elapsed time equals the formatted duration
                // (both from StringUtils.generateTime), playback counts as finished: the flag and
                // icon return to the start state and the loop stops, which also stops further text
                // changes.
                if (tv_start_time.getText().toString().equals(
                        StringUtils.generateTime(mPlayer.getDuration()))) {
                    //播放完了把UI状态设置为开始状态
                    isPlaying = false;
                    image_start.setImageResource(R.drawable.re_start);
                    mHandler.removeMessages(UPDATE_TIME);
                }
            }
        });
    }

    //更新进度条和时间
    private void updateTime() {
        // The seek bar's max is the duration in milliseconds, so the raw position serves as
        // progress; for example, 30000 ms into a 120000 ms clip fills a quarter of the bar.
        tv_start_time.setText(StringUtils.generateTime(mPlayer.getCurrentPosition()));
        mSeekBar.setProgress(mPlayer.getCurrentPosition());
    }

    /**
     * Each UPDATE_TIME message refreshes the time and bar and then posts the next one, so the
     * chain continues until removeMessages(UPDATE_TIME) cancels the pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_TIME) {
                updateTime();
                //每100毫秒更新一次进度条和时间
                mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 100);
            }
        }
    };


    /**
     * 点评明細
     */
    public void initCommentDetails() {
        // Shows the progress dialog and sends funCode "showCommentDetails" with the cached loginId
        // (as userId), the cached roleId and the class id; the dialog is closed on either outcome.
        progressDialog.showProcessDialog();
        com.alibaba.fastjson.JSONObject Params = new com.alibaba.fastjson.JSONObject();
        Params.put("funCode", "showCommentDetails");
        Params.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        Params.put("roleId", CacheProcess.getCacheValueInSharedPreferences(this, "roleId"));
        Params.put("classId", bean.getClassesId());
        String paramsStr = Params.toJSONString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), paramsStr, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                progressDialog.closeProcessDialog();
                String result = responseObj.toString();
                Log.d("result====", result);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                String resultCode = jsonObject.getString("resultCode");
                // Only resultCode "0" counts as success; any other code shows the server's
                // resultMessage, and a transport failure closes the dialog without any message.
                if ("0".equals(resultCode)) {
                    resolve(jsonObject);
                } else {
                    Toast.makeText(ViewSprContentActivity.this, jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                progressDialog.closeProcessDialog();
            }
        });
    }

    //解析数据
    private void resolve(com.alibaba.fastjson.JSONObject jsonObject) {
        // Turns the reply into the two lists, then renders it. Performance entries go to
        // showSelectList in reply order. Each musicList entry whose isPractise is not "N" (a
        // missing value is kept too) gets its selectComment array parsed into beans and its
        // mupSelectComment array kept as raw JSON objects, then joins musicShowList.
        praiseNum = jsonObject.getString("praiseNum");
        flowerNum = jsonObject.getString("flowerNum");
        com.alibaba.fastjson.JSONArray jsonArrayPr = jsonObject.getJSONArray("performance");
        // Both lists are appended to and never cleared, so each reply adds to whatever is already
        // in them.
        for (int i = 0; i < jsonArrayPr.size(); i++) {
            JSONObject jObj = (JSONObject) jsonArrayPr.get(i);
            SprResultComBean sprResultComBean = SprResultComBean.parse(jObj);
            showSelectList.add(sprResultComBean);
        }
        medal = jsonObject.getString("medal");
        // teacherVoice must be present as an object in the reply, while its voiceUrl may be absent
        // or empty.
        voiceUrl = jsonObject.getJSONObject("teacherVoice").getString("voiceUrl");
        com.alibaba.fastjson.JSONArray jsonArrayMu = jsonObject.getJSONArray("musicList");
        Log.d("=================", "musicList: "+jsonArrayMu.toJSONString());
        for (int i = 0; i < jsonArrayMu.size(); i++) {
            JSONObject objMu = (JSONObject) jsonArrayMu.get(i);
            SprResultMusicBean musicBean = SprResultMusicBean.parse(objMu);
            if (!"N".equals(musicBean.getIsPractise())) {//是否练习
                // Practised entries must carry both comment arrays; an entry marked "N" is dropped
                // without its arrays being read.
                com.alibaba.fastjson.JSONArray jsonArrayScoreSelf = objMu.getJSONArray("selectComment");
                List<SprResultSelectComBean> selectComList = new ArrayList<>();
                for (int j = 0; j < jsonArrayScoreSelf.size(); j++) {
                    JSONObject objScoreSelf = (JSONObject) jsonArrayScoreSelf.get(j);
                    SprResultSelectComBean scoreSelf = SprResultSelectComBean.parse(objScoreSelf);
                    selectComList.add(scoreSelf);
                }
                musicBean.setSelectCommentList(selectComList);
                com.alibaba.fastjson.JSONArray jsonArrayScore = objMu.getJSONArray("mupSelectComment");
                List<JSONObject> scoreList = new ArrayList<>();
                for (int j = 0; j < jsonArrayScore.size(); j++) {
                    scoreList.add(jsonArrayScore.getJSONObject(j));
                }
                musicBean.setMupSelectCommentList(scoreList);
                musicShowList.add(musicBean);
            }
        }
        // The adapter reads musicShowList directly, so it must be told to redraw once the list is
        // filled.
        adapter.notifyDataSetChanged();
        inputData();
    }

    //整理数据展示
    private void inputData() {
        // A null or empty count shows as " x0"; otherwise the server string is appended as is, so
        // "12" gives " x12".
        if (TextUtils.isEmpty(flowerNum)) {
            tv_flower_num.setText(" x0");
        } else {
            tv_flower_num.setText(" x" + flowerNum);
        }
        if (TextUtils.isEmpty(praiseNum)) {
            tv_like_num.setText(" x0");
        } else {
            tv_like_num.setText(" x" + praiseNum);
        }

        //medal（gold:金牌，silver:银牌，其他:普通）--三种图片显示
        if (medal.equals("gold")) {
            img_medal.setImageResource(R.drawable.a_medal_img);
            assess_title.setText("演奏大师");
            assess_content.setText("技艺精湛，老师为你鼓掌！");
        } else if (medal.equals("silver")) {
            img_medal.setImageResource(R.drawable.b_medal_img);
            assess_title.setText("非常出色");
            assess_content.setText("非常棒，期待更优秀的你！");
        } else {
            // Any medal value other than exactly "gold" or "silver" (case-sensitive) lands here;
            // medal itself must not be null, since equals is called on it.
            img_medal.setImageResource(R.drawable.c_medal_img);
            assess_title.setText("表现不错");
            assess_content.setText("不错哦，继续加油！");
        }
        //课堂效果、音符节奏、连贯性、节拍
        class_scoring_title.setText(showSelectList.get(0).getCommentDetailName() + "：");
        note_scoring_title.setText(showSelectList.get(1).getCommentDetailName() + "：");
        coherence_scoring_title.setText(showSelectList.get(2).getCommentDetailName() + "：");
        rhythm_scoring_title.setText(showSelectList.get(3).getCommentDetailName() + "：");
        // Each call maps one performance score to its row image and label; the indexes must match
        // the title order above.
        setImageGrade(showSelectList.get(0), 0, class_scoring_tv);
        setImageGrade(showSelectList.get(1), 1, note_scoring_tv);
        setImageGrade(showSelectList.get(2), 2, coherence_scoring_tv);
        setImageGrade(showSelectList.get(3), 3, rhythm_scoring_tv);
        // A player is created only for a non-empty voiceUrl. prepare() blocks until the source is
        // ready, so the duration is valid on the next line. A reply that arrives after the screen
        // is closed creates none.
        if (!TextUtils.isEmpty(voiceUrl) && !isFinishing()) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(voiceUrl);
                mPlayer.prepare();
                tv_end_time.setText(StringUtils.generateTime(mPlayer.getDuration()));
                mSeekBar.setMax(mPlayer.getDuration());
                mSeekBar.setProgress(mPlayer.getCurrentPosition());
            } catch (IOException e) {
                e.printStackTrace();
                // A source that fails to load leaves mPlayer null again, so the play button does
                // nothing.
                mPlayer.release();
                mPlayer = null;
            }
        }
        // The share card is built only here, after the data it copies has been parsed.
        initShare();
    }

    /**
     * Maps a score string to a drawable and a label: "100", "80", "60", "40" and "20" pick
     * sper_very_good_img down to sper_very_bad_img, and any other value or an index outside 0 to 3
     * changes nothing. The drawable always goes to the main screen's image for that index, while
     * the label goes to tv_desb. Calls from initShare therefore write labels into the share card
     * and set the same main-screen images again.
     */
    private void setImageGrade(SprResultComBean sprResultComBean, int index, TextView tv_desb) {
        String commentDetailValue = sprResultComBean.getCommentDetailValue();
        switch (commentDetailValue) {
            case "100":
                switch (index) {
                    case 0:
                        class_scoring_img.setImageResource(R.drawable.sper_very_good_img);
                        tv_desb.setText("很好");
                        break;
                    case 1:
                        note_scoring_img.setImageResource(R.drawable.sper_very_good_img);
                        tv_desb.setText("很好");
                        break;
                    case 2:
                        coherence_scoring_img.setImageResource(R.drawable.sper_very_good_img);
                        tv_desb.setText("很好");
                        break;
                    case 3:
                        rhythm_scoring_img.setImageResource(R.drawable.sper_very_good_img);
                        tv_desb.setText("很好");
                        break;
                }
                break;
            case "80":
                switch (index) {
                    case 0:
                        class_scoring_img.setImageResource(R.drawable.sper_good_img);
                        tv_desb.setText("较好");
                        break;
                    case 1:
                        note_scoring_img.setImageResource(R.drawable.sper_good_img);
                        tv_desb.setText("较好");
                        break;
                    case 2:
                        coherence_scoring_img.setImageResource(R.drawable.sper_good_img);
                        tv_desb.setText("较好");
                        break;
                    case 3:
                        rhythm_scoring_img.setImageResource(R.drawable.sper_good_img);
                        tv_desb.setText("较好");
                        break;
                }
                break;
            case "60":
                switch (index) {
                    case 0:
                        class_scoring_img.setImageResource(R.drawable.sper_acceptable_img);
                        tv_desb.setText("尚好");
                        break;
                    case 1:
                        note_scoring_img.setImageResource(R.drawable.sper_acceptable_img);
                        tv_desb.setText("尚好");
                        break;
                    case 2:
                        coherence_scoring_img.setImageResource(R.drawable.sper_acceptable_img);
                        tv_desb.setText("尚好");
                        break;
                    case 3:
                        rhythm_scoring_img.setImageResource(R.drawable.sper_acceptable_img);
                        tv_desb.setText("尚好");
                        break;
                }
                break;
            case "40":
                switch (index) {
                    case 0:
                        class_scoring_img.setImageResource(R.drawable.sper_general_img);
                        tv_desb.setText("一般");
                        break;
                    case 1:
                        note_scoring_img.setImageResource(R.drawable.sper_general_img);
                        tv_desb.setText("一般");
                        break;
                    case 2:
                        coherence_scoring_img.setImageResource(R.drawable.sper_general_img);
                        tv_desb.setText("一般");
                        break;
                    case 3:
                        rhythm_scoring_img.setImageResource(R.drawable.sper_general_img);
                        tv_desb.setText("一般");
                        break;
                }
                break;
            case "20":
                switch (index) {
                    case 0:
                        class_scoring_img.setImageResource(R.drawable.sper_very_bad_img);
                        tv_desb.setText("很差");
                        break;
                    case 1:
                        note_scoring_img.setImageResource(R.drawable.sper_very_bad_img);
                        tv_desb.setText("很差");
                        break;
                    case 2:
                        coherence_scoring_img.setImageResource(R.drawable.sper_very_bad_img);
                        tv_desb.setText("很差");
                        break;
                    case 3:
                        rhythm_scoring_img.setImageResource(R.drawable.sper_very_bad_img);
                        tv_desb.setText("很差");
                        break;
                }
                break;
        }
    }

    /**
     * 分享
     */
    private void initShare() {
        //按屏幕宽高布局分享视图
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕的宽高
        // Builds the share card off-screen: the layout is inflated with no parent, laid out to the
        // screen size and filled with the same avatar, name, class title, badge, scores and counts
        // as the main screen. Local variables here shadow fields of the same names, so those
        // fields keep pointing at the main screen's views.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        shareView = LayoutInflater.from(ViewSprContentActivity.this)
                .inflate(R.layout.share_view_spar_content, null, false);
        // Layout happens before the texts are filled in; createViewBitmap measures and lays the
        // card out again at share time.
        layoutView(shareView, width, height);
        ShapedImageView img_avatar = (ShapedImageView) shareView.findViewById(R.id.img_avatar);
        // The avatar goes through LoadAndSaveImage with the cached "imgUrlVavar" URL, not through
        // Glide as on the main screen.
        new LoadAndSaveImage(this, CacheProcess.getCacheValueInSharedPreferences(
                this,"imgUrlVavar"),img_avatar,true);
        TextView student_name = (TextView) shareView.findViewById(R.id.student_name);
        student_name.setText(CacheProcess.getCacheValueInSharedPreferences(this,"name"));
        TextView class_upto_time = (TextView) shareView.findViewById(R.id.class_upto_time_share);
        class_upto_time.setText(bean.getClassTitle());
        TextView assess_title = (TextView) shareView.findViewById(R.id.assess_title_share);
        TextView assess_content = (TextView) shareView.findViewById(R.id.assess_content_share);
        //medal（gold:金牌，silver:银牌，其他:普通）--三种图片显示
        if (medal.equals("gold")) {
            // The share card uses the *_pressed badge drawables, unlike the main screen.
            ImageView img_medal = (ImageView) shareView.findViewById(R.id.img_medal_share);
            img_medal.setImageResource(R.drawable.a_pressed);
            assess_title.setText("演奏大师");
            assess_content.setText("技艺精湛，老师为你鼓掌！");
        } else if (medal.equals("silver")) {
            ImageView img_medal = (ImageView) shareView.findViewById(R.id.img_medal_share);
            img_medal.setImageResource(R.drawable.b_pressed);
            assess_title.setText("非常出色");
            assess_content.setText("非常棒，期待更优秀的你！");
        } else {
            ImageView img_medal = (ImageView) shareView.findViewById(R.id.img_medal_share);
            img_medal.setImageResource(R.drawable.c_pressed);
            assess_title.setText("表现不错");
            assess_content.setText("不错哦，继续加油！");
        }
        //课堂效果、音符节奏、连贯性、节拍
        TextView class_scoring_title = (TextView) shareView.findViewById(R.id.class_scoring_title_share);
        TextView note_scoring_title = (TextView)shareView.findViewById(R.id.note_scoring_title_share);
        TextView coherence_scoring_title = (TextView)shareView.findViewById(R.id.coherence_scoring_title_share);
        TextView rhythm_scoring_title = (TextView)shareView.findViewById(R.id.rhythm_scoring_title_share);

        // Unlike the main screen, these titles get no trailing full-width colon.
        class_scoring_title.setText(showSelectList.get(0).getCommentDetailName());
        note_scoring_title.setText(showSelectList.get(1).getCommentDetailName());
        coherence_scoring_title.setText(showSelectList.get(2).getCommentDetailName());
        rhythm_scoring_title.setText(showSelectList.get(3).getCommentDetailName());
        setImageGrade(showSelectList.get(0), 0, (TextView)shareView.findViewById(R.id.class_scoring_tv_share));
        setImageGrade(showSelectList.get(1), 1, (TextView)shareView.findViewById(R.id.note_scoring_tv_share));
        setImageGrade(showSelectList.get(2), 2, (TextView)shareView.findViewById(R.id.coherence_scoring_tv_share));
        setImageGrade(showSelectList.get(3), 3, (TextView)shareView.findViewById(R.id.rhythm_scoring_tv_share));

        // Same rule as inputData: an empty or null count shows " x0".
        if (TextUtils.isEmpty(flowerNum)) {
            TextView tv_flower_num = (TextView)shareView.findViewById(R.id.flower_num_tv_share);
            tv_flower_num.setText(" x0");
        } else {
            TextView tv_flower_num = (TextView)shareView.findViewById(R.id.flower_num_tv_share);
            tv_flower_num.setText(" x" + flowerNum);
        }
        if (TextUtils.isEmpty(praiseNum)) {
            TextView tv_like_num = (TextView)shareView.findViewById(R.id.like_num_tv_share);
            tv_like_num.setText(" x0");
        } else {
            TextView tv_like_num = (TextView)shareView.findViewById(R.id.like_num_tv_share);
            tv_like_num.setText(" x" + praiseNum);
        }
    }

    /**
     * Renders the card to a new bitmap on every tap, then shows a bottom popup of share targets.
     * QQ shares the saved gallery file by path, while the WeChat, Moments and Weibo buttons send
     * the in-memory bitmap. Each target first checks that its app package is installed and
     * otherwise shows a toast, and every button dismisses the popup.
     */
    private void creatShare() {
        Bitmap bitmap = createViewBitmap(shareView);
        // imagePath is kept after the first share. The gallery image is saved only
        // once per activity instance, and later taps reuse the saved path.
        if (TextUtils.isEmpty(imagePath)){
            imagePath = ImageUtil.saveImageToGallery(ViewSprContentActivity.this, bitmap,"share_image");
        }

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_share_layout, null);
        window = new PopupWindow(this);
        window.setContentView(v);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(null);
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The screen is dimmed to half opacity while the popup is up; the dismiss listener below
        // restores full opacity however the popup closes, including an outside touch.
        darkenBackground(0.5f);
        v.findViewById(R.id.image_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.tencent.mobileqq")){
                  shareqq(imagePath);
                }else {
                    Toast.makeText(ViewSprContentActivity.this, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        // The anonymous click listeners below need a final reference to the bitmap.
        final Bitmap finalBitmap = bitmap;
        v.findViewById(R.id.image_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.tencent.mm")){
                    shareWeChat(finalBitmap);
                }else {
                    Toast.makeText(ViewSprContentActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });

        v.findViewById(R.id.image_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.tencent.mm")){
                    shareWeChatfriends(finalBitmap);
                }else {
                    Toast.makeText(ViewSprContentActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });

        v.findViewById(R.id.image_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAvilible("com.sina.weibo")){
                    shareWeBo(finalBitmap);
                }else {
                    Toast.makeText(ViewSprContentActivity.this, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
                }
                window.dismiss();
            }
        });
        v.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

    }

    /**
     * 模拟layout过程，让系统为我们准备好view对象在屏幕上的位置坐标 * 主要是这两句：view.layout(0, 0, width, height); view.measure(widthSpec, heightSpec);
     * @param v 你要转化成bitmap类型的view
     * @param width 宽
     * @param height 高
     */
    private void layoutView(View v, int width, int height) {
        // 整个View的大小 参数是左上角 和右下角的坐标
        v.layout(0, 0, width, height);
        /**
         int widthMeasureSpec, int heightMeasureSpec表示父视图
         的在x和y方向的测量规格。对于当前的View而言，MeasureSpec
         包含了如何确定当前View的宽高的信息。
         */
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        // Width is forced to the screen width, while height may grow only up to the screen height,
        // and the final layout uses the measured size; on a 1080 x 2340 screen, a card needing
        // 1600 px ends up 1080 x 1600.
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.AT_MOST);
        // 当然，measure完后，并不会实际改变View的尺寸，需要调用View.layout方法去进行实际的布局。
        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * 生成bitmap
     *
     * @param v view
     * @return bitmap
     */
    public Bitmap createViewBitmap(View v) {
        // Re-measures with the view's current width and height passed straight in as measure
        // specs, lays it out at the measured size and draws it into an ARGB_8888 bitmap, four
        // bytes per pixel, so a 1080 x 1600 card takes about 6.9 MB. A zero width or height makes
        // createBitmap throw, so the view must already have been laid out.
        v.measure(v.getWidth(), v.getHeight());
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Sends the saved image file by its local path through the shared mTencent instance on
     * GoldMedalCocah; the listener only logs completion, errors, cancellation and warnings.
     */
    private void shareqq(String imagePath){
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imagePath);
        params.putInt("req_type", 5);
        GoldMedalCocah.mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.d("============", "shareqq: 完成");
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("============", "shareqq + errorMessage: " + uiError.errorMessage);
                Log.d("============", "shareqq + errorDetail: " + uiError.errorDetail);
            }

            @Override
            public void onCancel() {
                Log.d("============", "shareqq: 取消");
            }

            @Override
            public void onWarning(int i) {
                Log.d("============", "shareqq: 警告"+i);
            }
        });
    }

    /**
     * Sends the bitmap as an image message to a WeChat chat (WXSceneSession) through
     * GoldMedalCocah.sApi, using the current time in milliseconds as the transaction id.
     */
    private void shareWeChat(Bitmap bitmap){
        WXImageObject imageObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        GoldMedalCocah.sApi.sendReq(req);
    }

    /**
     * Same as shareWeChat, except the scene is WXSceneTimeline, the Moments feed.
     */
    private void shareWeChatfriends(Bitmap bitmap){
        WXImageObject imageObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        GoldMedalCocah.sApi.sendReq(req);
    }

    /**
     * Created on the first Weibo share and kept for later ones, so registerApp runs once per
     * activity instance.
     */
    private WbShareHandler shareHandler;
    private void shareWeBo(Bitmap bitmap){
        if (shareHandler == null){
            shareHandler = new WbShareHandler(this);
            shareHandler.registerApp();
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;
        shareHandler.shareMessage(weiboMessage, true);
    }

    /**
     * Checks installation by listing every installed package and testing for an exact name match;
     * a null list yields false.
     */
    public boolean isAvilible(String packageName){
        final PackageManager packageManager = getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }
    /**
     * 使得Activity变暗
     *
     * @param alpha
     */
    private void darkenBackground(Float alpha) {
        // Sets the activity window's alpha, 0.5 while the share popup is open and 1 after it
        // closes; the dim-behind flag is added on each call and never cleared.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
}
