/*
 * Shows a paged list of commodities of type 6 for one city and keeps it filled by HTTP POST
 * requests. At start-up initView starts two waiting threads and a location request;
 * onReceiveLocation sets city and is_pgs and wakes WaitLoad, which posts message 4 so the handler
 * calls initData on its own thread. Each parsed page goes to the handler as message 0 (replace the
 * list) or 1 (append to it), and it also sets zeroUrl and wakes LoadZeroImage. LoadZeroImage then
 * loads that image and returns the bitmap as message 2. Pull to refresh goes back to page 1, load
 * more moves on one page, and choosing a city reloads page 1.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特价专区
 */
public class SpecialPriceActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnClickListener,
        AdapterView.OnItemClickListener, BDLocationListener {
    // 选择城市进入界面的Code
    private final static int SELECT_CITY_SEND_CODE = 1000;
    // 选择城市退出界面的Code
    private final static int SELECT_CITY_RESULT_CODE = 1001;
    // JSON解析的URL
    private final static String URL = "json_selectCommodity";

    /**
     * Backed by list, so the handler changes list and then calls notifyDataSetChanged to redraw
     * the rows.
     */
    private ListViewAdapter adapter;
    /**
     * The only rows the adapter shows. It is changed only in handleMessage, never directly by the
     * HTTP callback.
     */
    private List<Commodity> list = new ArrayList<Commodity>();
    private LoadZeroImage loadZeroImage;
    private ImageView mianImage;
    private Intent intent;
    private AutoListView lstv;
    // 当前浏览器页数
    private int currentPage = 1;
    private AsyncHttpClient client;
    //选择的城市
    private String city = "区域";
    private TextView cityName;
    private WaitLoad mWaitLoad;
    private Thread loadZeroThread;
    private Thread waitLoadThread;
    //定位请求
    private LocationClient mLocationClient;

    /**
     * Null until the first parsed item, and the thread of LoadZeroImage blocks while it stays
     * null. Each item overwrites it, so the last item's commodityType url is used.
     */
    private String zeroUrl;
    private DisplayImageOptions options;

    private boolean pgs_state = false;
    /**
     * Set true by every location callback, whether a city was found or not. WaitLoad waits on it
     * and onRestart reads it.
     */
    private boolean is_pgs = false;

    /**
     * Built while the activity is constructed, so it runs on the main thread and every view change
     * posted by the worker threads happens there. Codes: 0 replaces, 1 appends, 2 sets the
     * background, 4 starts the first load.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    List<Commodity> result = (List<Commodity>) msg.obj;
                    // Ends the pull-to-refresh indicator before the new rows replace the old, and
                    // passes the page's item count to the list view.
                    lstv.onRefreshComplete();
                    list.clear();
                    list.addAll(result);
                    lstv.setResultSize(result.size());
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    List<Commodity> result1 = (List<Commodity>) msg.obj;
                    lstv.onLoadComplete();
                    // Appends without clearing, so pages 1 and 2 of ten items give 20 rows.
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
                    // Reached once, after the first location callback. It loads page 1 with
                    // whatever city is set by then and shows that name.
                    initData();
                    cityName.setText(city);
                    break;
            }
        }
    };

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

    /**
     * 初始化页面的界面控件
     */
    private void initView() {
        intent = new Intent();
        ((TextView) findViewById(R.id.zero_buy_head).findViewById(R.id.head_title)).setText("特价专区");
        LinearLayout back = (LinearLayout) findViewById(R.id.zero_buy_head).findViewById(R.id.head_back);
        LinearLayout city = (LinearLayout) findViewById(R.id.zero_buy_head).findViewById(R.id.head_city_ll);
        cityName = (TextView) findViewById(R.id.zero_buy_head).findViewById(R.id.head_city);
        back.setOnClickListener(this);
        city.setOnClickListener(this);
        mianImage = (ImageView) findViewById(R.id.zero_buy_image);
        options = DisplayImageOptionCreate.create(this);
        // 初始化ListView
        lstv = (AutoListView) findViewById(R.id.zero_buy_list_view);
        lstv.setOnItemClickListener(this);
        adapter = new ListViewAdapter(this, list, options);
        lstv.setAdapter(adapter);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        client = new AsyncHttpClient();
        loadZeroImage = new LoadZeroImage();
        loadZeroThread = new Thread(loadZeroImage);
        // Started before any data exists; it blocks in watching until a parsed response sets
        // zeroUrl.
        loadZeroThread.start();
        // 启动定位
        initLocation();
        // Created after initLocation has started the location request; onReceiveLocation calls
        // mWaitLoad.loading(), and the is_pgs loop in watching keeps an early wake-up from being
        // lost.
        mWaitLoad = new WaitLoad();
        waitLoadThread = new Thread(mWaitLoad);
        waitLoadThread.start();
    }

    @Override
    public void onLoad() {
        // Example: on page 2 this requests page 3 with what 1, so the handler appends; onFailure
        // sets it back to 2.
        currentPage++;
        loadData(1);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        loadData(0);
    }

    /**
     * 加载数据
     */
    private void initData() {
        loadData(0);
    }

    /**
     * 从JSON中加载数据
     *
     * @param what 发送给handler的消息类型
     */
    private void loadData(final int what) {
        // Shows the city that the request below will filter on.
        cityName.setText(city);
        RequestParams params = new RequestParams();
        // 参数填充
        params.add("commodity.commodityType.id", "6");
        params.add("commodity.business.city.city", city);
        params.add("currentPage", String.valueOf(currentPage));
        params.add("pageSize", "10");
        // The base interface address comes from the application object, which is cast to
        // PublicDateActivity, and URL is appended to it.
        PublicDateActivity date = (PublicDateActivity) getApplication();
        final String url = date.getInterfaceUrl() + URL;
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A missing or mistyped key throws JSONException. The whole page is then discarded
                // and handled as a failed request.
                try {
                    List<Commodity> resulf = new ArrayList<Commodity>();
                    // The body must be a JSON array; each object needs id, name, falseNumber,
                    // falsePrice, realPrice, buyNumber, url and commodityType.url.
                    JSONArray jsonArray = new JSONArray(responseString);
                    // 遍历JSONArray
                    for (int y = 0; y < jsonArray.length(); y++) {
                        JSONObject commodity = jsonArray.getJSONObject(y);
                        int id = commodity.getInt("id");
                        String name = commodity.getString("name");
                        int falseNumber = commodity.getInt("falseNumber");
                        double falsePrice = commodity.getDouble("falsePrice");
                        double truePrice = commodity.getDouble("realPrice");
                        int buyNumber = commodity.getInt("buyNumber");
                        String url = commodity.getString("url");
                        zeroUrl = commodity.getJSONObject("commodityType").getString("url");
                        // 实体内容填充
                        Commodity com = new Commodity();
                        com.setUrl(url);
                        com.setFalsePrice(truePrice);
                        com.setId(id);
                        com.setName(name);
                        com.setTruePrice(falsePrice);
                        //分类状态信息
                        if (falseNumber > 0 && buyNumber > 0) {
                            com.setState("正在热卖");
                        } else {
                            com.setState("售罄");
                        }
                        resulf.add(com);
                    }
                    // Called after zeroUrl is set, so the waiting image thread finds it non-null
                    // when woken. An empty array leaves zeroUrl unchanged.
                    loadZeroImage.loading();
                    // 发送信息去handler处理
                    Message msg = Message.obtain();
                    msg.obj = resulf;
                    // Passes the caller's code through: 0 from refresh or initData, 1 from load
                    // more.
                    msg.what = what;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calls this handler's own onFailure, so a parse error restores the page and
                    // stops the indicator just as a network error does.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The page was not received: the indicator stops and a load more asks for the same
                // page again next time.
                if (what == 1) {
                    currentPage--;
                    lstv.onLoadComplete();
                } else {
                    lstv.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //创建locationClient的实例
        mLocationClient = new LocationClient(this);
        //设置定位参数
        LocationClientOption option = LocationClientOptionGreate.greate();
        option.setScanSpan(0);
        mLocationClient.setLocOption(option);
        // Results arrive in onReceiveLocation of this activity.
        mLocationClient.registerLocationListener(this);
        // 启动定位请求
        mLocationClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_city_ll:
                // 启动切换城市界面
                intent.setClass(this, SelectCityActivity.class);
                // The answer comes back in onActivityResult, matched by this request code.
                startActivityForResult(intent, SELECT_CITY_SEND_CODE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从切换城市页面返回是更新数据
        if (resultCode == SELECT_CITY_RESULT_CODE && requestCode == SELECT_CITY_SEND_CODE) {
            // The picker must return SELECT_CITY_RESULT_CODE with a "city" extra; other results
            // change nothing.
            String selectCity = data.getStringExtra("city");
            city = selectCity;
            // Reloads page 1 with what 0, so the list for the new city replaces the old one.
            currentPage = 1;
            initData();
        }
    }

    @Override
    protected void onStop() {
        // Stops location updates while the activity is hidden; onRestart starts them again only if
        // no callback came.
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

    /**
     * 开启加载零元购背景ImageLoader的线程
     *
     * @ClassName: LoadZeroImage
     * @Description: 该线程首先等待JSON信息加载完成后才开始加载零元购背景ImageLoader
     */
    class LoadZeroImage implements Runnable {

        @Override
        public void run() {
            try {
                watching();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the same monitor as watching, so notify wakes the thread parked in wait there.
         */
        public synchronized void loading() {
            notify();
        }

        /**
         * Runs once per activity, so the background is requested at most once; later loading()
         * calls find no thread waiting.
         */
        public synchronized void watching() throws InterruptedException {
            while (zeroUrl == null) {
                wait();
            }
            ImageLoader.getInstance().loadImage(zeroUrl, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                // The bitmap goes to the handler as message 2 so the ImageView is set on the main
                // thread. Failure or cancel leaves the image unchanged.
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // 发送信息给handler处理
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = bitmap;
                    handler.sendMessage(message);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // GPS, network and offline fixes take the reported city. The error types leave city
        // unchanged, but is_pgs is still set below, so the first page loads anyway.
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
            city = bdLocation.getCity();
            pgs_state = true;
        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
            city = bdLocation.getCity();
            pgs_state = true;
        } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
            city = bdLocation.getCity();
            pgs_state = true;
        } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {

        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {

        } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {

        }
        // 手机网络不可用这些情况加载默认城市

        // 加载数据
        is_pgs = true;
        mWaitLoad.loading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent.setClass(this, CommodityContentTwoActivity.class);
        // Passes the row id from the adapter as a string under commodityId.
        intent.putExtra("commodityId", String.valueOf(id));
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 等待加载的线程
     *
     * @ClassName: WaitLoad
     * @Description: 该线程等待定位完成后通知handler加载数据
     */
    class WaitLoad implements Runnable {

        @Override
        public void run() {
            try {
                watching();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public synchronized void loading() {
            notify();
        }

        public synchronized void watching() throws InterruptedException {
            // Loops rather than waiting once, so a spurious wake-up with is_pgs still false waits
            // again.
            while (!is_pgs) {
                wait();
            }
            Message _message = Message.obtain();
            _message.what = 4;
            handler.sendMessage(_message);
        }
    }

}
