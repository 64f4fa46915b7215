// Stand-in for the Baidu navigation SDK's BaiduNaviManager. There is no engine: init passes the
// key check and succeeds, and launchNavigator hands over to the app at once (onJumpToNavigator).
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.List;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void setNativeLibraryPath(String path) {
	}

	public void init(Activity activity, String sdcardRoot, String appFolderName, NaviInitListener listener,
			Object ttsCallback) {
		listener.onAuthResult(0, "");
		listener.initStart();
		listener.initSuccess();
	}

	public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			RoutePlanListener listener) {
		listener.onJumpToNavigator();
	}

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}
}
