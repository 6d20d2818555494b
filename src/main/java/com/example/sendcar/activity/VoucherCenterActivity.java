/*
 * Recharge screen: it loads the purchasable packages with a findRechargeList request, shows them
 * in a grid, and places a createPayOrder request through WeChat or Alipay for the package the user
 * picked. onCreate sets up a transparent status bar, reads the balance passed in the intent and
 * starts the list request. initView builds the grid only after the list arrives, and the grid's
 * selection callback stores the chosen id in payId, which both pay buttons require. The payOrderId
 * from the order reply goes back to the caller as the activity result, either right after the
 * hand-off to WeChat or once the Alipay result reaches mHandler with status 9000. A title-bar
 * button opens an overlay that links to the balance details screen.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.NetworkUtils;
import com.example.sendcar.R;
import com.example.sendcar.adapter.VoucherCenterAdapter;
import com.example.sendcar.agency.wxapi.PayResult;
import com.example.sendcar.agency.wxapi.PrePayOrder;
import com.example.sendcar.agency.wxapi.WeChatUtils;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.FindRechargeBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoucherCenterActivity extends Activity {
    private VoucherCenterAdapter adapter;
    private GridView listView;
    /**
     * The adapter shares this list object; findRechargeList clears and refills it in place.
     */
    private List<FindRechargeBean.ResultContentBean> list = new ArrayList<FindRechargeBean.ResultContentBean>();
    private TextView balance_text, balance_details_tv, tv_phone, tv_name;
    private LinearLayout wechatPayTV, aliPayTV, cover_view, voucher_layout;
    /**
     * payId starts empty, and both pay buttons refuse to place an order until a grid item sets it.
     */
    private String balanceStr, payId = "";
    public static final int ALI_PAY_OK = 0;
    /**
     * Stays 0 below Lollipop, so the top-margin step in onCreate is skipped there.
     */
    private int statusBarHeight = 0;
    /**
     * Overwritten by each successful order reply and read when the result intent is built, so it
     * holds the id of the latest order.
     */
    private String payOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the window draws behind a transparent status bar, and the content is
        // pushed down by the bar's height below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // The new flags are ORed with the current ones so any flags already set on the decor
            // view are kept.
            window.getDecorView().setSystemUiVisibility(option
                    | window.getDecorView().getSystemUiVisibility());
            window.setStatusBarColor(Color.TRANSPARENT);
            statusBarHeight = getStatusBarHeight();
        }
        setContentView(R.layout.activity_voucher_center);
        // The content is moved down by a top margin equal to the bar height: for example, a 72 px
        // bar places voucher_layout 72 px below the top of the screen. The params are built as
        // FrameLayout params for its parent.
        if (statusBarHeight > 0) {//状态栏高度大于0时，整体下移statusBarHeight
            voucher_layout = (LinearLayout) findViewById(R.id.voucher_layout);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin = statusBarHeight;
            voucher_layout.setLayoutParams(layoutParams);
        }
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title1);
        titleBar.setTitleBackgroundColor(getResources().getColor(R.color.common));
        titleBar.setTitleBar("充值中心", 0, 0,
                View.GONE, false);// 设置标题栏参数
        titleBar.setTitleTextColor(Color.parseColor("#000000"));
        titleBar.getTitleLeftButton().setImageDrawable(
                getResources().getDrawable(R.drawable.music_back));
        titleBar.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.getTitleRightButton().setImageDrawable(getResources().getDrawable(R.drawable.recharge_title_more));
        titleBar.getTitleRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cover_view is found later in onCreate; the null check covers a tap before that
                // assignment.
                if (cover_view != null) {
                    cover_view.setVisibility(View.VISIBLE);
                }
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When no balance extra is given, the text below falls back to "0.0".
            balanceStr = bundle.getString("balance");
        }
        // The grid gets its adapter only in initView, which runs from this request's success
        // callback, so it stays empty until then.
        findRechargeList();
        balance_text = (TextView) findViewById(R.id.balance_text);
        balance_text.setText(balanceStr != null ? balanceStr : "0.0");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_name.setText("姓名:" + CacheProcess.getCacheValueInSharedPreferences(this, "name"));
        tv_phone.setText("电话:" + CacheProcess.getCacheValueInSharedPreferences(this, "mobile"));
        wechatPayTV = (LinearLayout) findViewById(R.id.wechatpay);
        wechatPayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pay buttons share the same guard: a missing or empty payId shows a prompt
                // to pick a package first and places no order.
                if (payId != null && !"".equals(payId)) {
                    confirmDataThread(payId);
                } else {
                    Toast.makeText(VoucherCenterActivity.this, "请先选择要购买的套餐！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        aliPayTV = (LinearLayout) findViewById(R.id.alipay);
        aliPayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payId != null && !"".equals(payId)) {
                    getAlipay(payId);
                } else {
                    Toast.makeText(VoucherCenterActivity.this, "请先选择要购买的套餐！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cover_view = (LinearLayout) findViewById(R.id.cover_view);
        cover_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover_view.setVisibility(View.GONE);
            }
        });
        balance_details_tv = (TextView) findViewById(R.id.balance_details_tv);
        balance_details_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden before the details screen opens, so it is already closed
                // when the user comes back.
                cover_view.setVisibility(View.GONE);
                Intent intent = new Intent(VoucherCenterActivity.this, BalanceDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化布局
     */
    protected void initView() {
        // Runs after each successful list reply, so every reload creates a new adapter over the
        // same list.
        listView = (GridView) findViewById(R.id.list_view);
        adapter = new VoucherCenterAdapter(this, list) {
            @Override
            protected void evaluationTeacher(int positon, View v) {
                // evaluationTeacher is the adapter's per-item click hook: it marks the position as
                // selected, redraws the grid, and stores that package's id for the pay buttons.
                adapter.setSelectOption(positon);
                adapter.notifyDataSetChanged();
                payId = list.get(positon).getId();
            }
        };
        listView.setAdapter(adapter);

    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    private int getStatusBarHeight() {
        // Resources.getSystem() reads the framework's own status_bar_height dimension by name from
        // the "android" package, not from the app's resources.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");//获取status_bar_height资源的ID
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * 获取充值列表
     */
    private void findRechargeList() {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "findRechargeList");
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(), new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        String data = responseObj.toString();
                        Log.d("result===", data);
                        JSONObject json = JSONObject.parseObject(data);
                        // On a non-"0" resultCode the server's message is shown and the current
                        // list and grid are left as they are.
                        if (!"0".equals(json.getString("resultCode"))) {
                            Toast.makeText(VoucherCenterActivity.this, json.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int pagCount = json.getInteger("pagCount");
                        int pagNo = json.getInteger("pagNo");
                        int pageSize = json.getInteger("pageSize");
                        JSONArray jsonArray = json.getJSONArray("resultContent");
                        // The list is cleared before it is refilled so that repeated replies do
                        // not add the same packages twice.
                        list.clear();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // parse builds the bean, then the setters write six fields again, read
                            // directly from the same JSON object.
                            FindRechargeBean.ResultContentBean resultContentBean = FindRechargeBean.ResultContentBean.parse(jsonObject1);
                            resultContentBean.setActualMoney(jsonObject1.getDouble("actualMoney"));
                            resultContentBean.setCreateDate(jsonObject1.getLong("createDate"));
                            resultContentBean.setDisplayMoney(jsonObject1.getDouble("displayMoney"));
                            resultContentBean.setId(jsonObject1.getString("id"));
                            resultContentBean.setMealName(jsonObject1.getString("mealName"));
                            resultContentBean.setRemarks(jsonObject1.getString("remarks"));
                            list.add(resultContentBean);
                        }
                        initView();
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // A failed request only closes the shared progress dialog through its
                        // static method.
                        ProgressDialog.colse();
                    }
                }
        );
    }

    /**
     * 微信下单
     *
     * @param productId
     */
    private void confirmDataThread(String productId) {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "createPayOrder");
        jsonObject.put("officeId", CacheProcess.getCacheValueInSharedPreferences(this, "companyId"));
        jsonObject.put("channelName", "WX");
        jsonObject.put("payChannel", "WX_APP");
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        jsonObject.put("amount", "0.01");
        jsonObject.put("tradeType", "0");
        // getIPAddress(true) asks for the device's IPv4 address, which is sent as clientIp.
        jsonObject.put("clientIp", NetworkUtils.getIPAddress(true));
        jsonObject.put("device", "Android");
        jsonObject.put("subject", "cz");
        jsonObject.put("body", "cz100");
        jsonObject.put("appType", "student");
        jsonObject.put("productId", productId);
        Log.d("ss===", jsonObject.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(), new DisposeDataListener() {
                    private String str;

                    @Override
                    public void onSuccess(Object responseObj) {
                        String data = responseObj.toString();
                        Log.d("result===", data);
                        JSONObject json = JSONObject.parseObject(data);
                        // Only a "0" resultCode with a non-blank resultContent starts WeChat; any
                        // other reply does nothing visible.
                        if ("0".equals(json.getString("resultCode"))) {
                            payOrderId = json.getString("payOrderId");
                            str = json.getString("resultContent");
                            if (!StringUtil.isBlank(str)) {
                                Log.d("==============", "wxPay");
                                // resultContent is itself a JSON string; its seven fields are
                                // copied into PrePayOrder, and the "package" key goes to
                                // setPackageX because package is a Java keyword.
                                JSONObject jsonObject = JSONObject.parseObject(str);
                                PrePayOrder prePayOrder = new PrePayOrder();
                                prePayOrder.setAppid(jsonObject.getString("appid"));
                                prePayOrder.setNoncestr(jsonObject.getString("noncestr"));
                                prePayOrder.setPackageX(jsonObject.getString("package"));
                                prePayOrder.setPartnerid(jsonObject.getString("partnerid"));
                                prePayOrder.setPrepayid(jsonObject.getString("prepayid"));
                                prePayOrder.setSign(jsonObject.getString("sign"));
                                prePayOrder.setTimestamp(jsonObject.getString("timestamp"));
                                // The activity finishes right after the hand-off, so this
                                // RESULT_OK means an order was created and sent to WeChat, not
                                // that the payment completed.
                                WeChatUtils.wxPay(prePayOrder, "RechargePay");
                                Intent intent = new Intent();
                                intent.putExtra("payOrderId", payOrderId);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressDialog.colse();
                    }
                }
        );
    }

    /**
     * 支付宝下单
     *
     * @param productId
     */
    private void getAlipay(String productId) {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "createPayOrder");
        jsonObject.put("amount", "512");
        jsonObject.put("appType", "student");
        jsonObject.put("body", "cz100");
        jsonObject.put("channelName", "ALIPAY");
        jsonObject.put("clientIp", NetworkUtils.getIPAddress(true));
        jsonObject.put("device", "Android");
        jsonObject.put("officeId", CacheProcess.getCacheValueInSharedPreferences(this, "companyId"));
        jsonObject.put("payChannel", "ALIPAY_MOBILE");
        jsonObject.put("productId", productId);
        jsonObject.put("subject", "cz");
        jsonObject.put("tradeType", "0");
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));
        Log.d("ss===", jsonObject.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(), new DisposeDataListener() {
                    private String str;

                    @Override
                    public void onSuccess(Object responseObj) {
                        String data = responseObj.toString();
                        Log.d("result===", data);
                        JSONObject json = JSONObject.parseObject(data);
                        if ("0".equals(json.getString("resultCode"))) {
                            // resultContent here is the order string, passed unchanged to payV2.
                            str = json.getString("resultContent");
                            payOrderId = json.getString("payOrderId");
                            if (!StringUtil.isBlank(str)) {
                                final String orderInfo = str;   // 订单信息
                                // payV2 blocks until the Alipay flow returns, so it runs on its
                                // own thread; true asks the SDK to show its loading view.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(VoucherCenterActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.obj = result;
                                        // The result map is posted to mHandler so that the toast,
                                        // setResult and finish run on the main thread.
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressDialog.colse();
                    }
                }
        );
    }

    /**
     * 支付宝支付交互
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // PayResult reads the status out of the SDK's result map; only "9000" counts
                    // as paid, and any other status shows the failure toast and keeps the screen
                    // open so the user can try again.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.i("Pay", "Pay:" + payResult.getResult());
                    // 支付返回结果 resultStatus
                    // 9000 订单支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        Toast.makeText(VoucherCenterActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // On success the caller receives the payOrderId of the order just paid,
                        // with RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("payOrderId", payOrderId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(VoucherCenterActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
