// Stand-in for the Alipay SDK's PayTask. With no Alipay here every payment ends as one the user
// left (6001), i.e. unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
