/*
 * Edits or deletes an existing delivery address passed in by the launching screen. onCreate reads
 * the AddressClassBean from the intent extras before initView, because initView needs it to
 * prefill the form and the province, city and area fields; registerListenr comes last because it
 * uses the bound views. Saving sends saveAddress with the bean's addressId, and deleting sends
 * deleteAddress after a confirmation dialog. Both report result code 1 to the caller and finish
 * when the server answers resultCode "0". The region picker and the default toggle update the same
 * shared fields that saveAddress sends.
 */
package com.example.sendcar.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.example.sendcar.model.AddressClassBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.AddressPickTask;
import com.example.sendcar.view.CustomDialog;
import com.example.sendcar.view.ProgressDialog;

/**
 * 编辑地址页面
 *
 */
public class EditAddressActivity extends Activity {

	private ImageView left_btn,default_img;
	private EditText name_text,phone_text,add_detail;
	private RelativeLayout add_layout;
	private TextView add_text,add_btn,detele_btn;
	/**
	 * Set once in initData from the "addressBean" extra; its addressId is what points both save
	 * and delete at this address.
	 */
	private AddressClassBean addressBean;

	// 省,市,地区
	private String provinceValue = "";
	private String cityValue = "";
	private String areaValue = "";
	private String addressDetailValue = "";

