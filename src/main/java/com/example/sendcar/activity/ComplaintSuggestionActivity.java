/*
 * Collects a complaint or suggestion as free text and posts it to the server when the title bar's
 * right-hand submit text is tapped. onCreate styles the bars, wires the back and submit taps, then
 * finds the edit field in initView; submit sends only when the field is not blank.
 * confirmDataThread builds a request holding the text and the user's cached id, name, role name
 * and mobile. It then shows the progress indicators and closes them in either callback, and a
 * resultCode of 0 finishes the screen.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

public class ComplaintSuggestionActivity extends Activity {
	
	
	private EditText compl_edit;
	/**
	 * Instance progress dialog created in onCreate, shown in confirmDataThread and closed in both
	 * response callbacks.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_complaint_suggestion);
		
		pd = new ProgressDialog(ComplaintSuggestionActivity.this);
		TitleBarView tv = (TitleBarView) findViewById(R.id.title1);
		tv.setTitleBackgroundColor(getResources().getColor(R.color.common));
		tv.setTitleBar("投诉建议", 0, View.GONE, View.VISIBLE, false);
		tv.setTitleRightText("提交");
		tv.setTitleRightTextViewVisibility(View.VISIBLE);
		tv.getTitleRightTextView().setTextColor(Color.parseColor("#000000"));
		tv.setTitleTextColor(Color.parseColor("#000000"));
		tv.getTitleLeftButton().setImageDrawable(this.getResources().getDrawable(R.drawable.music_back));
		tv.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tv.getTitleRightTextView().setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// compl_edit is assigned in initView, which runs after this listener is set but
				// still inside onCreate, so the field is set before any tap can arrive.
				if (!StringUtil.isBlank(compl_edit.getText().toString())) {
					confirmDataThread();
				} else {
					UIUtils.showToast("请填写您宝贵的意见！");
				}
			}
		});
		initView();
		registerListener();
	}

	private void initView() {
		compl_edit = (EditText) findViewById(R.id.compl_edit);
	}

	private void registerListener() {

	}

	@SuppressWarnings("deprecation")
	private void confirmDataThread() {
		pd.showProcessDialog();
		JSONObject body = new JSONObject();
		// funCode selects the server operation; the same request URL is used for other operations
		// with different funCode values.
		body.put("funCode", "addGuestBook");
		body.put("content", compl_edit.getText().toString());
		body.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
		body.put("userName", CacheProcess.getCacheValueInSharedPreferences(this, "name"));
		body.put("roleName", CacheProcess.getCacheValueInSharedPreferences(this, "roleName"));
		body.put("mobile", CacheProcess.getCacheValueInSharedPreferences(this, "mobile"));
		Log.d("ss===", body.toString());
		// Two indicators are raised, the instance dialog above and this static one; both callbacks
		// close both.
		ProgressDialog.show(ComplaintSuggestionActivity.this);
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl() ,body.toString() ,new DisposeDataListener(){

			@Override
			public void onSuccess(Object responseObj) {
				ProgressDialog.colse();
				String result = responseObj.toString();
				Log.d("result===", result);
				pd.closeProcessDialog();
				JSONObject resultJson= JSONObject.parseObject(result);
				String resultCode = resultJson.getString("resultCode");
				String resultMessage = resultJson.getString("resultMessage");
				// resultCode 1 only shows the server message and keeps the typed text for another
				// try. Code 0 shows it and closes the screen, and other codes just leave the
				// indicators closed.
				if("1".equals(resultCode)){
					UIUtils.showToast(resultMessage);
				}else if("0".equals(resultCode)){
					UIUtils.showToast(resultMessage);
					finish();
				}
			}

			@Override
			public void onFailure(Object reasonObj) {
				ProgressDialog.colse();
				pd.closeProcessDialog();
			}
		});
	}

}
