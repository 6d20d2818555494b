/*
 * Shows one recorded lesson: on every resume it posts a "queryLessonChapter" request for the
 * lesson id from the intent, fills the whole-lesson buy bar and hands the lesson and chapter data
 * to four fragments shown in a ViewPager kept in step with a RadioGroup. The selected chapter,
 * held as an RLChapterBean, decides whether the video plays in full, plays as a preview that the
 * progress listener stops at a cutoff, or stays hidden behind a cover with a chapter buy bar. A
 * share popup sends the lesson link, built from the share base URL plus "ktView/" and the lesson
 * id, to QQ, a WeChat chat or timeline, or Weibo. Both buy buttons open RLBuyActivity, with flag
 * "C" for one chapter or "L" for the whole lesson. mLessonInfo, mChapterInfo and mPreviewTime are
 * shared across the handlers. The views must be found in initView before initListrner and initData
 * run.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.fragment.RLChapterFragment;
import com.example.sendcar.fragment.RLCommentFragment;
import com.example.sendcar.fragment.RLDrillsFragment;
import com.example.sendcar.fragment.RLDscFragment;
import com.example.sendcar.model.RLChapterBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.BitmapUtils;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.yczbj.ycvideoplayerlib.controller.VideoPlayerController;
import org.yczbj.ycvideoplayerlib.inter.listener.OnPlayOrPauseListener;
import org.yczbj.ycvideoplayerlib.inter.listener.OnUpdateProgressListener;
import org.yczbj.ycvideoplayerlib.inter.listener.OnVideoBackListener;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;
import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

/**
 * Activity whose response handlers, share helpers and video callbacks all read and write the same
 * fields declared below.
 */
public class WXRLDetailsActivity extends AppCompatActivity{
    /**
     * Built on the first share tap and reused afterwards, so its click listeners are attached only
     * once.
     */
    private PopupWindow popupWindow;
    /**
     * Created and registered with the Weibo SDK on the first Weibo share, then reused for later
     * shares.
     */
    private WbShareHandler shareHandler;

    private RelativeLayout video_cover;
    private ImageView video_back;
    private TextView share_btn,cover_share_btn;

    private RadioGroup radioGroup;
    private ViewPager mViewpager;
    private RadioButton radiobut0,radiobut1,radiobut2;
    /**
     * The order of this list is the page index: 0 description, 1 chapters, 2 drills, 3 comments,
     * matching radiobut0 to radiobut3 in both tab listeners.
     */
    private ArrayList<Fragment> mlist;
    private RecordedFragmentAdapter mAdapter;

    private RLDscFragment mRLDscFragment;
    private RLDrillsFragment mRecordedLessonDrillFragment;
    private RLCommentFragment rlCommentFragment;
    private RLChapterFragment mRLChapterFragment;

    private LinearLayout buy_view;
    private LinearLayout chapter_buy_view;
    private RelativeLayout chapter_buy_view_layout;
    private TextView chapter_line_price,chapter_price,chapter_tips;
    private LinearLayout lesson_buy_view;
    private TextView lesson_line_price,lesson_price;


