/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the "type" extra:
 * "User" selects the agreement, and any other value or no extra selects the privacy policy.
 * onCreate sets the matching title and URL before initView loads that URL. The title bar's back
 * button walks back through the page history before leaving the screen.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.sendcar.R;
import com.example.sendcar.view.TitleBarView;

/**
 * 隐私政策/用户协议页面
 */
public class PrivacyPolicyActivity extends Activity {

    private String title;
    /**
     * Starts as the privacy policy page; onCreate always sets it again before anything is loaded.
     */
    private String requestUrl = "https://policy-host.example/privacyPolicy.html";
    private WebView webView;
    private TitleBarView titleBarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.h5_activity);

        String type = getIntent().getStringExtra("type");
        // Comparing from the constant side means a missing extra (null) simply falls to the
        // privacy policy branch.
        if ("User".equals(type)) {
            title = "用户协议";
            requestUrl = "https://policy-host.example/UserProtocol.html";
        } else {
            title = "隐私政策";
            requestUrl = "https://policy-host.example/privacyPolicy.html";
        }

        //设置标题
        titleBarView = (TitleBarView) findViewById(R.id.title1);
        titleBarView.setTitleBar(title, View.VISIBLE, View.GONE, View.GONE, false);
        titleBarView.setTitleBackgroundColor(getResources().getColor(R.color.common));
        titleBarView.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        titleBarView.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages opened inside the WebView are stepped back through first; the screen is
                // left only from the first page.
                if (webView.canGoBack()){
                    webView.goBack();
                }else
                    onBackPressed();
            }
        });
        initView();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
        // Both variables hold the settings of the same WebView, so a change made through either
        // one applies to it.
        WebSettings settings = webView.getSettings();
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true); // 允许缩放
        webSettings.setDomStorageEnabled(true);

        //设置支持JavaScript
        settings.setJavaScriptEnabled(true);
        //告诉WebView启用内容访问提供者。
        settings.setAllowContentAccess(true);
        //告诉WebView启用和禁用文件访问。请注意，这个可行的时候，只允许访问包文件的一部分，在资产和资源是始终允许访问。
        settings.setAllowFileAccess(true);
        //告诉WebView允许文件加载到文件方案从URL中的内容。
        settings.setAllowFileAccessFromFileURLs(false);
        //告诉WebView允许从任何来源的内容加载。
        settings.setAllowUniversalAccessFromFileURLs(false);

        //禁用滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);


        // Loads the URL chosen in onCreate, which must be set before initView runs.
        webView.loadUrl(requestUrl);
    }
}
