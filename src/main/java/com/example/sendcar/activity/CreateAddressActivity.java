/*
 * Collects a new delivery address on one screen and submits it to the server as a saveAddress
 * request. onCreate tints the status bar and sets up the title bar, then binds the views before
 * attaching listeners, because the listeners use those view fields. The region picker fills the
 * province, city and area fields that the submit handler later sends, while the default toggle
 * flips isDefault between "N" and "Y". Submission validates the inputs in order and shows a
 * progress dialog; on resultCode "0" it returns result code 1 to the caller and finishes.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.AddressPickTask;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.TitleBarView;

/**
 * 创建地址页面
 *
 */
public class CreateAddressActivity extends Activity {

	private TitleBarView title;
	private EditText name_text,phone_text,add_detail;
	private RelativeLayout add_layout;
	private TextView add_text,add_btn;
	private ImageView default_img;

	// 省,市,地区
	private String provinceValue = "";
	private String cityValue = "";
	private String areaValue = "";
	private String addressDetailValue = "";

	/**
	 * Holds the string "N" or "Y". It starts at "N" to match the unselected toggle and is sent
	 * as-is in the isDefault field.
	 */
	private String isDefault = "N";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar color can only be set from Lollipop (API 21) on, and
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_create_address_layout);
		title = (TitleBarView) findViewById(R.id.title1);
		title.setTitleBar("创建地址", 0, 8, 8, false);
		title.setTitleBackgroundColor(getResources().getColor(R.color.common));
		title.getTitleTextView().setTextColor(Color.BLACK);
		title.getTitleLeftButton().setImageDrawable(getResources().getDrawable(R.drawable.music_back));
		title.getTitleLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// initView must run before registerListenr, which attaches listeners to the fields
		// initView assigns; in the other order, registerListenr would throw NullPointerException.
		initView();
		registerListenr();
	}

	private void initView() {
		name_text = (EditText)findViewById(R.id.name_text);
		phone_text = (EditText)findViewById(R.id.phone_text);
		add_layout = (RelativeLayout)findViewById(R.id.add_layout);
		add_text = (TextView)findViewById(R.id.add_text);
		add_detail = (EditText)findViewById(R.id.add_detail);
		default_img = (ImageView)findViewById(R.id.default_img);
		add_btn = (TextView)findViewById(R.id.add_btn);
	}

	private void registerListenr(){
		//选择所在地区
		add_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressPickTask task = new AddressPickTask(CreateAddressActivity.this);
				task.setCallback(new AddressPickTask.Callback() {
					@Override
					public void onAddressInitFailed() {
						UIUtils.showToast("数据初始化失败");
					}

					@Override
					public void onAddressPicked(Province province, City city, County county) {
						// All three region fields are overwritten together in this callback, so
						// the submitted province, city and area come from the same pick.
						provinceValue = province.getAreaName();
						cityValue = city.getAreaName();
						areaValue = county.getAreaName();
						addressDetailValue = provinceValue+cityValue+areaValue;
						add_text.setText(provinceValue + " " + cityValue + " " + areaValue);
					}
				});
				// Starts the task with a fixed province, city and district, because a new address
				// has no stored region; the edit screen passes its stored region here when all
				// three parts are present.
				task.execute("北京", "北京市", "东城区");
			}
		});
		//选择是否默认地址
		default_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anything other than exactly "N" counts as selected, so the next tap sets it back
				// to "N".
				if("N".equals(isDefault)){
					default_img.setImageResource(R.drawable.btn_selected);
					isDefault = "Y";
				}else{
					default_img.setImageResource(R.drawable.btn_no_select);
					isDefault = "N";
				}
			}
		});
		//点击添加
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order and stop at the first failure, so only one toast
				// shows. For example, an empty name with a bad phone number reports only the name.
				// The text is not trimmed, so a name of only spaces passes.
				if("".equals(name_text.getText().toString())){
					UIUtils.showToast("请输入收货人姓名");
					return;
				}
				if("".equals(phone_text.getText().toString())){
					UIUtils.showToast("请输入收货人手机号码");
					return;
				}
				// Runs only after the empty check, so checkMobile is never given an empty string
				// here.
				if(!StringUtil.checkMobile(phone_text.getText().toString())){
					UIUtils.showToast("请输入合法的手机号");
					return;
				}
				// The region is checked through add_text, which the picker callback fills, rather
				// than through the three value fields.
				if("".equals(add_text.getText().toString())){
					UIUtils.showToast("请选择收货人所在地区");
					return;
				}
				if("".equals(add_detail.getText().toString())){
					UIUtils.showToast("请输入收货人详细地址");
					return;
				}

				JSONObject object = new JSONObject();
				object.put("funCode", "saveAddress");
				// userId and roleId are read from values that CacheProcess cached under "loginId"
				// and "roleId".
				object.put("userId", CacheProcess.getCacheValueInSharedPreferences(CreateAddressActivity.this,"loginId"));
				object.put("roleId", CacheProcess.getCacheValueInSharedPreferences(CreateAddressActivity.this,"roleId"));
				// An empty addressId is the only field that differs from the edit screen's
				// saveAddress request, which sends the existing id.
				object.put("addressId", "");
				object.put("name", name_text.getText().toString());
				object.put("phoneNum", phone_text.getText().toString());
				object.put("province", provinceValue);
				object.put("city", cityValue);
				object.put("area", areaValue);
				object.put("addressDetail", add_detail.getText().toString());
				object.put("isDefault", isDefault);
				object.toString();

				// The dialog is shown before the request and closed first in both callbacks, so it
				// does not stay up after success or failure.
				ProgressDialog.show(CreateAddressActivity.this);
				RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), object.toString(), new DisposeDataListener() {
					@Override
					public void onSuccess(Object reason) {
						ProgressDialog.colse();
						JSONObject objet = JSONObject.parseObject(reason.toString());
						String resultCode = objet.getString("resultCode");
						String resultMessage = objet.getString("resultMessage");
						// With resultCode "1", the server's message is shown and the form stays
						// open for another try.
						if("1".equals(resultCode)){
							UIUtils.showToast(resultMessage);
						}else if("0".equals(resultCode)){
							UIUtils.showToast(resultMessage);
							// 返回结果并关闭当前页面
							Intent intent = new Intent();
							// Result code 1 with an empty intent tells the launching activity,
							// through onActivityResult, that the save succeeded.
							setResult(1, intent);
							CreateAddressActivity.this.finish();
						}
					}

					@Override
					public void onFailure(Object reason) {
						// Only a generic message is shown; the reason object is not examined.
						ProgressDialog.colse();
						UIUtils.showToast("保存失败，请稍后重试！");
					}
				});
			}
		});
	}
}
