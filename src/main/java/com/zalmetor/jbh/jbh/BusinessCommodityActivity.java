/*
 * Shows one merchant's details and a paged list of its goods, fetched by POST from the
 * application's interface URL using the merchant id from the launching Intent. The network
 * callback fills mBusiness and sends the parsed goods to mHandler with what 0. The handler then
 * updates the header views, appends the goods to the adapter and wakes a background thread that
 * has been waiting for the merchant's image URL; the loaded bitmap comes back through the handler
 * with what 1. A one-shot location request and the navigation engine start up alongside, and
 * tapping the address row plans a route only when both have succeeded. Reaching the list footer
 * requests the next page through the same request method.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.Business;
import com.zalmetor.entry.Commodity;
import com.zalmetor.myadapter.BusinessCommodityAdapter;
import com.zalmetor.myview.ClickFootListView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.LocationClientOptionGreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家对应的所有商品显示界面
 */
public class BusinessCommodityActivity extends Activity implements View.OnClickListener, BDLocationListener, ClickFootListView.OnLoadListener, AdapterView.OnItemClickListener {

    //商家门头照栏
    private ImageView headImage;
    //商家星级评分
    private TextView score;
    //完成订单数量
    private TextView fitsh;
    //商家地址
    private TextView address;
    //营业时间
    private TextView time;
    //商家电话
    private TextView phone;
    //商家名称
    private TextView name;
    //商家评分
    private RatingBar ratingBar;
    //百度导航使用参数
    private static final String APP_FOLDER_NAME = "BNSDKDemo";
    /**
     * Set by initDirs to the external storage root, or null when storage is not mounted, in which
     * case the navigation engine is never initialised.
     */
    private String mSDCardPath = null;
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Written by the navigation auth callback and then logged on the UI thread.
     */
    private String authinfo = null;
    /**
     * Stays 0 until the engine calls initSuccess, which sets it to 1; the address-row click checks
     * it before planning a route.
     */
    private int navigation_state = 0;
    //定位
    private LocationClient mLocationClient;
    /**
     * Last fix written by onReceiveLocation; meaningful only once pgs_state is true, and used as
     * the route start point.
     */
    private double current_latitude, current_longitude;

    //位置栏
    private LinearLayout map;
    //电话栏
    private LinearLayout phonell;
    //加载图片
    private LoadHeadImage loadHeadImage;
    /**
     * Kept so that onDestroy can interrupt the thread while it is blocked waiting for the image
     * URL.
     */
    private Thread loadHeadThread;
    //加载商品中的进度条
    private LinearLayout loadLL;
    //网络请求的客户端
    private AsyncHttpClient mClient;
    //上拉加载商品的ListView
    private ClickFootListView mListView;
    //商品适配器
    private BusinessCommodityAdapter mAdapter;
    //商品信息容器
    private ArrayList<Commodity> mCommoditys;
    //图片显示参数
    private DisplayImageOptions mOptions;
    //当前页数
    private int mCurrentPage = 1;
    //网络请求路径
    private static final String URL = "json_selectCommodityByBid";
    /**
     * Form keys sent with every request: the merchant id, the page number taken from mCurrentPage
     * (1 on the first request), and PAGE_SIZE.
     */
    private static final String PARAMS_1 = "business.id";
    private static final String PARAMS_2 = "currentPage";
    private static final String PARAMS_3 = "pageSize";
    /**
     * Number of goods requested per page; the size of each page that comes back is passed to the
     * list view through setResultSize.
     */
    private static final int PAGE_SIZE = 8;
    //商品用页面跳转Intent
    private Intent mIntent;
    //用于存储商家信息
    private Business mBusiness;
    //是否已经定位
    private boolean pgs_state = false;

