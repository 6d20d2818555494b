/*
 * Shows the app's total cache size on a settings screen and clears the cache when the user taps
 * the clear row. onCreate styles the status bar and title, then initView fills the size label from
 * DataCleanManager, and registerListener wires up the clear row.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sendcar.R;
import com.example.sendcar.utils.DataCleanManager;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.TitleBarView;

public class SettingActivity extends Activity {
	private RelativeLayout setting_clear;
	private TextView setting_data;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // setStatusBarColor needs API 21; older releases keep the default bar.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      //由窗口绘制状态栏背景
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.common));
  }
		setContentView(R.layout.activity_setting);
		TitleBarView title = (TitleBarView)findViewById(R.id.title1);
		title.setTitleBackgroundColor(getResources().getColor(R.color.common));
		title.setTitleBar("设置", 0, View.GONE, 0, false);
		title.setTitleTextColor(Color.parseColor("#000000"));
		title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
		title.getTitleLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.onBackPressed();	
			}
		});
		initView();
		registerListener();
	}
	private void initView() {
		setting_clear=(RelativeLayout) findViewById(R.id.setting_clear);
		setting_data=(TextView) findViewById(R.id.setting_data);
		 // If computing the size throws, the stack trace is printed and the label keeps the text
		 // the layout gave it.
		 try {
	            String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
	            setting_data.setText(totalCacheSize);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		
	}
	private void registerListener() {
		setting_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// After clearing, the label is set to the fixed text "0.0M" rather than a
				// recomputed size.
				DataCleanManager.clearAllCache(SettingActivity.this);
				setting_data.setText("0.0M");
				UIUtils.showToast("缓存已清理");
			}
		});
	}
}
