/*
 * Plays one video passed in through intent extras and shows its name, author, type and optional
 * HTML description, with a popup that shares a link to it through QQ, WeChat (chat or timeline) or
 * Weibo. onCreate first reads every extra into the string fields, then finds the views, and only
 * then runs initData and initVideoPlayer, which both read those fields. The share popup is built
 * once and reused. Each share target checks that its client app is installed before building a
 * message from the same fields, and the WeChat and Weibo paths load the thumbnail on a background
 * thread. The player is released in onStop through the shared VideoPlayerManager, which also
 * handles the back key first.
 */
package com.example.sendcar.videoplary;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.example.sendcar.R;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.BitmapUtils;
import com.example.sendcar.utils.StringUtil;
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

public class VideoActivity extends AppCompatActivity {

    private VideoPlayer videoPlayer;

    /**
     * Filled from the extras in onCreate, where a missing key overwrites these defaults with null.
     * videoId is the last path segment of every shared link.
     */
    private String videoId="";
    private String videoUrl;
    private String videoImage="";
    private String videoName;
    /**
     * HTML text that initData wraps and renders in webView when it is not blank. It is also the
     * summary or description of the QQ and WeChat shares.
     */
    private String videoDesc;//介绍
    private String videoType;
    private String videoAuth;

    private LinearLayout layoutInfo;//课程信息
    private TextView tv_name;
    private TextView tv_auth;
    private TextView tv_type;
    private ScrollView scrollView;
    private WebView webView;

    /**
     * Created on the first showShareView call and kept, so its button listeners are wired only
     * once.
     */
    private PopupWindow popupWindow;

    private TitleBarView title;
    private TextView share_btn;


    /**
     * Created and registered on the first Weibo share and reused by later ones.
     */
    private WbShareHandler shareHandler;//微博分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_video_player_me_detail);

        // The extras must be read before initData and initVideoPlayer run, because both use these
        // fields.
        Bundle bundle = getIntent().getExtras();
        videoId = bundle.getString("videoId");
        videoImage = bundle.getString("videoImage");
        videoUrl = bundle.getString("videoUrl");
        videoName = bundle.getString("videoName");
        videoDesc = bundle.getString("videoDesc");
        videoType = bundle.getString("videoType");
        videoAuth = bundle.getString("videoAuth");

        title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar(videoName, 0, 8, 8, 8, false);
        title.setSelected(true);
        title.setTitleTextColor(Color.parseColor("#000000"));
        Drawable myDrawable= getResources().getDrawable(R.drawable.music_back);
        title.getTitleLeftButton().setImageDrawable(myDrawable);
        videoPlayer = findViewById(R.id.video_player);

        //课程信息
        layoutInfo = findViewById(R.id.layout_info);
        tv_name = findViewById(R.id.tv_name);
        tv_auth = findViewById(R.id.tv_auth);
        tv_type = findViewById(R.id.tv_type);
        scrollView = findViewById(R.id.scroll_view);
        webView = findViewById(R.id.webView);

