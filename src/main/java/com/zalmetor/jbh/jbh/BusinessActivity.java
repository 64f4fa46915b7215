/*
 * Shows a paged, pull-to-refresh list of stores filtered by three drop-down menus: a city list and
 * a service type list fetched from the server, and a fixed two-entry sort. On start, the city and
 * type requests run asynchronously while a LoadBusiness thread waits until both have answered,
 * then fetches the first page synchronously. Store results reach the UI thread as Handler messages
 * whose what code picks the action: replace the list or append a page. Picking a filter, pulling
 * to refresh or scrolling to the end calls againBusinessDate, which tags each request with its
 * page so stale pages can be dropped. Once a Baidu location fix has arrived, it is used to label
 * each store with its distance.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalmetor.entry.Business;
import com.zalmetor.entry.SpinnerSelect;
import com.zalmetor.myadapter.BusinessAdapter;
import com.zalmetor.myadapter.SpinnerAdapter;
import com.zalmetor.myview.AutoListView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.LocationClientOptionGreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for header and filter-bar clicks, for item clicks in the three
 * drop-down lists, for refresh and load-more on the store list, and for location results; taps on
 * store rows go to a separate anonymous listener.
 */
public class BusinessActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,AutoListView.OnRefreshListener,AutoListView.OnLoadListener,BDLocationListener{
	//门店动画
	private ImageView cityImage;
	private ImageView sortImage;
	private ImageView typeImage;
	private TextView cityName;
	private TextView sortName;
	private TextView typeName;
	private LinearLayout spinnerCity;
	private LinearLayout spinnerSort;
	private LinearLayout spinnerType;
	private LinearLayout allSelect;
	/**
	 * Gate that holds back the first store request until the city and type lists have both
	 * answered; handler cases 0 and 1 call its loading().
	 */
	private LoadBusiness loadBusiness;
	/**
	 * The intent that launched this activity, reused for every navigation, so extras put on it
	 * earlier travel with later launches.
	 */
	private Intent intent;
//	城市下拉列表
	private PopupWindow pwCity;
//	排序下拉列表
	private PopupWindow pwSort;
//	标签下拉列表
	private PopupWindow pwType;
	
//	选择的城市列表
	private int selectCityItem = 0;
//	选择的排序列表
	private int selectSortItem = 0;
//	选择的标签列表
	private int selectTypeItem = 0;
//	选择的第几个view
	private int selectView = 0;
//	百度定位的对象
	private LocationClient mLocationClient;
	
	/**
	 * Last known position, meaningful only while pgs_state is true.
	 */
	private double current_latitude;
	private double current_longitude;
	/**
	 * Becomes true with the first usable location fix and is never set back to false, so later
	 * fetches keep using the last position.
	 */
	private boolean pgs_state = false;
//	图片显示配置
	private static DisplayImageOptions options;
//	当前页
	private int currentPage = 1;
//	列表每次显示条数
	private static final int PAGE_SIZE = 10;
	
	/**
	 * Loading overlay, shown when a filter is picked and hidden when a full list (handler case 2)
	 * arrives.
	 */
	private LinearLayout loadll;
	
