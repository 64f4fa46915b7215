/*
 * Shows the signed-in user's orders for one status category, chosen by the "OrderState" extra of
 * the launching intent. initView sets the title, starts a loading spinner and, when "OrderNumber"
 * is non-zero, builds the list, adapter and HTTP client before calling initDate. initDate posts
 * the user id and status filters to the server, and the JSON array reply is parsed into mOrders.
 * mHandler's message 0 then refreshes the adapter and hides the spinner. onRestart fetches again,
 * and taps open either an assessment screen or an order detail screen.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.Business;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Order;
import com.zalmetor.entry.Price;
import com.zalmetor.myadapter.OrderAdapter;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "OrderActivity";
	
	/**
	 * Endpoint name appended directly to the application's base interface URL.
	 */
	private static final String URL = "json_selectOrder";
	private static final String PARAMS_1 = "myorder.myuser.uid";
	private static final String PARAMS_2 = "myorder.state";
	private static final String PARAMS_3 = "myorder.isAllAssess";
	
	private ListView mListView;
	private OrderAdapter mOrderAdapter;
	private AsyncHttpClient mClient;
	private ImageView mImageView;
	/**
	 * The adapter receives this same list at construction; onSuccess clears and refills it, and
	 * message 0 hands it back to the adapter.
	 */
	private ArrayList<Order> mOrders;
	private DisplayImageOptions mOptions;
	/**
	 * Launching intent kept and reused to start child screens, so its "OrderState" and
	 * "OrderNumber" extras travel along with the added "order" extra.
	 */
	private Intent intent;
	private int mOrderState;//0为我的订单，1为未审核2为已审核，3为待付款4为已付款5为待评价6为已评价
	private String mUID;
	private ImageView load;
	private LinearLayout loadll;
	
	/**
	 * Message 0 is sent after both a full parse and a JSONException, so the spinner is hidden in
	 * either case; after an exception the list shows only the orders parsed before it.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mOrderAdapter.updateListView(mOrders);
				load.clearAnimation();
				loadll.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initView();
	}

	/**
	 * Must run before either branch of initView, because both branches clear the animation on load
	 * and hide loadll; the linear interpolator keeps the rotation at an even speed.
	 */
	private void initRotate(){
		  loadll=(LinearLayout)findViewById(R.id.order_loading_ll);
	      load=(ImageView)loadll.findViewById(R.id.order_loading_image);
	      Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.no_stop_rotate);
	      LinearInterpolator lir = new LinearInterpolator();
	      operatingAnim.setInterpolator(lir);
	      load.setAnimation(operatingAnim);
	}
	
	private void initView() {
		intent = getIntent();
		TextView titel=(TextView)findViewById(R.id.order_head).findViewById(R.id.head_title);
		// A missing extra defaults to 0, which gives the "my orders" title and the query with
		// state 10.
		mOrderState=intent.getIntExtra("OrderState", 0);
		int orderNumber=intent.getIntExtra("OrderNumber", 0);
		if (mOrderState==0) {
   		   titel.setText("我的订单");
		}else if (1==mOrderState) {
   		   titel.setText("未审核订单");
		}else if (2==mOrderState) {
  		   titel.setText("已审核订单");
		}else if (3==mOrderState) {
   		   titel.setText("待付款订单");
		}else if (4==mOrderState) {
   		   titel.setText("已付款订单");
		}else if (5==mOrderState) {
   		   titel.setText("待评价订单");
		}else if (6==mOrderState) {
	  	   titel.setText("已评价订单");
		}
		LinearLayout back=(LinearLayout)findViewById(R.id.order_head).findViewById(R.id.head_back);
		back.setOnClickListener(this);
		  
	    initRotate();
		// A count of 0 shows the empty-orders image and skips creating the list, adapter and
		// client; mClient therefore stays null, and onRestart relies on that.
		if (orderNumber!=0) {
			mListView = (ListView) findViewById(R.id.order_list_view);
			
			mOrders = new ArrayList<Order>();
			mOptions = DisplayImageOptionCreate.create(this);
			mOrderAdapter = new OrderAdapter(this, mOrders, mOptions);
			mListView.setAdapter(mOrderAdapter);
			mListView.setOnItemClickListener(this);
			
			mClient = new AsyncHttpClient();
			
			initDate();
			
		}else {
			mImageView=(ImageView)findViewById(R.id.order_no);
			mImageView.setVisibility(View.VISIBLE);
			load.clearAnimation();
			loadll.setVisibility(View.GONE);
		}
	}

	private void getUID() {
		SharedPreferences share = getSharedPreferences("message", MODE_PRIVATE);
	    // Falls back to the literal string "null" when no user id is stored, and that string is
	    // sent as the uid parameter.
	    mUID=share.getString("userId", "null");
	}

	@Override
	protected void onRestart() {
		// 没有订单时不会创建请求客户端
		if (mClient != null) {
			// Reloads the list on return from a child screen, e.g. after an order has been
			// assessed.
			initDate();
		}
		super.onRestart();
	}
	
	private void initDate() {
		PublicDateActivity date=(PublicDateActivity)getApplication();
		String _url=date.getInterfaceUrl()+URL;
		
		RequestParams _params = new RequestParams();

		// The stored id is read again on every request rather than cached from onCreate.
		getUID();//获取到登陆的用户id
		
		// Maps the screen category to server filters: e.g. category 5 sends state 3 with
		// isAllAssess 0, and category 6 sends state 3 with isAllAssess 1, so those two differ only
		// in the second flag. A category outside 0 to 6 adds no parameters at all.
		if (mOrderState==0) {
			_params.put(PARAMS_1,mUID);
			_params.put(PARAMS_2,10);
			_params.put(PARAMS_3,0);
		}else if (1==mOrderState) {
			_params.put(PARAMS_1,mUID);
			_params.put(PARAMS_2,0);
			_params.put(PARAMS_3,0);
		}else if (2==mOrderState) {
			_params.put(PARAMS_1,mUID);
			_params.put(PARAMS_2,4);
			_params.put(PARAMS_3,0);
		}else if (3==mOrderState) {
			_params.put(PARAMS_1,mUID);
			_params.put(PARAMS_2,1);
			_params.put(PARAMS_3,0);
		}else if (4==mOrderState) {
			_params.put(PARAMS_1,mUID);
			_params.put(PARAMS_2,2);
			_params.put(PARAMS_3,0);
		}else if (5==mOrderState) {
			_params.put(PARAMS_1,mUID);
			_params.put(PARAMS_2,3);
			_params.put(PARAMS_3,0);
		}else if (6==mOrderState) {
			_params.put(PARAMS_1,mUID);
			_params.put(PARAMS_2,3);
			_params.put(PARAMS_3,1);
		}
		
		mClient.post(_url, _params, new JsonHttpResponseHandler(){
			
			// JSONArray overload of the handler, invoked only when the reply body parses as a
			// top-level JSON array.
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				
				try{
					
					// Cleared first so that a reload from onRestart replaces the entries instead
					// of appending duplicates.
					mOrders.clear();
					
					// Every order, business, commodity and price object must carry all the keys
					// read below; any missing key throws JSONException and stops parsing the
					// remaining orders.
					for(int i = 0;i < response.length();i++){
							
						JSONObject _jsonObjeck = response.getJSONObject(i);
						
						int _oid = _jsonObjeck.getInt("id");
						
						double _payMoney = _jsonObjeck.getDouble("payMoney");
						
						String _orderNumber = _jsonObjeck.getString("orderNumber");
						
						String _constructionTime = _jsonObjeck.getString("constructionTime");
						
						int _state = _jsonObjeck.getInt("state");
						
						int _isAllAssess=_jsonObjeck.getInt("isAllAssess");
						
						Business _bus = new Business();
						
						JSONObject _business = _jsonObjeck.getJSONObject("business");
						int _bid = _business.getInt("id");	
						String _bname = _business.getString("bname");
						String _phone= _business.getString("phone");
						String _address= _business.getString("address");
						double _longitude=_business.getDouble("longitude");
						double _latitude=_business.getDouble("latitude");
						
						_bus.setId(_bid);
						_bus.setAddress(_address);
						_bus.setPhone(_phone);
						_bus.setName(_bname);	
						_bus.setLongitude(_longitude);
						_bus.setLatitude(_latitude);
						
						// Each order line becomes one Commodity holding its bought quantity, its
						// assessment flag and a single Price built from that line's own price
						// object.
						JSONArray _orderCommodities = _jsonObjeck.getJSONArray("orderCommodities");
						
						ArrayList<Commodity> _commoditys = new ArrayList<Commodity>();
						
						for(int y = 0;y < _orderCommodities.length();y++){
							JSONObject _orderCommodity = _orderCommodities.getJSONObject(y);
							
							int _commodityNumber = _orderCommodity.getInt("commodityNumber");
							
							JSONObject _commodity = _orderCommodity.getJSONObject("commodity");
							
	                        int _isAssess=_orderCommodity.getInt("isAssess");
							
							Commodity _comm = new Commodity();
							
							String _commodityUrl = _commodity.getString("url");
							
							String _commodityName = _commodity.getString("name");
							
							int _commodityID = _commodity.getInt("id");
							
							String _commoditySynopsis = _commodity.getString("synopsis");
							
							double _falsePrice = _commodity.getDouble("falsePrice");
							
							JSONObject priceJson=_orderCommodity.getJSONObject("price");
							
							int pid=priceJson.getInt("id");
							String priceName=priceJson.getString("priceName");
							double fPrice=priceJson.getDouble("falsePrice");
							double tPrice=priceJson.getDouble("truePrice");
							int cid=priceJson.getInt("cid");
							// The last constructor argument is passed as true for every price
							// built here.
							Price price=new Price(pid,priceName,fPrice,tPrice,cid,true);
							List<Price> prices=new ArrayList<Price>();
							prices.add(price);
							
							_comm.setId(_commodityID);					
							_comm.setUrl(_commodityUrl);
							_comm.setSynopsis(_commoditySynopsis);
							_comm.setBuyNumber(_commodityNumber);
							_comm.setFalsePrice(_falsePrice);
							_comm.setName(_commodityName);
							
							_commoditys.add(_comm);
							
							_comm.setIsAssess(_isAssess);//将评价状态传入
							_comm.setPrices(prices);
						}
   
						Order _order = new Order();
						
						_order.setId(_oid);
						
						_order.setPayMoney(_payMoney);
						
						_order.setOrderNumber(_orderNumber);
						
						_order.setTime(_constructionTime);
						
						_order.setState(_state);
						
						// The server flag is inverted here: isAllAssess 0 sets isAssess true
						// (still open for assessment), and 1 sets it false.
						if (_isAllAssess==0) {//尚未全部评价
							_order.setIsAssess(true);
						}else {
							_order.setIsAssess(false);
						}
						
						_order.setBusiness(_bus);
						
						_order.setCommodities(_commoditys);
						
						mOrders.add(_order);
					}
					// The list refresh goes through mHandler so that the adapter update and
					// spinner removal happen in handleMessage.
					Message _message=Message.obtain();
					_message.what=0;
					mHandler.sendMessage(_message);
					
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Orders with state 3 and isAssess true go to assessment, to UserAssessActivity for
		// exactly one commodity and to UserAssessOverActivity otherwise; all other orders open
		// OrderContentActivity. Passing the Order as an extra requires it to be Serializable or
		// Parcelable.
		if(mOrders.get(position).getState() == 3 && mOrders.get(position).isAssess()){
			
			if(mOrders.get(position).getCommodities().size() == 1){
				intent.setClass(this,UserAssessActivity.class);
				intent.putExtra("order", mOrders.get(position));
				startActivity(intent);
			}else{
				intent.setClass(this,UserAssessOverActivity.class);
				intent.putExtra("order", mOrders.get(position));
				startActivity(intent);
			}
		}else{
			intent.setClass(this, OrderContentActivity.class);
			intent.putExtra("order", mOrders.get(position));
			startActivity(intent);
		}
	}
}
