/*
 * Shows the details of an order passed in the launching intent: its number, the business name and
 * address, and a list of its commodities. On creation it requests a single location fix, and when
 * external storage is mounted it also starts the navigation engine. The location callback sets
 * pgs_state and the engine's success callback sets navigation_state. Tapping the address plans a
 * route only when both are set, from the last fix to the business coordinates, and opens the guide
 * screen when the planner jumps. Tapping a commodity that has not been assessed opens the
 * assessment screen.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Order;
import com.zalmetor.myadapter.OrderCommodityAdapter;
import com.zalmetor.myview.MaxHeigthListView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.LocationClientOptionGreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserAssessOverActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, BDLocationListener {
	/**
	 * Dialled through a tel: URI in callPhone.
	 */
	public static final String PHONE = "4000000000";
	/**
	 * Folder created under the external storage root by initDirs and passed to the navigation
	 * engine's init.
	 */
	private static final String APP_FOLDER_NAME = "BNSDKDemo";
	private TextView mOrderNumber;
	private MaxHeigthListView mListView;
	private TextView mName;
	private TextView mAndress;
	private LinearLayout mPhoneLL;
	private LinearLayout mAndressLL;
	private Intent mIntent;

	private DisplayImageOptions mOptions;
	private Order mOrder;
	private OrderCommodityAdapter mAdapter;
	private LocationClient mLocationClient;
	/**
	 * Written only by onReceiveLocation and read as the route's start point; pgs_state shows
	 * whether a fix has filled it.
	 */
	private double current_longitude;
	private double current_latitude;
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	/**
	 * Becomes true on the first network, GPS or offline fix and is never reset.
	 */
	private boolean pgs_state=false;
	/**
	 * Stays 0 until initSuccess sets it to 1, so it stays 0 when initNavi is skipped or
	 * initialization fails.
	 */
	private int navigation_state=0;
	/**
	 * Null when external storage is not mounted, in which case initNavi is not called.
	 */
	private String mSDCardPath=null;
	/**
	 * Built in onAuthResult and only logged.
	 */
	private String authinfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_order_content);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(
				R.id.assess_order_content_head).findViewById(R.id.head_title);
		title.setText("订单详情");
		LinearLayout back = (LinearLayout) findViewById(
				R.id.assess_order_content_head).findViewById(R.id.head_back);
		back.setOnClickListener(this);
		mListView = (MaxHeigthListView) findViewById(R.id.assess_order_content_commodity_list);
		mAndressLL = (LinearLayout) findViewById(R.id.assess_order_content_business_address_ll);
		mPhoneLL = (LinearLayout) findViewById(R.id.assess_order_content_company_phone_ll);
		mAndress = (TextView) findViewById(R.id.assess_order_content_business_address);
		mName = (TextView) findViewById(R.id.assess_order_content_business_name);
		mOrderNumber = (TextView) findViewById(R.id.assess_order_content_number);
		mIntent = getIntent();
		mOptions = DisplayImageOptionCreate.create(this);
		// The launching intent must carry a Serializable Order under "order", because the lines
		// below dereference it and its business.
		mOrder = (Order) mIntent.getSerializableExtra("order");
		mOrderNumber.setText(mOrder.getOrderNumber());
		mName.setText(mOrder.getBusiness().getName());
		mAndress.setText(mOrder.getBusiness().getAddress());
		mAndressLL.setOnClickListener(this);
		mPhoneLL.setOnClickListener(this);
		mAdapter = new OrderCommodityAdapter(this, mOrder.getCommodities(),
				mOptions);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		initLocation();
		// Navigation is initialized only when the storage folder is ready; otherwise
		// navigation_state stays 0 and tapping the address shows the failure dialog.
		if (initDirs()) {
			initNavi();
			}

	}

	private void showDialog(String content) {
		LinearLayout error_view = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.check_error_dialog, null);
		TextView textView = (TextView) error_view
				.findViewById(R.id.check_dialog_content);
		textView.setText(content);
		final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(
				this).create();
		builder.show();
		// The inflated view replaces the window content after show(), so the button is found
		// through the window rather than through the builder.
		builder.getWindow().setContentView(error_view);
		builder.getWindow().findViewById(R.id.check_dialog_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});

	}

	private void callPhone() {
		// ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ PHONE));
		startActivity(intent);
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = LocationClientOptionGreate.greate();
		// A scan span of 0 asks for a single fix rather than periodic updates.
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
	}
	//初始化导航引擎
		private void initNavi() {
			BaiduNaviManager.getInstance().setNativeLibraryPath(getFilesDir() + "/BaiduNaviSDK_SO");
			BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
				
				
				@Override
				public void onAuthResult(int status, String msg) {
					// A status of 0 is treated as successful key verification; any other status
					// adds the message to the log text.
					if (0 == status) {
						authinfo = "key校验成功!";
					} else {
						authinfo = "key校验失败, " + msg;
					}
					// The log call is posted to the UI thread.
					UserAssessOverActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.i("jbh", authinfo);
						}
					});
				}

				
				// This is the only place that sets navigation_state to 1 and enables routing in
				// onClick.
				public void initSuccess() {
					navigation_state=1;
				}

				@Override
				public void initStart() {
					
				}

				@Override
				public void initFailed() {
					Log.i("jbh", "百度导航引擎初始化失败");
				}
			}, null);
		}
		private void routeplanToNavi() {

			// 起点
			BNRoutePlanNode sNode = null;
				// Longitude comes before latitude, and both nodes use GCJ02 coordinates.
				sNode = new BNRoutePlanNode(current_longitude, current_latitude, "我的位置", null, BNRoutePlanNode.CoordinateType.GCJ02);
				
			//终点
			BNRoutePlanNode eNode = null;
			eNode = new BNRoutePlanNode(mOrder.getBusiness().getLongitude(), mOrder.getBusiness().getLatitude(), mOrder.getBusiness().getName(), null, BNRoutePlanNode.CoordinateType.GCJ02);

			if (sNode != null && eNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				// The list holds the start node first and the end node second; the listener keeps
				// the start node so it can pass it on to the guide screen.
				BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
			}
			
		}
		private boolean initDirs() {
			mSDCardPath = getSdcardDir();
			if (mSDCardPath == null) {
				return false;
			}
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					// The folder is created only when it is absent; only an exception from mkdir
					// makes initDirs return false.
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
		/**
		 * Route-plan callback that opens BNDemoGuideActivity with the node it was built with.
		 */
		public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

			private BNRoutePlanNode mBNRoutePlanNode = null;

			public DemoRoutePlanListener(BNRoutePlanNode node) {
				mBNRoutePlanNode = node;
			}

			@Override
			public void onJumpToNavigator() {
				Intent intent = new Intent(UserAssessOverActivity.this, BNDemoGuideActivity.class);
				Bundle bundle = new Bundle();
				// The guide activity reads the node back under ROUTE_PLAN_NODE.
				bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			@Override
			public void onRoutePlanFailed() {
				
			}
		}
		private String getSdcardDir() {
			// Returns the storage root only when its state is mounted, otherwise null.
			if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				return Environment.getExternalStorageDirectory().toString();
			}
			return null;
		}
		


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assess_order_content_company_phone_ll:
			callPhone();
			break;
		case R.id.assess_order_content_business_address_ll:
			// The location check comes before the engine check, so a missing fix shows the
			// location dialog even when the engine is also unavailable.
			if(pgs_state){
				if(navigation_state==0){
					showDialog("导航失败！");
				}else{
					routeplanToNavi();
				}
				
			}else{
				showDialog("定位失败，无法为您导航！");
			}
			break;
		case R.id.head_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArrayList<Commodity> commodities = mOrder.getCommodities();
		Commodity commodity = commodities.get(position);
		int isAssess = commodity.getIsAssess();
		if (isAssess == 0) {
			// The launching intent is reused, so it still carries its original extras; "order" is
			// overwritten and "select" holds the tapped row.
			mIntent.setClass(this, UserAssessActivity.class);
			mIntent.putExtra("order", mOrder);
			mIntent.putExtra("select", position);
			startActivity(mIntent);
		}else{
			Toast.makeText(this, "该商品已经评价过了！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Error results leave the coordinates and pgs_state unchanged; only network, GPS and
		// offline fixes update them.
		if (location.getLocType() == BDLocation.TypeServerError) {

		} else if (location.getLocType() == BDLocation.TypeNetWorkException) {

		} else if (location.getLocType() == BDLocation.TypeCriteriaException) {

		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			current_latitude = location.getLatitude();
			current_longitude = location.getLongitude();
			pgs_state=true;
		} else if (location.getLocType() == BDLocation.TypeGpsLocation) {
			current_latitude = location.getLatitude();
			current_longitude = location.getLongitude();
			pgs_state=true;
		} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
			current_latitude = location.getLatitude();
			current_longitude = location.getLongitude();
			pgs_state=true;
		}
	}
	@Override
	protected void onStop() {
		// The client is started again in onRestart when the screen returns.
		mLocationClient.stop();
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Asks again for a single fix after the stop in onStop.
		mLocationClient.start();
	}
}