	/**
	 * Endpoint names, each appended to the base URL from the application object.
	 */
	private static final String CITY_URL="json_selectCity";
	private static final String TYPE_URL="json_selectAllBusinessServer";
	private static final String BUSINESS_URL="json_selectBusiness";
	private LayoutInflater inflate;
	/**
	 * The async client serves the drop-down lists and every later store fetch; the sync client is
	 * used only from the LoadBusiness thread, where blocking is acceptable.
	 */
	private AsyncHttpClient client;
	private SyncHttpClient synclient;
//	城市
	private ArrayList<SpinnerSelect> cityDate;
//	排序
	private ArrayList<SpinnerSelect> sortDate;
//	标签
	private ArrayList<SpinnerSelect> typeDate;
	private SpinnerAdapter cityAdapter;
	private SpinnerAdapter sortAdapter;
	private SpinnerAdapter typeAdapter;
	/**
	 * The one list shared by the adapter, the handler and the map screen; it is cleared and
	 * refilled in place, never replaced.
	 */
	private ArrayList<Business> businesss;
	private AutoListView businessListView;
	private BusinessAdapter businessAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_business);
		// All setup is in initView; onCreate does nothing else.
		initView();
	}
	private void initView() {
		// The title, back button and map button are looked up inside the included header view.
		TextView title=(TextView) findViewById(R.id.business_head).findViewById(R.id.head_title);
		title.setText("门店");
		ImageView back=(ImageView) findViewById(R.id.business_head).findViewById(R.id.head_back);
		back.setOnClickListener(this);
		
		ImageView city=(ImageView) findViewById(R.id.business_head).findViewById(R.id.head_city);
		city.setOnClickListener(this);
		
		loadll=(LinearLayout) findViewById(R.id.business_loading);
		intent=this.getIntent();
		options=DisplayImageOptionCreate.create(this);
		businesss=new ArrayList<Business>();
		businessListView=(AutoListView) this.findViewById(R.id.business_list_view);
		// The adapter holds businesss itself, so the handler's clear and addAll show through after
		// a notify or update.
		businessAdapter = new BusinessAdapter(this, businesss,options);
		businessListView.setAdapter(businessAdapter);
		businessListView.setOnRefreshListener(this);
		businessListView.setOnLoadListener(this);
		// Taps on store rows open either the store's goods screen or its detail screen, depending
		// on which screen launched this one.
		businessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Read on each tap, so the choice follows the extra carried by the shared intent.
				String activity=intent.getStringExtra("activity");
				if("HomeActivity".equals(activity)){
					intent.setClass(BusinessActivity.this, BusinessCommodityActivity.class);
				}else{
					intent.setClass(BusinessActivity.this, BusinessContentActivity.class);
				}
				// The adapter's row id, sent as a string.
				intent.putExtra("businessId", String.valueOf(id));
				startActivity(intent);
			}
    	});
		// Created and started before the city and type requests are sent, so loading() always has
		// a target and the thread is already waiting when the answers arrive.
		loadBusiness=new LoadBusiness();
		//启动自定义线程
    	new Thread(loadBusiness).start();   
		inflate=this.getLayoutInflater();
		client=new AsyncHttpClient();
		synclient=new SyncHttpClient();
		cityDate=new ArrayList<SpinnerSelect>();
		sortDate=new ArrayList<SpinnerSelect>();
		typeDate=new ArrayList<SpinnerSelect>();
		allSelect=(LinearLayout) this.findViewById(R.id.business_selelct);
		spinnerCity=(LinearLayout) this.findViewById(R.id.business_city);
		spinnerSort=(LinearLayout) this.findViewById(R.id.business_sort);
		spinnerType=(LinearLayout) this.findViewById(R.id.business_type);
		cityName=(TextView) this.findViewById(R.id.business_city_name);
		sortName=(TextView) this.findViewById(R.id.business_sort_name);
		typeName=(TextView) this.findViewById(R.id.business_type_name);
		cityImage=(ImageView) this.findViewById(R.id.business_city_image);
		sortImage=(ImageView) this.findViewById(R.id.business_sort_image);
		typeImage=(ImageView) this.findViewById(R.id.business_type_image);
		cityAdapter=new SpinnerAdapter(this,cityDate);
		sortAdapter=new SpinnerAdapter(this,sortDate);
		typeAdapter=new SpinnerAdapter(this,typeDate);
		// The adapters were created just above, so each popup is bound to its list before any data
		// arrives; updateListView later refreshes them.
		initPopupWindow();
		// City and type are fetched asynchronously and answer in either order; the sort list is
		// local and needs no request.
		initCityDate();
		initTypeDate();
		initSortDate();
		
		spinnerCity.setOnClickListener(this);
		spinnerSort.setOnClickListener(this);
		spinnerType.setOnClickListener(this);
		// Location starts last, so the first store page may be built before any fix and show the
		// placeholder distance text.
		initLocation();
	}
	private void initLocation() {
		mLocationClient = new LocationClient(this);
		// Base options come from the shared factory; only the scan span is overridden here.
		LocationClientOption option=LocationClientOptionGreate.greate();
		//定位时间间隔
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
        //注册位置监听器
		mLocationClient.registerLocationListener(this); 
        mLocationClient.start();      
	}
	@Override
	protected void onStop() {
		// Location updates stop whenever the activity is no longer visible, and start again in
		// onRestart.
		mLocationClient.stop();
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		mLocationClient.start();
	}
	private void initPopupWindow() {
		// Each of the three popups inflates its own copy of the same list layout and shares this
		// activity as item listener; onItemClick tells them apart through selectView.
		View myView=inflate.inflate(R.layout.business_spinner_list,null);
		ListView listView=(ListView) myView.findViewById(R.id.spinner_list);
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(this);
		// The last constructor argument makes the popup focusable.
		pwCity=new PopupWindow(myView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		pwCity.setTouchable(true);
		pwCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.h_half_transparency));
		pwCity.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            	// Restores whichever header selectView names, not necessarily this popup's, then
            	// clears selectView so no filter counts as open.
            	if(selectView==1){
            		selectAnimation(cityName,cityImage,0);
            	}else if(selectView==2){
            		selectAnimation(sortName,sortImage,0);
            	}else if(selectView==3){
            		selectAnimation(typeName,typeImage,0);
            	}
            	selectView=0;
            }

        });
		View myView1=inflate.inflate(R.layout.business_spinner_list,null);
		ListView listView1=(ListView) myView1.findViewById(R.id.spinner_list);
		listView1.setAdapter(sortAdapter);
		listView1.setOnItemClickListener(this);
		pwSort=new PopupWindow(myView1,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		pwSort.setTouchable(true);
		pwSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.h_half_transparency));
		pwSort.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            	// Same restore-and-clear as the city popup.
            	if(selectView==1){
            		selectAnimation(cityName,cityImage,0);
            	}else if(selectView==2){
            		selectAnimation(sortName,sortImage,0);
            	}else if(selectView==3){
            		selectAnimation(typeName,typeImage,0);
            	}
            	selectView=0;
            }

        });
		View myView2=inflate.inflate(R.layout.business_spinner_list,null);
		ListView listView2=(ListView) myView2.findViewById(R.id.spinner_list);
		listView2.setAdapter(typeAdapter);
		listView2.setOnItemClickListener(this);
		pwType=new PopupWindow(myView2,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		pwType.setTouchable(true);
		pwType.setBackgroundDrawable(getResources().getDrawable(R.drawable.h_half_transparency));
		pwType.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            	// Same restore-and-clear as the city popup.
            	if(selectView==1){
            		selectAnimation(cityName,cityImage,0);
            	}else if(selectView==2){
            		selectAnimation(sortName,sortImage,0);
            	}else if(selectView==3){
            		selectAnimation(typeName,typeImage,0);
            	}
            	selectView=0;
            }

        });
	}
	
	private void initCityDate() {
		// Placeholder at index 0, selected by default; because it is added before the request,
		// cityDate is never empty and cityDate.get(selectCityItem) always has an entry.
		SpinnerSelect allCity=new SpinnerSelect();
		allCity.setName("区域");
		allCity.setIsSelect(1);
		allCity.setId(0);
		cityDate.add(allCity);
		// The application object is cast to PublicDateActivity to read the server base URL.
		PublicDateActivity date=(PublicDateActivity) getApplication();
		String url=date.getInterfaceUrl()+CITY_URL;
		client.post(url, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				try {
					for(int i=0;i<response.length();i++){
						JSONObject jsonObject=response.getJSONObject(i);
						String city=jsonObject.getString("city");
						SpinnerSelect spinnerSelect=new SpinnerSelect();
						spinnerSelect.setIsSelect(0);
						// Ids follow list positions: with three cities from the server they get
						// ids 1, 2 and 3 at positions 1 to 3, after the placeholder's 0.
						spinnerSelect.setId(i+1);
						spinnerSelect.setName(city);
						cityDate.add(spinnerSelect);
					}
					// Message 0 tells the handler the city list is done and counts one answer
					// toward starting the store fetch.
					Message message=Message.obtain();
					message.what=0;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					// Entries parsed before the bad one stay in the list.
					handler.sendEmptyMessage(0);
				}
			}
			// A failed request counts as answered too, so the stores load for "区域".
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.sendEmptyMessage(0);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(0);
			}
		});
	}
	private void initTypeDate() {
		PublicDateActivity date=(PublicDateActivity) getApplication();
		String url=date.getInterfaceUrl()+TYPE_URL;
		client.post(url, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				try {
					for(int i=0;i<response.length();i++){
						JSONObject jsonObject=response.getJSONObject(i);
						String name=jsonObject.getString("name");
						int id=jsonObject.getInt("id");
						SpinnerSelect spinnerSelect=new SpinnerSelect();
						// No placeholder here: the first server entry is preselected and, since
						// selectTypeItem starts at 0, it is the type sent with the first store
						// request.
						if(i==0){
							spinnerSelect.setIsSelect(1);
						}else{
							spinnerSelect.setIsSelect(0);
						}
						
						// Unlike cities, type ids come from the server and are the values sent as
						// businessServeID.
						spinnerSelect.setId(id);
						spinnerSelect.setName(name);
						typeDate.add(spinnerSelect);
					}
					Message message=Message.obtain();
					message.what=1;
					// Message 1 marks the type list as done; together with message 0 it releases
					// LoadBusiness.
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
			// A failed request counts as answered too, so the stores load without a type.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(1);
			}
		});
	}
	private void initSortDate() {
//		默认排序
		SpinnerSelect defaultSort=new SpinnerSelect();
		// Sort ids equal positions (0 and 1), and the position selectSortItem is what gets sent as
		// sort.
		defaultSort.setName("默认排序");
		defaultSort.setId(0);
		defaultSort.setIsSelect(1);
		sortDate.add(defaultSort);
//		评分最高
		SpinnerSelect scoreSort=new SpinnerSelect();
		scoreSort.setName("评分最高");
		scoreSort.setId(1);
		scoreSort.setIsSelect(0);
		sortDate.add(scoreSort);
	}
	
	/**异步任务完成后在主线程处理结果*/
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 city list ready, 1 type list ready, 2 replace the store list, 3 append a
			// further page.
			switch(msg.what){
			case 0:
				// The adapter refresh runs here on the UI thread, after the network callback has
				// filled cityDate.
				cityAdapter.updateListView(cityDate);
				loadBusiness.loading();
				break;
			case 1:
				typeAdapter.updateListView(typeDate);
				loadBusiness.loading();
				break;
			case 2:
				@SuppressWarnings("unchecked")
				List<Business> businesss1_result=(List<Business>) msg.obj;
				// Case 2 serves the first load, refresh and every filter change, so any
				// pull-to-refresh indicator is closed and the list is replaced whole.
				businessListView.onRefreshComplete();
				businesss.clear();
				businesss.addAll(businesss1_result);
				// The list view is given the size of the page just received.
				businessListView.setResultSize(businesss1_result.size());
				businessAdapter.updateListView(businesss);
				loadll.setVisibility(View.GONE);
				break;
			case 3:
				@SuppressWarnings("unchecked")
				List<Business> businesss2_result=(List<Business>) msg.obj;
				// The load-more indicator is closed even when the page is then dropped.
				businessListView.onLoadComplete();
				// A page asked for before the list was fetched again (pull, city, sort or type)
				// belongs to the old list and is dropped.
				if(msg.arg1!=currentPage){
					break;
				}
				// Appended in place; notifyDataSetChanged is enough because the adapter holds the
				// same list.
				businesss.addAll(businesss2_result);
				businessListView.setResultSize(businesss2_result.size());
				businessAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * Moves the selection mark within the same list and returns it. For old 0 and new 2, entry 0
	 * gets 0 and entry 2 gets 1; when both indexes are equal the entry ends selected because 1 is
	 * set last.
	 */
	private ArrayList<SpinnerSelect> changeSelect(ArrayList<SpinnerSelect> spinnerSelects,int oldIndex,int newIndex){
		spinnerSelects.get(oldIndex).setIsSelect(0);
		spinnerSelects.get(newIndex).setIsSelect(1);
		return spinnerSelects;
	}
	@SuppressWarnings("deprecation")
	private void selectAnimation(TextView name,final ImageView image,int style){
		// Style 0 is the closed look (black text, up arrow, rotate2 animation); any other value is
		// the open look (red text, clicked down arrow, rotate animation).
		if(style==0){
			name.setTextColor(getResources().getColor(R.color.m_black));
			image.setImageResource(R.drawable.xiala_up);
			Animation operatingAnim = AnimationUtils.loadAnimation(BusinessActivity.this, R.anim.select_image_rotate2);  
            image.setAnimation(operatingAnim);
            // Keeps the arrow at its rotated end position instead of snapping back.
            operatingAnim.setFillAfter(true); 
		}else{
			name.setTextColor(getResources().getColor(R.color.red));
			image.setImageResource(R.drawable.xiala_dwon_clike);
			Animation operatingAnim = AnimationUtils.loadAnimation(BusinessActivity.this, R.anim.select_image_rotate);
            image.setAnimation(operatingAnim);
            operatingAnim.setFillAfter(true);
		}
	}
	@Override
	public void onClick(View v) {
		// Opening a filter highlights its header and resets the header of a different one recorded
		// in selectView; the empty branches mean the same header was tapped again.
		switch (v.getId()) {
		case R.id.business_city:
			selectAnimation(cityName,cityImage,1);
			if(selectView==1){
				
			}else if(selectView==2){
				selectAnimation(sortName,sortImage,0);
			}else if(selectView==3){
				selectAnimation(typeName,typeImage,0);
			}
			// All three popups drop down under the whole filter bar, not under the tapped item.
			pwCity.showAsDropDown(allSelect);
			// Set after showing, and read later by onItemClick and the dismiss listeners.
			selectView=1;
			break;
		case R.id.business_sort:
			selectAnimation(sortName,sortImage,1);
			if(selectView==1){
				selectAnimation(cityName,cityImage,0);
			}else if(selectView==2){
				
			}else if(selectView==3){
				selectAnimation(typeName,typeImage,0);
			}
			pwSort.showAsDropDown(allSelect);
			selectView=2;
			break;
		case R.id.business_type:
			selectAnimation(typeName,typeImage,1);
			if(selectView==1){
				selectAnimation(cityName,cityImage,0);
			}else if(selectView==2){
				selectAnimation(sortName,sortImage,0);
			}else if(selectView==3){
			}
			pwType.showAsDropDown(allSelect);
			selectView=3;
			break;
		case R.id.head_back:
			finish();
			break;
		case R.id.head_city:
			// The map screen receives the current store list, including any pages loaded so far.
			intent.setClass(BusinessActivity.this, BusinessMapActivity.class);
			// Passed as a Serializable extra on the shared intent.
			intent.putExtra("Businesss",businesss);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shown for every pick, including a pick of the entry already selected.
		loadll.setVisibility(View.VISIBLE);
		// selectView still names the open popup here; it is cleared only in the dismiss listener
		// run by the dismiss() calls below.
		if(selectView==1){
			// The selection is updated before the request, because againBusinessDate reads
			// selectCityItem and cityDate to build its parameters.
			cityDate=changeSelect(cityDate,selectCityItem,position);
			cityAdapter.updateListView(cityDate);
			cityName.setText(cityDate.get(position).getName());
			selectCityItem=position;
			// Paging restarts at 1 so the old page count does not carry over to the new filter,
			// and late pages are dropped by handler case 3.
			currentPage=1;
			againBusinessDate(2);
			// Dismissed last: the dismiss listener clears selectView, which the lines above still
			// depend on.
			pwCity.dismiss();
		}else if(selectView==2){
			sortDate=changeSelect(sortDate,selectSortItem,position);
			sortAdapter.updateListView(sortDate);
			sortName.setText(sortDate.get(position).getName());
			selectSortItem=position;
			currentPage=1;
			againBusinessDate(2);
			pwSort.dismiss();
		}else if(selectView==3){
			typeDate=changeSelect(typeDate,selectTypeItem,position);
			typeAdapter.updateListView(typeDate);
			typeName.setText(typeDate.get(position).getName());
			selectTypeItem=position;
			currentPage=1;
			againBusinessDate(2);
			pwType.dismiss();
		}
	}
	/**条件完成后直接显示直接抓拾数据*/
	private void initBusinessDate(final int what) {
		// Runs on the LoadBusiness thread; the sync client blocks that thread until the answer is
		// parsed, and the result reaches the UI only through the handler.
		PublicDateActivity date=(PublicDateActivity) getApplication();
		String url=date.getInterfaceUrl()+BUSINESS_URL;
		RequestParams params=new RequestParams();
		// The city is sent by name, so position 0 sends the placeholder text itself.
		params.put("business.city.city",cityDate.get(selectCityItem).getName());
		// The sort position, which equals the sort id.
		params.put("sort", selectSortItem);
		params.put("currentPage", currentPage);
		params.put("pageSize", PAGE_SIZE);
		// The type filter is sent as the server id of the chosen entry, not as its position, and
		// not at all while the type list is empty.
		if(typeDate.size()>0){
			params.put("businessServeID",typeDate.get(selectTypeItem).getId());
		}
		synclient.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				try {
					ArrayList<Business> result=new ArrayList<Business>();
					for(int i=0;i<response.length();i++){
						JSONObject jsonObject=response.getJSONObject(i);
						int id=jsonObject.getInt("id");
						String name=jsonObject.getString("bname");
						String url=jsonObject.getString("url");
						double longitude=jsonObject.getDouble("longitude");
						double latitude=jsonObject.getDouble("latitude");
						int finish=jsonObject.getInt("finishOrder");
						int dayOrder=jsonObject.getInt("dayOrder");
						int maxOrder=jsonObject.getInt("maxOrder");
						String address=jsonObject.getString("address");
						double score=jsonObject.getDouble("score");
						// The placeholder text stays when no location fix has arrived yet.
						String distance_str="无法定位";
						if(pgs_state){
							LatLng from_latLng=new LatLng(current_latitude,current_longitude);
							LatLng to_latLng=new LatLng(latitude,longitude);
							// Distance in meters from the device to the store, truncated to an
							// integer by the cast.
							int distance=(int) DistanceUtil.getDistance(from_latLng, to_latLng);
							
							// Above 1000 m the value is whole kilometers by integer division: 2500
							// becomes "2km", while exactly 1000 stays "1000m".
							if(distance>1000){
								distance_str=distance/1000+"km";
							}else{
								distance_str=distance+"m";
							}
						}
						Business business=new Business();
						business.setName(name);
						business.setAddress(address);
						business.setUrl(url);
						business.setFinish(finish);
						business.setDayOrder(dayOrder);
						business.setMaxOrder(maxOrder);
						business.setScore(score);
						business.setLatitude(latitude);
						business.setLongitude(longitude);
						business.setId(id);
						business.setDistance(distance_str);
						result.add(business);
					}
					// Posted with the caller's code, which is always 2 here, so the list is
					// replaced.
					Message message=Message.obtain();
					message.what=what;
					message.obj=result;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					// The same message with no stores, so the loading view is hidden.
					Message message=Message.obtain();
					message.what=what;
					message.obj=new ArrayList<Business>();
					handler.sendMessage(message);
				}
			}
			
		});
	}
	/**再次条件抓取*/
	private void againBusinessDate(final int what) {
		PublicDateActivity date=(PublicDateActivity) getApplication();
		String url=date.getInterfaceUrl()+BUSINESS_URL;
		RequestParams params=new RequestParams();
		params.put("business.city.city",cityDate.get(selectCityItem).getName());
		params.put("sort", selectSortItem);
		params.put("currentPage", currentPage);
		params.put("pageSize", PAGE_SIZE);
		if(typeDate.size()>0){
			params.put("businessServeID",typeDate.get(selectTypeItem).getId());
		}
		// The page is captured now because currentPage may change before the async answer arrives;
		// handler case 3 compares the two.
		final int page=currentPage;
		// Async post: the call returns at once and the response is handled in the callback.
		client.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				try {
					ArrayList<Business> result=new ArrayList<Business>();
					for(int i=0;i<response.length();i++){
						JSONObject jsonObject=response.getJSONObject(i);
						int id=jsonObject.getInt("id");
						String name=jsonObject.getString("bname");
						String url=jsonObject.getString("url");
						double longitude=jsonObject.getDouble("longitude");
						double latitude=jsonObject.getDouble("latitude");
						int finish=jsonObject.getInt("finishOrder");
						String address=jsonObject.getString("address");
						double score=jsonObject.getDouble("score");
						
						String distance_str="无法定位";
						if(pgs_state){
							LatLng from_latLng=new LatLng(current_latitude,current_longitude);
							LatLng to_latLng=new LatLng(latitude,longitude);
							int distance=(int) DistanceUtil.getDistance(from_latLng, to_latLng);
							
							if(distance>1000){
								distance_str=distance/1000+"km";
							}else{
								distance_str=distance+"m";
							}
						}
						Business business=new Business();
						business.setName(name);
						business.setAddress(address);
						business.setUrl(url);
						business.setFinish(finish);
						business.setScore(score);
						business.setLatitude(latitude);
						business.setLongitude(longitude);
						business.setId(id);
						business.setDistance(distance_str);
						result.add(business);
					}
					Message message=Message.obtain();
					message.what=what;
					// The page tag is sent with both codes, but only case 3 compares it.
					message.arg1=page;
					message.obj=result;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					// The same message with no stores, so the refresh or load indicator completes.
					Message message=Message.obtain();
					message.what=what;
					message.arg1=page;
					message.obj=new ArrayList<Business>();
					handler.sendMessage(message);
				}
			}
			
		});
	}
	@Override
	public void onLoad() {
		// The page number is raised before the request, so the request asks for the next page; if
		// that page is later dropped, the count still stays raised.
		currentPage++;
		againBusinessDate(3);
	}
	@Override
	public void onRefresh() {
		// Pulling to refresh reloads page 1 with the current filters and replaces the list.
		currentPage=1;
		againBusinessDate(2);
	}
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Server, network and criteria errors change nothing, so any earlier fix and pgs_state
		// stay as they were.
		if (bdLocation.getLocType() == BDLocation.TypeServerError
				|| bdLocation.getLocType() == BDLocation.TypeNetWorkException
				|| bdLocation.getLocType() == BDLocation.TypeCriteriaException) {// 定位失败
			
		}else {
			// Network, GPS and offline results are treated alike; any other location type is
			// ignored.
			if(bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
				current_latitude=bdLocation.getLatitude();
				current_longitude=bdLocation.getLongitude();
				pgs_state=true;
			}else if(bdLocation.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
				current_latitude=bdLocation.getLatitude();
				current_longitude=bdLocation.getLongitude();
				pgs_state=true;
			}else if(bdLocation.getLocType() == BDLocation.TypeOffLineLocation){// 离线定位结果
				current_latitude=bdLocation.getLatitude();
				current_longitude=bdLocation.getLongitude();
				pgs_state=true;
			}
		}
	}
	
	/**
	 * One-shot gate: its thread waits until loading() has been called twice and then makes the
	 * first store request.
	 */
	class LoadBusiness implements Runnable{
    	// How many of the two lists have been answered, with data or not
    	private int answered=0;
    	/**
    	 * Called on the main thread from handler cases 0 and 1, once each list's request has
    	 * ended, whether it brought entries or failed. It wakes watching(), which goes on once
    	 * both have.
    	 */
    	public synchronized void loading(){
    		answered++;
    		this.notify();
    	}
    	// 等待城市和标签数据都加载完成后再抓取门店数据
    	public synchronized void watching() throws InterruptedException{
    		// Loops rather than waiting once because loading() is called once for each of the two
    		// lists, in either order. An empty or failed city list leaves only the "区域"
    		// placeholder (every city), and an empty type list sends no type.
    		while(answered<2){
    			// wait() releases the monitor, so loading() can enter, count and notify.
    			this.wait();
    		}
    		// Runs on this background thread, which is why initBusinessDate uses the sync client.
    		initBusinessDate(2);
    	}
		@Override
		public void run() {
			// An interrupt while waiting ends the thread without any store request.
			try {
				watching();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	
    }
}
