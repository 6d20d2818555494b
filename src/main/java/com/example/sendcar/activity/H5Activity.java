/*
 * Shows the web page at the "requestUrl" extra in a WebView, and back navigation steps through the
 * page history before leaving the screen.
 */
package com.example.sendcar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.sendcar.R;
import com.example.sendcar.view.TitleBarView;

/**
 * Web page of an article: loads the "requestUrl" extra.
 */
public class H5Activity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBar("文章详情", View.VISIBLE, View.GONE, View.GONE, false);
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        // With a WebViewClient set, links open inside this WebView instead of being handed to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("requestUrl"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only at its first page does it close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
