/*
 * Wraps the WeChat SDK: the constructor creates an IWXAPI for APPID and registers it. pay then
 * copies the order fields of a WXPayModel into a PayReq and sends it to the WeChat app. If the
 * installed app's supported API level is too low, pay shows a toast and returns instead.
 */
package com.wx;

import android.content.Context;

import com.mic.etoast2.Toast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayUtils {

    private IWXAPI  api;
    public static final String APPID = "YOUR_WECHAT_APP_ID";
    private Context context;
    public PayUtils(Context context) {
        this.context = context;
        api= WXAPIFactory.createWXAPI(context,APPID,false);
        api.registerApp(APPID);
    }

    public void pay(WXPayModel wechatPayReq) {
        if (!isSupportPay()) {
            Toast.makeText(context, "您尚未安装微信，或者微信版本过低，不能完成支付，请安装最新版本微信。", 2000).show();
            return;
        }
       PayReq req = new PayReq();
        req.appId=wechatPayReq.getAppid();
        req.partnerId=wechatPayReq.getPartnerid();
        req.prepayId=wechatPayReq.getPrepayid();
        req.nonceStr=wechatPayReq.getNoncestr();
        req.timeStamp=wechatPayReq.getTimestamp();
        req.packageValue=wechatPayReq.getPackage1();
        req.sign=wechatPayReq.getSign();
        // The boolean that sendReq returns is dropped, so callers get no result from pay.
        api.sendReq(req);
    }
    // 检测是否支持微信支付
    private boolean isSupportPay() {
        int wxSdkVersion = api.getWXAppSupportAPI();
        return wxSdkVersion >= 570425345;
    }
}
