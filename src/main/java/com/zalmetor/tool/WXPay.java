/*
 * Sends a WeChat PayReq built from the given order fields, under the APP_ID it shares with
 * WXGreate, through an IWXAPI made per instance.
 */
package com.zalmetor.tool;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：金额单位为分。结果由 wxapi.WXPayEntryActivity 接收。
 */
public class WXPay {
	private IWXAPI api;

	public WXPay(Context context) {
		api = WXAPIFactory.createWXAPI(context, WXGreate.APP_ID, false);
	}

	/**
	 * @return 未安装微信时返回 false
	 */
	public boolean pay(String subject, String body, String totalFee, String outTradeNo, String notifyUrl) {
		// Only installation is checked here; true means the request was sent, not that payment
		// succeeded.
		if (!api.isWXAppInstalled()) {
			return false;
		}
		PayReq req = new PayReq();
		req.appId = WXGreate.APP_ID;
		req.subject = subject;
		req.body = body;
		req.totalFee = totalFee;
		req.outTradeNo = outTradeNo;
		req.notifyUrl = notifyUrl;
		api.sendReq(req);
		return true;
	}
}
