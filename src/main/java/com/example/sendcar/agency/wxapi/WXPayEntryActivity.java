/*
 * Receives WeChat Pay results and relays them to the app as an android.os.Message posted on the
 * default EventBus. The extData tag set when the payment was started, as in WeChatUtils.wxPay,
 * selects the branch. "RechargePay" also shows a toast for each known outcome, while "RLBuyPay"
 * posts without one. Subscribers tell success from failure by msg.what.
 */
package com.example.sendcar.agency.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.example.sendcar.agency.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    private String app_id = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, app_id);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent covers an instance that is already running; setIntent keeps getIntent
		// current, and the new intent is dispatched again.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
        
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);
		// extData carries back the callback tag that was passed to wxPay when the payment started.
		String callback = ((PayResp) baseResp).extData;

		if("RechargePay".equals(callback)){
			if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				Message msg = new Message();

				// Error codes other than OK, user cancel and -1 match no case and leave msg.what
				// at 0, which is neither result id.
				switch (baseResp.errCode) {
					case BaseResp.ErrCode.ERR_OK:   // 支付成功
						Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
						Log.d(TAG, "onResp: resp.errCode = 0   支付成功");
						msg.what = R.id.msg_wxpay_success;
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL: // 支付取消
						Log.d(TAG, "onResp: resp.errCode = -2  用户取消");
						Toast.makeText(this, "用户取消", Toast.LENGTH_SHORT).show();
						msg.what = R.id.msg_wxpay_fail;
						break;
					case -1:   // 支付错误
						Toast.makeText(this, "支付错误", Toast.LENGTH_SHORT).show();
						Log.d(TAG, "onResp: resp.errCode = -1  支付错误");
						msg.what = R.id.msg_wxpay_fail;
						break;

				}

				// The Message is posted as a plain event object rather than sent through a
				// Handler; then the activity closes.
				EventBus.getDefault().post(msg);
				finish();
			}
		}else if("RLBuyPay".equals(callback)){
			if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
				Message msg = new Message();
				switch (baseResp.errCode) {
					case BaseResp.ErrCode.ERR_OK:   // 支付成功
						msg.what = R.id.msg_wxpay_success;
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL: // 支付取消
						msg.what = R.id.msg_wxpay_fail;
						break;
					case -1:   // 支付错误
						msg.what = R.id.msg_wxpay_fail;
						break;

				}

				EventBus.getDefault().post(msg);
				finish();
			}
		}

	}
}