	/**
	 * Starts at "N" and is set to "Y" in initView only when the bean stores "Y", so the toggle
	 * opens in the stored state.
	 */
	private String isDefault = "N";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.common));
		}
		setContentView(R.layout.activity_edit_address_layout);
		// initData must come before initView, which reads addressBean; in the other order,
		// initView would throw NullPointerException on getProvince.
		initData();
		initView();
		registerListenr();
	}

	private void initData(){
		// Requires an extras Bundle holding a Serializable AddressClassBean under "addressBean".
		// If the intent has no extras, getExtras() returns null and this line throws.
		addressBean = (AddressClassBean) getIntent().getExtras().getSerializable("addressBean");
	}

	private void initView() {
		left_btn = (ImageView)findViewById(R.id.left_btn);
		name_text = (EditText)findViewById(R.id.name_text);
		phone_text = (EditText)findViewById(R.id.phone_text);
		add_layout = (RelativeLayout)findViewById(R.id.add_layout);
		add_text = (TextView)findViewById(R.id.add_text);
		add_detail = (EditText)findViewById(R.id.add_detail);
		default_img = (ImageView)findViewById(R.id.default_img);
		add_btn = (TextView)findViewById(R.id.add_btn);
		detele_btn = (TextView)findViewById(R.id.detele_btn);

		// Seeding these fields means an unchanged region is resubmitted exactly as loaded; only a
		// new pick replaces them.
		provinceValue = addressBean.getProvince();
		cityValue = addressBean.getCity();
		areaValue = addressBean.getArea();
		name_text.setText(addressBean.getName());
		phone_text.setText(addressBean.getPhoneNum());
		// For example, province 广东省, city 深圳市 and area 南山区 display as "广东省 深圳市 南山区".
		add_text.setText(provinceValue + " " + cityValue + " " + areaValue);
		add_detail.setText(addressBean.getAddressDetail());
		// Only "Y" selects the toggle; any other stored value leaves isDefault at "N" and keeps
		// the layout's initial image.
		if(addressBean.getIsDefault().equals("Y")){
			default_img.setImageResource(R.drawable.btn_selected);
			isDefault = "Y";
		}
	}

	private void registerListenr(){
		// 点击返回按钮，关闭当前页面
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//选择所在地区
		add_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressPickTask task = new AddressPickTask(EditAddressActivity.this);
				task.setCallback(new AddressPickTask.Callback() {
					@Override
					public void onAddressInitFailed() {
						UIUtils.showToast("数据初始化失败");
					}

					@Override
					public void onAddressPicked(Province province, City city, County county) {
						provinceValue = province.getAreaName();
						cityValue = city.getAreaName();
						areaValue = county.getAreaName();
						addressDetailValue = provinceValue+cityValue+areaValue;
						add_text.setText(provinceValue + " " + cityValue + " " + areaValue);
					}
				});
				// Opens the picker on the address's stored region when all three parts are
				// present. If any part is null or empty, TextUtils.isEmpty is true and the picker
				// falls back to the same Beijing start that the create screen uses.
				if(!TextUtils.isEmpty(provinceValue)&&!TextUtils.isEmpty(cityValue)&&!TextUtils.isEmpty(areaValue)){
					task.execute(provinceValue, cityValue, areaValue);
				}else{
					task.execute("北京", "北京市", "东城区");
				}

			}
		});
		//选择是否默认地址
		default_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("N".equals(isDefault)){
					default_img.setImageResource(R.drawable.btn_selected);
					isDefault = "Y";
				}else{
					default_img.setImageResource(R.drawable.btn_no_select);
					isDefault = "N";
				}
			}
		});
		//删除地址
		detele_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion happens only from the positive button, after the dialog is dismissed;
				// the negative button just closes the dialog.
				CustomDialog.Builder builder = new CustomDialog.Builder(EditAddressActivity.this);
				builder.setMessage("是否删除该地址？");
				builder.setPositiveButtonText("删除地址",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								deteleAddress();
							}
						});
				builder.setNegativeButtonText("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		//点击添加
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
	}

	/**
	 * 删除地址方法
	 */
	private void deteleAddress(){
		JSONObject object = new JSONObject();
		object.put("funCode", "deleteAddress");
		object.put("userId", CacheProcess.getCacheValueInSharedPreferences(EditAddressActivity.this,"loginId"));
		object.put("roleId", CacheProcess.getCacheValueInSharedPreferences(EditAddressActivity.this,"roleId"));
		// Only the user, role and address ids are sent, so edits made in the form have no effect
		// on a deletion.
		object.put("addressId", addressBean.getAddressId());

		ProgressDialog.show(EditAddressActivity.this);
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), object.toString(), new DisposeDataListener() {
			@Override
			public void onSuccess(Object reason) {
				ProgressDialog.colse();
				JSONObject objet = JSONObject.parseObject(reason.toString());
				String resultCode = objet.getString("resultCode");
				String resultMessage = objet.getString("resultMessage");
				if("1".equals(resultCode)){
					UIUtils.showToast(resultMessage);
				}else if("0".equals(resultCode)){
					UIUtils.showToast(resultMessage);
					// 返回结果并关闭当前页面
					Intent intent = new Intent();
					// Uses the same result code 1 as a save, so the caller cannot tell a deletion
					// from an edit by the code alone.
					setResult(1, intent);
					EditAddressActivity.this.finish();
				}
			}

			@Override
			public void onFailure(Object reason) {
				ProgressDialog.colse();
				// Shows a delete-specific message, distinct from the save failure text.
				UIUtils.showToast("删除失败，请稍后重试！");
			}
		});
	}

	/**
	 *  编辑地址方法
	 */
	private void saveAddress(){
		// Uses the same ordered checks as the create screen; the first failing check shows its
		// toast and returns before any request is built.
		if("".equals(name_text.getText().toString())){
			UIUtils.showToast("请输入收货人姓名");
			return;
		}
		if("".equals(phone_text.getText().toString())){
			UIUtils.showToast("请输入收货人手机号码");
			return;
		}
		// Reached only with a non-empty phone number, which must then pass StringUtil.checkMobile.
		if(!StringUtil.checkMobile(phone_text.getText().toString())){
			UIUtils.showToast("请输入合法的手机号");
			return;
		}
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
		object.put("userId", CacheProcess.getCacheValueInSharedPreferences(EditAddressActivity.this,"loginId"));
		object.put("roleId", CacheProcess.getCacheValueInSharedPreferences(EditAddressActivity.this,"roleId"));
		// Sends the same keys as the create screen and differs only in this non-empty addressId
		// taken from the loaded bean.
		object.put("addressId", addressBean.getAddressId());
		object.put("name", name_text.getText().toString());
		object.put("phoneNum", phone_text.getText().toString());
		object.put("province", provinceValue);
		object.put("city", cityValue);
		object.put("area", areaValue);
		object.put("addressDetail", add_detail.getText().toString());
		object.put("isDefault", isDefault);

		// Shown before the request and closed at the start of each callback, whatever the outcome.
		ProgressDialog.show(EditAddressActivity.this);
		RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), object.toString(), new DisposeDataListener() {
			@Override
			public void onSuccess(Object reason) {
				ProgressDialog.colse();
				JSONObject objet = JSONObject.parseObject(reason.toString());
				String resultCode = objet.getString("resultCode");
				String resultMessage = objet.getString("resultMessage");
				// With "1", the server's message is shown and the form stays open; with "0", the
				// message is shown, result 1 is set and the screen finishes.
				if("1".equals(resultCode)){
					UIUtils.showToast(resultMessage);
				}else if("0".equals(resultCode)){
					UIUtils.showToast(resultMessage);
					// 返回结果并关闭当前页面
					Intent intent = new Intent();
					setResult(1, intent);
					EditAddressActivity.this.finish();
				}
			}

			@Override
			public void onFailure(Object reason) {
				ProgressDialog.colse();
				UIUtils.showToast("保存失败，请稍后重试！");
			}
		});
	}
}
