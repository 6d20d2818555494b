/*
 * Entry point for links that open the app: it reads a JSON object from the link's query part and
 * takes type ("1" video, "2" lesson) and id from it. With a cached login name and password it logs
 * in again in the background, stores the reply and opens the video or lesson page; without them it
 * opens the login page carrying the id. It finishes after that routing, on a failed or rejected
 * login, when no target matches, and when the link is empty.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;

public class SchemeActivity extends Activity {
    /**
     * Set from the link and read again in the login callback, so both must be assigned before
     * login() runs.
     */
    private String type;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);
        initData();
    }

    private void initData() {

        // getDataString returns null when the launching intent carries no data, and
        // TextUtils.isEmpty treats that as empty.
        String uri = getIntent().getDataString();//获得整个URI字符串
//        取出查询字符串
        if (!TextUtils.isEmpty(uri)){
            try {
                // The text after the first '?' must be JSON, e.g. {"type":"1","id":"42"} gives
                // type "1" and id "42"; any failure while parsing is caught and only printed.
                String query = uri.split("\\?")[1];
                JSONObject json = JSONObject.parseObject(query);
                type = json.getString("type");
                id = json.getString("id");
                // Either value being present is enough to go on; the later branches decide what
                // happens when one of them is missing.
                if (!TextUtils.isEmpty(type) || !TextUtils.isEmpty(id)){
                    loginCheck();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(this, "获取数据异常", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * 判断用户是否登陆
     */
    private void loginCheck() {
        String name = CacheProcess.getCacheValueInSharedPreferences(SchemeActivity.this, "loginName");
        String oldPwd = CacheProcess.getCacheValueInSharedPreferences(SchemeActivity.this, "oldPwd");
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(oldPwd)){
            login();
        }else {
            //未登录,跳转到登录
            Intent intent = new Intent(SchemeActivity.this, LoginActivity.class);
            // The id travels to the login page as videoId or lessonId, and this activity stays
            // open after starting it.
            if ("1".equals(type) && !TextUtils.isEmpty(id)){
                //视频
                intent.putExtra("videoId",id);
                startActivity(intent);
            }else if ("2".equals(type) && !TextUtils.isEmpty(id)){
                //课程
                intent.putExtra("lessonId",id);
                startActivity(intent);
            }else {
//              无法跳转其他页面，销毁此页面
                this.finish();
            }
        }
    }

    /**
     * 已经登陆过了，自动登录
     */
    private void login() {
        final JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "login");
        reqJson.put("userName", CacheProcess.getCacheValueInSharedPreferences(SchemeActivity.this, "loginName"));
        reqJson.put("password", CacheProcess.getCacheValueInSharedPreferences(SchemeActivity.this, "oldPwd"));
        reqJson.put("loginFlag", "pwd");
        reqJson.put("mobileCode", "");
        reqJson.put("clientType", "S");

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                String result = responseObj.toString();
                // LoginResult finishes the activity when the server answers "1", and the
                // isFinishing check below then stops navigation; any other answer falls through
                // and opens the target page.
                LoginResult(result);
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent();
                // type alone chooses the target here, and id is passed on as it is.
                if ("1".equals(type)){
                    //视频
                    intent.setClass(SchemeActivity.this,WXVideoActivity.class);
                    intent.putExtra("videoId",id);
                }else if ("2".equals(type)){
                    //课程
                    intent.setClass(SchemeActivity.this,RLDetailsActivity.class);
                    intent.putExtra("lessonId",id);
                    intent.putExtra("flag","urlIntent");
                }else {
                    //既不是视频又不是课程
                    finish();
                    return;
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Object responseObj) {
                // A network failure closes the activity without any message.
                finish();
            }
        });
    }

    /**
     * 自动登录之后的处理
     */
    private void LoginResult(String response) {
        // "0" hands the whole reply to CacheProcess to store; "1" finishes the activity; other
        // codes change nothing here.
        JSONObject resultJson = JSONObject.parseObject(response);
        String resultCode = resultJson.getString("resultCode");
        if ("1".equals(resultCode)) {
            finish();
        } else if ("0".equals(resultCode)) {
            CacheProcess.initCacheInSharedPreferences(SchemeActivity.this, resultJson);
        }
    }
}
