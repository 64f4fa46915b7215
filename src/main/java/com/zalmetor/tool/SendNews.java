/*
 * Sends the content as one SMS through the default SmsManager, with no sent or delivery callbacks.
 */
package com.zalmetor.tool;

import android.telephony.SmsManager;

public class SendNews {

	/** 以短信发送内容到手机 */
	public void send(String phone, String content) {
		SmsManager.getDefault().sendTextMessage(phone, null, content, null, null);
	}
}