        share_btn=(TextView) findViewById(R.id.share_btn);
        share_btn.setVisibility(View.VISIBLE);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareView();
            }
        });
        // Both calls come after every findViewById above, since they write to those views.
        initData();
        initVideoPlayer();
    }

    /**
     * Name and author go through Html.fromHtml, so tags and entities become plain text. The type
     * is shown exactly as passed.
     */
    private void initData(){

        layoutInfo.setVisibility(View.VISIBLE);
        tv_name.setText(Html.fromHtml(videoName).toString());
        tv_auth.setText("作者："+Html.fromHtml(videoAuth).toString());
        tv_type.setText("类别："+videoType);
        // A blank description hides the whole scroll view; otherwise the web view is set up and
        // loaded with the wrapped page.
        if(!StringUtil.isBlank(videoDesc)){
            scrollView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//设置滚动条的样式
            webView.getSettings().setSupportZoom(false);//设置是否支持Zoom
            webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式
            // TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NORMAL.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            // The encoding argument is utf-8 so the Chinese text decodes as UTF-8.
            webView.loadDataWithBaseURL(null, getHtmlData(videoDesc), "text/html", "utf-8", null);
        }else{
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 添加视频播放分享
     */
    private void showShareView(){
        // On the first call this inflates the layout and wires all five buttons. Each share button
        // dismisses the popup whether or not the client app was found, so the dismiss listener
        // always restores the window.
        if(popupWindow == null){
            View view = LayoutInflater.from(VideoActivity.this).inflate(R.layout.dialog_share_layout,null);
            popupWindow = new PopupWindow(VideoActivity.this);
            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(null);

            // This runs on every dismissal path, whether a button, an outside touch or the back
            // key, so the dim from showShareView is always undone.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkenBackground(1f);
                }
            });

            view.findViewById(R.id.image_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvilible("com.tencent.mobileqq")) {
                        shareQQ();
                    } else {
                        Toast.makeText(VideoActivity.this, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });

            view.findViewById(R.id.image_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAvilible("com.tencent.mm")){
                        // false targets a chat session; the friends button below passes true for
                        // the timeline.
                        shareWeChat(false);
                    }else{
                        Toast.makeText(VideoActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });

            view.findViewById(R.id.image_friends).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAvilible("com.tencent.mm")){
                        shareWeChat(true);
                    }else{
                        Toast.makeText(VideoActivity.this, "您需要安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });

            view.findViewById(R.id.image_weibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAvilible("com.sina.weibo")){
                        shareWeiBo();
                    }else{
                        Toast.makeText(VideoActivity.this, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
                    }
                    popupWindow.dismiss();
                }
            });

            view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

        }

        // The guard keeps a second click from showing the popup twice or dimming again.
        if (!popupWindow.isShowing()){
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,0);
            darkenBackground(0.5f);
        }

    }

    /**
     * Changes the alpha of the whole activity window: 0.5 while the popup is shown and 1 after it
     * closes. FLAG_DIM_BEHIND is added on each call and is not cleared anywhere in this class.
     */
    private void darkenBackground(Float bgcolor){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Lists every installed package, copies the names and checks membership, so each share click
     * does a full package scan. A null list gives false.
     */
    public boolean isAvilible(String packageName){
        PackageManager packageManager = getPackageManager();
        //获取手机安装包
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();

        if (pinfo!=null){
            for (int i=0;i<pinfo.size();i++){
                //获取安装包名
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);

    }

    /**
     * The link is the share base URL plus "ktMView/" plus videoId. An empty name, description or
     * image falls back to fixed text or a default image. The Tencent instance lives in the static
     * GoldMedalCocah.mTencent and is created only when it is absent. Any exception is printed and
     * the share is dropped.
     */
    private void shareQQ(){
        try{
            final Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);//类型1是图文
            bundle.putString("targetUrl", GoldMedalCocah.getShareUrl()+"ktMView/"+videoId);
            bundle.putString("title", !TextUtils.isEmpty(videoName)?videoName:"视频课堂");
            bundle.putString("summary", !TextUtils.isEmpty(videoDesc)?videoDesc:"真人视频一对一在线陪练");
            bundle.putString("imageUrl", !TextUtils.isEmpty(videoImage)?videoImage:"http://images.example/pc/default-share.png");
            bundle.putString("appName", "视频课堂");
            bundle.putInt("cflag", 2);//2为只分享到QQ
            if(GoldMedalCocah.mTencent == null){
                GoldMedalCocah.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, "com.tencent.sample.fileprovider");
            }
            GoldMedalCocah.mTencent.shareToQQ(this, bundle ,new BaseUiListener());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Passed to shareToQQ. Every callback is empty, so the user sees no result, error or cancel
     * feedback for a QQ share.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int i) {

        }

    }

    /**
     * Runs on a new thread because BitmapUtils.getBitmap loads videoImage at 300x300 before
     * anything is sent. A null bitmap falls back to the bundled ic_icon_stu icon. The request goes
     * out through the static GoldMedalCocah.sApi, and any exception is printed and swallowed.
     */
    private void shareWeChat(final boolean isTimeline){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = GoldMedalCocah.getShareUrl()+"ktMView/"+videoId;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = !TextUtils.isEmpty(videoName)?videoName:"视频课堂";
                    msg.description = !TextUtils.isEmpty(videoDesc)?videoDesc:"真人视频一对一在线陪练";

                    Bitmap bitmap1 = BitmapUtils.getBitmap(VideoActivity.this,videoImage,300,300);
                    if(bitmap1 == null){
                        bitmap1 = BitmapFactory.decodeResource(VideoActivity.this.getResources(), R.drawable.ic_icon_stu);
                    }
                    msg.thumbData = BitmapUtils.getBitmapBytes(bitmap1,true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id comes from the current time in milliseconds.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // isTimeline chooses between the timeline scene and the single-chat session
                    // scene.
                    if(isTimeline){
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }else{
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    GoldMedalCocah.sApi.sendReq(req);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * The handler is created and registered on the calling thread, before the background thread
     * starts. The values that thread needs are copied into final locals first.
     */
    private void shareWeiBo(){
        if(shareHandler == null){
            shareHandler = new WbShareHandler(this);
            shareHandler.registerApp();
        }

        String showTitle = !TextUtils.isEmpty(videoName)?videoName:"视频课堂";
        final String toUrl = GoldMedalCocah.getShareUrl()+"ktMView/"+videoId;
        String webImageUrl = !TextUtils.isEmpty(videoImage)?videoImage:"";
        // The title and the link are joined with no separator. For example, the name 课程 and
        // videoId 42 give 课程 followed directly by the base URL and ktMView/42.
        final String titleStr = showTitle+toUrl;
        final String thumbImage = webImageUrl;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    TextObject textObject = new TextObject();
                    textObject.text = titleStr;
                    weiboMessage.textObject = textObject;

                    ImageObject imageObject = new ImageObject();
                    // When videoImage is empty, thumbImage is "", and a null result from getBitmap
                    // falls back to the bundled icon, as in the WeChat path.
                    Bitmap bitmap = BitmapUtils.getBitmap(VideoActivity.this,thumbImage,300,300);
                    if(bitmap == null){
                        bitmap = BitmapFactory.decodeResource(VideoActivity.this.getResources(), R.drawable.ic_icon_stu);
                    }
                    imageObject.setImageObject(bitmap);
                    weiboMessage.imageObject = imageObject;

                    shareHandler.shareMessage(weiboMessage, true);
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
        // The player is released whenever the activity stops, not only when it is destroyed, so
        // playback ends once the screen is hidden.
        VideoPlayerManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The player manager sees the back key first; if it consumes the key, the activity stays
        // open.
        if (VideoPlayerManager.instance().onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    /**
     * setUp gets null request headers. The controller title is set empty, and its back button goes
     * through onBackPressed, so the manager still gets first refusal.
     */
    private void initVideoPlayer(){
        //设置视频播放器初始配置
        videoPlayer.setPlayerType(222);//设置解码器类型
        videoPlayer.setUp(videoUrl, null);//设置视频地址和请求头
        videoPlayer.continueFromLastPosition(true);//  设置接续播放
        videoPlayer.setSpeed(1f);//设置播放速度

        VideoPlayerController controller = new VideoPlayerController(this);
        controller.setTitle("");
        controller.setLoadingType(2);
        controller.setTopVisibility(true);//暂停时，控制顶部布局显示
        controller.imageView().setBackgroundResource(R.color.colorBlack);
        controller.setOnVideoBackListener(new OnVideoBackListener() {
            @Override
            public void onBackClick() {
                VideoActivity.this.onBackPressed();
            }
        });
        // This listener is empty, so play and pause clicks trigger nothing in this activity.
        controller.setOnPlayOrPauseListener(new OnPlayOrPauseListener() {
            @Override
            public void onPlayOrPauseClick(boolean isPlaying) {
            }
        });
        videoPlayer.setController(controller);//设置控制器
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

    }

    /**
     * 获取格式化后的html数据
     */
    private String getHtmlData(String bodyHTML) {
        // The page uses a device-width viewport with user zoom disabled, and a stylesheet rule
        // limits images to their container width. Inline pixel widths are rewritten first by
        // changeImageWidth.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                "initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head><body>";

        bodyHTML = changeImageWidth(bodyHTML);

        String end = "</body></html>";
        return head + bodyHTML + end;
    }

    // 把样式宽度超过屏幕宽度的图片改为100%宽
    private String changeImageWidth(String html){

        // Jsoup.parse builds a full document with html, head and body, and toString below returns
        // all of it, so the result ends up nested inside the body that getHtmlData adds.
        Document document = Jsoup.parse(html);
        Elements elements = document.getElementsByTag("img");
        // This compares CSS pixel values from the style attribute with the display width in
        // physical pixels.
        int SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        if(elements.size() > 0){
            for(Element element : elements){
                String style = element.attr("style");
                // Example: "width: 800px; height: 600px" splits into "width: 800px" and " height:
                // 600px". Only the first starts with width; stripping leaves "800", and on a
                // 720-pixel-wide screen the image is rewritten.
                String[] styles = style.split(";");
                for(int i = 0 ; i < styles.length ; i++){
                    String tempstyle = styles[i];
                    // Only declarations that begin exactly with width and end exactly with px
                    // match. "max-width:…", a leading space, or a space after px is skipped.
                    if(tempstyle.startsWith("width") && tempstyle.endsWith("px")){
                        tempstyle = tempstyle.replaceAll("width","");
                        tempstyle = tempstyle.replaceAll(":","");
                        tempstyle = tempstyle.replaceAll("px","");
                        tempstyle = tempstyle.replaceAll(" ","");
                        try{
                            int width = Integer.parseInt(tempstyle);
                            if(width > SCREEN_WIDTH){
                                // This replaces the whole style attribute, so other declarations
                                // such as height are dropped. The loop keeps going over the old
                                // split array.
                                element.attr("style","width: 100%");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        return document.toString();
    }


}
