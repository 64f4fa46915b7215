/*
 * Application-wide holder: at startup it records the screen size in pixels, starts the map SDK and
 * the push service, and exposes the base server URL that screens reach by casting
 * getApplication().
 */
package com.zalmetor.jbh.jbh;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

public class PublicDateActivity extends Application {
	private static final String GPS_ERROR="定位失败";
	/**
	 * Can be overridden through the "jbh.interfaceUrl" system property; endpoint names are
	 * appended directly, so the value must end with a slash.
	 */
	private String interfaceUrl=System.getProperty("jbh.interfaceUrl", "http://203.0.113.10:8888/JBH_SSH3/");
	private int windowW;
	private int windowH;
	@Override
	public void onCreate() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm=new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		windowW = dm.widthPixels;
		windowH = dm.heightPixels;
		super.onCreate();
		//初始化百度地图
		SDKInitializer.initialize(this);
		//初始化极光推送
		JPushInterface.setDebugMode(false);//关闭调试
	    JPushInterface.init(this);
	}
	
	public int getWindowW() {
		return windowW;
	}

	public int getWindowH() {
		return windowH;
	}
	
	public String getInterfaceUrl() {
		return interfaceUrl;
	}
}
