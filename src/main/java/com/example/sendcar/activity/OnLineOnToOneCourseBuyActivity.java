/*
 * Lets the student pay for a one-to-one lesson package in one of three ways, picked in a radio
 * group. Balance payment goes straight to pay("Y"). WeChat and Alipay first ask the server for a
 * payment order through createPayOrder. WeChat hands that order to WeChatUtils. Alipay runs
 * PayTask on a worker thread and posts the result to mHandler, which calls pay("Z") on status 9000
 * to record the purchase. Only a resultCode of "0" from pay sets RESULT_OK and closes the screen.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.example.sendcar.R;
import com.example.sendcar.agency.wxapi.PayResult;
import com.example.sendcar.agency.wxapi.PrePayOrder;
import com.example.sendcar.agency.wxapi.WeChatUtils;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

import java.util.Map;

/**
 * 购买一对一课时: the lesson package a booking needs (productId, price) for the booked lesson
 * (musicTypeName, typeValue minutes, bookDate, teacherName). Paid from the balance, WeChat or Alipay,
 * as RLBuyActivity pays; RESULT_OK once bought, so the booking is sent again.
 */
public class OnLineOnToOneCourseBuyActivity extends Activity {

    /**
     * The message "what" the Alipay worker thread posts, and the only one mHandler acts on.
     */
    private static final int ALI_PAY_OK = 1;

    /**
     * All four come from intent extras as strings. price and balance must parse as numbers for the
     * balance check in pay.
     */
    private String productId, price, musicTypeName, balance;
    private RadioGroup payTypeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_one_to_one_course_buy);
        TitleBarView title = (TitleBarView) findViewById(R.id.title1);
        title.setTitleBackgroundColor(getResources().getColor(R.color.common));
        title.setTitleBar("购买课时", View.VISIBLE, View.GONE, View.GONE, false);
        title.setTitleTextColor(Color.parseColor("#333333"));
        title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        productId = getIntent().getStringExtra("productId");
        price = getIntent().getStringExtra("price");
        musicTypeName = getIntent().getStringExtra("musicTypeName");
        balance = getIntent().getStringExtra("balance");
        String teacherName = getIntent().getStringExtra("teacherName");
        ((TextView) findViewById(R.id.buy_content)).setText(musicTypeName + getIntent().getStringExtra("typeValue") + "分钟一对一课程\n"
                + getIntent().getStringExtra("bookDate") + (StringUtil.isBlank(teacherName) ? "" : "  " + teacherName));
        ((TextView) findViewById(R.id.buy_price)).setText("￥" + price);
        ((RadioButton) findViewById(R.id.pay_balance)).setText("余额支付（余额：￥" + balance + "）");
        payTypeGroup = (RadioGroup) findViewById(R.id.pay_type_group);
        findViewById(R.id.payment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any checked id other than balance or WeChat goes to Alipay. That includes -1,
                // which RadioGroup returns when nothing is checked.
                int type = payTypeGroup.getCheckedRadioButtonId();
                if (type == R.id.pay_balance) {
                    pay("Y");
                } else {
                    createPayOrder(type == R.id.pay_wechat ? "WX" : "ALIPAY");
                }
            }
        });
    }

    /**
     * Read from SharedPreferences under loginId on every call, never cached in a field.
     */
    private String userId() {
        return CacheProcess.getCacheValueInSharedPreferences(this, "loginId");
    }

    /** type: Y-余额支付；Z-支付宝支付；W-微信支付 */
    private void pay(String type) {
        // Only the balance path is checked locally. For example, balance "30" with price "45.5"
        // stops here with a toast. Non-numeric text in either string throws NumberFormatException.
        if ("Y".equals(type) && Double.parseDouble(balance) < Double.parseDouble(price)) {
            UIUtils.showToast("当前余额不足");
            return;
        }
        ProgressDialog.show(this);
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "buyCoursePackage");
        reqJson.put("userId", userId());
        reqJson.put("productId", productId);
        reqJson.put("musicTypeName", musicTypeName);
        reqJson.put("price", price);
        reqJson.put("type", type);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The dialog is closed before parsing, so it goes away whatever the server
                // answers.
                ProgressDialog.colse();
                JSONObject resultJson = JSONObject.parseObject(responseObj.toString());
                UIUtils.showToast(resultJson.getString("resultMessage"));
                // On any other code, the server message is shown and the screen stays open for
                // another try.
                if ("0".equals(resultJson.getString("resultCode"))) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                UIUtils.showToast(reasonObj.toString());
            }
        });
    }

    private void createPayOrder(final String channelName) {
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "createPayOrder");
        reqJson.put("officeId", CacheProcess.getCacheValueInSharedPreferences(this, "companyId"));
        reqJson.put("channelName", channelName);
        // payChannel follows channelName: "WX" gives WX_APP, and anything else gives
        // ALIPAY_MOBILE.
        reqJson.put("payChannel", "WX".equals(channelName) ? "WX_APP" : "ALIPAY_MOBILE");
        reqJson.put("userId", userId());
        reqJson.put("amount", price);
        reqJson.put("tradeType", "4");//4 一对一课时购买
        reqJson.put("device", "Android");
        reqJson.put("appType", "student");
        reqJson.put("productId", productId);
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject resultJson = JSONObject.parseObject(responseObj.toString());
                final String content = resultJson.getString("resultContent");
                // A blank resultContent means no order came back, so only the server message is
                // shown.
                if (StringUtil.isBlank(content)) {
                    UIUtils.showToast(resultJson.getString("resultMessage"));
                } else if ("WX".equals(channelName)) {
                    JSONObject payOrder = JSONObject.parseObject(content);
                    PrePayOrder prePayOrder = new PrePayOrder();
                    prePayOrder.setAppid(payOrder.getString("appid"));
                    prePayOrder.setNoncestr(payOrder.getString("noncestr"));
                    prePayOrder.setPackageX(payOrder.getString("package"));
                    prePayOrder.setPartnerid(payOrder.getString("partnerid"));
                    prePayOrder.setPrepayid(payOrder.getString("prepayid"));
                    prePayOrder.setSign(payOrder.getString("sign"));
                    prePayOrder.setTimestamp(payOrder.getString("timestamp"));
                    // The WeChat path ends here in this activity; mHandler is not involved, and
                    // the second argument is passed as given.
                    WeChatUtils.wxPay(prePayOrder, "OnLineOnToOneCourseBuy");
                } else {
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs off the main
                    // thread. The true flag asks the SDK to show its loading view.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> result = new PayTask(OnLineOnToOneCourseBuyActivity.this).payV2(content, true);
                            // The result map is posted back so that pay("Z") and the toasts run on
                            // the main thread.
                            mHandler.sendMessage(mHandler.obtainMessage(ALI_PAY_OK, result));
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                UIUtils.showToast(reasonObj.toString());
            }
        });
    }

    /**
     * Created during construction on the main thread, so this Handler runs messages on the main
     * looper.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == ALI_PAY_OK) {
                // Only a resultStatus of "9000" leads to pay("Z"), which records the purchase on
                // the server. Any other status just shows a toast, and nothing is bought from this
                // screen.
                if (TextUtils.equals(new PayResult((Map<String, String>) msg.obj).getResultStatus(), "9000")) {
                    pay("Z");
                } else {
                    UIUtils.showToast("支付未完成");
                }
            }
        }
    };
}
