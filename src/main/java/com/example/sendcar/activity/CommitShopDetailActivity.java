/*
 * Shows an exchange confirmation screen where the user picks how many units of one commodity to
 * redeem for points, chooses a delivery address and submits the order. onCreate styles the status
 * and title bars, then runs initData, initView and registerLister in that order. initData fills
 * the fields from a JSON string passed in the launching Intent, initView binds the widgets and
 * shows those values, and registerLister wires the address picker, the quantity buttons and the
 * submit button. The chosen count lives in finalNum and is mirrored in the final_num label, which
 * submit reads back. A successful save hands result code 1 back to the caller and closes the
 * screen.
 */
package com.example.sendcar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.AddressClassBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.example.sendcar.view.TitleBarView;

public class CommitShopDetailActivity extends AppCompatActivity {

    private String resultData = "";
    private String commodityId = "";
    private String commodityParam = "";
    private String commodityCover = "";
    private String sellCount = "";
    private String commodityDetail = "";
    private String commodityDetailImg = "";
    private String restrictNum = "";
    /**
     * Points cost of one unit; every total shown and every balance check multiplies it by
     * finalNum.
     */
    private int integralPrice = 0;
    private String commodityName = "";
    private String stockCount = "";
    private String defaultAddress = "";
    /**
     * Sent with the order; it starts as the caller's value and is replaced when an address is
     * picked in onActivityResult.
     */
    private String addressId = "";
    /**
     * Points the user holds, as passed in by the caller; finalNum * integralPrice must not exceed
     * it.
     */
    private int integralNum = 0;
    private String isDefault = "";
    private String receiveName = "";
    private String receiveTel = "";
    /**
     * Quantity the user has chosen. It starts at zero, is changed only by the plus and minus
     * buttons, and is re-read from final_num on submit.
     */
    private int finalNum = 0;

