/*
 * Lists commodities of type 1 for a city, one page at a time, with pull-to-refresh and load-more,
 * and shows a header image whose URL comes from the response. Two background threads wait on their
 * own monitors. WaitLoad blocks until the first location callback sets is_pgs, then posts message
 * 4 so the UI thread loads page 1 with the detected or default city. LoadZeroImage blocks until a
 * parsed response sets zeroUrl, then loads the image and posts message 2. Each parsed page reaches
 * the handler as what 0, which replaces the list, or what 1, which appends to it. Picking a city
 * resets to page 1 and reloads.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalmetor.entry.Commodity;
import com.zalmetor.myadapter.ListViewAdapter;
import com.zalmetor.myview.AutoListView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.LocationClientOptionGreate;
import com.zalmetor.tool.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZeroBuyActivity extends Activity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener, View.OnClickListener, AdapterView.OnItemClickListener,BDLocationListener {

    /**
     * Backing list shared with the adapter; it is changed only in handleMessage on the UI thread.
     */
    private List<Commodity> list = new ArrayList<Commodity>();
    /**
     * Handles message codes 0 (replace), 1 (append), 2 (header bitmap) and 4 (location result
     * ready).
     */
    private Handler handler;
    private ListViewAdapter adapter;
    private AutoListView lstv;
    /**
     * Appended to the base URL provided by the application object.
     */
    private static final String URL = "json_selectCommodity";
    private AsyncHttpClient client;
    private ImageView mianImage;
    private DisplayImageOptions options;
    private Intent intent;
    /**
     * The request code sent to the city picker; onActivityResult also requires
     * SELECT_CITY_RESULT_CODE back.
     */
    private static final int SELECT_CITY_SEND_CODE = 1000;
    private static final int SELECT_CITY_RESULT_CODE = 1001;
    private TextView cityName;
    /**
     * Sent as the city parameter until a fix or a picked city replaces it, and restored by
     * initData when location fails.
     */
    private String city = "区域";
    /**
     * 1-based page number sent with each request; it is reset to 1 on refresh and on a city
     * change.
     */
    private int currentPage = 1;
    private LocationClient mLocationClient;
    /**
     * Stays null until a response with at least one item is parsed, which keeps LoadZeroImage
     * waiting.
     */
    private String zeroUrl;
    /**
     * True only after a successful fix type; initData shows the failure toast while it is false.
     */
    private boolean pgs_state=false;
    private LoadZeroImage loadZeroImage;
    private WaitLoad mWaitLoad;
    /**
     * Set on any location callback, including error results, so that WaitLoad always gets
     * released.
     */
    private boolean is_pgs=false;
    private Thread loadZeroThread;
    private Thread waitLoadThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zero_buy);
        initView();
    }
    @Override
    protected void onDestroy() {
        // Ends the two waiting threads if no page or location result has woken them.
        loadZeroThread.interrupt();
        waitLoadThread.interrupt();
        super.onDestroy();
    }

    private void initView() {
        intent = new Intent();
        TextView title = (TextView) findViewById(R.id.zero_buy_head).findViewById(R.id.head_title);
        title.setText(R.string.zero);
        LinearLayout back = (LinearLayout) findViewById(R.id.zero_buy_head).findViewById(R.id.head_back);
        LinearLayout city = (LinearLayout) findViewById(R.id.zero_buy_head).findViewById(R.id.head_city_ll);
        cityName = (TextView) findViewById(R.id.zero_buy_head).findViewById(R.id.head_city);
        back.setOnClickListener(this);
        city.setOnClickListener(this);
        mianImage = (ImageView) findViewById(R.id.zero_buy_image);
        options = DisplayImageOptionCreate.create(this);
        lstv = (AutoListView) findViewById(R.id.zero_buy_list_view);
        lstv.setOnItemClickListener(this);
        adapter = new ListViewAdapter(this, list, options);
        lstv.setAdapter(adapter);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        handler = returnHandler();
        client = new AsyncHttpClient();
        // The image thread starts first and waits for zeroUrl; the location thread starts after
        // location is requested.
        loadZeroImage = new LoadZeroImage();
        loadZeroThread = new Thread(loadZeroImage);
        loadZeroThread.start();
        initLocation();
        mWaitLoad=new WaitLoad();
        waitLoadThread = new Thread(mWaitLoad);
        waitLoadThread.start();
    }

    @Override
    public void onLoad() {
        // The page advances before the request, e.g. 1 becomes 2, and goes back if the request
        // fails.
        currentPage++;
        loadData(1);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        // what 0 tells the handler to replace the list.
        loadData(0);
    }
    private void initData(){
        // Without a fix the city falls back to the default before the first page is requested.
        if(!pgs_state){
            Toast.makeText(this, "定位失败！", Toast.LENGTH_SHORT).show();
            city = "区域";
        }
        loadData(0);
    }
    
    private void loadData(final int what) {
        // The header label shows the city the request is about to use.
        cityName.setText(city);
        RequestParams params = new RequestParams();
        params.add("commodity.commodityType.id", "1");
        params.add("commodity.business.city.city", city);
        params.add("currentPage", String.valueOf(currentPage));
        // Ten items per page; the page number decides which slice is returned.
        params.add("pageSize", "10");
        // The application object must be a PublicDateActivity, because it supplies the base URL.
        PublicDateActivity date = (PublicDateActivity) getApplication();
        String url = date.getInterfaceUrl() + URL;
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    List<Commodity> resulf = new ArrayList<Commodity>();
                    // Any missing key or non-array body throws JSONException, and an unparseable
                    // time throws ParseException; both lead to onFailure.
                    JSONArray jsonArray = new JSONArray(s);
                    for (int y = 0; y < jsonArray.length(); y++) {
                        JSONObject commodity = jsonArray.getJSONObject(y);
                        int id = commodity.getInt("id");
                        String name = commodity.getString("name");
                        int falseNumber = commodity.getInt("falseNumber");
                        int buyNumber = commodity.getInt("buyNumber");
                        double falsePrice = commodity.getDouble("falsePrice");
                        double truePrice = commodity.getDouble("realPrice");
                        String url = commodity.getString("url");
                        String startTime = commodity.getString("buyStartTime");
                        String buyEndTime = commodity.getString("buyEndTime");
                        String currentTime = commodity.getString("currentTime");
                        // Overwritten for each item, so the URL from the last item in the page
                        // wins.
                        zeroUrl =commodity.getJSONObject("commodityType").getString("url");
                        Commodity com = new Commodity();
                        com.setUrl(url);
                        com.setFalsePrice(truePrice);
                        com.setId(id);
                        com.setName(name);
                        com.setTruePrice(falsePrice);
                        long start = Utils.getTimeMill(startTime);
                        long end = Utils.getTimeMill(buyEndTime);
                        // Only the current time is parsed with an explicit pattern; the start and
                        // end times use Utils' default.
                        long current = Utils.getTimeMill(currentTime,
                                "yyyy-MM-dd HH:mm:ss");
                        // For example, counts of 5 and 3 with the current time between start and
                        // end give the on-sale state; a count of 0 gives sold out whatever the
                        // times.
                        if (falseNumber > 0 && buyNumber > 0) {
                            if (current > end) {
                                com.setState("售罄");
                            } else if (current < start) {

                                com.setState("未开始");
                            } else {
                                com.setState("正在热卖");
                            }
                        } else {
                            com.setState("售罄");
                        }
                        resulf.add(com);
                    }
                    // Wakes the image thread; if the page was empty, zeroUrl is still null and the
                    // thread waits again.
                    loadZeroImage.loading();
                    Message msg = Message.obtain();
                    msg.obj = resulf;
                    // what is passed through unchanged, so the handler knows whether to replace or
                    // append.
                    msg.what = what;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are routed through onFailure so the page number is rolled back
                    // and the list spinner stops.
                    onFailure(i, headers, s, e);
                } catch (ParseException e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s,
                                  Throwable throwable) {
                if (what == 1) {
                    // A failed load-more undoes the increment, e.g. a failed page 3 returns to 2
                    // so the next load retries page 3.
                    currentPage--;
                    lstv.onLoadComplete();
                } else {
                    lstv.onRefreshComplete();
                }
                Toast.makeText(ZeroBuyActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private Handler returnHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        List<Commodity> result = (List<Commodity>) msg.obj;
                        // Refresh clears the list before adding the new page; setResultSize
                        // reports how many items this page returned.
                        lstv.onRefreshComplete();
                        list.clear();
                        list.addAll(result);
                        lstv.setResultSize(result.size());
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        List<Commodity> result1 = (List<Commodity>) msg.obj;
                        lstv.onLoadComplete();
                        // Load-more appends without clearing.
                        list.addAll(result1);
                        lstv.setResultSize(result1.size());
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        mianImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        mianImage.setImageBitmap(bitmap);
                        break;
                    case 4:
                    	// Posted by WaitLoad, so the first page always loads on the UI thread
                    	// after the location result arrives.
                    	initData();
                    	cityName.setText(city);
                    	break;
                    default:
                        break;
                }
            }

        };
    }

    private void initLocation() {
        mLocationClient=new LocationClient(this);
        LocationClientOption option = LocationClientOptionGreate.greate();
        // A span of 0 asks for a single fix.
        option.setScanSpan(0);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_city_ll:
                intent.setClass(this, SelectCityActivity.class);
                // The chosen city comes back through onActivityResult.
                startActivityForResult(intent, SELECT_CITY_SEND_CODE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }
    @Override
    protected void onStop() {
        mLocationClient.stop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Stopped before the first fix, the location is asked again so the first page loads.
        if (!is_pgs) {
            mLocationClient.start();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match; other results, such as backing out of the picker, leave the city
        // unchanged.
        if (resultCode == SELECT_CITY_RESULT_CODE && requestCode == SELECT_CITY_SEND_CODE) {
            String selectCity = data.getStringExtra("city");
            city = selectCity;
            currentPage = 1;
            loadData(0);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        intent.setClass(this, CommodityContentActivity.class);

        // The adapter row id is passed as a string under "commodityId".
        intent.putExtra("commodityId", String.valueOf(id));
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * One-shot worker: it waits until zeroUrl is set, starts a single image load and then ends.
     */
    class LoadZeroImage implements Runnable {

        public synchronized void loading() {
            // notify must be called while holding this object's monitor, which synchronized
            // provides, and it wakes the waiting watcher.
            this.notify();
        }

        public synchronized void watching() throws InterruptedException {
            // The loop waits again whenever it is woken while zeroUrl is still null.
            while (zeroUrl == null) {
                this.wait();
            }
            ImageLoader.getInstance().loadImage(zeroUrl, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = bitmap;
                    // The bitmap is handed to the handler, which sets it on the ImageView as
                    // message 2.
                    handler.sendMessage(message);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        @Override
        public void run() {
            try {
                watching();
            } catch (InterruptedException e) {
                // An interrupt from onDestroy ends the wait and the thread.
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Error results leave city and pgs_state unchanged; only network, GPS and offline fixes
		// update them.
		if (location.getLocType() == BDLocation.TypeServerError) {

        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            city = location.getCity();
            pgs_state=true;
        } else if (location.getLocType() == BDLocation.TypeGpsLocation) {
            city = location.getCity();
            pgs_state=true;
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            city = location.getCity();
            pgs_state=true;
        }
		// Set whatever the result, so the first page loads even without a fix; initData then shows
		// the failure toast.
		is_pgs=true;
		mWaitLoad.loading();
	}
	/**
	 * One-shot worker: it waits for the first location callback and then posts message 4.
	 */
	class WaitLoad implements Runnable {
		
        public synchronized void loading() {
            this.notify();
        }

        public synchronized void watching() throws InterruptedException {
            // If is_pgs is already true when this runs, the message is posted without waiting.
            while (!is_pgs) {
                this.wait();
            }
            Message _message=Message.obtain();
            _message.what=4;
            handler.sendMessage(_message);
        }
        @Override
        public void run() {
            try {
            	watching();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
