/*
 * Records the result that the WeChat SDK sends back for a share or auth request, then closes.
 * onCreate builds an IWXAPI and passes the launching intent to handleIntent with this activity as
 * the handler, so the SDK reports back through onResp. onResp saves an int under key "share" in
 * the private "message" preferences and then finishes.
 */
package com.zalmetor.jbh.jbh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * The three values onResp can store under "share" are 1 for ERR_OK, 0 for ERR_USER_CANCEL and
	 * 2 for ERR_AUTH_DENIED.
	 */
	private static final int SHARE_SUCCESS = 1;

	private static final int SHARE_CANCEL = 0;

	private static final int SHARE_DENIED = 2;

	private static final String MESSAGE = "message";

	private IWXAPI api;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		intent = getIntent();

		api.handleIntent(intent, this);

		super.onCreate(savedInstanceState);
	}
	@Override
	public void onReq(BaseReq baseReq) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		SharedPreferences sharedPreferences = getSharedPreferences(MESSAGE,MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			editor.putInt("share", SHARE_DENIED);
			// commit writes synchronously, so the value is saved before finish() closes the
			// activity.
			editor.commit();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			editor.putInt("share", SHARE_CANCEL);
			editor.commit();
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			editor.putInt("share", SHARE_SUCCESS);
			editor.commit();
			finish();
			break;
		// Any other error code stores nothing and skips finish, so the activity stays open.
		default:
			break;
		}
	}

}