    private RelativeLayout address_layout;
    private RelativeLayout address_info_layout;
    private TextView address_name, address_phone;
    private TextView address_isdefault, address_text;
    private TextView no_address_tip;
    private ShapedImageView shop_img;
    private TextView shop_name;
    private TextView shop_num;
    private ImageView shop_hot;
    private TextView shop_price;
    private TextView reduce_img;
    private TextView final_num;
    private TextView add_img;
    private TextView shop_integralNum;
    private TextView shop_final_text;
    private TextView shop_final_money;
    private EditText shop_remark;
    private TextView btn_submit;
    private TextView total_money_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.common));
        }
        setContentView(R.layout.commit_money_shop_detail_layout);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title1);
        titleBarView.setTitleBackgroundColor(getResources().getColor(R.color.common));
        titleBarView.setTitleBar("确认兑换", 0, View.GONE, View.GONE, false);
        titleBarView.getTitleTextView().setTextColor(Color.parseColor("#333333"));
        titleBarView.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
        titleBarView.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initData must run before initView, which displays the fields it fills, and initView must
        // run before registerLister, whose listeners attach to the views initView finds.
        initData();
        initView();
        registerLister();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires the launching Intent to carry a JSON string under the key resultData; every
        // field below is read from that one object.
        JSONObject json = JSON.parseObject(bundle.getString("resultData"));
        commodityId = json.getString("commodityId");
        commodityParam = json.getString("commodityParam");
        commodityCover = json.getString("commodityCover");
        sellCount = json.getString("sellCount");
        commodityDetail = json.getString("commodityDetail");
        commodityDetailImg = json.getString("commodityDetailImg");
        restrictNum = json.getString("restrictNum");
        // integralPrice and integralNum are unboxed into int fields, so the JSON must carry both
        // keys.
        integralPrice = json.getInteger("integralPrice");
        commodityName = json.getString("commodityName");
        stockCount = json.getString("stockCount");
        defaultAddress = json.getString("defaultAddress");
        addressId = json.getString("addressId");
        receiveName = json.getString("receiveName");
        receiveTel = json.getString("receiveTel");
        integralNum = json.getInteger("integralNum");
    }

    private void initView() {
        address_layout = (RelativeLayout) findViewById(R.id.address_layout);
        address_info_layout = (RelativeLayout) findViewById(R.id.address_info_layout);
        address_name = (TextView) findViewById(R.id.address_name);
        address_phone = (TextView) findViewById(R.id.address_phone);
        address_isdefault = (TextView) findViewById(R.id.address_isdefault);
        address_text = (TextView) findViewById(R.id.address_text);
        no_address_tip = (TextView) findViewById(R.id.no_address_tip);
        shop_img = (ShapedImageView) findViewById(R.id.shop_img);
        shop_name = (TextView) findViewById(R.id.shop_name);
        shop_num = (TextView) findViewById(R.id.shop_num);
        shop_hot = (ImageView) findViewById(R.id.shop_hot);
        shop_price = (TextView) findViewById(R.id.shop_price);
        reduce_img = (TextView) findViewById(R.id.reduce_img);
        final_num = (TextView) findViewById(R.id.final_num);
        add_img = (TextView) findViewById(R.id.add_img);
        shop_integralNum = (TextView) findViewById(R.id.shop_integralNum);
        shop_final_text = (TextView) findViewById(R.id.shop_final_text);
        shop_final_money = (TextView) findViewById(R.id.shop_final_money);
        shop_remark = (EditText) findViewById(R.id.shop_remark);
        btn_submit = (TextView) findViewById(R.id.btn_submit);
        total_money_tv = (TextView) findViewById(R.id.total_money_tv);
        // A blank receiver name is taken to mean no address is on file, so the address block is
        // hidden and a tip is shown instead; otherwise the name, phone and address text are filled
        // from the passed values.
        if (StringUtil.isBlank(receiveName)) {
            address_info_layout.setVisibility(View.GONE);
            no_address_tip.setVisibility(View.VISIBLE);
        } else {
            address_name.setText(receiveName);
            address_phone.setText(receiveTel);
            address_text.setText(defaultAddress);
        }
        // The cover image is loaded only when a URL string is present.
        if (!StringUtil.isBlank(commodityCover)) {
            Glide.with(this).load(commodityCover).into(shop_img);
        }
        shop_name.setText(commodityName);
        // The stock label is shown only when a stock count was sent, with the count appended to a
        // fixed prefix.
        if (StringUtil.isBlank(stockCount) == false) {
            shop_num.setText("库存" + stockCount);
        }
        // Appending an empty string turns the ints into text, because setText with an int would
        // look the value up as a string resource id instead.
        shop_price.setText(integralPrice + "");
        shop_integralNum.setText(integralNum + "");
    }

    private void registerLister() {
        address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address list in choosing mode under request code 1; the picked address
                // comes back through onActivityResult.
                Intent i = new Intent(CommitShopDetailActivity.this, AddressListActivity.class);
                i.putExtra("isChooceAddress", true);
                startActivityForResult(i, 1);
            }
        });

        reduce_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below zero; a tap at zero does nothing.
                if (finalNum == 0) {
                    return;
                }
                finalNum--;
                // Each change rewrites the count, the summary line and both total labels together;
                // for example, 3 units at 50 points show 150 in shop_final_money and
                // total_money_tv.
                final_num.setText(finalNum + "");
                shop_final_text.setText("共 " + finalNum + " 件产品，共计积分：");
                shop_final_money.setText(finalNum * integralPrice + "");
                total_money_tv.setText((finalNum * integralPrice) + "");
            }
        });

        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is raised first and rolled back if either check fails, so a refused
                // tap leaves finalNum and the display unchanged.
                finalNum++;
                // stockCount is kept as text and parsed on every tap, so it must hold a decimal
                // integer.
                if (finalNum > Integer.valueOf(stockCount)) {
                    UIUtils.showToast("此产品库存有限，请合理兑换！");
                    finalNum--;
                    return;
                }
                // Example: with integralPrice 50 and integralNum 120, going from 2 to 3 gives 150
                // > 120, so a toast is shown and the count stays at 2.
                if (finalNum * integralPrice > integralNum) {
                    UIUtils.showToast("您当前积分不够，请减少商品件数！");
                    finalNum--;
                    return;
                }
                final_num.setText(finalNum + "");
                shop_final_text.setText("共 " + finalNum + " 件产品，共计积分：");
                shop_final_money.setText(finalNum * integralPrice + "");
                total_money_tv.setText((finalNum * integralPrice) + "");
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs at least one unit, judged by the displayed count.
                if (final_num.getText().toString().equals("0")) {
                    UIUtils.showToast("至少添加一个商品！");
                    return;
                }
                // finalNum is re-read from the label and the balance check is repeated before the
                // request is built.
                finalNum = Integer.valueOf(final_num.getText().toString());
                if (finalNum * integralPrice > integralNum) {
                    UIUtils.showToast("您当前积分不够，请减少商品件数！");
                    return;
                }
                // The body carries the user and role ids cached in shared preferences, the
                // commodity, the selected address id and text, the count as text, and the remark.
                JSONObject body = new JSONObject();
                body.put("funCode", "saveShopOrder");
                body.put("userId", CacheProcess.getCacheValueInSharedPreferences(CommitShopDetailActivity.this, "loginId"));
                body.put("roleId", CacheProcess.getCacheValueInSharedPreferences(CommitShopDetailActivity.this, "roleId"));
                body.put("commodityId", commodityId);
                body.put("addressId", addressId);
                body.put("address", address_text.getText().toString());
                body.put("commodityCount", final_num.getText().toString());
                body.put("remarks", shop_remark.getText().toString());
                body.toString();
                // This progress dialog is closed in both callbacks below.
                ProgressDialog.show(CommitShopDetailActivity.this);
                RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), body.toString(), new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ProgressDialog.colse();
                        JSONObject resultJson = JSONObject.parseObject(responseObj.toString());
                        String resultCode = resultJson.getString("resultCode");
                        String resultMessage = resultJson.getString("resultMessage");
                        // resultCode 1 only shows the server's message and keeps the screen open
                        // for another try. Code 0 shows the message, sets result code 1 for the
                        // caller and finishes. Any other code leaves the screen as it is once the
                        // dialog has closed.
                        if ("1".equals(resultCode)) {
                            UIUtils.showToast(resultMessage);
                        } else if ("0".equals(resultCode)) {
                            UIUtils.showToast(resultMessage);
                            Intent i = new Intent();
                            setResult(1, i);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressDialog.colse();
                        UIUtils.showToast("保存失败，请稍后重试！");
                    }
                });

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the address picker's request code 1 with result code 1; any other result,
        // including a cancelled pick, keeps the current address.
        if (requestCode == 1 && resultCode == 1) {
            AddressClassBean addressBean = (AddressClassBean) data.getSerializableExtra("AddressBean");
            addressId = addressBean.getAddressId();
            address_info_layout.setVisibility(View.VISIBLE);
            no_address_tip.setVisibility(View.GONE);
            address_name.setText(addressBean.getName());
            address_phone.setText(addressBean.getPhoneNum());
            // The full address is the province, city, area and detail joined with no separators.
            // It replaces defaultAddress in the label, which submit reads.
            defaultAddress = addressBean.getProvince() + addressBean.getCity() + addressBean.getArea() + addressBean.getAddressDetail();
            address_text.setText(defaultAddress);
            // The default badge is hidden only for an explicit "N"; any other value, including
            // null, shows it.
            if ("N".equals(addressBean.getIsDefault())) {
                address_isdefault.setVisibility(View.GONE);
            } else {
                address_isdefault.setVisibility(View.VISIBLE);
            }
        }
    }
}
