/*
 * Shows an About page from a bundled HTML asset. onCreate tints the status bar on newer devices
 * and sets up a title bar whose left button goes back. It then runs initView, loadWebView and
 * registerListener in that order. initView must come first, because loadWebView reads the webView
 * field it assigns.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.sendcar.R;
import com.example.sendcar.view.TitleBarView;

/**
 * 关于我们
 */

public class AboutActivity extends Activity{
    private WebView webView;
    private WebSettings mWebSettings;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // before setStatusBarColor has any visible effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_about);

        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("关于", 0, 8, 0, false);
        title.setTitleTextColor(Color.parseColor("#000000"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initView();
        loadWebView();
        registerListener();

    }

    private void initView(){
        webView = (WebView) this.findViewById(R.id.about_webview);
    }

    private void loadWebView(){
        mWebSettings = webView.getSettings();
        //自适应屏幕
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(true);
        //DOM存储API是否可用，默认为false。
        mWebSettings.setDomStorageEnabled(true);
        //是否允许JS弹出窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //JS交互是否可用
        mWebSettings.setJavaScriptEnabled(true);
        //滚动条是否显示
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // A plain WebViewClient makes page navigation load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // The random number appended as a query string makes the URL different on every load, for
        // example AboutUs.html?0.4821, so an earlier load's URL is not reused.
        webView.loadUrl("file:///android_asset/aboutUs/AboutUs.html?" + Math.random());
    }

    private void registerListener(){

    }


}
