/*
 * Runs the screen where a user buys either a whole course or one chapter, paying from the account
 * balance, WeChat Pay or Alipay. onCreate reads the product extras and closes at once if required
 * ones are missing. Otherwise it registers on EventBus, binds views, sends an initOrder request
 * and wires the listeners. The initOrder reply, handled in version2, fills in the balance, the
 * amount due and, for whole-course orders, the chapter breakdown, and it sets isPay. The payment
 * button follows mPayType: balance calls buyLesson directly, while WeChat and Alipay first create
 * a pay order and report back through an EventBus message or mHandler, which then call pay with
 * type W or Z. Every outcome opens PaymentResultActivity, and a RESULT_OK return from it closes
 * this screen with RESULT_OK.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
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
import com.example.sendcar.view.CustomDialog;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Single-screen purchase flow whose state comes from intent extras at start, and then from the
 * initOrder reply.
 */
public class RLBuyActivity extends Activity {
    private ImageView left_btn;
    private TextView title;
    private ShapedImageView user_head_img;
    private TextView buy_content;
    private TextView buy_price;
    private TextView pay_text;
    private TextView recharge;
    private TextView payment_amount;
    private TextView payment_btn;

    private RelativeLayout alance_pay_layout;
    private RelativeLayout wechat_pay_layout;
    private RelativeLayout ail_pay_layout;
    private ImageView alance_img;
    private ImageView wechat_img;
    private ImageView ali_img;
    private RelativeLayout pay_layout;
    private RelativeLayout lessson_layout;
    private ImageView pay_arrow;

    private TextView chapter_num;
    private TextView free_num;
    private TextView have_num;
    private TextView buy_num;

    private TextView chapter_num_pay;
    private TextView have_num_pay;
    private TextView buy_num_pay;
    /**
     * True while the chapter breakdown panel lessson_layout is expanded. It is toggled only by the
     * listeners that setListener registers for flag "L".
     */
    private boolean isShow = false;
    /**
     * Set by version2 to true when the balance covers the amount due. It stays false until the
     * initOrder reply arrives, so pay refuses with a toast before then.
     */
    private boolean isPay = false;

    private TextView valid_date;

    private String lessonId;//课程Id
    private String chapterId;//章节Id
    private String flag;//课程或章节标识,L-整套课程；C-指定章节
    /**
     * Sent unchanged as price in buyLesson and as amount in createPayOrder. version2 replaces it
     * with the server value when the reply carries flag "B" and pay > 0.
     */
    private String price;//课程或章节价格
    private String content;//课程或章节名称
    private String num;//章节号
    /**
     * Balance string from the initOrder reply. It is null until that reply arrives, and the
     * recharge click then passes "0.0" instead.
     */
    private String balance;
    /**
     * Avatar URL read from SharedPreferences in setData. The image is loaded only when the URL is
     * non-empty.
     */
    private String imgUrlVavar;
    /**
     * Holds one of "alance", "wechat" or "ali". Only changePayType assigns it, and the payment
     * button dispatches on it.
     */
    private String mPayType = "alance"; // 支付方式
    /**
     * Day count taken from the "dayS" extra. A blank value, "0" or "00" is shown as permanent
     * validity.
     */
    private String validTime;
    /**
     * Value of msg.what that the Alipay thread posts to mHandler.
     */
    private final static int ALI_PAY_OK = 1001;
    /**
     * Request code used for every launch of PaymentResultActivity. onActivityResult checks for it.
     */
    private final static int START_PAY_RESULT = 20;