    /**
     * 主线程的Handler
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread, so all view updates driven by the network and image callbacks
        // are funnelled through here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**当初始化参数成功时*/
                case 0: {
                    // mBusiness is created in initView before any request is sent, so this check
                    // passes and the header is redrawn on every page, not only the first.
                    if (mBusiness != null) {
                        score.setText(String.valueOf(mBusiness.getScore()));
                        // For example, a finish count of 12 is shown as "12单".
                        fitsh.setText(mBusiness.getFinish() + "单");
                        address.setText(mBusiness.getAddress());
                        // Joins the two server strings with a dash, so "08:00" and "18:00" are
                        // shown as "08:00-18:00".
                        time.setText(mBusiness.getOpenTime() + "-" + mBusiness.getEndTime());
                        phone.setText(mBusiness.getPhone());
                        name.setText(mBusiness.getName());
                        ratingBar.setRating((float) mBusiness.getScore());
                    }
                    // The list built in onSuccess; the cast is unchecked and relies on what 0
                    // always carrying this type.
                    ArrayList<Commodity> _commoditys = (ArrayList<Commodity>) msg.obj;
                    // Receives the size of this page only, not the running total.
                    mListView.setResultSize(_commoditys.size());
                    // Appends rather than replaces, so the pages build up in the same list
                    // instance the adapter was created with.
                    mCommoditys.addAll(_commoditys);
                    mAdapter.updateListView(mCommoditys);
                    // Wakes the image thread. By this point onSuccess has already stored the URL
                    // in mBusiness. On later pages no thread is waiting, so the notify has no
                    // effect.
                    loadHeadImage.loading();
                    loadLL.setVisibility(View.GONE);
                }
                break;

                /**当图片加载完成时*/
                case 1: {
                    // Bitmap delivered by the ImageLoader completion callback in LoadHeadImage.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    headImage.setImageBitmap(bitmap);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_commodity);
        // All view lookup, listener wiring, the first request, location and navigation setup
        // happen in this one call.
        initView();
    }

    /**
     * 初始化控件和属性方面
     */
    private void initView() {
        //设置标题栏
        (((TextView) findViewById(R.id.business_commodity_head).findViewById(R.id.head_title))).setText("安装网点详情");
        // Handled in onClick under head_back, which finishes the activity.
        LinearLayout back = (LinearLayout) findViewById(R.id.business_commodity_head).findViewById(R.id.head_back);
        back.setOnClickListener(this);
        //初始化加载图片
        loadLL = (LinearLayout) findViewById(R.id.business_commodity_loading);
        //初始化页面跳转Intent
        mIntent = getIntent();
        //初始化网络请求的客户端
        mClient = new AsyncHttpClient();
        //初始化图片相关参数
        mOptions = DisplayImageOptionCreate.create(this);
        //初始化商家各显示信息
        headImage = (ImageView) findViewById(R.id.business_commodity_image);
        score = (TextView) findViewById(R.id.business_commodity_score);
        fitsh = (TextView) findViewById(R.id.business_commodity_fitsh);
        address = (TextView) findViewById(R.id.business_commodity_address);
        time = (TextView) findViewById(R.id.business_commodity_time);
        phone = (TextView) findViewById(R.id.business_commodity_phone);
        name = (TextView) findViewById(R.id.business_commodity_name);
        ratingBar = (RatingBar) findViewById(R.id.business_commodity_ratingbar);
        map = (LinearLayout) findViewById(R.id.business_commodity_address_ll);
        phonell = (LinearLayout) findViewById(R.id.business_commodity_phone_ll);
        //实体化存储商家信息的变量
        mBusiness = new Business();
        // The Runnable doubles as the monitor object: loading() and watching() both synchronize on
        // it.
        loadHeadImage = new LoadHeadImage();
        //启动加载图片线程
        loadHeadThread = new Thread(loadHeadImage);
        // Started before the first request is sent; it blocks in watching() until mBusiness has a
        // URL and loading() is called.
        loadHeadThread.start();
        // The adapter shares this list, so appending to it in the handler is what grows the
        // visible list.
        mCommoditys = new ArrayList<>();
        mListView = (ClickFootListView) findViewById(R.id.business_commodity_list_view);
        mAdapter = new BusinessCommodityAdapter(this, mCommoditys, mOptions);
        mListView.setAdapter(mAdapter);
        // ClickFootListView calls onLoad when more goods are wanted, which fetches the next page.
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(this);
        // Sends the request for page 1; the result arrives asynchronously in onSuccess.
        initDate();
        //添加点击事件
        map.setOnClickListener(this);
        phonell.setOnClickListener(this);
        //初始化百度地图定位功能
        initLocation();
        //初始化百度导航引擎
        if (initDirs()) {
            // Runs only when the storage folder for the navigation engine exists or could be
            // created.
            initNavi();
        }
    }