    /**
     * Read in onCreate to decide whether to stay open, then read again from the extras on each
     * initData call.
     */
    private String mLessonId;
    /**
     * pageNo is sent with each request and replaced by the value in the response; pageCount is
     * only stored.
     */
    private int pageNo = 1,pageCount = 0;
    /**
     * Stays null until the first response with resultCode "0"; the share methods fall back to
     * fixed text and the buy clicks do nothing while it is null.
     */
    private JSONObject mLessonInfo;
    private JSONArray chapterList;
    /**
     * Kept across reloads so that initData can select the same chapter again by id instead of
     * falling back to the first one.
     */
    private RLChapterBean mChapterInfo;
    private VideoPlayer mVideoPlayer;
    private VideoPlayerController mVideoPlayerController;
    /**
     * Last non-blank video URL passed to setVideoContent.
     */
    private String mVideoUrl = "";
    private OnUpdateProgressListener mOnUpdateProgressListener;
    /**
     * Holds the integer parsed from chapterMinute; the preview listener stops playback once
     * progress reaches this value times 1000, and 0 turns the cutoff off.
     */
    private int mPreviewTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_wx_rl_details);
        // Without a lesson id the activity finishes before any view lookup or listener setup, and
        // the return keeps the rest of onCreate from running.
        mLessonId = getIntent().getExtras().getString("lessonId");
        if(TextUtils.isEmpty(mLessonId)){
            finish();
            return;
        }
        // initView must run first because initListrner attaches listeners to the views it finds.
        initView();
        initListrner();
    }

    @Override
    public void onResume() {
        Log.d("================","WXRLDetailsActivity onResume: ");
        // The request runs on every resume, not only in onCreate, so returning from RLBuyActivity
        // reloads the purchase state and the selected chapter.
        initData();
        super.onResume();
    }

    private void initView() {
        video_cover = (RelativeLayout)findViewById(R.id.video_cover);
        video_back = (ImageView)findViewById(R.id.video_back);
        share_btn = (TextView)findViewById(R.id.share_btn);
        cover_share_btn = (TextView)findViewById(R.id.cover_share_btn);
        mVideoPlayer = (VideoPlayer)findViewById(R.id.video_player);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radiobut0 = (RadioButton) findViewById(R.id.radiobut0);
        // Checking the first tab here makes the tab bar match page 0, which the ViewPager shows
        // first.
        radiobut0.setChecked(true);
        radiobut1 = (RadioButton) findViewById(R.id.radiobut1);
        radiobut2 = (RadioButton) findViewById(R.id.radiobut2);
        mViewpager = (ViewPager) findViewById(R.id.viewPager);

        // Creates the four page fragments once and keeps direct references to them so that
        // initData and setDrillData can push data into them.
        mlist = new ArrayList<Fragment>();
        mRLDscFragment = new RLDscFragment();
        mRLChapterFragment = new RLChapterFragment();
        mRecordedLessonDrillFragment = new RLDrillsFragment();
        rlCommentFragment = new RLCommentFragment();
        mlist.add(mRLDscFragment);
        mlist.add(mRLChapterFragment);
        mlist.add(mRecordedLessonDrillFragment);
        mlist.add(rlCommentFragment);

        // The adapter reads mlist, so it must be filled before setAdapter is called.
        mAdapter = new RecordedFragmentAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(mAdapter);

        buy_view = (LinearLayout)findViewById(R.id.buy_view);

        chapter_buy_view = (LinearLayout)findViewById(R.id.chapter_buy_view);
        chapter_buy_view_layout = (RelativeLayout)findViewById(R.id.chapter_buy_view_layout);
        chapter_line_price = (TextView)findViewById(R.id.chapter_line_price);
        chapter_price = (TextView)findViewById(R.id.chapter_price);
        chapter_tips = (TextView)findViewById(R.id.chapter_tips);

        lesson_buy_view = (LinearLayout)findViewById(R.id.lesson_buy_view);
        lesson_line_price = (TextView)findViewById(R.id.lesson_line_price);
        lesson_price = (TextView)findViewById(R.id.lesson_price);
    }

    private void initListrner(){
        video_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareView();
            }
        });
        cover_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareView();
            }
        });

        // Tab taps move the pager, and the page listener below checks the matching button when the
        // pager is swiped, so both controls show the same index.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radiobut0:
                        mViewpager.setCurrentItem(0);
                        break;
                    case R.id.radiobut1:
                        mViewpager.setCurrentItem(1);
                        break;
                    case R.id.radiobut2:
                        mViewpager.setCurrentItem(2);
                        // The drills page gets fresh data for the current chapter each time its
                        // tab is chosen, but only once a chapter with a non-blank id is known.
                        if(mChapterInfo != null && !StringUtil.isBlank(mChapterInfo.getChapterId())) {
                            setDrillData(mChapterInfo.getChapterId(),mChapterInfo.getChapterStatus(),mChapterInfo.getChapterBuy());
                        }
                        break;
                    case R.id.radiobut3:
                        mViewpager.setCurrentItem(3);
                        break;
                }
            }
        });
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        radioGroup.check(R.id.radiobut0);
                        break;
                    case 1:
                        radioGroup.check(R.id.radiobut1);
                        break;
                    case 2:
                        radioGroup.check(R.id.radiobut2);
                        break;
                    case 3:
                        radioGroup.check(R.id.radiobut3);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        chapter_buy_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the chapter and the lesson must have loaded, because the extras mix chapter
                // fields with the lesson id and "dayS".
                if(mChapterInfo != null && mLessonInfo != null && !StringUtil.isBlank(mChapterInfo.getChapterId())) {
                    Intent intent = new Intent(WXRLDetailsActivity.this, RLBuyActivity.class);
                    intent.putExtra("lessonId", mLessonInfo.getString("id"));
                    intent.putExtra("chapterId", mChapterInfo.getChapterId());
                    // Flag "C" marks a single-chapter purchase; price, sort number and name come
                    // from the current RLChapterBean.
                    intent.putExtra("flag", "C");
                    intent.putExtra("price", mChapterInfo.getChapterPrice());
                    intent.putExtra("num", mChapterInfo.getChapterSort());
                    intent.putExtra("content", mChapterInfo.getChapterName());
                    intent.putExtra("dayS", mLessonInfo.getString("dayS"));
                    startActivity(intent);
                }
            }
        });

        lesson_buy_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A whole-lesson purchase sends flag "L" with empty chapterId and num, and takes
                // price and name from the lesson object.
                if(mLessonInfo != null && !StringUtil.isBlank(mLessonInfo.getString("id"))) {
                    Intent intent = new Intent(WXRLDetailsActivity.this,RLBuyActivity.class);
                    intent.putExtra("lessonId",mLessonInfo.getString("id"));
                    intent.putExtra("chapterId","");
                    intent.putExtra("flag","L");
                    intent.putExtra("price",mLessonInfo.getString("price"));
                    intent.putExtra("num","");
                    intent.putExtra("content",mLessonInfo.getString("lessonName"));
                    intent.putExtra("dayS",mLessonInfo.getString("dayS"));
                    startActivity(intent);
                }
            }
        });

        // Enforces the preview cutoff: with mPreviewTime 5 the player is stopped once progress
        // reaches 5000. Full screen is exited first, then the player is paused and released, the
        // controller is reset and the cover is shown, which leaves the screen the same as for a
        // chapter that cannot be played.
        mOnUpdateProgressListener = new OnUpdateProgressListener(){

            @Override
            public void onUpdateProgress(long progress) {
                if(mPreviewTime > 0){
                    Log.d("===================","onUpdateProgress: " + progress);
                    if(progress >= mPreviewTime * 1000){
                        if(mVideoPlayer != null) {
                            if (mVideoPlayer.isFullScreen()) {
                                mVideoPlayer.exitFullScreen();
                            }
                            mVideoPlayer.pause();
                            mVideoPlayer.releasePlayer();
                            if(mVideoPlayerController != null){
                                mVideoPlayerController.reset();
                            }
                            video_cover.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };

    }

    /**
     * Builds the popup once and afterwards only shows it. Each share target first checks that its
     * app package is installed; otherwise it shows a toast. The popup is dismissed on every tap.
     */
    private void showShareView(){
        if(popupWindow == null){
            LayoutInflater mInflater = LayoutInflater.from(this);
            View view = mInflater.inflate(R.layout.dialog_share_layout, null);

            popupWindow = new PopupWindow(this);
            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(null);
            // Restores full window alpha on any dismiss, including outside touches, undoing the
            // 0.5 dim applied when the popup is shown.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                @Override
                public void onDismiss() {
                    darkenBackground(1f);
                }
            });

            view.findViewById(R.id.image_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isAvilible("com.tencent.mobileqq")){
                        shareQQ();
                    }
                    else{
                        Toast.makeText(WXRLDetailsActivity.this, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.image_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isAvilible("com.tencent.mm")){
                        shareWeChat(false);
                    }
                    else{
                        Toast.makeText(WXRLDetailsActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.image_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isAvilible("com.tencent.mm")){
                        shareWeChat(true);
                    }
                    else{
                        Toast.makeText(WXRLDetailsActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.image_weibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isAvilible("com.sina.weibo")){
                        shareWeiBo();
                    }
                    else{
                        Toast.makeText(WXRLDetailsActivity.this, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
        }
        // The isShowing guard stops a second tap from showing the popup twice or dimming again.
        if(!popupWindow.isShowing()){
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            darkenBackground(0.5f);
        }
    }

    /**
     * Dims the whole activity window by setting its alpha: 0.5 while the share popup is showing
     * and 1 after it is dismissed.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Collects the package names of all installed packages returned by PackageManager and reports
     * whether the given name is among them, using an exact string match.
     */
    public boolean isAvilible(String packagename) {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                pName.add(((PackageInfo)pinfo.get(i)).packageName);
            }
        }
        return pName.contains(packagename);
    }

    /**
     * Shares to QQ using the shared Tencent instance stored in GoldMedalCocah. The lesson's name,
     * description and cover go into the bundle when the lesson has loaded, and fixed text and an
     * image otherwise. Exceptions are printed and swallowed.
     */
    private void shareQQ(){
        try{
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("targetUrl", GoldMedalCocah.getShareUrl() + "ktView/" + mLessonId);
            if(mLessonInfo != null) {
                params.putString("title", mLessonInfo.getString("lessonName"));
//分享的内容摘要
                params.putString("summary", mLessonInfo.getString("lessonDesc"));
//分享的图片URL(网络图片)
                params.putString("imageUrl", mLessonInfo.getString("coverImg"));
            }
            else{
                params.putString("title", "金牌课堂");
//分享的内容摘要
                params.putString("summary", "真人视频一对一在线陪练");
//分享的图片URL(网络图片)
                params.putString("imageUrl", "http://images.example/pc/65f9527b-4d3e-4d26-88c3-9d10d8c9b372.png");
            }
            // These keys are set in both branches, so they are sent whether or not the lesson has
            // loaded.
            params.putString("appName", "金牌课堂");
            params.putInt("cflag", 2);
            // The Tencent instance is a static field on GoldMedalCocah, so it is created only if
            // nothing has set it yet and is then reused.
            if ( GoldMedalCocah.mTencent == null) {
                GoldMedalCocah.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this,
                        "com.tencent.sample.fileprovider");
            }
            // Every callback is empty, so the result of the share (done, cancelled or failed) has
            // no effect on this screen.
            GoldMedalCocah.mTencent.shareToQQ(this, params, new IUiListener(){
                @Override
                public void onWarning(int i) {

                }
                @Override
                public void onComplete(Object o) {

                }
                @Override
                public void onError(UiError uiError) {

                }
                @Override
                public void onCancel() {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs on a new thread, so loading the cover bitmap and sending the request to WeChat happen
     * off the UI thread. The flag chooses timeline (true) or a single chat (false).
     */
    private void shareWeChat(final boolean shareFriendsCircle){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    // The link is the same for WeChat, QQ and Weibo: the share base URL, then
                    // "ktView/", then the lesson id.
                    webpage.webpageUrl = GoldMedalCocah.getShareUrl() + "ktView/" + mLessonId;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    Bitmap thumb;
                    if(mLessonInfo != null) {
                        msg.title = mLessonInfo.getString("lessonName");
                        msg.description =  mLessonInfo.getString("lessonDesc");
                        // The cover is requested at 300 by 300; if the lesson has not loaded, or
                        // the call returns null, the app's drawable is used as the thumbnail.
                        thumb = BitmapUtils.getBitmap(WXRLDetailsActivity.this, mLessonInfo.getString("coverImg"), 300, 300);
                    }
                    else{
                        msg.title = "金牌课堂";
                        msg.description = "真人视频一对一在线陪练";
                        thumb = null;
                    }
                    if(thumb == null){
                        thumb =  BitmapFactory.decodeResource(WXRLDetailsActivity.this.getResources(), R.drawable.ic_icon_stu);
                    }
                    // WeChat takes the thumbnail as a byte array, so the bitmap is converted
                    // before the request is built.
                    msg.thumbData = BitmapUtils.getBitmapBytes(thumb, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the transaction tag that
                    // identifies this request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    if(shareFriendsCircle){
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    else{
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    // Sent through the shared WeChat API object on GoldMedalCocah. Any exception,
                    // for example from the bitmap step, is printed and nothing is sent.
                    GoldMedalCocah.sApi.sendReq(req);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a Weibo message from one text object and one image. The title and cover are read on
     * the UI thread and only the sending runs on a new thread.
     */
    private void shareWeiBo(){
        if(shareHandler == null){
            shareHandler = new WbShareHandler(WXRLDetailsActivity.this);
            shareHandler.registerApp();
        }

        String shareTitle = "金牌课堂";
        String shareUrl = GoldMedalCocah.getShareUrl() + "ktView/" + mLessonId;
        String shareImage = "";
        if(mLessonInfo != null) {
            String tempTitle = mLessonInfo.getString("lessonName");
            // Blank lesson fields keep the defaults, so a lesson with an empty name still shares
            // under the fixed title.
            if (!TextUtils.isEmpty(tempTitle)) {
                shareTitle = tempTitle;
            }
            String tempImage = mLessonInfo.getString("coverImg");
            if (!TextUtils.isEmpty(tempImage)) {
                shareImage = tempImage;
            }
        }
        // The title and URL are joined without a separator, as in "Lesson A" followed directly by
        // the link. Final copies are needed because the Runnable can capture only final locals.
        final String finalTitle = shareTitle + shareUrl;
        final String finalThumbImage = shareImage;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息

                    TextObject textObject = new TextObject();
                    textObject.text = finalTitle;
                    weiboMessage.textObject = textObject;

                    ImageObject imageObject = new ImageObject();

                    // If no bitmap comes back for the cover string, the app's drawable is used
                    // instead, so the message always carries an image.
                    Bitmap thumb = BitmapUtils.getBitmap(WXRLDetailsActivity.this, finalThumbImage, 300, 300);
                    if(thumb == null){
                        thumb =  BitmapFactory.decodeResource(WXRLDetailsActivity.this.getResources(), R.drawable.ic_icon_stu);
                    }
                    imageObject.setImageObject(thumb);
                    weiboMessage.imageObject = imageObject;

                    // shareHandler is set before the thread starts, so it is non-null here;
                    // exceptions are printed and swallowed.
                    shareHandler.shareMessage(weiboMessage,true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Applies one chapter to the screen. A purchase with timeOutFlage "Y" is treated as not
     * bought. Status "F" or chapterBuy "Y" plays the full video, and status "B" with preview
     * minutes above 0 plays a preview. Anything else stops the player and shows the cover. The
     * chapter buy bar is then set to the free label, the bought label, or the prices.
     */
    public void setChapterInfo(RLChapterBean chapterInfo) {
        mChapterInfo = chapterInfo;
        String status = mChapterInfo.getChapterStatus();
        String chapterMinute = mChapterInfo.getChapterMinute();
        String timeOutFlage = mChapterInfo.getTimeOutFlage();
        String isShowBuyChapter = mChapterInfo.getChapterBuy();
        int mPreviewMinute = 0;
        if(!StringUtil.isBlank(chapterMinute)){
            // A blank chapterMinute leaves the local preview value at 0, so a "B" chapter without
            // minutes falls through to the cover branch.
            mPreviewMinute = Integer.valueOf(chapterMinute);
            mPreviewTime = mPreviewMinute;
        }
        // An expired purchase is written back into the bean as "N", so the chapter buy click and
        // the drills tab later see it as not bought.
        if("Y".equals(isShowBuyChapter) && "Y".equals(timeOutFlage)){
            Toast.makeText(this,"您购买的课程已过期，请重新购买。",Toast.LENGTH_LONG).show();
            isShowBuyChapter = "N";
            mChapterInfo.setChapterBuy(isShowBuyChapter);
        }
        String showVideoFlage = mChapterInfo.getChapterBuy();
        // Example: status "B", chapterBuy "N" and chapterMinute "3" skip this branch and take the
        // preview branch below, whose listener stops playback at progress 3000.
        if("F".equals(status) || "Y".equals(showVideoFlage)){
            String url = mChapterInfo.getChapterContentUrl();
            setVideoContent(url,false);
            video_cover.setVisibility(View.GONE);
        }
        else{
            if("B".equals(status) && mPreviewMinute > 0){
                String url = mChapterInfo.getChapterContentUrl();
                setVideoContent(url,true);
                video_cover.setVisibility(View.GONE);
            }
            else {
                // Releasing the player and resetting the controller keeps the last playable
                // chapter from continuing to play behind the cover.
                if (mVideoPlayer != null) {
                    mVideoPlayer.pause();
                    mVideoPlayer.releasePlayer();
                    if(mVideoPlayerController != null){
                        mVideoPlayerController.reset();
                    }
                }
                video_cover.setVisibility(View.VISIBLE);
            }
        }


        //设置免费章节试听和已购买显示
        if("F".equals(status)){
            chapter_buy_view_layout.setVisibility(View.GONE);
            chapter_tips.setText("当前章节免费");
            chapter_tips.setVisibility(View.VISIBLE);
            chapter_buy_view.setBackgroundResource(R.drawable.chapter_isbuy_btn_bg);
        }
        else if("Y".equals(showVideoFlage)){
            chapter_buy_view_layout.setVisibility(View.GONE);
            chapter_tips.setText("当前章节已购");
            chapter_tips.setVisibility(View.VISIBLE);
            chapter_buy_view.setBackgroundResource(R.drawable.chapter_isbuy_btn_bg);
        }
        else{
            // Each price is shown only when it is not blank, so a chapter with no list price shows
            // just the current price.
            String chapterPrice = mChapterInfo.getChapterPrice();
            String chapterLinePrice = mChapterInfo.getChapterLinePrice();

            chapter_tips.setVisibility(View.GONE);
            chapter_buy_view_layout.setVisibility(View.VISIBLE);
            chapter_buy_view.setBackgroundResource(R.drawable.chapter_buy_btn_bg);
            if(!StringUtil.isBlank(chapterLinePrice)) {
                chapter_line_price.setText("¥" + chapterLinePrice);
                // setFlags replaces every paint flag, so anti-aliasing is turned back on right
                // after the strikethrough is set.
                chapter_line_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                chapter_line_price.getPaint().setAntiAlias(true);//抗锯齿
                chapter_line_price.setVisibility(View.VISIBLE);
            }
            else{
                chapter_line_price.setVisibility(View.GONE);
            }
            if(!StringUtil.isBlank(chapterPrice)) {
                chapter_price.setText("¥" + chapterPrice);
                chapter_price.setVisibility(View.VISIBLE);
            }
            else{
                chapter_price.setVisibility(View.GONE);
            }
        }
    }

    // 刷新数据
    private void setDrillData(String chapterId, String isFree, String isBuy){
        // Forwards the chapter id and the free and buy flags to the drills fragment, passing true
        // as the fourth argument.
        if(mRecordedLessonDrillFragment != null) {
            mRecordedLessonDrillFragment.setData(chapterId, isFree, isBuy, true);
        }
    }

    /**
     * A blank URL leaves the player and mVideoUrl as they were. Otherwise any running video is
     * paused, released and its controller reset before initVideoPlayer sets up the new URL.
     */
    private void setVideoContent(String url,boolean isCanPreview){
        if(!StringUtil.isBlank(url)){
            video_cover.setVisibility(View.GONE);
            mVideoUrl = url;
            if(mVideoPlayer != null) {
                mVideoPlayer.pause();
                mVideoPlayer.releasePlayer();
                if(mVideoPlayerController != null){
                    mVideoPlayerController.reset();
                }
            }
            initVideoPlayer(url,isCanPreview);
        }
    }

    /**
     * Posts the lesson/chapter query with the cached loginId as userId. resultCode "1" shows the
     * server message and leaves the screen; "0" fills the lesson buy bar and fragments and selects
     * a chapter; any other code changes nothing.
     */
    private void initData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mLessonId = bundle.getString("lessonId");
            if(!mLessonId.isEmpty()){
                JSONObject reqJson = new JSONObject();
                reqJson.put("funCode","queryLessonChapter");
                reqJson.put("pageNo",pageNo);
                reqJson.put("lessonId",mLessonId);
                String loginId = CacheProcess.getCacheValueInSharedPreferences(WXRLDetailsActivity.this, "loginId");
                reqJson.put("userId",loginId);
                String paramsStr = reqJson.toString();
                Log.d("=============","reqJson: " + paramsStr);
                RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(),paramsStr,new DisposeDataListener(){
                    @Override
                    public void onSuccess(Object responseObj) {
                        String strResult = responseObj.toString();
                        Log.d("=============","queryLessonChapter result: " + strResult);
                        JSONObject resJson = JSONObject.parseObject(strResult);
                        String resultCode = resJson.getString("resultCode");
                        String resultMessage = resJson.getString("resultMessage");
                        if(resultCode.equals("1")){
                            UIUtils.showToast(resultMessage);
                            goBack();
                            return;
                        }
                        int j;
                        if(resultCode.equals("0")){
                            pageNo = resJson.getInteger("pageNo");
                            pageCount = resJson.getInteger("pageCount");
                            mLessonInfo = resJson.getJSONObject("lesson");
                            String isBuy = mLessonInfo.getString("isBuy");
                            // A bought lesson hides buy_view entirely; otherwise each of the list
                            // price and price is shown only when it is not blank.
                            if("Y".equals(isBuy)){
                                buy_view.setVisibility(View.GONE);
                            }
                            else{
                                buy_view.setVisibility(View.VISIBLE);
                                String price = mLessonInfo.getString("price");
                                String linePrice = mLessonInfo.getString("linePrice");
                                if(!StringUtil.isBlank(linePrice)) {
                                    lesson_line_price.setText("¥" + linePrice);
                                    lesson_line_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    lesson_line_price.getPaint().setAntiAlias(true);//抗锯齿
                                    lesson_line_price.setVisibility(View.VISIBLE);
                                }
                                else{
                                    lesson_line_price.setVisibility(View.GONE);
                                }
                                if(!StringUtil.isBlank(price)) {
                                    lesson_price.setText("¥" + price);
                                    lesson_price.setVisibility(View.VISIBLE);
                                }
                                else{
                                    lesson_price.setVisibility(View.GONE);
                                }
                            }
                            // The description fragment receives the whole lesson object.
                            mRLDscFragment.setmLessonInfo(mLessonInfo);

                            chapterList = resJson.getJSONArray("chapterList");
                            // Selects the first chapter by default, but if a chapter was already
                            // chosen its id is looked up again. For example, a chapter with id
                            // "c7" at index 4 stays selected after returning from a purchase. An
                            // empty list leaves the fragments and the player unchanged.
                            if(chapterList.size() > 0){
                                JSONObject firstItem = (JSONObject) chapterList.get(0);
                                if(mChapterInfo != null && !StringUtil.isBlank(mChapterInfo.getChapterId())){
                                    for(j=0;j<chapterList.size();j++){
                                        JSONObject itemObj = (JSONObject) chapterList.get(j);
                                        if(mChapterInfo.getChapterId().equals(itemObj.getString("id"))){
                                            firstItem = itemObj;
                                            break;
                                        }
                                    }
                                }
                                // The chapter list and comment fragments receive the selected id
                                // before setChapterInfo updates the player and the buy bar for
                                // that same chapter.
                                mRLChapterFragment.setChapterList(chapterList,firstItem.getString("id"));
                                rlCommentFragment.setData(firstItem.getString("id"));

                                RLChapterBean chapterInfo = RLChapterBean.parse(firstItem);
                                setChapterInfo(chapterInfo);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Object reasonObj) {
                        // Any request failure leaves the screen through goBack.
                        goBack();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing the player when the activity stops ends playback in the background; the next
        // onResume reloads the data and setChapterInfo sets the player up again.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    private void goBack(){
        // If the player manager reports that it handled back, the activity stays open; otherwise
        // HomeActivity is started and this screen finishes.
        if(VideoPlayerManager.instance().onBackPressed()){
            return;
        }
        Intent intent = new Intent(WXRLDetailsActivity.this,HomeActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * 初始化VideoPlayer
     */
        private void initVideoPlayer(String url, boolean isCanPreview) {
        /*1.设置视频地址*/
        mVideoPlayer.setPlayerType(222);
        // The URL is set with no headers, and continueFromLastPosition(false) makes every setup
        // start from the beginning at normal speed.
        mVideoPlayer.setUp(url, null);
        mVideoPlayer.continueFromLastPosition(false);
        mVideoPlayer.setSpeed(1f);
       /*3.添加背景图片*/
        if(mVideoPlayerController == null) {
            // The controller is created and configured only the first time; later calls reuse it,
            // along with the listeners it was given then.
            mVideoPlayerController = new VideoPlayerController(this);
            mVideoPlayerController.setImage(R.drawable.video_bg_image);
            mVideoPlayerController.setTitle("");
            mVideoPlayerController.setLoadingType(2);
            mVideoPlayerController.setTopVisibility(true);
            mVideoPlayerController.imageView().setBackgroundResource(R.color.colorBlack);
            mVideoPlayerController.setOnVideoBackListener(new OnVideoBackListener() {
                @Override
                public void onBackClick() {
                    goBack();
                }
            });

            mVideoPlayerController.setOnPlayOrPauseListener(new OnPlayOrPauseListener() {
                @Override
                public void onPlayOrPauseClick(boolean isPlaying) {
                }
            });

            // The cutoff listener is attached only when this setup is a preview, so full playback
            // has no time limit from this code.
            if(isCanPreview && mOnUpdateProgressListener != null) {
                mVideoPlayerController.setmOnUpdateProgressListener(mOnUpdateProgressListener);
            }

            // The controller is attached to the player only when it is first created; later setups
            // reuse the same one.
            mVideoPlayer.setController(mVideoPlayerController);
        }
        // Starts playback right after setup, so a playable chapter begins playing as soon as it is
        // selected.
        mVideoPlayer.start();
    }

    /*重写返回退出全屏模式*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back or home is handled, and repeats from a held key are
        // ignored. Returning true consumes the key so goBack decides between leaving full screen
        // and going home.
        if ((keyCode == KeyEvent.KEYCODE_BACK||keyCode ==KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {

            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Serves the pages straight from mlist by index, so the page count and order always follow
     * that list.
     */
    class RecordedFragmentAdapter extends FragmentPagerAdapter{
        public RecordedFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public int getCount() {
            return mlist.size();
        }
    }
}
