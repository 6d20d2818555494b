/*
 * Shows the advisor screen. On API 21 and later it paints the status bar in the common color, then
 * sets up the title bar, whose left button goes back, and looks up the text field from the layout.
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
import android.widget.EditText;

import com.example.sendcar.R;
import com.example.sendcar.view.TitleBarView;

public class MyAdvisorActivity extends Activity {

    private EditText compl_edit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar coloring needs API 21, and the window must be flagged to draw system bar
        // backgrounds before setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_my_advisor);


        TitleBarView title = (TitleBarView)findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("我的顾问",0,8,0,false);
        title.setTitleTextColor(Color.parseColor("#000000"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no override in this class, onBackPressed closes the screen just like the
                // system back key.
                onBackPressed();
            }
        });


        initView();
        registerListener();
    }

    private void initView() {

        compl_edit = (EditText)findViewById(R.id.compl_edit);

    }

    private void registerListener() {

    }
}
