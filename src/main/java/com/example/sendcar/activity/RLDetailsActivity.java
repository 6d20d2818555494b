/*
 * Shows one recorded lesson: a video player, four tabbed pages (description, chapters, drills,
 * comments), a purchase bar for the current chapter or the whole lesson, and a share sheet for QQ,
 * WeChat and Weibo. onCreate builds the views and listeners, and each onResume calls initData,
 * which posts a queryLessonChapter request. The response fills the lesson price bar, hands the
 * lesson JSON to the description page and picks a chapter for setChapterInfo. setChapterInfo
 * chooses full playback, time-limited preview or a locked cover, and sets the chapter price bar. A
 * successful chapter purchase sets flag to "Y" in onActivityResult, so the refresh that follows
 * restarts the video instead of resuming the paused one.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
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
import com.tencent.connect.share.QQShare;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class RLDetailsActivity extends AppCompatActivity {

    /**
     * Request code for the chapter purchase screen; onActivityResult reacts only to this code, and
     * the whole-lesson purchase is started without asking for a result.
     */
    private final static int START_PAY_RESULT = 20;
    //封面
    private RelativeLayout video_cover;
    private TextView share_btn;
    private TextView cover_share_btn;
    //播放控件
    private SuperPlayerView mVideoPlayer;
    private RadioGroup radioGroup;
    private RadioButton radiobut0;
    private RadioButton radiobut1;
    private RadioButton radiobut2;
    private RadioButton radiobut3;
    private String isShowBy;

    public String getIsShowBy() {
        return isShowBy;
    }

    public void setIsShowBy(String isShowBy) {
        this.isShowBy = isShowBy;
    }

    private RecordedFragmentAdapter mAdapter;
    private ImageView video_back;

    /**
     * Fragment order fixes the page indices 0 to 3, which the two listeners in initListrner map
     * one-to-one onto radiobut0 to radiobut3.
     */
    private ArrayList<Fragment> mlist;

    // dsc
    private RLDscFragment mRLDscFragment;

    // chapter
    private RLChapterFragment mRLChapterFragment;

    //训练
    private RLDrillsFragment mRecordedLessonDrillFragment;

    // 评论
    private RLCommentFragment rlCommentFragment;

    private ViewPager mViewpager;
    private LinearLayout btn_view;
    private View btn_divider;

    //购买
    private LinearLayout buy_view;
    private LinearLayout chapter_buy_view;
    private RelativeLayout chapter_buy_view_layout;
    private TextView chapter_line_price;
    private TextView chapter_price;
    private TextView chapter_tips;
    private LinearLayout lesson_buy_view;
    private TextView lesson_line_price;
    private TextView lesson_price;

    private String lessonDesc;
    private String remarks;
    /**
     * Read from the launching intent or its URI query, and copied into the lesson JSON after each
     * successful load when it is not null.
     */
    private String chapterCount = "";


    /**
     * Currently selected chapter, or null before the first load. The buy button, the drill and
     * comment tabs, and initData all read it, and initData uses it to keep the same chapter
     * selected across refreshes.
     */
    private RLChapterBean mChapterInfo;
    private String mVideoUrl = "";
    private int mPreviewTime = 0;

    /**
     * "Y" after a chapter purchase result until play() restarts the video, which resets it to "N";
     * also reset when a chapter is locked behind the cover.
     */
    private String flag = "N";

    /**
     * Lesson JSON from the last successful response, or null until one arrives; the share methods
     * fall back to fixed title, text and image when it is null.
     */
    private JSONObject mLessonInfo;
    private JSONArray chapterList;
    /**
     * Null when neither the extra nor the query parameter is present, in which case initData
     * returns before sending a request.
     */
    private String mLessonId = "";
    /**
     * The value "urlIntent" makes onBackPressed open HomeActivity instead of returning to the
     * previous screen.
     */
    private String intentFlag = "";
    /**
     * Sent as the page to fetch, then overwritten with the pageNo the server reports; pageCount is
     * stored from the same response.
     */
    private int pageNo = 1;//首页
    private int pageCount = 0;//共几页


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_rl_details);
        //获取Intent
        Intent intent = getIntent();
        // Uri.EMPTY stands in when there is no data URI, so the query lookups below still have a
        // Uri to read. Each value prefers the intent extra and falls back to the query parameter
        // of the same name.
        Uri uri = getIntent().getData() != null ? getIntent().getData() : Uri.EMPTY;
        mLessonId = intent.getStringExtra("lessonId")!=null?intent.getStringExtra("lessonId"):uri.getQueryParameter("lessonId");
        chapterCount = intent.getStringExtra("chapterCount")!=null?intent.getStringExtra("chapterCount"):uri.getQueryParameter("chapterCount");
        intentFlag = intent.getStringExtra("flag")!=null?intent.getStringExtra("flag"):uri.getQueryParameter("flag");
        // Views must be found before initListrner attaches listeners to them; loading data is left
        // to onResume.
        initView();
        initListrner();

    }

    @Override
    public void onResume() {
        Log.d("================","RLDetailsActivity onResume: ");
        // Runs on every resume, not only the first, so coming back from a purchase screen
        // re-fetches buy state and prices.
        initData();
        super.onResume();
    }

    private void initView() {

        video_cover =(RelativeLayout) findViewById(R.id.video_cover);
        video_back =(ImageView) findViewById(R.id.video_back);
        share_btn = (TextView) findViewById(R.id.share_btn);
        cover_share_btn = (TextView) findViewById(R.id.cover_share_btn);
        mVideoPlayer = (SuperPlayerView) findViewById(R.id.video_player);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radiobut0 = (RadioButton) findViewById(R.id.radiobut0);
        // Checked before the group listener is set, so no change event fires; the pager is put on
        // page 0 separately below.
        radiobut0.setChecked(true);
        radiobut1 = (RadioButton) findViewById(R.id.radiobut1);
        radiobut2 = (RadioButton) findViewById(R.id.radiobut2);
        radiobut3 = (RadioButton) findViewById(R.id.radiobut3);
        mViewpager = (ViewPager) findViewById(R.id.viewPager);
        btn_view = (LinearLayout) findViewById(R.id.btn_view);
        btn_divider = findViewById(R.id.btn_divider);
        mlist = new ArrayList<>();
        mRLDscFragment = new RLDscFragment();
        mRLChapterFragment = new RLChapterFragment();
        mRecordedLessonDrillFragment = new RLDrillsFragment();
        rlCommentFragment = new RLCommentFragment();
        mlist.add(mRLDscFragment);
        mlist.add(mRLChapterFragment);
        mlist.add(mRecordedLessonDrillFragment);
        mlist.add(rlCommentFragment);

        // The adapter serves fragments straight from mlist, so mlist must be filled before
        // setAdapter.
        mAdapter = new RecordedFragmentAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(mAdapter);
        mViewpager.setCurrentItem(0);

        // 初始化 pay view start
        buy_view = (LinearLayout) findViewById(R.id.buy_view);
        chapter_buy_view = (LinearLayout) findViewById(R.id.chapter_buy_view);
        chapter_buy_view_layout = (RelativeLayout) findViewById(R.id.chapter_buy_view_layout);
        chapter_line_price = (TextView) findViewById(R.id.chapter_line_price);
        chapter_price = (TextView) findViewById(R.id.chapter_price);
        chapter_tips = (TextView) findViewById(R.id.chapter_tips);
        lesson_buy_view = (LinearLayout) findViewById(R.id.lesson_buy_view);
        lesson_line_price = (TextView)findViewById(R.id.lesson_line_price);
        lesson_price = (TextView)findViewById(R.id.lesson_price);
        // 结束
        watchMesageText = (TextView)findViewById(R.id.watch_message);
    }

    private TextView watchMesageText;

    private void initListrner() {

        // Runs this class's onBackPressed, so the urlIntent redirect applies, then resets the
        // player.
        video_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                mVideoPlayer.resetPlayer();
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

        /**
         * radioGroup的选中监听
         */
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button shows the page with the same index. The drill and comment tabs also
                // reload their fragment for the current chapter, but only once a chapter with a
                // non-blank id is selected. Swiping reaches here too, through radioGroup.check in
                // onPageSelected, and setting the page that is already current does not fire
                // onPageSelected again, so the two listeners do not loop.
                switch (checkedId) {
                    case R.id.radiobut0:
                        //设置ViewPager中显示出第0个Fragment
                        mViewpager.setCurrentItem(0);
                        break;
                    case R.id.radiobut1:
                        //设置ViewPager中显示出第1个Fragment
                        mViewpager.setCurrentItem(1);
                        break;
                    case R.id.radiobut2:
                        mViewpager.setCurrentItem(2);
                        if (mChapterInfo != null && !StringUtil.isBlank(mChapterInfo.getChapterId())) {
                            setDrillData(mChapterInfo.getChapterId(),mChapterInfo.getChapterStatus(),mChapterInfo.getChapterBuy());
                        }
                    break;
                    case R.id.radiobut3:
                        //设置ViewPager中显示出第3个Fragment
                        mViewpager.setCurrentItem(3);
                        if (mChapterInfo != null && !StringUtil.isBlank(mChapterInfo.getChapterId())) {
                            setCommentData(mChapterInfo.getChapterId());
                        }
                        break;
                }
            }
        });


        /**
         * 为ViewPager配置监听，
         * 页面被选中时同步选中对应的RadioButton
         */
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            //当页面滑动的时候，会调用此方法，在滑动被停止之前，此方法会一直得到调用
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step with swiping; indices outside 0 to 3 are ignored.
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
            /**
             * 此方法是在状态改变的时候调用，其中arg0这个参数有三种状态（0，1，2）。
             * arg0==1表示正在滑动，
             * arg0==2表示滑动完毕了，
             * arg0==0表示什么都没做（静止状态）
             */
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        chapter_buy_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a selected chapter. The purchase screen gets flag "C" with the chapter's
                // id, price, sort number and name, plus the lesson id and dayS, and is started for
                // a result so a successful purchase can restart playback.
                if(mChapterInfo != null && !StringUtil.isBlank(mChapterInfo.getChapterId())){
                    Intent intent=new Intent(RLDetailsActivity.this, RLBuyActivity.class);
                    intent.putExtra("lessonId", mLessonInfo.getString("id"));
                    intent.putExtra("chapterId", mChapterInfo.getChapterId());
                    intent.putExtra("flag", "C");
                    intent.putExtra("price", mChapterInfo.getChapterPrice());
                    intent.putExtra("num", mChapterInfo.getChapterSort());
                    intent.putExtra("content", mChapterInfo.getChapterName());
                    intent.putExtra("dayS", mLessonInfo.getString("dayS"));
                    startActivityForResult(intent, START_PAY_RESULT);//需要返回结果
                }


            }
        });
        lesson_buy_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whole-lesson purchase uses flag "L" with empty chapterId and num. No result is
                // requested; the refresh in onResume picks up the new buy state.
                if(mLessonInfo != null && !StringUtil.isBlank(mLessonInfo.getString("id"))){
                    Intent intent=new Intent(RLDetailsActivity.this, RLBuyActivity.class);
                    intent.putExtra("lessonId", mLessonInfo.getString("id"));
                    intent.putExtra("chapterId", "");
                    intent.putExtra("flag", "L");
                    intent.putExtra("price", mLessonInfo.getString("price"));
                    intent.putExtra("num", "");
                    intent.putExtra("content", mLessonInfo.getString("lessonName"));
                    intent.putExtra("dayS", mLessonInfo.getString("dayS"));
                    startActivity(intent);
                }


            }
        });
        mVideoPlayer.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {
                // Full screen hides the pager, tab bar, divider and buy bar; stopping full screen
                // makes all four visible again.
                mViewpager.setVisibility(View.GONE);
                btn_view.setVisibility(View.GONE);
                btn_divider.setVisibility(View.GONE);
                buy_view.setVisibility(View.GONE);


            }

            @Override
            public void onStopFullScreenPlay() {
                mViewpager.setVisibility(View.VISIBLE);
                btn_view.setVisibility(View.VISIBLE);
                btn_divider.setVisibility(View.VISIBLE);
                buy_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickFloatCloseBtn() {

            }

            @Override
            public void onClickSmallReturnBtn() {
                // Calls AppCompatActivity's back handling directly, skipping this class's
                // override, so the urlIntent redirect to HomeActivity does not happen from this
                // button.
                RLDetailsActivity.super.onBackPressed();
            }

            @Override
            public void onStartFloatWindowPlay() {
            }
        });
    }

    private PopupWindow popupWindow;
    private WbShareHandler shareHandler;
    /**
     * The popup is built on first use and reused after that. Each share icon checks that the
     * target app's package is installed, shares or shows a toast, then dismisses. Showing dims the
     * window to alpha 0.5, and the dismiss listener restores 1.0.
     */
    private void showShareView() {
        if (popupWindow == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_share_layout, null);
            popupWindow = new PopupWindow(this);
            popupWindow.setContentView(layout);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkenBackground(1.0f);
                }
            });
            layout.findViewById(R.id.image_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// qq分享
                    if (isAvilible("com.tencent.mobileqq")) {
                        shareQQ();
                    } else {
                        Toast.makeText(RLDetailsActivity.this, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });

            layout.findViewById(R.id.image_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//微信好友分享
                    if (isAvilible("com.tencent.mm")) {
                        shareWeChat(false);
                    } else {
                        Toast.makeText(RLDetailsActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });

            layout.findViewById(R.id.image_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//微信朋友圈
                    if (isAvilible("com.tencent.mm")) {
                        shareWeChat(true);
                    } else {
                        Toast.makeText(RLDetailsActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            layout.findViewById(R.id.image_weibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//微博分享
                    if (isAvilible("com.sina.weibo")) {
                        shareWeiBo();
                    } else {
                        Toast.makeText(RLDetailsActivity.this, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            layout.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//取消分享
                    popupWindow.dismiss();
                }
            });
        }
        // Avoids a second showAtLocation and a second dimming while the sheet is already open.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            darkenBackground(0.5f);
        }
    }

    /**
     * Sets the whole window's alpha: 0.5 while the share sheet is open and 1.0 on dismiss.
     * FLAG_DIM_BEHIND is added on every call, including the restore.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    //判断当前系统是否安装了需要分享的应用(微信，qq)
    public boolean isAvilible(String appName) {
        // Collects every installed package name and checks for an exact match, so "com.tencent.mm"
        // matches only that package; a null package list gives false.
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List pName = new ArrayList();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(appName);
    }

    /**
     * qq分享
     */
    private void shareQQ() {
        // The shared link is the share base URL plus "ktView/" plus the lesson id. Title, summary
        // and image come from the lesson JSON when it has loaded, otherwise from fixed values.
        try {
            final Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, GoldMedalCocah.getShareUrl() + "ktView/" + mLessonId);
            if (mLessonInfo != null) {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, mLessonInfo.getString("lessonName"));
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mLessonInfo.getString("lessonDesc"));
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mLessonInfo.getString("coverImg"));
            } else {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, "金牌课堂");
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "真人视频一对一在线陪练");
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
                        "http://share-images.example/pc/65f9527b-4d3e-4d26-88c3-9d10d8c9b372.png");
            }

            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "金牌课堂");
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
            // The Tencent instance lives in a static field and is created only the first time any
            // screen needs it. The share callbacks ignore every outcome, and exceptions are only
            // printed.
            if (GoldMedalCocah.mTencent == null) {
                GoldMedalCocah.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", RLDetailsActivity.this, "com.tencent.sample.fileprovider");
            }
            GoldMedalCocah.mTencent.shareToQQ(RLDetailsActivity.this, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onWarning(int i) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Everything runs on a new thread, including loading the cover bitmap, and the request is sent
     * from that thread. When the lesson has not loaded, or the cover cannot be loaded, the
     * thumbnail is the ic_icon_stu drawable. isTimeline chooses Moments (WXSceneTimeline) over a
     * chat (WXSceneSession).
     */
    private void shareWeChat(final boolean isTimeline) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = GoldMedalCocah.getShareUrl() + "ktView/" + mLessonId;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    Bitmap bitmap = null;
                    if(mLessonInfo!=null){
                        msg.title = mLessonInfo.getString("lessonName");
                        msg.description = mLessonInfo.getString("lessonDesc");
                        bitmap = BitmapUtils.getBitmap(RLDetailsActivity.this, mLessonInfo.getString("coverImg"), 300, 300);
                    } else {
                        msg.title = "金牌课堂";
                        msg.description = "真人视频一对一在线陪练";
                    }
                    if(bitmap==null){
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_stu);
                    }
                    msg.thumbData = BitmapUtils.getBitmapBytes(bitmap, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the request's transaction tag.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    if (isTimeline) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    GoldMedalCocah.sApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    /**
     * The Weibo handler is created and registered only on the first share and reused after that.
     * Title and thumbnail start from fixed defaults and are replaced only by non-empty lesson
     * values.
     */
    private void shareWeiBo() {
        if(shareHandler==null){
            shareHandler = new WbShareHandler(this);
            shareHandler.registerApp();
        }
        String title0 = "金牌课堂";
        String targetUrl0 = GoldMedalCocah.getShareUrl() + "ktView/" + mLessonId;
        String thumbImage0 = "";
        if (mLessonInfo != null) {
            String lessonName = mLessonInfo.getString("lessonName");
            if(!TextUtils.isEmpty(lessonName)){
                title0 = lessonName;
            }
            String coverImg = mLessonInfo.getString("coverImg");
            if(!TextUtils.isEmpty(coverImg)){
                thumbImage0 = coverImg;
            }
        }
        // The text is the title and link joined with no separator, for example "金牌课堂" followed
        // directly by the ktView URL.
        final String title =  title0 + targetUrl0;
        final String thumbImage = thumbImage0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeiboMultiMessage msg = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = title;
                    msg.textObject = textObject;

                    ImageObject imageObject = new ImageObject();
                    // thumbImage is empty when no cover URL is known; when the load returns null
                    // the app drawable is used instead.
                    Bitmap bitmap = BitmapUtils.getBitmap(RLDetailsActivity.this, thumbImage, 300, 300);
                    if(bitmap==null){
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_stu);
                    }
                    imageObject.setImageObject( bitmap);
                    msg.imageObject = imageObject;
                    // 发送消息
                    shareHandler.shareMessage(msg, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Decides how the chosen chapter plays and how the chapter price bar looks; showBy is passed
     * on to setVideoContent. A non-blank chapter minute value must be an integer string, since it
     * is parsed with Integer.valueOf and parseInt.
     */
    public void setChapterInfo(RLChapterBean info,String showBy) {
        mChapterInfo = info;
        String chapterStatus = mChapterInfo.getChapterStatus();
        String previewTime = mChapterInfo.getChapterMinute();
        String timeOutFlage = mChapterInfo.getTimeOutFlage();
        String isBuy = mChapterInfo.getChapterBuy();

        int time = 0;
        if (!StringUtil.isBlank(previewTime)) {
            time = Integer.valueOf(previewTime);
            mPreviewTime = time;
        }

        // A bought but timed-out chapter is told to the user and marked not bought on the bean, so
        // every check below treats it as unpaid.
        if("Y".equals(isBuy)&&"Y".equals(timeOutFlage)){
            Toast.makeText(RLDetailsActivity.this,
                    "您购买的课程已过期，请重新购买。",Toast.LENGTH_LONG).show();
            mChapterInfo.setChapterBuy("N");
        }

        isBuy = mChapterInfo.getChapterBuy();
        // Three cases. Free ("F") or bought plays from the start with no limit. Status "B" with a
        // positive minute value plays with a limit: "3" gives min 3, which setVideoContent turns
        // into 3000. Anything else stops and releases the player and shows the cover.
        if("F".equals(chapterStatus)||"Y".equals(isBuy)) {
            setVideoContent(mChapterInfo.getChapterContentUrl(),showBy,0);
            video_cover.setVisibility(View.GONE);
        } else if("B".equals(chapterStatus)&&time>0){
            int min=0;
            String minute = mChapterInfo.getChapterMinute();
            // The null guard never triggers here, because time > 0 already means the minute string
            // was non-blank.
            minute = minute==null?"0":minute;//试看
            min =Integer.parseInt(minute);
            watchMesageText.setText("试看结束！想看完整视频请购买\n当前章节或者整个课程！");

            setVideoContent(mChapterInfo.getChapterContentUrl(),showBy,min);
            video_cover.setVisibility(View.GONE);


        }else{
            watchMesageText.setText("本视频课程需要购买后方可观看，\n点击下方按钮进行购买学习～");
            // Clears any pending purchase restart, since this chapter is locked and nothing plays.
            flag = "N";
            if(mVideoPlayer != null) {
                mVideoPlayer.onPause();
                mVideoPlayer.release();
            }
            video_cover.setVisibility(View.VISIBLE);
        }

        // The price bar follows the same order: free first, then bought, else both prices with the
        // list price struck through. A blank price hides its own label, and a preview chapter
        // still shows its prices.
        if ("F".equals(chapterStatus)) {
            chapter_buy_view_layout.setVisibility(View.GONE);
            chapter_tips.setText("当前章节免费");
            chapter_tips.setVisibility(View.VISIBLE);
            chapter_buy_view.setBackgroundResource(R.drawable.chapter_isbuy_btn_bg);
        } else if("Y".equals(isBuy)){
            chapter_buy_view_layout.setVisibility(View.GONE);
            chapter_tips.setText("当前章节已购");
            chapter_tips.setVisibility(View.VISIBLE);
            chapter_buy_view.setBackgroundResource(R.drawable.chapter_isbuy_btn_bg);
        } else{
            String chapter_p = mChapterInfo.getChapterPrice();
            String chapter_linep = mChapterInfo.getChapterLinePrice();
            chapter_tips.setVisibility(View.GONE);
            chapter_buy_view_layout.setVisibility(View.VISIBLE);
            chapter_buy_view.setBackgroundResource(R.drawable.chapter_buy_btn_bg);
            if (!StringUtil.isBlank(chapter_linep)) {
                chapter_line_price.setText("¥" + chapter_linep);
                chapter_line_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                chapter_line_price.getPaint().setAntiAlias(true);
                chapter_line_price.setVisibility(View.VISIBLE);
            } else {
                chapter_line_price.setVisibility(View.GONE);
            }
            if (!StringUtil.isBlank(chapter_p)) {
                chapter_price.setText("¥" + chapter_p);
                chapter_price.setVisibility(View.VISIBLE);
            } else {
                chapter_price.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Passes the chapter's id, status and buy state to the drill page; the final true is passed as
     * it stands.
     */
    private void setDrillData(String chapterId,String chapterStatus,String chapterBuy) {
        if (mRecordedLessonDrillFragment != null) {
            mRecordedLessonDrillFragment.setData(chapterId,chapterStatus,chapterBuy,true);
        }
    }

    private void setCommentData(String chapterId) {
        if (rlCommentFragment != null) {
            rlCommentFragment.setData(chapterId);
        }
    }

    /**
     * Resumes the paused player instead of restarting it only when showBy is "N", no purchase is
     * pending and the player is paused. Example: onPause paused the video, onResume calls
     * initData, which calls setChapterInfo with "N", and the video continues where it stopped.
     * After a purchase, flag is "Y", so play() loads the URL again with the new limit and the flag
     * goes back to "N". The buy bar is hidden when resuming in full screen, where it is normally
     * hidden.
     */
    private void setVideoContent(String videoUrl,String showBy,int min) {
        int time = min*1000;
        if("N".equals(showBy)&&"N".equals(flag)&&mVideoPlayer.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE){
            if (mVideoPlayer.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
                buy_view.setVisibility(View.GONE);
            }
            mVideoPlayer.onResume();
        }else{
            // 设置点播
            mVideoPlayer.play(videoUrl,time,video_cover);
            flag = "N";
        }
    }

    /**
     * Pages come straight from mlist, so there are as many pages as fragments added in initView.
     */
    class RecordedFragmentAdapter extends FragmentPagerAdapter {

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

    /**
     * Reads the lesson id, chapterCount and flag again in the same way onCreate does, then asks
     * the server for the lesson and a page of chapters. userId is the cached loginId value.
     */
    private void initData(){
        Bundle bundle = this.getIntent().getExtras();
        Intent intent = getIntent();
        Uri uri = getIntent().getData() != null ? getIntent().getData() : Uri.EMPTY;
        mLessonId = intent.getStringExtra("lessonId")!=null?intent.getStringExtra("lessonId"):uri.getQueryParameter("lessonId");
        chapterCount = intent.getStringExtra("chapterCount")!=null?intent.getStringExtra("chapterCount"):uri.getQueryParameter("chapterCount");
        intentFlag = intent.getStringExtra("flag")!=null?intent.getStringExtra("flag"):uri.getQueryParameter("flag");
        if (TextUtils.isEmpty(mLessonId)) {
            return;
        }
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode","queryLessonChapter");
        reqJson.put("pageNo",pageNo);
        reqJson.put("lessonId",mLessonId);
        reqJson.put("userId",CacheProcess.getCacheValueInSharedPreferences(RLDetailsActivity.this, "loginId"));
        Log.d("=============","reqJson: " + reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObject) {
                String response = responseObject.toString();
                Log.d("=============","queryLessonChapter result: " + response);
                JSONObject jsonObject = JSONObject.parseObject(response);
                String resultCode = jsonObject.getString("resultCode");
                String resultMessage = jsonObject.getString("resultMessage");
                // resultCode "1" shows the server message and closes the screen; "0" fills the
                // page; any other code, and any failure, leaves the screen as it is.
                if(resultCode.equals("1")){
                    UIUtils.showToast(resultMessage);
                    finish();
                } else if(resultCode.equals("0")){
                    pageNo = jsonObject.getInteger("pageNo");
                    pageCount = jsonObject.getInteger("pageCount");
                    mLessonInfo = jsonObject.getJSONObject("lesson");
                    lessonDesc = mLessonInfo.getString("lessonDesc");
                    remarks = mLessonInfo.getString("remarks");
                    // A bought lesson hides the whole buy bar, chapter button included; otherwise
                    // both lesson prices are shown, with a blank price hiding its own label.
                    if("Y".equals(mLessonInfo.getString("isBuy"))) {
                        buy_view.setVisibility(View.GONE);
                    } else {
                        buy_view.setVisibility(View.VISIBLE);
                        String p = mLessonInfo.getString("price");
                        String linep = mLessonInfo.getString("linePrice");
                        if (!StringUtil.isBlank(linep)) {
                            lesson_line_price.setText("¥" + linep);
                            lesson_line_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            lesson_line_price.getPaint().setAntiAlias(true);
                            lesson_line_price.setVisibility(View.VISIBLE);
                        } else {
                            lesson_line_price.setVisibility(View.GONE);
                        }
                        if (!StringUtil.isBlank(p)) {
                            lesson_price.setText("¥" + p);
                            lesson_price.setVisibility(View.VISIBLE);
                        } else {
                            lesson_price.setVisibility(View.GONE);
                        }
                    }
                    if(mLessonInfo!=null && chapterCount!=null){
                        // chapterCount comes from the launching intent when it sends one, else
                        // the response's stays. It is in the lesson JSON for the description
                        // fragment.
                        mLessonInfo.put("chapterCount",chapterCount);
                    }
                    mRLDscFragment.setmLessonInfo(mLessonInfo);
                    chapterList = jsonObject.getJSONArray("chapterList");
                    // Reselects the previously chosen chapter when its id is still in the list,
                    // else uses the first. For example, after returning from buying the third
                    // chapter, the refresh keeps the third chapter instead of jumping to the
                    // first. An empty list leaves the chapter views and player untouched.
                    if(chapterList.size()>0){
                        // 默认第一章，若已选中过章节则定位到该章节
                        JSONObject chapterJson = (JSONObject)chapterList.get(0);
                        if (mChapterInfo != null && !StringUtil.isBlank(mChapterInfo.getChapterId())) {
                            for (int index = 0; index< chapterList.size(); index++) {
                                JSONObject chapterInfo = (JSONObject)chapterList.get(index);
                                String chapterId = mChapterInfo.getChapterId();
                                String _chapterId = chapterInfo.getString("id");
                                if (chapterId.equals(_chapterId)) {
                                    chapterJson = chapterInfo;
                                    break;
                                }
                            }
                        }
                        // The chapter page gets the list and the selected id, comments reload for
                        // that chapter, then setChapterInfo with "N" applies playback and the
                        // price bar.
                        mRLChapterFragment.setChapterList(chapterList, chapterJson.getString("id"));
                        rlCommentFragment.setData(chapterJson.getString("id"));
                        setChapterInfo(RLChapterBean.parse(chapterJson),"N");
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The player is always released, but it is reset only when it is not in floating-window
        // mode.
        mVideoPlayer.release();
        if (mVideoPlayer.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            mVideoPlayer.resetPlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Screens opened with flag "urlIntent" go to HomeActivity and finish instead of returning
        // to the previous screen.
        if("urlIntent".equals(intentFlag)){
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A floating-window player keeps playing while this screen is paused; otherwise it is
        // paused, which lets setVideoContent resume it later.
        if (mVideoPlayer.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            mVideoPlayer.onPause();
            mVideoPlayer.getPlayerState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful chapter purchase counts. onActivityResult runs before onResume, so the
        // flag is set by the time initData's response reaches setVideoContent, and the video
        // restarts instead of resuming.
        if (resultCode==RESULT_OK && requestCode==START_PAY_RESULT) {
            flag = "Y";
        }
    }
}
