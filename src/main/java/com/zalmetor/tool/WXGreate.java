/*
 * Shares a web page link to WeChat through an IWXAPI created once per instance from the context
 * and APP_ID. The resource overload decodes a drawable and passes the Bitmap on. That overload
 * wraps the URL in a WXWebpageObject inside a WXMediaMessage titled with the text, then sends it
 * as a SendMessageToWX request. Callers can use isShare beforehand to learn whether WeChat is
 * installed and supports the API.
 */
package com.zalmetor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：flag 为 1 分享到朋友圈，0 分享给好友。结果由 wxapi.WXEntryActivity 接收。
 */
public class WXGreate {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 150;
	private Context context;
	private IWXAPI api;

	public WXGreate(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
	}

	public boolean isShare() {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public void wechatShare(String url, String text, int drawable, int flag) {
		wechatShare(url, text, BitmapFactory.decodeResource(context.getResources(), drawable), flag);
	}

	public void wechatShare(String url, String text, Bitmap bitmap, int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = text;
		// A null bitmap, which decodeResource can return, sends the message with no thumbnail.
		if (bitmap != null) {
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// Any flag other than 1, not only 0, goes to a single chat.
		req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
