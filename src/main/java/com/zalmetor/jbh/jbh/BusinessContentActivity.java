/*
 * Shows one store's details, fetched from the server by the id passed in the starting intent, and
 * lets the user call the store, get driving directions to it, open assessments or go on to
 * booking. initView wires the views, starts a background thread that waits for the store's picture
 * URL, posts the request, starts a location fix and, when external storage is mounted, starts the
 * navigation engine. The response fills the shared business and businessTypes objects, then
 * message 0 on the handler refreshes the views and wakes the picture thread, whose finished bitmap
 * comes back as message 1. The location callback and the engine's init callback each set a flag,
 * and both flags must be set before navigation can start.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zalmetor.entry.BusinessType;
import com.zalmetor.myadapter.BusinessTypeAdapter;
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

public class BusinessContentActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener,BDLocationListener {

    /**
     * Views for the store's score, finished order count, address, opening hours and phone; the
     * handler fills them from business when message 0 arrives.
     */
    private TextView score;
    private TextView fitsh;
    private TextView address;
    private TextView time;
    private TextView phone;
    private ListView listView;
    /**
     * Adapter over businessTypes; the handler and onItemClick hand it the list again after every
     * change.
     */
    private BusinessTypeAdapter adapter;
    private ArrayList<BusinessType> businessTypes;
    /**
     * Index of the expanded service row, or -1 when none is expanded; it starts at 0 because the
     * parser marks only the first service as shown.
     */
    private int selectItem = 0;
    //加载动画
    private LinearLayout loadll;
    private ImageView load;
    private AsyncHttpClient client;
    /**
     * The intent that started this activity; it is reused to start the next screens, so its extras
     * travel on with them.
     */
    private Intent intent;
    private TextView submit;
    private TextView name;
    private RatingBar ratingBar;
    private ImageView headImage;
    //图片加载
    private DisplayImageOptions options;
    /**
     * Created empty in initView and filled by the response parser; the handler, the picture
     * thread, the booking check, the phone dialog and route planning all read this one object.
     */
    private Business business;
    private LoadHeadImage loadHeadImage;
    private Thread loadHeadThread;
    //地图导航，地图定位
    private LocationClient mLocationClient;
    /**
     * Set true only when the last location fix had a GPS, network or offline type; the address
     * click reads it.
     */
    private boolean pgs_state;
    private LinearLayout map;
    private LinearLayout assess;
    private LinearLayout phonell;
    private LinearLayout dialog;
    /**
     * Coordinates of the last accepted fix, used as the route's start point.
     */
    private double current_latitude;
    private double current_longitude;
    private String mSDCardPath = null;
    private String authinfo = null;
    /**
     * Bundle key under which the route's start node is passed to the guide screen.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Path appended to the application's interface base URL to build the store lookup request.
     */
    private static final String URL = "json_selectBusinessServer";
    /**
     * Stays 0 until the navigation engine reports initSuccess, which sets it to 1; it also stays 0
     * if storage setup fails and initNavi never runs.
     */
    private int navigation_state = 0;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 means the store data has been parsed; message 1 carries the loaded store
            // bitmap in obj.
            switch (msg.what){
                case 0 :
                    // business is assigned in initView before the request, so this branch runs
                    // every time message 0 arrives and hides the spinner.
                    if(business != null){
                        score.setText(String.valueOf(business.getScore()));
                        // Example: a finish count of 12 is shown as "12单".
                        fitsh.setText(business.getFinish() + "单");
                        address.setText(business.getAddress());
                        time.setText(business.getOpenTime() + "-" + business.getEndTime());
                        phone.setText(business.getPhone());
                        name.setText(business.getName());
                        ratingBar.setRating((float)business.getScore());
                        load.clearAnimation();
                        loadll.setVisibility(View.GONE);
                    }
                    // Rows are refreshed only when the response had at least one service, which
                    // also keeps the height calculation from running on an empty list.
                    if(businessTypes != null && businessTypes.size() > 0){
                        adapter.updateListView(businessTypes);
                        setListViewHeightBasedOnChildren();
                    }
                    // Wakes the picture thread, which has been waiting for business to get a URL.
                    loadHeadImage.loading();
                    break;
                case 1 :
                    Bitmap bitmap = (Bitmap)msg.obj;
                    headImage.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup, the request and the location and navigation start-up happen in initView.
        setContentView(R.layout.activity_business_content);
        initView();
    }

    private void initView() {
        //标题部分
        TextView title = (TextView)findViewById(R.id.business_content_head).findViewById(R.id.head_title);
        title.setText("安装门店详情");
        LinearLayout back = (LinearLayout)findViewById(R.id.business_content_head)
                .findViewById(R.id.head_back);
        back.setOnClickListener(this);
        loadll = (LinearLayout)findViewById(R.id.business_content_loading);
        load = (ImageView)loadll.findViewById(R.id.network_loading_load);
        //动画的加载
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.no_stop_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        operatingAnim.setInterpolator(lir);
        // The spinner rotates until store data arrives or parsing fails; both paths clear the
        // animation and hide loadll.
        load.setAnimation(operatingAnim);
        /**
         * 初始化组件
         */
        intent = getIntent();
        // One HTTP client serves this activity's single store lookup.
        client = new AsyncHttpClient();
        options = DisplayImageOptionCreate.create(this);
        business = new Business();
        loadHeadImage = new LoadHeadImage();
        loadHeadThread = new Thread(loadHeadImage);
        // The thread starts before the request is sent; it blocks in watching() until loading() is
        // called.
        loadHeadThread.start();
        headImage = (ImageView)findViewById(R.id.business_content_image);

        score = (TextView)findViewById(R.id.business_content_score);
        fitsh = (TextView)findViewById(R.id.business_content_fitsh);
        address = (TextView)findViewById(R.id.business_content_address);
        time = (TextView)findViewById(R.id.business_content_time);
        phone = (TextView)findViewById(R.id.business_content_phone);
        submit = (TextView)findViewById(R.id.business_content_submit);
        name = (TextView)findViewById(R.id.business_content_name);
        ratingBar = (RatingBar)findViewById(R.id.business_content_ratingbar);
        map = (LinearLayout)findViewById(R.id.business_content_address_ll);
        assess = (LinearLayout)findViewById(R.id.business_content_assess_ll);
        phonell = (LinearLayout)findViewById(R.id.business_content_phone_ll);


        listView = (ListView)findViewById(R.id.business_content_list_view);
        // The adapter keeps this same list, so rows the parser adds later appear once the handler
        // refreshes it.
        businessTypes = new ArrayList<>();
        adapter = new BusinessTypeAdapter(BusinessContentActivity.this,businessTypes , options);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        map.setOnClickListener(this);
        assess.setOnClickListener(this);
        phonell.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Sends the store lookup; its result reaches the views through the handler.
        initDate();

        //地图定位sdk
        initLocation();
        // Navigation is set up only when external storage is mounted and the app folder is there
        // or mkdir did not throw; otherwise navigation_state stays 0.
        if(initDirs()){
            initNavi();
        }
    }

    private void initDate() {
        // The Application object is cast to PublicDateActivity to get the interface base URL.
        PublicDateActivity date = (PublicDateActivity)getApplication();
        String url = date.getInterfaceUrl() + URL;
        RequestParams params = new RequestParams();
        String id = intent.getStringExtra("businessId");
        // The store id comes from the "businessId" extra and is posted as the "business.id" form
        // field.
        params.put("business.id",id);
        client.post(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message;
                // Any missing or wrongly typed key throws JSONException, which skips message 0:
                // the spinner is stopped here, but the picture thread is never woken.
                try {
                    int bid = response.getInt("id");
                    String name = response.getString("bname");
                    String phone = response.getString("phone");
                    String url = response.getString("url");
                    String openTime = response.getString("openTime");
                    String endTime = response.getString("endTime");
                    double score = response.getDouble("score");
                    int finish = response.getInt("finishOrder");
                    int dayOrder = response.getInt("dayOrder");
                    int maxOrder = response.getInt("maxOrder");
                    String address = response.getString("address");
                    double latitude = response.getDouble("latitude");
                    double longitude = response.getDouble("longitude");
                    business.setId(bid);
                    business.setName(name);
                    business.setPhone(phone);
                    business.setUrl(url);
                    business.setOpenTime(openTime);
                    business.setEndTime(endTime);
                    business.setScore(score);
                    business.setFinish(finish);
                    business.setDayOrder(dayOrder);
                    business.setMaxOrder(maxOrder);
                    business.setAddress(address);
                    business.setLatitude(latitude);
                    business.setLongitude(longitude);
                    // Each entry keeps its service data under a nested "BServe" object, from which
                    // name, url and synopsis are read.
                    JSONArray jsonArray = response.getJSONArray("businessServes");
                    for(int i = 0; i < jsonArray.length(); i++){
                        BusinessType businessType = new BusinessType();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject serve = jsonObject.getJSONObject("BServe");
                        String serveName = serve.getString("name");
                        String serveUrl = serve.getString("url");
                        String serveContent = serve.getString("synopsis");
                        businessType.setName(serveName);
                        businessType.setUrl(serveUrl);
                        businessType.setContent(serveContent);
                        // Only the first service starts expanded, which matches the initial
                        // selectItem of 0.
                        if(i == 0){
                            businessType.setIsShow(true);
                        }else{
                            businessType.setIsShow(false);
                        }
                        businessTypes.add(businessType);
                    }
                    // Message.obtain reuses a pooled message instead of allocating a new one.
                    message = Message.obtain();
                    message.what = 0;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    load.clearAnimation();
                    loadll.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Branches on the id of the clicked view: back, address row, assessment row, phone row or
        // submit.
        switch (v.getId()){
            case R.id.head_back:
                finish();
                break;
            case R.id.business_content_address_ll:
                //进行地图导航
                if(pgs_state){
                    //地图导航
                    if(navigation_state == 0){
                        showDialog("SD卡读写失败，导致导航失败！");
                    }else{
                        routeplanToNavi();
                    }
                }else{
                    showDialog("定位失败，无法为您导航！");
                }
                break;
            case R.id.business_content_assess_ll:
                // Rewrites the class of the activity's own intent, so its extras, including
                // businessId, go to AssessActivity along with state 1.
                intent.setClass(BusinessContentActivity.this,AssessActivity.class);
                intent.putExtra("state",1);
                startActivity(intent);
                break;
            case R.id.business_content_phone_ll:
                //电话
                String _phone = business.getPhone();
                // Builds a tel: URI, for example "tel:" plus the stored phone number, for the call
                // dialog.
                String telPhone = "tel:" + _phone;
                showCallPhoneDialog(telPhone);
                break;
            case R.id.business_content_submit:
                //提交预约
                String activity = (String)intent.getStringExtra("activity");
                // Booking is allowed only while today's orders are below the daily maximum; with
                // dayOrder 5 and maxOrder 5 the full dialog is shown.
                if(business.getDayOrder() < business.getMaxOrder()){
                    // The "activity" extra names the screen to go back to; if it is neither of
                    // these names, the click does nothing.
                    if("BuyZeroCommodityActivity".equals(activity)){
                        intent.setClass(BusinessContentActivity.this,BuyZeroCommodityActivity.class);
                        // The filled Business object is sent back as the "business" extra;
                        // CLEAR_TOP returns to the existing buying screen if it is in the back
                        // stack.
                        intent.putExtra("business",business);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else if("BuyCommodityActivity".equals(activity)){
                        intent.setClass(BusinessContentActivity.this,BuyCommodityActivity.class);
                        intent.putExtra("business",business);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }else{
                    showDialog("抱歉！该门店今天预约已满了，您可以选择其他门店安装！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //到某一项
        if (position != selectItem) {
            //点击的不是当前项才执行，否则就不用
            if(selectItem != -1){
                //若没有选择任何项就不用将前一项选中取消
                businessTypes.get(selectItem).setIsShow(false);
            }
            // Example: with row 0 open, tapping row 2 closes 0 and opens 2; tapping 2 again closes
            // it and sets selectItem to -1; tapping 1 then skips the close step and opens 1.
            businessTypes.get(position).setIsShow(true);
            selectItem = position;
        } else {
            businessTypes.get(selectItem).setIsShow(false);
            selectItem = -1;
        }
        // Rows change height when they expand or collapse, so the list height is recomputed after
        // every refresh.
        adapter.updateListView(businessTypes);
        setListViewHeightBasedOnChildren();
    }

    /**
     * Shows a confirm dialog; its yes button starts a call to the given tel: URI.
     */
    private void showCallPhoneDialog(final String phone){
        LayoutInflater inflater = LayoutInflater.from(BusinessContentActivity.this);
        dialog = (LinearLayout)inflater.inflate(R.layout.call_phone_dialog,null);
        TextView dialog_content = (TextView)dialog.findViewById(R.id.phone_dialog_content);
        dialog_content.setText("你要拨打商家电话吗？");
        // The dialog is shown before its content view is replaced, and the buttons are looked up
        // in the dialog's window after that.
        AlertDialog builder = new AlertDialog.Builder(BusinessContentActivity.this).create();
        builder.show();
        builder.getWindow().setContentView(dialog);
        builder.getWindow().findViewById(R.id.phone_dialog_no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.getWindow().findViewById(R.id.phone_dialog_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打电话
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse(phone));
                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the CALL_PHONE permission.
                startActivity(phoneIntent);
            }
        });
    }

    /**
     * Shows a message in a one-button dialog that the button dismisses; used for the navigation
     * and booking errors.
     */
    private void showDialog(String content){
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout dialog = (LinearLayout)inflater.inflate(R.layout.check_error_dialog,null);
        final TextView textView = (TextView)dialog.findViewById(R.id.check_dialog_content);
        textView.setText(content);
        AlertDialog builder = new AlertDialog.Builder(BusinessContentActivity.this).create();
        builder.show();
        builder.getWindow().setContentView(dialog);
        builder.getWindow().findViewById(R.id.check_dialog_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
        });
    }

    /**
     * Runs on loadHeadThread and shares this object's monitor with the handler: watching() waits
     * on it and loading() notifies it.
     */
    private class LoadHeadImage implements Runnable{

        public synchronized void watching() throws InterruptedException {
            System.out.println((business != null) + "" +
                    (business.getUrl() != null));
            // The loop waits until the parser has stored a URL; a notify that comes before the URL
            // is set just loops back to wait.
            while (business == null ||
                    business.getUrl() == null){
                // Woken by loading(), which the handler calls after message 0. If the response
                // fails to parse, message 0 is never sent and onDestroy interrupts the wait.
                wait();
            }
            //加载商家图片
            ImageLoader.getInstance().loadImage(business.getUrl(), options,
                    new ImageLoadingListener() {
                        // Only a completed load is acted on; the start, failure and cancel
                        // callbacks do nothing.
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            //传递一个图片
                            Message message = Message.obtain();
                            // The bitmap goes to the handler as message 1, which sets it on
                            // headImage.
                            message.what = 1;
                            message.obj = bitmap;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }

        /**
         * Must be synchronized because notify() requires holding the monitor that watching() waits
         * on.
         */
        public synchronized void loading(){
            notify();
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

    /**
     * Receives route planning results from the navigation engine; it holds the start node so the
     * guide screen can be given it.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // Opens the turn-by-turn guide screen with the start node serialized under
            // ROUTE_PLAN_NODE.
            Intent intent = new Intent(BusinessContentActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onRoutePlanFailed() {

        }

    }

    /**
     * 修改ListView的高度，merge
     */
    private void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        BusinessTypeAdapter mListAdapter = adapter;

        // Sums each row's height so the list can be sized to show all rows with no scrolling of
        // its own.
        int totalHeight = 0;
        int len = mListAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is inflated fresh, and measure(0, 0) passes UNSPECIFIED specs so it reports
            // its natural size.
            View listItem = mListAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100 px with a 2 px divider give 300 + 20 + 2 × 2 = 324 px; with
        // zero rows the divider term would be negative, which the callers avoid.
        params.height = totalHeight + 20 + (listView.getDividerHeight() * (mListAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /*--------------地图定位和导航-------------*/
    private String getSdcardDir() {
        // Returns the external storage root only when it is mounted read-write; otherwise null,
        // which makes initDirs return false.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        // The navigation engine is given this folder inside external storage as its working
        // folder.
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                // The boolean result of mkdir is not checked, so only a thrown exception returns
                // false here.
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private static final String APP_FOLDER_NAME = "BNSDKDemo";

    private void initNavi() {

        // The engine's native libraries are looked up in the app's own private files folder, which
        // no other app can write to.
        BaiduNaviManager.getInstance().setNativeLibraryPath(getFilesDir() + "/BaiduNaviSDK_SO");
        // Initialization reports back through the listener; the null last argument passes no TTS
        // handler.
        BaiduNaviManager.getInstance().init(BusinessContentActivity.this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 means the key passed checking; the outcome is only logged, on the UI
                // thread.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("jbh",authinfo);
                    }
                });
            }

            @Override
            public void initSuccess() {
                // Lets the address click start navigation instead of showing the storage error.
                navigation_state = 1;
            }

            @Override
            public void initStart() {
            }

            @Override
            public void initFailed() {
                Log.i("jbh","百度导航引擎初始化失败");
            }
        }, null);
    }

    /**
     * 百度地图定位
     */
    private void initLocation(){

        // The activity itself is the location listener, so fixes arrive in onReceiveLocation.
        mLocationClient = new LocationClient(this);
        LocationClientOption option = LocationClientOptionGreate.greate();
        // A scan span of 0 asks for a single fix instead of periodic updates.
        option.setScanSpan(0);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(BusinessContentActivity.this);
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        //开始定位，执行成功的回调结果
        pgs_state = false;
        // The flag is cleared first, so a server, network or criteria error leaves navigation
        // disabled, and so does any other result type that no branch below matches.
        if (bdLocation.getLocType() == BDLocation.TypeServerError
                || bdLocation.getLocType() == BDLocation.TypeNetWorkException
                || bdLocation.getLocType() == BDLocation.TypeCriteriaException){
            return;
        }
        // GPS, network and offline fixes are all accepted the same way: the flag is set and the
        // coordinates stored.
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation){
            pgs_state = true;
            current_latitude = bdLocation.getLatitude();
            current_longitude = bdLocation.getLongitude();
        }else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){
            pgs_state = true;
            current_latitude = bdLocation.getLatitude();
            current_longitude = bdLocation.getLongitude();
        }else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation){
            pgs_state = true;
            current_latitude = bdLocation.getLatitude();
            current_longitude = bdLocation.getLongitude();
        }
    }

    /**
     * 实现算路的功能
     */
    private void routeplanToNavi() {
        // Both ends use GCJ02 coordinates; the start is the last accepted fix and the end is the
        // store's coordinates from the response.
        BNRoutePlanNode sNode = new BNRoutePlanNode(current_longitude, current_latitude, "我的位置", null, BNRoutePlanNode.CoordinateType.GCJ02);
        BNRoutePlanNode eNode = new BNRoutePlanNode(business.getLongitude(), business.getLatitude(), business.getName(), null, BNRoutePlanNode.CoordinateType.GCJ02);

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // Route planning is asynchronous; DemoRoutePlanListener opens the guide screen once
            // the route is ready.
            BaiduNaviManager.getInstance().launchNavigator(BusinessContentActivity.this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }


    @Override
    protected void onStop() {
        // The client is started again in onRestart when the activity returns.
        mLocationClient.stop();
        // Stopping the client while the activity is hidden stops further location requests.
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarting asks for a new fix, which updates pgs_state and the current coordinates.
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        // Ends the picture thread if it is still waiting, for example after a failed parse.
        loadHeadThread.interrupt();
        super.onDestroy();
    }


}
