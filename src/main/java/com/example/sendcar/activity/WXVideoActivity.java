/*
 * Plays one video picked by the videoId extra and lets the user share it to QQ, WeChat chat or
 * timeline, and Weibo. onCreate reads the id and calls getVideData. Its success callback stores
 * the returned fields and only then calls initView, which binds the views, fills the info block
 * and description through initData, and sets up the player. No view is bound until the detail
 * request succeeds. The share popup is built on first tap and reused, and each share method builds
 * the same link from the share base URL, "ktMView/" and videoId, with fixed fallbacks for empty
 * fields.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.BitmapUtils;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.TitleBarView;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.yczbj.ycvideoplayerlib.controller.VideoPlayerController;
import org.yczbj.ycvideoplayerlib.inter.listener.OnPlayOrPauseListener;
import org.yczbj.ycvideoplayerlib.inter.listener.OnVideoBackListener;
import org.yczbj.ycvideoplayerlib.manager.VideoPlayerManager;
import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

/**
 * 微信视频播放
 */
public class WXVideoActivity extends AppCompatActivity {

    private VideoPlayer videoPlayer;
    /**
     * Detail fields filled from the getVideoDetail response. videoId comes from the launching
     * intent and is required. The others start as empty strings, and the response may set them to
     * null when a key is absent, which is why the share code tests them with TextUtils.isEmpty.
     */
    private String videoUrl = "";
    private String videoDesc = "";
    private String videoId;
    private String videoName = "";
    private String videoImage = "";
    private String videoType = "";
    private String videoAuth = "";

    private TextView share_btn;

    private LinearLayout layoutInfo;
    private TextView tv_name;
    private TextView tv_auth;
    private TextView tv_type;

    private TitleBarView title;
    private ScrollView scrollView;
    private WebView webView;

    /**
     * Share popup, created on the first showShareView call and reused afterwards so its listeners
     * are attached only once.
     */
    private PopupWindow popupWindow;