    /**
     * Validates the extras before anything that depends on them. Only after the checks pass does
     * it register, load and wire the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.activity_rl_buy);
        Bundle extras = getIntent().getExtras();
        lessonId = extras.getString("lessonId");
        chapterId = extras.getString("chapterId");
        flag = extras.getString("flag");
        price = extras.getString("price");
        content = extras.getString("content");
        num = extras.getString("num");
        validTime = extras.getString("dayS");
        // Without lessonId, flag and price, neither the initOrder request nor the price parsing in
        // version2 can work. The screen closes before it registers on EventBus or loads anything.
        if (StringUtil.isBlank(lessonId) || StringUtil.isBlank(flag) || StringUtil.isBlank(price)) {
            Log.d("===================", "onCreate: finish 0000000000");
            finish();
            return;
        }
        if ("C".equals(flag) && StringUtil.isBlank(chapterId)) {//指定章节必须传入章节id
            Log.d("===================", "onCreate: finish 1111111111");
            finish();
            return;
        }
        // Registration comes before any payment can start, so the WeChat result messages handled
        // in onMessageEventPostThread can reach this screen. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // initView must run first because initDataThread's callback, setData and setListener all
        // use the bound views. The initOrder request is asynchronous, so setData fills in the
        // extras while the request is in flight.
        initView();
        initDataThread();
        setData();
        setListener();
    }

    private void initView() {
        left_btn = (ImageView) findViewById(R.id.left_btn);
        title = (TextView) findViewById(R.id.title);
        // "L" gives the whole-course title, and any other flag gives the chapter title.
        title.setText("L".equals(flag) ? "购买整套课程" : "购买指定章节");
        user_head_img = (ShapedImageView) findViewById(R.id.user_head_img);
        buy_content = (TextView) findViewById(R.id.buy_content);
        buy_price = (TextView) findViewById(R.id.buy_price);
        pay_text = (TextView) findViewById(R.id.pay_text);
        recharge = (TextView) findViewById(R.id.recharge);

        payment_amount = (TextView) findViewById(R.id.payment_amount);
        payment_btn = (TextView) findViewById(R.id.payment_btn);

        alance_pay_layout = (RelativeLayout) findViewById(R.id.alance_pay_layout);
        wechat_pay_layout = (RelativeLayout) findViewById(R.id.wechat_pay_layout);
        ail_pay_layout = (RelativeLayout) findViewById(R.id.ail_pay_layout);
        alance_img = (ImageView) findViewById(R.id.alance_img);
        wechat_img = (ImageView) findViewById(R.id.wechat_img);
        ali_img = (ImageView) findViewById(R.id.ali_img);

        pay_layout = (RelativeLayout) findViewById(R.id.pay_layout);
        lessson_layout = (RelativeLayout) findViewById(R.id.lessson_layout);
        pay_arrow = (ImageView) findViewById(R.id.pay_arrow);

        chapter_num = (TextView) findViewById(R.id.chapter_num);
        free_num = (TextView) findViewById(R.id.free_num);
        have_num = (TextView) findViewById(R.id.have_num);
        buy_num = (TextView) findViewById(R.id.buy_num);

        chapter_num_pay = (TextView) findViewById(R.id.chapter_num_pay);
        have_num_pay = (TextView) findViewById(R.id.have_num_pay);
        buy_num_pay = (TextView) findViewById(R.id.buy_num_pay);

        valid_date = (TextView) findViewById(R.id.valid_date);
    }

    private void setData() {
        title.setText("L".equals(flag) ? "购买整套课程" : "购买指定章节");
        // For a chapter order the number is prefixed: num "3" and content "Intro" show
        // "章节3：Intro". A whole course, or an empty num, shows the content alone. Empty content
        // leaves the layout's text in place.
        if (!content.isEmpty()) {
            String text = "L".equals(flag) ? content : (num.isEmpty() ? content : "章节" + num + "：" + content);
            buy_content.setText(text);
        }
        // The arrow is shown only for a whole course, which matches the breakdown toggle that
        // setListener registers only for "L".
        pay_arrow.setVisibility("L".equals(flag) ? View.VISIBLE : View.GONE);
        imgUrlVavar = CacheProcess.getCacheValueInSharedPreferences(RLBuyActivity.this, "imgUrlVavar");
        if (!imgUrlVavar.isEmpty()) {
            Glide.with(RLBuyActivity.this).load(imgUrlVavar).into(user_head_img);
        }
    }

    private void setListener() {
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Opens the recharge screen with the current balance, or "0.0" if initOrder has not
        // answered yet.
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RLBuyActivity.this, VoucherCenterActivity.class);
                intent.putExtra("balance", !StringUtil.isBlank(balance) ? balance : "0.0");
                startActivity(intent);
            }
        });

        // Balance payment goes straight to buyLesson through pay("Y"). WeChat and Alipay first
        // create an external pay order, and buyLesson is sent only after they report success.
        payment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("alance".equals(mPayType)) {
                    pay("Y");
                } else if ("wechat".equals(mPayType)) {
                    wechatPay();
                } else if ("ali".equals(mPayType)) {
                    aliPay();
                }
            }
        });
        alance_pay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePayType("alance");
            }
        });
        wechat_pay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePayType("wechat");
            }
        });

        ail_pay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePayType("ali");
            }
        });
        // The breakdown panel is filled only from a "B" initOrder reply, so the toggle is wired
        // for whole-course orders only. The arrow turns 180 degrees while the panel is open and
        // back to 0 when it closes.
        if ("L".equals(flag)) {
            pay_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isShow) {
                        isShow = true;
                        lessson_layout.setVisibility(View.VISIBLE);
                        pay_arrow.animate().rotation(180f);
                    } else {
                        isShow = false;
                        lessson_layout.setVisibility(View.GONE);
                        pay_arrow.animate().rotation(0f);
                    }
                }
            });
            // Tapping the open panel itself closes it, the same way a second tap on pay_layout
            // does.
            lessson_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShow) {
                        isShow = false;
                        lessson_layout.setVisibility(View.GONE);
                        pay_arrow.animate().rotation(0f);
                    }
                }
            });
        }
    }

    /**
     * Sets mPayType and gives the chosen row the selected drawable while the other two get the
     * unselected one. An unknown type changes nothing.
     */
    private void changePayType(String type) {
        if ("alance".equals(type)) {//余额支付
            mPayType = "alance";
            alance_img.setImageResource(R.drawable.pay_alance);
            wechat_img.setImageResource(R.drawable.pay_alance_un);
            ali_img.setImageResource(R.drawable.pay_alance_un);
        } else if ("wechat".equals(type)) {
            mPayType = "wechat";
            alance_img.setImageResource(R.drawable.pay_alance_un);
            wechat_img.setImageResource(R.drawable.pay_alance);
            ali_img.setImageResource(R.drawable.pay_alance_un);
        } else if ("ali".equals(type)) {
            mPayType = "ali";
            alance_img.setImageResource(R.drawable.pay_alance_un);
            wechat_img.setImageResource(R.drawable.pay_alance_un);
            ali_img.setImageResource(R.drawable.pay_alance);
        }
    }

