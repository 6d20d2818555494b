/*
 * Shows one points-exchange order. onCreate styles the status bar and title bar, reads the order
 * id from the launching intent, binds the views, and then posts a "shopOrderDetail" request
 * carrying the cached login id, role id and that order id. A progress dialog covers the wait and
 * is closed in both the success and the failure callback. When the response has resultCode "0",
 * the callback copies the receiver, goods, points, date and order number fields into the bound
 * views and picks the status display from orderStsName; resultCode "1" only shows the server
 * message as a toast.
 */
package com.example.sendcar.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.ShapedImageView;
import com.example.sendcar.view.TitleBarView;

/**
 * Bound views are kept as fields because the network callback, which runs after onCreate has
 * returned, writes into them.
 */
public class MyOrderDetailActivity extends FragmentActivity {
	private ShapedImageView shop_img;//商品图片
	private TextView shop_name;//商品名称
	private TextView shop_price;//商品所需积分
	private TextView shop_number;//商品个数
	private TextView shop_total_number;//商品总个数
	private TextView shop_total_money;//消耗积分总数
	private TextView address_name;//收件人姓名
	private TextView address_phone;//联系电话
	private TextView address_text;//地址
	private TextView shop_date;//下单时间
	private TextView shop_state;//商品状态：待发货状态
	private TextView shop_orderno;//订单号
	/**
	 * initData replaces this with the intent's "orderId" extra, and Intent.getStringExtra gives
	 * null when that extra is absent, so the empty default only lasts until onCreate reaches
	 * initData.
	 */
	private String orderId="";//订单编号
	private ImageView order_finsh_img;//已签收图片显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window =getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activit_order_detail_layout);
		TitleBarView titleBarView = (TitleBarView)findViewById(R.id.title1);
		titleBarView.setTitleBackgroundColor(getResources().getColor(R.color.common));
		titleBarView.setTitleBar("订单详情", View.VISIBLE, View.GONE, View.GONE, false);
		titleBarView  .setTitleTextColor(Color.parseColor("#000000"));
		titleBarView.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
		titleBarView.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MyOrderDetailActivity.this.onBackPressed();
			}
		});
		// The order matters here: initData sets orderId before initDataThread sends it, and
		// initView must bind every field before the request goes out, because the success callback
		// calls setText on them.
		initData();
		initView();
		registerListenr();
		initDataThread();
	}

	private void initData() {
		orderId=getIntent().getStringExtra("orderId");
	}

	protected void initView() {
		address_name=(TextView) findViewById(R.id.address_name);
		address_phone=(TextView) findViewById(R.id.address_phone);
		address_text=(TextView) findViewById(R.id.address_text);
		shop_img=(ShapedImageView) findViewById(R.id.shop_img);
		shop_name=(TextView) findViewById(R.id.shop_name);
		shop_state=(TextView) findViewById(R.id.shop_state);
		shop_price=(TextView) findViewById(R.id.shop_price);
		shop_number=(TextView) findViewById(R.id.shop_number);
		shop_total_number=(TextView) findViewById(R.id.shop_total_number);
		shop_total_money=(TextView) findViewById(R.id.shop_total_money);
		shop_date=(TextView) findViewById(R.id.shop_date);
		shop_orderno=(TextView) findViewById(R.id.shop_orderno);
		order_finsh_img=(ImageView) findViewById(R.id.order_finsh_img);
	}

	protected void registerListenr() {

	}
	/**
	 * 显示详细信息
	 * */
	private void initDataThread() {
		JSONObject requestObject=new JSONObject();
		requestObject.put("funCode", "shopOrderDetail");
		requestObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(this, "loginId"));//当前登录人的id
		requestObject.put("roleId", CacheProcess.getCacheValueInSharedPreferences(this, "roleId"));//当前登录人的角色id
		requestObject.put("orderId", orderId);//订单编号
		String json=requestObject.toString();
		ProgressDialog.show(this);//开启加载框
		// The request body is the JSON text of requestObject, and the listener decides what the
		// user sees for both outcomes.
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), requestObject.toString(),
				new DisposeDataListener() {
					@Override
					public void onSuccess(Object responseObj) {
						//成功  执行需要执行的操作
						ProgressDialog.colse();//关闭加载框
						String json=responseObj.toString();
						// An empty body stops here with a toast and leaves every view at its
						// layout default.
						if(StringUtil.isBlank(json)){
							UIUtils.showToast("返回结果为空");
							return;
						}
						JSONObject jsonObject=JSONObject.parseObject(json);
						String resultCode=jsonObject.getString("resultCode");
						String resultMessage=jsonObject.getString("resultMessage");
						// Only "1" and "0" are handled. Any other resultCode, or a missing one,
						// falls through with no message and no view changes.
						if("1".equals(resultCode)){
							//执行出现异常
							UIUtils.showToast(resultMessage);
						}else if("0".equals(resultCode)){
							// Each field is read as a string, so a key missing from the response
							// gives null. setText shows null as empty text, while the string
							// concatenations below render it as the word "null".
							String orderNo=jsonObject.getString("orderNo");//订单编号
							String receiveName=jsonObject.getString("receiveName");//收货人名称
							String receiveTel=jsonObject.getString("receiveTel");//收货人电话
							String address=jsonObject.getString("address");//收货地址
							String commodityCover=jsonObject.getString("commodityCover");//商品封面
							String commodityName=jsonObject.getString("commodityName");//商品名称
							String integralPrice=jsonObject.getString("integralPrice");//兑换积分
							String commodityNum=jsonObject.getString("commodityNum");//挑选件数
							String payIntegralCount=jsonObject.getString("payIntegralCount");//兑换积分总计
							String createDate=jsonObject.getString("createDate");//下单时间
							String orderStsName=jsonObject.getString("orderStsName");//订单状态
							//设置数据
							address_name.setText(receiveName);
							address_phone.setText(receiveTel);
							address_text.setText("地址："+address);
							// A blank cover URL skips Glide, leaving shop_img with whatever image
							// the layout gives it.
							if(!StringUtil.isBlank(commodityCover)){
								Glide.with(MyOrderDetailActivity.this).load(commodityCover).into(shop_img);
							}
							shop_name.setText(commodityName);
							// "待发货" and "待收货" show the status text, coloured #FA2C19 and #0D9E00
							// respectively, and hide the signed-for image. "已签收" does the reverse.
							// Any other status leaves the visibility of both views as the layout
							// set it.
							if("待发货".equals(orderStsName)||"待收货".equals(orderStsName)){
								shop_state.setText(orderStsName);
								//设置颜色显示
								shop_state.setTextColor(Color.parseColor("待发货".equals(orderStsName)?"#FA2C19":"#0D9E00"));
								shop_state.setVisibility(View.VISIBLE);
								order_finsh_img.setVisibility(View.GONE);
							}else if("已签收".equals(orderStsName)){
								shop_state.setVisibility(View.GONE);
								order_finsh_img.setVisibility(View.VISIBLE);
							}
							shop_price.setText(integralPrice);
							// commodityNum feeds both the per-item count and the total count, so
							// an order of 3 items shows "x 3" and "3".
							shop_number.setText("x "+commodityNum);
							shop_total_number.setText(commodityNum);
							shop_total_money.setText(payIntegralCount);
							shop_orderno.setText(orderNo);
							shop_date.setText("下单时间："+createDate);
						}
					}
					@Override
					public void onFailure(Object reasonObj) {
						//失败 执行需要执行的任务 
						ProgressDialog.colse();//关闭加载框
						// The dialog is closed here as well, so a failed request also dismisses
						// the loading dialog.
						UIUtils.showToast("加载失败，请检查网络后重试");
					}
				});
	}
}
