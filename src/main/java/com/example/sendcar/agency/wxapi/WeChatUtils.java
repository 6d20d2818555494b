/*
 * Starts a WeChat Pay request from a prepay order's fields and tags it so WXPayEntryActivity can
 * route the result.
 */
package com.example.sendcar.agency.wxapi;

import android.widget.Toast;

import com.example.sendcar.tic.GoldMedalCocah;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 *
 * 调用微信支付工具类
 */
public class WeChatUtils {

    /**
     * 调用微信支付
     */
    public static void wxPay(PrePayOrder payOrder, String callback) {
        // Without the WeChat app installed, only a short toast (duration 0) is shown and no
        // request is sent.
        if(!GoldMedalCocah.sApi.isWXAppInstalled()){
            Toast.makeText(GoldMedalCocah.getContext(), "您还未安装微信客户端", 0).show();
        }else {
            PayReq req = new PayReq();

            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = payOrder.getPartnerid();
            req.prepayId = payOrder.getPrepayid();
            req.packageValue = payOrder.getPackageX();
            req.nonceStr = payOrder.getNoncestr();
            req.timeStamp = String.valueOf(payOrder.getTimestamp());
            req.sign = payOrder.getSign();
            // extData returns in PayResp.extData, for example "RechargePay" or "RLBuyPay".
            req.extData = callback;

            GoldMedalCocah.sApi.sendReq(req);
        }
    }
}