    /**
     * 进行数据请求初始化
     */
    private void initDate() {
        //获取上下文
        PublicDateActivity date = (PublicDateActivity) getApplication();
        //生成网络请求路径
        String url = date.getInterfaceUrl() + URL;
        //生成网络请求参数
        RequestParams params = new RequestParams();
        //接收上个页面传来的商家ID参数
        String id = mIntent.getStringExtra("businessId");
        // The merchant id comes from the launching Intent's "businessId" extra and is resent
        // unchanged with every page.
        params.put(PARAMS_1, id);
        params.put(PARAMS_2, mCurrentPage);
        params.put(PARAMS_3, PAGE_SIZE);
        // The request is asynchronous; only a JSONObject response body reaches the onSuccess
        // override below.
        mClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Any missing or mistyped key throws and drops the whole response. No message
                    // is sent, so loadLL is hidden in the catch and the image thread waits until
                    // onDestroy interrupts it.
                    int bid = response.getInt("id");
                    String name = response.getString("bname");
                    String phone = response.getString("phone");
                    String url = response.getString("url");
                    String openTime = response.getString("openTime");
                    String endTime = response.getString("endTime");
                    double score = response.getDouble("score");
                    int finish = response.getInt("finishOrder");
                    String address = response.getString("address");
                    double latitude = response.getDouble("latitude");
                    double longitude = response.getDouble("longitude");
                    // Each element must carry id, url, falsePrice, synopsis, commodityType.id and
                    // salesVolume, or the whole page is dropped.
                    JSONArray _jsonArray = response.getJSONArray("commodities");
                    ArrayList<Commodity> _commoditys = new ArrayList<>();
                    for (int i = 0; i < _jsonArray.length(); i++) {
                        Commodity _commodity = new Commodity();
                        JSONObject commodity = _jsonArray.getJSONObject(i);
                        int commodityId = commodity.getInt("id");
                        String commodityUrl = commodity.getString("url");
                        double falsePrice = commodity.getDouble("falsePrice");
                        String synopsis = commodity.getString("synopsis");
                        JSONObject commodityType = commodity.getJSONObject("commodityType");
                        String ctid = commodityType.getString("id");
                        int salesVolume = commodity.getInt("salesVolume");
                        _commodity.setId(commodityId);
                        _commodity.setSynopsis(synopsis);
                        _commodity.setFalsePrice(falsePrice);
                        _commodity.setUrl(commodityUrl);
                        // The commodity type id is stored as the item's state; onItemClick
                        // compares it with "1" to choose the detail screen.
                        _commodity.setState(ctid);
                        _commodity.setFinish(salesVolume);
                        _commoditys.add(_commodity);
                    }
                    // Every field is parsed before any setter runs, so a parse error leaves
                    // mBusiness exactly as it was before.
                    mBusiness.setId(bid);
                    mBusiness.setName(name);
                    mBusiness.setPhone(phone);
                    // Setting the URL is one half of the image thread's wake condition; the other
                    // half is the loading() call made by the handler.
                    mBusiness.setUrl(url);
                    mBusiness.setOpenTime(openTime);
                    mBusiness.setEndTime(endTime);
                    mBusiness.setScore(score);
                    mBusiness.setFinish(finish);
                    mBusiness.setAddress(address);
                    mBusiness.setLatitude(latitude);
                    mBusiness.setLongitude(longitude);
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message message = Message.obtain();
                    message.obj = _commoditys;
                    message.what = 0;
                    // Hands the goods over to the main thread, handled under case 0.
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadLL.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 创建百度导航所需的SD卡目录
     * @return SD卡可用且目录可用时返回true
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        // The engine's working folder sits directly under the storage root.
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                // Only an exception thrown here makes initDirs return false; the boolean returned
                // by mkdir is not checked.
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        // Any state other than mounted, including a read-only mount, makes this return null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private void initNavi() {
        // The engine's native libraries are looked up in the app's own private files folder, which
        // no other app can write to.
        BaiduNaviManager.getInstance().setNativeLibraryPath(getFilesDir() + "/BaiduNaviSDK_SO");
        // The engine receives the same storage path and folder name that initDirs prepared; its
        // callbacks update authinfo and navigation_state.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // A status of 0 is treated as successful key authorisation, and any other value as
                // failure with msg attached.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                // The callback thread is not assumed to be the UI thread, so the log is posted to
                // the UI thread.
                BusinessCommodityActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("jbh", authinfo);
                    }
                });
            }

            public void initSuccess() {
                // This is the only place navigation_state becomes non-zero, which enables route
                // planning in onClick.
                navigation_state = 1;
            }

            public void initStart() {
            }

            public void initFailed() {
                Log.i("jbh", "百度导航引擎初始化失败");
            }
        }, null);

    }

    /**
     * Holds the start node of a planned route and hands it to the guide screen when the engine is
     * ready to navigate.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(BusinessCommodityActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            // The node travels in a Bundle under ROUTE_PLAN_NODE, so the guide activity must read
            // it back with that same key.
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {

        }
    }

    private void initLocation() {

        mLocationClient = new LocationClient(this);
        LocationClientOption option = LocationClientOptionGreate.greate();
        // A scan span of 0 asks the location client for a single fix rather than periodic updates.
        option.setScanSpan(0);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
        // The fix arrives asynchronously in onReceiveLocation, which sets pgs_state when the
        // result is usable.
        mLocationClient.start();
    }

    /**
     * 路线规划跳转百度导航引擎
     */
    private void routeplanToNavi() {
        // The node constructor takes longitude before latitude, and both nodes are given as GCJ02
        // coordinates.
        BNRoutePlanNode sNode = new BNRoutePlanNode(current_longitude, current_latitude, "我的位置", null, BNRoutePlanNode.CoordinateType.GCJ02);
        BNRoutePlanNode eNode = new BNRoutePlanNode(mBusiness.getLongitude(), mBusiness.getLatitude(), mBusiness.getName(), null, BNRoutePlanNode.CoordinateType.GCJ02);
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // The start node is passed to the listener so it can be forwarded to the guide
            // activity.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }

    /**
     * 加载商家门头图片线程
     */
    private class LoadHeadImage implements Runnable {

        /**
         * Notifying under the same monitor that the waiter holds means that, once woken, the
         * waiter sees the URL set before loading() ran.
         */
        public synchronized void loading() {
            notify();
        }

        public synchronized void watching() throws InterruptedException {
            // The loop re-checks the condition, so a thread that starts after the URL is set skips
            // waiting, and an early wake-up simply waits again.
            while (mBusiness == null || mBusiness.getUrl() == null) {
                wait();
            }
            // Loading is asynchronous; the bitmap is sent to mHandler instead of being set on the
            // view here.
            ImageLoader.getInstance().loadImage(mBusiness.getUrl(), mOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Handled by case 1, which puts the bitmap into headImage.
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = bitmap;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        @Override
        public void run() {
            try {
                // An interrupt from onDestroy makes wait() throw; the exception is caught and the
                // thread ends.
                watching();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示拨打商家电话的dialog
     * @param content 拨号用的tel:地址
     */
    private void showCallPhoneDialog(final String content) {
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.call_phone_dialog, null);
        TextView phone = (TextView) dialogView.findViewById(R.id.phone_dialog_content);
        phone.setText("你要拨打商家电话吗？");
        final AlertDialog builder = new AlertDialog.Builder(this)
                .create();
        // The custom layout is set on the dialog's window after show(), because the dialog builds
        // its own content when it is first shown.
        builder.show();
        builder.getWindow().setContentView(
                dialogView);
        builder.getWindow().findViewById(R.id.phone_dialog_no_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        builder.dismiss();
                    }
                });
        builder.getWindow().findViewById(R.id.phone_dialog_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL places the call directly rather than opening the dialler, which
                // needs the CALL_PHONE permission.
                Intent phoneIntent = new Intent(
                        "android.intent.action.CALL", Uri.parse(content));
                //启动
                startActivity(phoneIntent);
            }
        });
    }

    /**
     * 显示定位问题的dialog
     * @param content 提示内容
     */
    private void showDialog(String content) {
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.check_error_dialog, null);
        TextView check_content = (TextView) dialogView
                .findViewById(R.id.check_dialog_content);
        check_content.setText(content);
        final AlertDialog builder = new AlertDialog.Builder(this)
                .create();
        builder.show();
        // Like the call dialog, the layout replaces the window content after the dialog has been
        // shown.
        builder.getWindow().setContentView(
                dialogView);
        builder.getWindow().findViewById(R.id.check_dialog_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        builder.dismiss();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // The ids matched here are those of the views registered in initView: the back row, the
        // address row and the phone row.
        switch (v.getId()) {
            //添加返回按钮事件
            case R.id.head_back: {
                finish();
            }
            break;
            //添加地图点击事件
            case R.id.business_commodity_address_ll: {
                // A location fix is checked first, then the engine state; for example, a valid fix
                // with a failed engine shows the first message.
                if (pgs_state) {
                    if (navigation_state == 0) {
                        showDialog("未知原因，导致导航失败！");
                    } else {
                        routeplanToNavi();
                    }
                } else {
                    showDialog("定位失败，无法为您导航！");
                }
            }
            break;
            //添加拨打电话事件
            case R.id.business_commodity_phone_ll: {
                String _phone = mBusiness.getPhone();
                // A phone value of 12345 becomes the URI "tel:12345".
                String telPhone = "tel:" + _phone;
                showCallPhoneDialog(telPhone);
            }
            break;
        }
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Error results leave the previous fix and pgs_state untouched; location types not listed
        // in any branch are also ignored.
        if (bdLocation.getLocType() == BDLocation.TypeServerError || bdLocation.getLocType() == BDLocation.TypeNetWorkException || bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
            //定位失败，不记录位置
        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
            //网络定位结果
            current_latitude = bdLocation.getLatitude();
            current_longitude = bdLocation.getLongitude();
            pgs_state = true;
        } else if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
            //GPS定位结果
            current_latitude = bdLocation.getLatitude();
            current_longitude = bdLocation.getLongitude();
            pgs_state = true;
        } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
            //离线定位结果
            current_latitude = bdLocation.getLatitude();
            current_longitude = bdLocation.getLongitude();
            pgs_state = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on rows past the last loaded commodity are ignored.
        if (position < mCommoditys.size()) {
            String type = mCommoditys.get(position).getState();
            // A type of "1" opens CommodityContentActivity; any other value, including null, opens
            // CommodityContentTwoActivity.
            if ("1".equals(type)) {
                //套餐
                mIntent.setClass(this, CommodityContentActivity.class);
                // The id passed on is the adapter row id supplied by the list, not a value read
                // from the commodity here.
                mIntent.putExtra("commodityId", String.valueOf(id));
                // mIntent is the launching Intent reused as is, so it still carries the businessId
                // extra along with commodityId.
                startActivity(mIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                //单品
                mIntent.setClass(this, CommodityContentTwoActivity.class);
                mIntent.putExtra("commodityId", String.valueOf(id));
                startActivity(mIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and interrupts the image thread in case it is still waiting for a
        // URL.
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(this);
        loadHeadThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        // The page number is raised before the request, so the first call here asks for page 2;
        // its goods are appended by the handler.
        mCurrentPage++;
        initDate();
    }

}
