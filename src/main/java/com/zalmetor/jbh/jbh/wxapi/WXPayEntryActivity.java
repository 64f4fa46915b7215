/*
 * Creates a WeChat API handle, passes the launching intent to it, and turns the pay response into
 * one int under WXPayState before closing. Only the three handled error codes write a value.
 */
package com.zalmetor.jbh.jbh.wxapi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat pay answer and records it in the "message" preferences under "WXPayState",
 * which BuyCommodityActivity reads in onResume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * The values a reader of WXPayState sees are 1 for ERR_OK, 0 for ERR_USER_CANCEL and 2 for
	 * ERR_AUTH_DENIED.
	 */
	private static final int PAY_SUCCESS = 1;

	private static final int PAY_CANCEL = 0;

	private static final int PAY_DENIED = 2;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		// handleIntent routes the intent to onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);

		super.onCreate(savedInstanceState);
	}
	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {
		SharedPreferences.Editor editor = getSharedPreferences("message", MODE_PRIVATE).edit();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			editor.putInt("WXPayState", PAY_DENIED);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			editor.putInt("WXPayState", PAY_CANCEL);
			break;
		case BaseResp.ErrCode.ERR_OK:
			editor.putInt("WXPayState", PAY_SUCCESS);
			break;
		default:
			// Any other error code returns without writing or finishing, so WXPayState keeps its
			// earlier value and this activity stays open.
			return;
		}
		// commit writes synchronously, so the value is stored before finish() lets the previous
		// screen resume and read it.
		editor.commit();
		finish();
	}

}
