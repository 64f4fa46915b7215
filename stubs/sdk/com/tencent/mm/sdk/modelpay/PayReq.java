// Stand-in for the WeChat SDK's PayReq: a payment request for one order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String subject;
	public String body;
	public String totalFee;
	public String outTradeNo;
	public String notifyUrl;
}
