/*
 * Shows a splash layout, waits two seconds on a pool thread, then routes the user. The first
 * launch, tracked by isGuide in the isFirstGuide preferences, opens MosGuideActivity. Later
 * launches blank the stored password entry, then either auto-login with the cached loginName and
 * oldPwd or open LoginActivity when either value is empty. Auto-login opens HomeActivity whether
 * the request succeeds or fails.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 欢迎界面
 *
 */

public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        loadWelcomePageGuide();
    }

    /**
     * 加载欢迎界面
     */
    private void loadWelcomePageGuide() {
        // A new cached pool is created on each call and used only for this one delayed task.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            public void run() {
                try {
                    TimeUnit.SECONDS.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SharedPreferences guideState = getSharedPreferences("isFirstGuide", 0);
                // Defaults to true when unset and is written false before branching, so only the
                // first run ever sees the guide.
                boolean isFirst = guideState.getBoolean("isGuide", true);
                SharedPreferences.Editor mEdit = guideState.edit();
                mEdit.putBoolean("isGuide", false);
                mEdit.commit();
                if (isFirst) {
                    Intent intent = new Intent(WelcomeActivity.this, MosGuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    //清空
                    SharedPreferences.Editor psEditor = getSharedPreferences("password", 0).edit();
                    // The password entry is blanked on every later launch; auto-login relies on
                    // the separately cached oldPwd value instead.
                    psEditor.putString("password", "");
                    psEditor.commit();
                    String loginName = CacheProcess.getCacheValueInSharedPreferences(WelcomeActivity.this,"loginName");
                    String oldPwd = CacheProcess.getCacheValueInSharedPreferences(WelcomeActivity.this,"oldPwd");
                    if(!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(oldPwd)) {
                        login();
                    }else{
                        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 自动登录online
     */
    private void login() {
        // Sends a password-type login with an empty mobile code and client type S. Both callbacks
        // open HomeActivity and finish the splash; only the success path parses the result first.
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "login");
        reqJson.put("userName", CacheProcess.getCacheValueInSharedPreferences(this,"loginName"));
        reqJson.put("password", CacheProcess.getCacheValueInSharedPreferences(this,"oldPwd"));
        reqJson.put("loginFlag", "pwd");
        reqJson.put("mobileCode", "");
        reqJson.put("clientType", "S");
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String result = responseObj.toString();
                LoginResult(result);
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 解析json,获取初始化信息
     *
     * @param result
     */
    private void LoginResult(String result) {
        // Result code 0 stores the response through CacheProcess. Code 1, or any other code,
        // leaves the cache unchanged.
        JSONObject jsonResult = JSONObject.parseObject(result);
        String resultCode = jsonResult.getString("resultCode");
        String resultMessage = jsonResult.getString("resultMessage");
        if ("1".equals(resultCode)) {//登录状态失效，需要重新登录

        } else if ("0".equals(resultCode)) {//登录成功
            CacheProcess.initCacheInSharedPreferences(this, jsonResult);
        }
    }
}