    /**
     * Asks for confirmation before leaving. "再想想" only dismisses the dialog. "不买了" calls
     * onBackPressed, which finishes the activity because onKeyDown, not onBackPressed, is what
     * intercepts the back key.
     */
    private void goBack() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定不买了吗？");
        builder.setPositiveButtonText("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButtonText("不买了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        builder.create().show();
    }

    /**
     * A back-key press is consumed and routed to the confirmation dialog. All other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends initOrder for the product and shows a progress dialog until either callback runs. On
     * success the reply goes to version2; on failure the screen closes, because it cannot show a
     * price or balance.
     */
    private void initDataThread() {
        ProgressDialog.show(this);
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "initOrder");
        reqJson.put("flag", flag);
        // The product is the lesson for a whole course and the chapter otherwise.
        reqJson.put("prodId", "L".equals(flag) ? lessonId : chapterId);
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(RLBuyActivity.this, "loginId"));
        Log.d("initOrder reqJson  ====", reqJson.toJSONString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                version2(result);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                RLBuyActivity.this.finish();//初始化失败，关闭本页面
            }
        });
    }

    /**
     * resultCode "1" closes the screen and "0" fills in the order details. Any other code leaves
     * the screen unfilled, with isPay still false.
     */
    private void version2(String result) {
        Log.d("result===", result);
        JSONObject resultJson = JSONObject.parseObject(result);
        String resultCode = resultJson.getString("resultCode");
        if ("1".equals(resultCode)) {//有异常，直接关闭本页面
            finish();
        } else if ("0".equals(resultCode)) {//可以下单
            if (StringUtil.isBlank(validTime) || "0".equals(validTime) || "00".equals(validTime)) {
                valid_date.setText("永久有效");
            } else {
                valid_date.setText("有效期：" + validTime + "天");
            }
            // The field keeps the string for the recharge screen, while a local double of the same
            // name is used for the comparison below.
            balance = resultJson.getString("balance");
            double balance = Double.parseDouble(this.balance);
            // payStr keeps the price from the extras before any server override. It is shown as
            // the whole-course line of the breakdown.
            String payStr = price;
            double pay = Double.parseDouble(price);
            if ("B".equals(resultJson.getString("flag"))) {//后台返回B时，按该课程所有章节下单
                // If pay is 0 or less, the extras price is kept. If extras price "100" comes back
                // with pay 60, then price becomes "60.0" and pay 60.0, and that string is what
                // later buyLesson and createPayOrder requests send.
                double backPay = resultJson.getDouble("pay");
                if (backPay > 0) {//如果pay的值大于0，就用后台返回的
                    price = backPay + "";
                    pay = backPay;
                }
                int surplus = resultJson.getInteger("surplus");
                int have = resultJson.getInteger("have");
                int free = resultJson.getInteger("free");
                chapter_num.setText("整套课程共 " + (surplus + have + free) + " 个章节");
                free_num.setText("免费章节数 " + free);
                have_num.setText("已购买章节数 " + have);
                buy_num.setText("未购买章节数 " + surplus);
                String haveOrderPrice = resultJson.getString("haveOrderPrice");
                chapter_num_pay.setText(payStr + "");
                have_num_pay.setText(haveOrderPrice + "");
                buy_num_pay.setText(pay + "");
            }
            // A balance equal to the amount counts as enough. For example, balance 50.0 against
            // pay 60.0 sets isPay false and shows "50.0（余额不足）". pay checks isPay for every type.
            if (balance >= pay) {
                isPay = true;
                pay_text.setText(balance + "");
            } else {
                isPay = false;
                pay_text.setText(balance + "（余额不足）");
            }
            // The header price and the bottom payment amount both show the final amount, which is
            // the server value when it overrode the extras.
            buy_price.setText(pay + "");
            payment_amount.setText(pay + "");
        }
    }

    /**
     * Sends buyLesson with the current price, which may be the server-replaced one. For Y, the
     * reply decides which result page opens. For W and Z, the callers open the result page
     * themselves, so the reply only closes the progress dialog.
     */
    private void pay(final String type) { //type:Y-余额支付；Z-支付宝支付；W-微信支付；
        if (!isPay) {
            UIUtils.showToast("当前余额不足");
            return;
        }
        // Both callbacks close this dialog.
        ProgressDialog.show(RLBuyActivity.this);
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "buyLesson");
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(RLBuyActivity.this, "loginId"));
        reqJson.put("price", price);
        reqJson.put("lessonId", lessonId);
        reqJson.put("chapterId", chapterId);
        reqJson.put("flag", flag);
        reqJson.put("type", type);
        Log.d("reqJson ===========", reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String result = responseObj.toString();
                Log.d("result ===========", result);
                JSONObject resultJson = JSONObject.parseObject(result);
                String resultCode = resultJson.getString("resultCode");
                String resultMessage = resultJson.getString("resultMessage");
                //微信支付和支付宝支付结果页直接在端上判断
                if ("Y".equals(type)) {//余额支付
                    Intent intent = new Intent(RLBuyActivity.this, PaymentResultActivity.class);
                    // Code "1" opens the failure page and toasts the server message, and "0" opens
                    // the success page. Any other code opens the result page with no result extra.
                    if ("1".equals(resultCode)) {
                        intent.putExtra("result", false);
                        UIUtils.showToast(resultMessage);
                    } else if ("0".equals(resultCode)) {
                        intent.putExtra("result", true);
                    }
                    startActivityForResult(intent, START_PAY_RESULT);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                // A network failure shows the failure page only for balance payment. For W and Z
                // the caller has already opened a result page.
                if ("Y".equals(type)) {//余额支付
                    Intent intent = new Intent(RLBuyActivity.this, PaymentResultActivity.class);
                    intent.putExtra("result", false);
                    startActivityForResult(intent, START_PAY_RESULT);
                }
            }
        });
    }

    /**
     * Requests a WeChat pay order, copies the prepay fields from resultContent into a PrePayOrder
     * and hands it to WeChatUtils.wxPay tagged "RLBuyPay". The outcome arrives later as an
     * EventBus Message in onMessageEventPostThread.
     */
    private void wechatPay() {
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "createPayOrder");
        reqJson.put("officeId", CacheProcess.getCacheValueInSharedPreferences(RLBuyActivity.this, "companyId"));
        reqJson.put("channelName", "WX");
        reqJson.put("payChannel", "WX_APP");
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(RLBuyActivity.this, "loginId"));
        reqJson.put("amount", price);
        // tradeType follows flag: "L" maps to "2" and anything else to "3".
        reqJson.put("tradeType", "L".equals(flag) ? "2" : "3");//2 整套课程购买、3 章节购买
        // true asks NetworkUtils for an IPv4 address.
        reqJson.put("clientIp", NetworkUtils.getIPAddress(true));
        reqJson.put("device", "Android");
        reqJson.put("subject", "cz");
        reqJson.put("body", "cz100");
        reqJson.put("appType", "student");
        reqJson.put("productId", lessonId);
        Log.d("wechatPay：reqJson=====", reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String result = responseObj.toString();
                Log.d("wechatPay：result ======", result);
                JSONObject resultJson = JSONObject.parseObject(result);
                String resultContent = resultJson.getString("resultContent");
                // A blank resultContent ends the flow silently, without starting WeChat or opening
                // any result page.
                if (!StringUtil.isBlank(resultContent)) {
                    Log.d("==============", "wxPay");
                    JSONObject payOrder = JSONObject.parseObject(resultContent);
                    PrePayOrder prePayOrder = new PrePayOrder();
                    prePayOrder.setAppid(payOrder.getString("appid"));
                    prePayOrder.setNoncestr(payOrder.getString("noncestr"));
                    prePayOrder.setPackageX(payOrder.getString("package"));
                    prePayOrder.setPartnerid(payOrder.getString("partnerid"));
                    prePayOrder.setPrepayid(payOrder.getString("prepayid"));
                    prePayOrder.setSign(payOrder.getString("sign"));
                    prePayOrder.setTimestamp(payOrder.getString("timestamp"));
                    WeChatUtils.wxPay(prePayOrder, "RLBuyPay");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    /**
     * Requests an Alipay order with the same fields as the WeChat request, apart from the channel.
     * The returned order string is then run through the Alipay SDK on a worker thread.
     */
    private void aliPay() {
        JSONObject reqJson = new JSONObject();
        reqJson.put("funCode", "createPayOrder");
        reqJson.put("officeId", CacheProcess.getCacheValueInSharedPreferences(RLBuyActivity.this, "companyId"));
        reqJson.put("channelName", "ALIPAY");
        reqJson.put("payChannel", "ALIPAY_MOBILE");
        reqJson.put("userId", CacheProcess.getCacheValueInSharedPreferences(RLBuyActivity.this, "loginId"));
        reqJson.put("amount", price);
        reqJson.put("tradeType", "L".equals(flag) ? "2" : "3");//2 整套课程购买、3 章节购买
        reqJson.put("clientIp", NetworkUtils.getIPAddress(true));
        reqJson.put("device", "Android");
        reqJson.put("subject", "cz");
        reqJson.put("body", "cz100");
        reqJson.put("appType", "student");
        reqJson.put("productId", lessonId);
        Log.d("aliPay reqJson ======", reqJson.toString());
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), reqJson.toString(), new DisposeDataListener() {
            private String str;

            @Override
            public void onSuccess(Object responseObj) {
                String result = responseObj.toString();
                Log.d("aliPay result======", result);
                JSONObject resultJson = JSONObject.parseObject(result);
                resultJson.getString("resultCode");
                str = resultJson.getString("resultContent");
                if (!StringUtil.isBlank(str)) {
                    // The final copy is needed so the Runnable can capture the order string.
                    final String orderInfo = str;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(RLBuyActivity.this);
                            // payV2 blocks until the Alipay flow finishes, which is why it runs on
                            // its own thread rather than the main thread. true asks the SDK to
                            // show its loading indicator.
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            // The result map goes through mHandler so it is handled on the main
                            // thread, where the UI and activity launches happen.
                            Message msg = new Message();
                            msg.what = ALI_PAY_OK;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * main thread's looper. It turns Alipay results into a result-page launch.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_OK: {
                    // PayResult wraps the map returned by payV2, and only its status code decides
                    // success.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.i("Pay", "Pay:" + payResult.getResult());
                    String resultStatue = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatue, "9000")) { // 付款成功
                        // The success page opens right after buyLesson is sent, without waiting
                        // for its reply.
                        pay("Z");//支付宝支付成功后，通知后台更新订单状态
                        Intent intent = new Intent(RLBuyActivity.this, PaymentResultActivity.class);
                        intent.putExtra("result", true);
                        startActivityForResult(intent, START_PAY_RESULT);
                    } else { // 付款失败
                        Intent intent = new Intent(RLBuyActivity.this, PaymentResultActivity.class);
                        intent.putExtra("result", false);
                        startActivityForResult(intent, START_PAY_RESULT);
                    }
                }
            }
        }
    };

    /**
     * Only RESULT_OK from the payment result page passes RESULT_OK back to the caller and closes
     * this screen. Any other return leaves the screen open, so the user can choose again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == START_PAY_RESULT) {//从支付结果页返回
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Receives android.os.Message objects posted on EventBus. It matches what against the R.id
     * values msg_wxpay_fail and msg_wxpay_success and ignores any other value.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)//此注解的意思是，发送消息之后，立即接到
    public void onMessageEventPostThread(Message message) {
        Log.d("====================", "onMessageEventPostThread: " + message.what);
        if (message.what == R.id.msg_wxpay_fail) {//微信支付失败
            Intent intent = new Intent(RLBuyActivity.this, PaymentResultActivity.class);
            intent.putExtra("result", false);
            startActivityForResult(intent, START_PAY_RESULT);
        } else if (message.what == R.id.msg_wxpay_success) {//微信支付成功
            // As in the Alipay path, the success page opens without waiting for the buyLesson
            // reply.
            pay("W");//将订单改状态成支付
            Intent intent = new Intent(RLBuyActivity.this, PaymentResultActivity.class);
            intent.putExtra("result", true);
            startActivityForResult(intent, START_PAY_RESULT);
        }
    }

    /**
     * Unregisters so EventBus no longer holds or calls this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