    /**
     * Weibo share handler, created and registered on the first Weibo share and kept for later
     * ones.
     */
    private WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the status bar colour can be set directly; the added flag lets the window
        // draw the bar background so setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_wx_video);
        videoId = getIntent().getExtras().getString("videoId");
        // A missing or empty videoId closes the screen at once, and the return stops getVideData
        // from sending a request.
        if(TextUtils.isEmpty(videoId)){
            finish();
            return;
        }
        getVideData();
    }

    /**
     * Posts a getVideoDetail request for videoId to the shared request URL. On success the JSON
     * must carry a non-empty videoUrl; otherwise a toast is shown and goBack runs, which is also
     * what any request failure does. initView runs only after every field is stored, because it
     * reads them for the title, info rows and player.
     */
    private void getVideData() {
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "getVideoDetail");
        reqJson.put("videoId",videoId);
        Log.d("=============", "reqJson: " + reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(),
                reqJson.toString(), new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        String result = responseObj.toString();
                        Log.d("=============", "queryLessonChapter result: " + result);
                        JSONObject jsonResult = JSONObject.parseObject(result);
                        videoUrl = jsonResult.getString("videoUrl");
                        // videoUrl is the only field checked; the remaining fields are stored
                        // exactly as returned.
                        if(TextUtils.isEmpty(videoUrl)){
                            UIUtils.showToast("数据加载异常");
                            goBack();
                            return;
                        }
                        videoName = jsonResult.getString("videoName");
                        videoDesc = jsonResult.getString("videoDesc");
                        videoType = jsonResult.getString("typeName");
                        videoAuth = jsonResult.getString("videoAuth");
                        videoImage = jsonResult.getString("videoImage");
                        initView();
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        goBack();
                    }
                });
    }

    /**
     * Binds the layout's views and reveals the share button, which stays hidden until detail data
     * arrives. initData must follow the lookups because it writes into tv_name, webView and the
     * others, and initVideoPlayer needs videoPlayer already bound.
     */
    private void initView() {
        share_btn = (TextView) findViewById(R.id.share_btn);
        share_btn.setVisibility(View.VISIBLE);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareView();
            }
        });

        title = (TitleBarView)findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar(videoName,0,8,8,8,false);
        title.setSelected(true);
        title.setTitleTextColor(Color.parseColor("#000000"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        videoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        layoutInfo = (LinearLayout) findViewById(R.id.layout_info);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_auth = (TextView)findViewById(R.id.tv_auth);
        tv_type = (TextView)findViewById(R.id.tv_type);
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        webView = (WebView)findViewById(R.id.webView);
        initData();
        initVideoPlayer();
    }

    private void initData() {
        layoutInfo.setVisibility(View.VISIBLE);
        // Passing name and author through Html.fromHtml and back to a string strips any markup, so
        // only plain text is shown.
        tv_name.setText(Html.fromHtml(videoName).toString());
        tv_auth.setText("作者："+ Html.fromHtml(videoAuth).toString());
        tv_type.setText("类别："+videoType);
        // A non-blank description is wrapped by getHtmlData and rendered in the web view inside a
        // visible scroll view; a blank one hides the scroll view entirely.
        if(!StringUtil.isBlank(videoDesc)){
            scrollView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setDefaultTextEncodingName("utf-8") ;
            // TEXT_AUTOSIZING exists from API 19, so older versions use the NORMAL layout instead.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            // With a null base URL and inline utf-8 data, the wrapped description string is
            // rendered directly without fetching a page.
            webView.loadDataWithBaseURL(null, this.getHtmlData(videoDesc), "text/html", "utf-8", null);
        }else{
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the bottom share popup on the first call, then shows it and dims the window to half
     * alpha. Each target button checks that the matching client package is installed, then either
     * shares or shows a toast, and finally dismisses the popup.
     */
    private void showShareView(){
        if(popupWindow==null){
            View ccontentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_layout, null);
            popupWindow = new PopupWindow(this);
            popupWindow.setContentView(ccontentView);
            // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the popup spans the full
            // screen width.
            popupWindow.setWidth(-1);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(null);
            // Every dismissal goes through this listener, so the dim applied when the popup opens
            // is undone however it closes.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkenBackground(1f);
                }
            });
            ccontentView.findViewById(R.id.image_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvilible("com.tencent.mobileqq")) {
                        shareQQ();
                    } else {
                        Toast.makeText(WXVideoActivity.this, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissing after the share call or toast closes the popup in both branches.
                    popupWindow.dismiss();
                }
            });
            ccontentView.findViewById(R.id.image_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvilible("com.tencent.mm")) {
                        shareWeChat(false);
                    } else {
                        Toast.makeText(WXVideoActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            ccontentView.findViewById(R.id.image_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvilible("com.tencent.mm")) {
                        // Same install check as the chat button, but true selects the timeline
                        // scene in shareWeChat.
                        shareWeChat(true);
                    } else {
                        Toast.makeText(WXVideoActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            ccontentView.findViewById(R.id.image_weibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvilible("com.sina.weibo")) {
                        shareWeiBo();
                    } else {
                        Toast.makeText(WXVideoActivity.this, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });
            ccontentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        // The guard stops a repeated tap from re-showing an open popup or dimming it again.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            darkenBackground(0.5f);
        }
    }

    /**
     * 改变背景透明度
     * @param bgAlpha 0-1
     */
    private void darkenBackground(Float bgAlpha) {
        // Changes the alpha of the whole activity window rather than an overlay: 0.5 while the
        // popup is up, 1 to restore. FLAG_DIM_BEHIND is added on every call and never cleared
        // here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 检查手机上是否安装了指定的软件
     * @param packageName：应用包名
     * @return 已安装返回true
     */
    public boolean isAvilible(String packageName){
        //获取packagemanager
        final PackageManager packageManager = getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从packageInfos中将包名逐一取出，存入packageNames中
        if(packageInfos != null){
            // Collects every installed package name and then tests membership. A null package list
            // leaves the name list empty, so the result is false.
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * Shares a web link to QQ with title, summary and image, replacing an empty or null videoName,
     * videoDesc or videoImage with fixed text or a fixed image URL. The listener ignores every
     * outcome and any exception is only printed, so nothing is reported on screen.
     */
    private void shareQQ(){
        try {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            // Link format is share base URL + "ktMView/" + videoId; shareWeChat and shareWeiBo
            // build the identical link.
            params.putString("targetUrl", GoldMedalCocah.getShareUrl()+"ktMView/"+videoId);
            params.putString("title",TextUtils.isEmpty(videoName) ? "金牌课堂" : videoName);//必填
            params.putString("summary", TextUtils.isEmpty(videoDesc) ? "真人视频一对一在线陪练" : videoDesc);//选填
            params.putString("imageUrl", TextUtils.isEmpty(videoImage) ? "http://static.example/pc/65f9527b-4d3e-4d26-88c3-9d10d8c9b372.png" : videoImage);
            params.putString("appName", "金牌课堂");//选填
            params.putInt("cflag", 2);
            if(GoldMedalCocah.mTencent==null){
                // The instance is created only when none exists yet, then kept on GoldMedalCocah
                // for later shares.
                GoldMedalCocah.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this,"com.tencent.sample.fileprovider");
            }
            GoldMedalCocah.mTencent.shareToQQ(this, params, new IUiListener() {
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a webpage message with the same fallback title and description as shareQQ and sends
     * it through GoldMedalCocah.sApi. The thumbnail lookup runs on a new thread rather than the UI
     * thread. When BitmapUtils.getBitmap returns null, the bundled icon is used instead, so the
     * message always gets thumbnail bytes.
     */
    private void shareWeChat(final boolean isFriendCircle){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webPage = new WXWebpageObject();
                    webPage.webpageUrl = GoldMedalCocah.getShareUrl()+"ktMView/"+videoId;
                    final WXMediaMessage msg = new WXMediaMessage(webPage);
                    msg.title = TextUtils.isEmpty(videoName) ? "金牌课堂" : videoName;
                    msg.description = TextUtils.isEmpty(videoDesc) ? "真人视频一对一在线陪练" : videoDesc;
                    Bitmap bmp = BitmapUtils.getBitmap(WXVideoActivity.this,videoImage,300,300);
                    if(bmp==null){
                        bmp = BitmapFactory.decodeResource(WXVideoActivity.this.getResources(), R.drawable.ic_icon_stu);
                    }
                    Bitmap thumbBmp = bmp;
                    msg.thumbData = BitmapUtils.getBitmapBytes(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A millisecond timestamp gives each request its own transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // isFriendCircle true posts to the timeline scene; false sends to a single
                    // chat session.
                    if(isFriendCircle){
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else{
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
     * Shares text made of the title and link joined with no separator, plus an image, to Weibo.
     * For example, a title "Intro" and a link ending in "ktMView/42" give "Intro" followed
     * directly by the link. An empty videoImage is passed as an empty string, and a null bitmap
     * falls back to the bundled icon, as in shareWeChat.
     */
    private void shareWeiBo() {
        // 创建微博 SDK 接口实例
        if (shareHandler == null) {
            shareHandler = new WbShareHandler(this);
            // registerApp runs once, right after creation and before any shareMessage call on the
            // worker thread.
            shareHandler.registerApp();
        }
        String title = TextUtils.isEmpty(videoName) ? "金牌课堂" : videoName ;
        String url = GoldMedalCocah.getShareUrl()+"ktMView/"+videoId;
        final String imageUrl = TextUtils.isEmpty(videoImage) ? "" : videoImage;
        final String  titleStr = title+url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = titleStr;
                    weiboMultiMessage.textObject = textObject;

                    ImageObject imageObject = new ImageObject();
                    Bitmap bmp = BitmapUtils.getBitmap(WXVideoActivity.this,imageUrl,300,300);
                    if(bmp==null){
                        bmp = BitmapFactory.decodeResource(WXVideoActivity.this.getResources(), R.drawable.ic_icon_stu);
                    }
                    imageObject.setImageObject(bmp);
                    weiboMultiMessage.imageObject = imageObject;

                    shareHandler.shareMessage(weiboMultiMessage,true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing the player on every stop ends playback whenever the screen leaves the
        // foreground, not only on destroy.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    private void goBack() {
        //在全屏或者小窗口时按返回键要先退出全屏或小窗口，
        //所以在Activity中onBackPress要交给VideoPlayer先处理。
        if (VideoPlayerManager.instance().onBackPressed()){
            return;
        }else{
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * 初始化VideoPlayer
     */
    private void initVideoPlayer() {
        // Prepares the player for videoUrl with null as the second setUp argument, resuming from
        // the last saved position at normal speed. It then attaches a controller with an empty
        // title whose back button calls goBack; the play/pause callback does nothing.
        videoPlayer.setPlayerType(222);
        videoPlayer.setUp(videoUrl, null);
        videoPlayer.continueFromLastPosition(true);//是否从上次暂停的地方继续播放
        videoPlayer.setSpeed(1.0f);
        VideoPlayerController videoPlayerController = new VideoPlayerController(this);
        videoPlayerController.setTitle("");
        videoPlayerController.setLoadingType(2);//设置加载进度动画
        videoPlayerController.setTopVisibility(true);//设置顶部布局可见
        videoPlayerController.imageView().setBackgroundResource(R.color.colorBlack);
        videoPlayerController.setOnVideoBackListener(new OnVideoBackListener() {
            @Override
            public void onBackClick() {
                goBack();
            }
        });
        videoPlayerController.setOnPlayOrPauseListener(new OnPlayOrPauseListener() {
            @Override
            public void onPlayOrPauseClick(boolean isPlaying) {

            }
        });
        videoPlayer.setController(videoPlayerController);
    }

    /**
     * 格式化内容
     * @param htmlData
     * @return
     */
    private String getHtmlData(String htmlData) {
        // Wraps the fragment in a full page whose viewport matches the device width with zoom off,
        // and whose CSS caps every img at 100% width. changeImageWidth first rewrites oversized
        // inline widths.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        String foot = "</body></html>";
        return head + changeImageWidth(htmlData) + foot;
    }

    /**
     * 修改内容样式
     * @param content
     * @return
     */
    private String changeImageWidth(String content){
        // For each img, splits the style on semicolons and looks for a piece that starts with
        // width and ends in px. It strips the letters, colons and spaces to get a number, and if
        // that number exceeds the screen width in pixels, it replaces the whole style with width:
        // 100%, dropping other declarations. Example on a 1080 px screen: "width: 1200px; height:
        // 800px" becomes "width: 100%", while "width: 600px" is kept.
        Document doc = Jsoup.parse(content);
        Elements elements = doc.getElementsByTag("img");
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        if (elements.size() > 0) {
            for (Element e : elements) {
                String style = e.attr("style");
                String[] styles = style.split(";");
                for (int i = 0; i < styles.length; i++) {
                    String s = styles[i];
                    if (s.startsWith("width") && s.endsWith("px")) {
                        String imgWidthStr = s.replaceAll("width", "").replaceAll(":", "").replaceAll("px", "").replaceAll(" ", "");
                        try {
                            // A value that does not parse as an integer, such as "12.5", throws;
                            // the stack trace is printed and that image is left unchanged.
                            int imgWidth = Integer.parseInt(imgWidthStr);
                            if (imgWidth > screenWidth) {
                                e.attr("style", "width: 100%");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return doc.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home presses, ignoring auto-repeats, go through goBack and are consumed; all
        // other keys get default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
