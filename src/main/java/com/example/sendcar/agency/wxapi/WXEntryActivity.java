/*
 * Handles callbacks from WeChat, using a shared link message to open a video or courseware page
 * inside the app. onCreate hands the launching intent to the WeChat API, which calls back onReq or
 * onResp. A show-message request carries a JSON extension whose type and id are stored in fields,
 * and the login callback reads them later. If cached credentials are missing, the user is sent to
 * LoginActivity with the id. Otherwise the app logs in again with those credentials and then opens
 * the target page.
 */
package com.example.sendcar.agency.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.activity.LoginActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.WXVideoActivity;
import com.example.sendcar.agency.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登陆回调页面
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Both fields are written in onReq and read afterwards by loginCheck and by the login request
     * callback, which may run after onReq has returned.
     */
    private String type;      // 判断是视频还是课件类型  type:1视频  type:2课件
    private String id;        // 视频或课件的id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // handleIntent reads the WeChat data in the intent and dispatches it to onReq or onResp on
        // this handler.
        api.handleIntent(getIntent(), this);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                if (!(baseReq instanceof ShowMessageFromWX.Req)) {
                    break;
                }
                WXMediaMessage msg = ((ShowMessageFromWX.Req)baseReq).message;
                // messageExt is the app-defined extension string; for example
                // {"type":"1","id":"42"} sets type to "1" and id to "42".
                if(msg.messageExt != null){
                    try{
                        String messageExt = msg.messageExt;
                        JSONObject jsonObject = JSONObject.parseObject(messageExt);
                        type = jsonObject.getString("type");  // 判断是视频还是课件类型  type:1视频  type:2课件
                        id = jsonObject.getString("id");      // 视频或课件的id
                        // The test passes when either value is present, so a message with only an
                        // id still reaches loginCheck. Later steps then finish without navigating,
                        // because type is not "1" or "2".
                        if(!TextUtils.isEmpty(type) || !TextUtils.isEmpty(id)){
                           loginCheck();                      // 检测用户是否登陆 先登陆在跳向需要打开的页面
                        }else{
                            finish();                 // 由于沒收到type及id直接关闭此页面
                        }
                    }catch (Exception e){
                        // Malformed JSON makes fastjson's parseObject throw, and that, like any
                        // other exception here, closes the page.
                        e.printStackTrace();
                        finish();
                    }
                }else{
                    finish();
                }
                break;
        }
    }

    /**
     * 登陆前检测数据
     */
    private void loginCheck() {
        // Credentials cached by an earlier login; if either is missing, the user counts as not
        // logged in.
        String loginName = CacheProcess.getCacheValueInSharedPreferences(this, "loginName");
        String oldPwd = CacheProcess.getCacheValueInSharedPreferences(this, "oldPwd");
        // 判断是否已经登陆
        if(TextUtils.isEmpty(loginName) || TextUtils.isEmpty(oldPwd)){
            if(!TextUtils.isEmpty(type)){
                Intent intent = new Intent(this, LoginActivity.class);

                // The id is passed to LoginActivity as videoId or lessonId so the target can be
                // opened after logging in. An unknown type or missing id finishes without opening
                // the login screen.
                if("1".equals(type) && !TextUtils.isEmpty(id)){
                    intent.putExtra("videoId", id);
                }else if("2".equals(type) && !TextUtils.isEmpty(id)){
                    intent.putExtra("lessonId", id);
                }else {
                    finish();
                    return;
                }

                startActivity(intent);
            }
            finish();
        }else {
            login();
        }
    }

    /**
     * 登陆
     */
    private void login() {
        // Rebuilds a password login request from the cached user name and password, with an empty
        // mobile code.
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("funCode", "login");
        jsonObject.put("userName", CacheProcess.getCacheValueInSharedPreferences(WXEntryActivity.this, "loginName"));
        jsonObject.put("password", CacheProcess.getCacheValueInSharedPreferences(WXEntryActivity.this, "oldPwd"));
        jsonObject.put("loginFlag", "pwd");
        jsonObject.put("mobileCode", "");
        jsonObject.put("clientType", "S");

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(),
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        String jsonData = responseObj.toString();
                        LoginResult(jsonData);
                        // LoginResult finishes the activity when resultCode is "1", and
                        // isFinishing then stops the navigation below, so a failed login opens
                        // nothing.
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent();
                        // With type "1" and id "42", WXVideoActivity opens with videoId "42"; type
                        // "2" opens RLDetailsActivity with lessonId and flag "urlIntent".
                        if("1".equals(type)){
                            intent.setClass(WXEntryActivity.this, WXVideoActivity.class);
                            intent.putExtra("videoId", id);
                        }else if("2".equals(type)){
                            intent.setClass(WXEntryActivity.this, RLDetailsActivity.class);
                            intent.putExtra("lessonId", id);
                            intent.putExtra("flag", "urlIntent");
                        }else {
                            finish();
                            return;
                        }

                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // A failed request closes the page without navigating.
                        finish();
                    }
                });
    }

    /**
     * 登录结果
     *
     * @param result
     */
    private void LoginResult(String result) {
        JSONObject json = JSONObject.parseObject(result);
        String resultCode = json.getString("resultCode");
        // Result codes other than "0" and "1" neither cache anything nor finish, so the caller
        // goes on to open the target page.
        if ("1".equals(resultCode)) {    // 登陆失败
            finish();
        } else if ("0".equals(resultCode)) {  // 登陆成功
            // A successful response is cached in shared preferences through CacheProcess.
            CacheProcess.initCacheInSharedPreferences(WXEntryActivity.this, json);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any response WeChat sends back closes the activity straight away.
        finish();
    }
};
