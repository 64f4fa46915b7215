/*
 * Shows nearby stores on a map and starts turn-by-turn navigation to one of them. initView starts
 * a single location request, and onReceiveLocation stores the fix and posts message 0 to the
 * handler. The handler then centres the map on the user and adds one marker per business taken
 * from the launching intent. Tapping a marker posts message 1, which opens a bottom popup with
 * that store's details. The popup's submit button plans a route from the stored position to the
 * store, but only after the navigation engine has reported a successful init. Shared fields carry
 * the fix, the tapped index and the engine state between these callbacks.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.NaviInitListener;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.zalmetor.entry.Business;
import com.zalmetor.tool.LocationClientOptionGreate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BusinessMapActivity extends Activity implements OnClickListener, BDLocationListener, OnMarkerClickListener {

	/**
	 * Set true only by onReceiveLocation on a network, GPS or offline fix, and never set back to
	 * false here; the handler and onRestart read it.
	 */
	private boolean pgs_state = false;
	/**
	 * Index of the tapped store in both markers and businesses, or -1 when the tapped marker is
	 * not in markers, such as the current-position marker.
	 */
	private int clickMarkerItem = -1;
	/**
	 * Written by the navigation auth callback and only used for logging.
	 */
	private String authinfo = null;

	/*
	 * 导航引擎初始化成功标志
	 */
	private int navigation_state = 0;
	/*
	 * 地图上标点图片ID
	 */
	private static final int[] MARK = { R.drawable.icon_marka, R.drawable.icon_markb, R.drawable.icon_markc,
			R.drawable.icon_markd, R.drawable.icon_marke, R.drawable.icon_markf, R.drawable.icon_markg,
			R.drawable.icon_markh, R.drawable.icon_marki, R.drawable.icon_markj };
	/**
	 * 我的位置图片
	 */
	private static final int current_mark = R.drawable.icon_gcoding;
	private static final int current_rotate_mark = R.drawable.icon_fx;

	/**
	 * 百度导航SD卡文件夹名
	 */
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	/**
	 * Bundle key under which DemoRoutePlanListener passes the start node to BNDemoGuideActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	private PopupWindow popupWindow;
	/**
	 * Built with the no-argument constructor in a field initializer, so it is bound to the looper
	 * of the thread that constructs the activity. Location and marker callbacks post here instead
	 * of touching the map directly. what 0 means a location result and 1 means a marker tap.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 定位结果返回，标注当前位置及商家位置
				if (pgs_state) {
					// Both coordinates were copied from the fix in onReceiveLocation before
					// pgs_state became true.
					LatLng p = new LatLng(current_latitude, current_longitude);
					makeCurrentMark(p);
					// Null when the intent carried no "Businesss" extra. An empty list draws no
					// store markers and shows no dialog.
					if (businesses != null) {
						for (int i = 0; i < businesses.size(); i++) {
							LatLng latLng = new LatLng(businesses.get(i).getLatitude(),
									businesses.get(i).getLongitude());
							// Markers are added in business order, so markers index i always
							// matches businesses index i. onMarkerClick and the popup rely on this
							// pairing. The ten icons repeat past the tenth store.
							makeMark(latLng, MARK[i % MARK.length]);
						}
					} else {
						showDialog("你的周围没有可提供服务的商家");
					}
				} else {
					showDialog("定位失败");
				}
				break;
			case 1:
				// 商家标点被点击，显示商家信息
				if (clickMarkerItem != -1) {
					initPopupWindow();
				}
				break;
			default:
				break;
			}
		}
	};
	private ArrayList<Business> businesses;
	/**
	 * Filled only by makeMark, in business order, so position i here is store i.
	 */
	private ArrayList<Marker> markers;
	private LocationClient mLocationClient;

	/**
	 * Stays 0.0 until a successful fix arrives.
	 */
	private double current_latitude;
	private double current_longitude;

	private Intent intent;
	private LayoutInflater inflater;
	private BaiduMap baiduMap;
	private SDKReceiver mReceiver;
	private MapView mapView;

	private String mSDCardPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_baidu_map);
		initView();
	}

	/**
	 * @Title: initView 
	 * @Description: 控件加载并实例化
	 * @return void
	 */
	private void initView() {
		
		((TextView) findViewById(R.id.business_map_head).findViewById(R.id.head_title)).setText("附近门店");
		LinearLayout back = (LinearLayout) findViewById(R.id.business_map_head).findViewById(R.id.head_back);
		back.setOnClickListener(this);
		

		// A scan span of 0 asks the client for one fix per start() rather than periodic updates,
		// so onReceiveLocation normally runs once for each start.
		mLocationClient = new LocationClient(this);
		LocationClientOption option = LocationClientOptionGreate.greate();
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();

		inflater = LayoutInflater.from(this);

		// These are the two action strings SDKReceiver checks; the receiver is unregistered in
		// onDestroy.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		mapView = (MapView) findViewById(R.id.business_map_map);

		intent = getIntent();
		markers = new ArrayList<>();
		// Unchecked cast of the serialized extra; the key must match the sender's spelling
		// exactly, and the value is null when absent.
		businesses = (ArrayList<Business>) intent.getSerializableExtra("Businesss");

		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(this);

		// Navigation is initialised only when external storage is available, because the engine
		// keeps its folder there.
		if (initDirs()) {
			initNavi();
		}

	}

	/**
	 * @Title: makeCurrentMark 
	 * @Description: 在地图上标记当前位置
	 * @param latLng
	 * @return void
	 */
	private void makeCurrentMark(LatLng latLng) {
		// Zoom 13 is applied together with the new centre in one status update.
		MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(13).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.setMapStatus(mMapStatusUpdate);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(current_mark);
		OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
		baiduMap.addOverlay(options);
	}

	/**
	 * @Title: makeMark 
	 * @Description: 在地图上标注商家位置
	 * @param latLng
	 * @param drawable
	 * @return void
	 */
	private void makeMark(LatLng latLng, int drawable) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(drawable);
		OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
		// addOverlay returns the general overlay type; the cast holds because the options are
		// MarkerOptions.
		Marker marker = (Marker) baiduMap.addOverlay(options);
		markers.add(marker);
	}

	@Override
	public void onClick(View v) {
		// head_back comes from the page header, while the other two ids exist only in the popup
		// layout wired in initPopupWindow.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.marker_item_dismiss:
			popupWindow.dismiss();
			break;
		case R.id.marker_item_submit:
			// Stays 0 until initSuccess runs. That also covers the case where initDirs failed and
			// the engine was never initialised, which is why the message blames storage.
			if (navigation_state == 0) {
				showDialog("SD卡读写失败，导致导航失败！");
			} else {
				routeplanToNavi();
			}
			break;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean isClick = false;
		// Markers are compared by reference. Each marker was added once, so at most one index
		// matches.
		for (int i = 0; i < markers.size(); i++) {
			if (markers.get(i) == marker) {
				clickMarkerItem = i;
				isClick = true;
			}
		}
		if (!isClick) {
			clickMarkerItem = -1;
		}
		Message message = Message.obtain();
		message.what = 1;
		handler.sendMessage(message);
		return false;
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {

		// 网络连接错误或获取失败时不更新位置
		if (bdLocation.getLocType() != BDLocation.TypeServerError
				&& bdLocation.getLocType() != BDLocation.TypeNetWorkException
				&& bdLocation.getLocType() != BDLocation.TypeCriteriaException) {

			// Result types that are neither these three successes nor the errors above also leave
			// the stored state unchanged.
			if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				// 网络定位成功
				current_latitude = bdLocation.getLatitude();
				current_longitude = bdLocation.getLongitude();
				pgs_state = true;
			} else if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
				// gps定位成功
				current_latitude = bdLocation.getLatitude();
				current_longitude = bdLocation.getLongitude();
				pgs_state = true;
			} else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
				// 离线定位成功
				current_latitude = bdLocation.getLatitude();
				current_longitude = bdLocation.getLongitude();
				pgs_state = true;
			}
		}
		
		Message message = Message.obtain();
		message.what = 0;
		handler.sendMessage(message);

	}

	/**
	 * Shows a one-button dialog with the given text, using the custom check_error_dialog layout.
	 */
	private void showDialog(String content) {
		LinearLayout dialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.check_error_dialog, null);
		TextView textView = (TextView) dialog.findViewById(R.id.check_dialog_content);
		textView.setText(content);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		// show() must come before setContentView: the dialog installs its default content the
		// first time it is shown, and that would replace the custom layout.
		builder.show();
		builder.getWindow().setContentView(dialog);
		builder.getWindow().findViewById(R.id.check_dialog_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});

	}

	/**
	 * Builds a new popup for the store at clickMarkerItem on every tap and overwrites the
	 * popupWindow field. The score fills both the text and the rating bar. The popup is created
	 * focusable, and the transparent background drawable lets the back key and outside touches
	 * dismiss it.
	 */
	private void initPopupWindow() {
		View myView = inflater.inflate(R.layout.map_marker_click_item, null);
		TextView title = (TextView) myView.findViewById(R.id.marker_item_name);
		title.setText(businesses.get(clickMarkerItem).getName());
		TextView address = (TextView) myView.findViewById(R.id.marker_item_address);
		address.setText(businesses.get(clickMarkerItem).getAddress());
		TextView score = (TextView) myView.findViewById(R.id.marker_item_scor);
		score.setText(String.valueOf(businesses.get(clickMarkerItem).getScore()));
		TextView finish = (TextView) myView.findViewById(R.id.marker_item_fitsh);
		finish.setText("成交量：" + businesses.get(clickMarkerItem).getFinish() + "单");
		RatingBar ratingbar = (RatingBar) myView.findViewById(R.id.marker_item_ratingbar);
		ratingbar.setRating((float) businesses.get(clickMarkerItem).getScore());
		TextView miss = (TextView) myView.findViewById(R.id.marker_item_dismiss);
		miss.setOnClickListener(this);
		TextView submit = (TextView) myView.findViewById(R.id.marker_item_submit);
		submit.setOnClickListener(this);

		popupWindow = new PopupWindow(myView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(mapView, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
	}

	@Override
	protected void onStop() {
		// Stops location requests whenever the activity leaves the screen. onRestart asks again
		// if no fix had arrived.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Ask for a fix again only if none has succeeded; after a fix, the markers are already on
		// the map.
		if (!pgs_state) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onPause() {
		// MapView has to be told about the activity lifecycle; pause, resume and destroy are
		// forwarded here.
		this.mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		this.mapView.onResume();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(mReceiver);
		this.mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();

			if (s.equals("permission check error")) {

				System.out.println("key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s.equals("network error")) {

				System.out.println("网络出错");

			}
		}
	}

	/**
	 * @Title: getSdcardDir 
	 * @Description: 获取外置SD卡路径
	 * @return String
	 */
	private String getSdcardDir() {
		// Returns the storage root only when it is mounted, otherwise null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * @Title: initDirs 
	 * @Description: 创建百度导航SO文件夹
	 * @return boolean
	 */
	private boolean initDirs() {
		// Returns false only when storage is not mounted or mkdir throws; otherwise it returns
		// true.
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}

		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * 
	 * @Title: initNavi 
	 * @Description: 离线百度导航引擎初始化
	 * @return void
	 */
	private void initNavi() {

		// The engine loads its native libraries from this folder in the app's own private files,
		// which no other app can write to.
		BaiduNaviManager.getInstance().setNativeLibraryPath(getFilesDir() + "/BaiduNaviSDK_SO");

		// The engine gets the storage root and folder name prepared by initDirs. Its callbacks set
		// authinfo and navigation_state, which onClick checks before routing.
		BaiduNaviManager.getInstance().init(BusinessMapActivity.this, mSDCardPath, APP_FOLDER_NAME,
				new NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						// The auth result is logged on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.i("jbh", authinfo);
							}
						});
					}

					@Override
					public void initStart() {
					}

					@Override
					public void initSuccess() {
						navigation_state = 1;
					}

					@Override
					public void initFailed() {
						Log.i("jbh", "百度导航引擎初始化失败");
					}
				}, null);

	}

	/**
	 * 开始导航
	 * 
	 */
	private void routeplanToNavi() {
		// The constructor takes longitude first, then latitude. Both nodes are declared as GCJ02
		// coordinates, and the start uses the last stored fix.
		BNRoutePlanNode sNode = new BNRoutePlanNode(current_longitude, current_latitude, "我的位置", null,
				BNRoutePlanNode.CoordinateType.GCJ02);
		BNRoutePlanNode eNode = new BNRoutePlanNode(businesses.get(clickMarkerItem).getLongitude(),
				businesses.get(clickMarkerItem).getLatitude(), businesses.get(clickMarkerItem).getName(), null,
				BNRoutePlanNode.CoordinateType.GCJ02);
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
		}
	}

	/**
	 * When route planning succeeds, opens the guide activity and hands it the start node under
	 * ROUTE_PLAN_NODE; a planning failure does nothing.
	 */
	public class DemoRoutePlanListener implements RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(BusinessMapActivity.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);

		}

		@Override
		public void onRoutePlanFailed() {

		}

	}
}
