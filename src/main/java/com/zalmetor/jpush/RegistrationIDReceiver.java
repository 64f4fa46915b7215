/*
 * Sends the device's JPush registration ID to the app's server until a flag marks it as recorded.
 * onReceive acts only on the registration-ID broadcast and passes the ID to addJPushDeviceId. That
 * method posts the ID with the stored user ID, but only when the network is up and the isJPush
 * flag in the "message" preferences is still 0. The response callback can set that flag, after
 * which later broadcasts skip the request.
 */
package com.zalmetor.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.jbh.jbh.PublicDateActivity;
import com.zalmetor.tool.NetworkConnect;

import org.apache.http.Header;

public class RegistrationIDReceiver extends BroadcastReceiver {

	private SharedPreferences sharedPreferences;
	/**
	 * Endpoint name appended to the base URL returned by PublicDateActivity.getInterfaceUrl().
	 */
	private static final String URL = "json_addJPushDeviceId";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Other actions are ignored, and the extras are read only for this one.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String path = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			addJPushDeviceId(context, path);
		}
	}
	private void addJPushDeviceId(final Context context,final String registrationID) {
		sharedPreferences = context.getSharedPreferences("message", context.MODE_PRIVATE);
		if (NetworkConnect.isNetworkConnected(context)) {
			// 0 is also the default when the key is missing, so any other stored value skips the
			// POST.
			int isPush = sharedPreferences.getInt("isJPush", 0);
			if (isPush == 0) {
				RequestParams rp = new RequestParams();
				rp.put("androidDevice.deviceId", registrationID);
				rp.put("androidDevice.uid", getUid(context));
				AsyncHttpClient client = new AsyncHttpClient();
				// The application context is cast to PublicDateActivity, so the app's Application
				// object must be that type or this throws ClassCastException.
				client.post(((PublicDateActivity) context.getApplicationContext()).getInterfaceUrl() + URL, rp, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The flag is written only here, when the text given to onFailure equals
						// "true". Until then every registration broadcast repeats the POST.
						if ("true".equals(responseString)) {
							SharedPreferences msharedPreferences = context.getSharedPreferences("message", context.MODE_PRIVATE);
							SharedPreferences.Editor editor = msharedPreferences.edit();
							editor.putInt("isJPush", 1);
							editor.commit();
						}
					}
				});
			}
		}
	}
	/**
	 * Returns "0" when no userId is stored, so the request always carries a uid value.
	 */
	private String getUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("message", Context.MODE_PRIVATE);
		String uid = sp.getString("userId", "0");
		return uid;
	}
}
