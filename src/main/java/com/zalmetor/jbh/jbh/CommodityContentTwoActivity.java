/*
 * Shows one product's details, lets the user pick a quantity and price variants, and then buy, add
 * to the cart or share. cellInterface posts the commodity id from the launching intent, parses the
 * JSON reply into the Commodity and two image URL lists, and sends message 0 to the handler.
 * Message 0 fills the views and wakes three loader threads that wait on their own locks: pager
 * images, detail images and the main image kept for sharing. Loader results and cart counts return
 * as handler messages 1 to 4, so views change only on the main thread. The prices list, with the
 * selection flag on each Price, drives the popup, the buy path and the add-to-cart path. One
 * Intent object is reused for every navigation.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Price;
import com.zalmetor.myadapter.CommodityPriceAdapter;
import com.zalmetor.myadapter.ImagePagerAdapter;
import com.zalmetor.myview.CircleImageView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.WXGreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, pager page changes and price-list item clicks, so onClick switches on
 * view ids from the main layout and from both popups.
 */
public class CommodityContentTwoActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    private TextView priceName;
    private TextView priceNameTV;
    private TextView backMoney;

    private TextView submit;
    private TextView addCar;
    private LinearLayout commodityPrice;
    private LinearLayout loading;
    private LinearLayout loading2;
    private LinearLayout detailedImageLoading;
    private LinearLayout dots;
    private View dot;
    private ImageView loadImage;
    private ImageView detailedImageLoadView;
    private Intent intent;
    private ViewPager viewPager;
    private TextView commodityName;
    private TextView commoditySynopsis;
    private TextView commodityFalsePrice;
    private TextView commodityTruePrice;
    private TextView commoditySellNumber;
    private TextView commodityAssessNumber;
    private TextView commodityNumber;
    private TextView numberUp;
    private TextView numberDown;
    private TextView carNumber;
    private TextView priceTV;
    private LinearLayout commodityAssess;
    private LinearLayout commodityBuyKonw;
    private LinearLayout imageDetails;
    /**
     * Replaced each time pricePopupWindow runs; onClick dismisses whichever price popup was built
     * last.
     */
    private PopupWindow pricePW;

    private Commodity commodity;
    private DisplayImageOptions options;
    /**
     * SHOP_CAR_SEND_CODE is the request code used to open the cart screen; onActivityResult acts
     * only on the result code SHOP_CAR_RESULT_CODE.
     */
    private static final int SHOP_CAR_SEND_CODE = 2000;
    private static final int SHOP_CAR_RESULT_CODE = 2001;
    private PopupWindow popupWindow;
    private ArrayList<String> synopsisImage;
    private ArrayList<String> detailedImage;
    /**
     * Index of the dot currently drawn red, so onPageSelected can turn it gray again.
     */
    private int dotItem = 0;
    /**
     * Quantity chosen with the up and down buttons. It starts at 1 and is never lowered below 1.
     * Message 4 also adds it to the cart badge.
     */
    private int buyNumber = 1;
    /**
     * Index of the next pager ImageView to receive a bitmap; each message 1 advances it by one, in
     * the order the loads complete.
     */
    private int synopsisImageItem = 0;
    /**
     * Cart count shown in the header badge; set by message 3 and onActivityResult, and raised by
     * message 4.
     */
    private int mShopCarNumber = 0;
    private ArrayList<ImageView> synopsisImageView;
    private ArrayList<ImageView> detailedImageView;
    private AsyncHttpClient client;
    private SyncHttpClient synClient;
    private ImagePagerAdapter imagePagerAdapter;
    private LoadSynopsisImage loadSynopsisImage;
    private LoadDetailedImage loadDetailedImage;
    private LoadMianImage loadMianImage;
    // 图片加载线程，界面销毁时中断
    private Thread synopsisThread;
    private Thread detailedThread;
    private Thread mianThread;
    /**
     * Compared with the integer stored under "share" in the "message" preferences; -1 there means
     * there is no outcome to report.
     */
    private static final int SHARE_CANCEL = 0;
    private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_DENIED = 2;
    /**
     * Main product bitmap set by LoadMianImage's callback; share() uses a drawable instead while
     * this is still null.
     */
    private Bitmap shareImage;

    /**
     * Form keys for the add-to-cart request; priceType carries the comma-joined ids returned by
     * selectPriceID.
     */
    private static final String PARAMS_6 = "userCar.commodity.id";
    private static final String PARAMS_7 = "userCar.myuser.uid";
    private static final String PARAMS_8 = "userCar.number";
    private static final String PARAMS_9 = "priceType";
    //请求地址
    private static final String URL = "json_selectCommodityImage";
    //加入购物车请求地址
    private static final String ADD_SHOP_CAR_URL = "json_addUserShopCar";
    //查询购物车url
    private static final String SHOP_CAR_URL = "json_selectUserShopCarCount";
    /**
     * Runs on the main thread. 0 = commodity parsed, 1 = one pager bitmap, 2 = one detail bitmap
     * (possibly null), 3 = cart count from the server, 4 = add-to-cart succeeded.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Wakes the three loader threads. Each one rechecks its own condition under
                    // its lock, so the order of these calls does not matter.
                    loadSynopsisImage.loading();
                    loadDetailedImage.loading();
                    loadMianImage.loading();
                    if (commodity != null) {
                        commodityName.setText(commodity.getName());
                        // prices now points at the commodity's own list, so the sort below
                        // reorders that list in place. The popup and the commodity then share the
                        // same Price objects.
                        prices = commodity.getPrices();
                        if (prices != null && prices.size() > 1) {
                            // With two or more variants, an array copy is sorted by Price's
                            // natural order and copied back. Each header shows the value of the
                            // last entry, a dash, then the first. For example, if sorting leaves
                            // falsePrices 99.0 then 49.0, commodityTruePrice reads "￥49.0-99.0".
                            Price[] priceArray = new Price[prices.size()];
                            prices.toArray(priceArray);
                            Arrays.sort(priceArray);
                            prices.clear();
                            for (int i = 0; i < priceArray.length; i++) {
                                prices.add(priceArray[i]);
                            }
                            commodityTruePrice.setText("￥" + String.valueOf(priceArray[priceArray.length - 1].getFalsePrice()) + "-" + String.valueOf(priceArray[0].getFalsePrice()));
                            commodityFalsePrice.setText("￥" + String.valueOf(priceArray[priceArray.length - 1].getTruePrice()) + "-" + String.valueOf(priceArray[0].getTruePrice()));
                        } else {
                            commodityFalsePrice.setText("￥" + String.valueOf(commodity.getTruePrice()));
                            commodityTruePrice.setText("￥" + String.valueOf(commodity.getFalsePrice()));
                            // With zero or one variant, any server variant is replaced by a single
                            // unselected Price built from the commodity: id 0, its name, its two
                            // prices and its id. This gives the popup and isHaveSelectPrice one
                            // entry to work with. The new list reaches the commodity only when
                            // buyCommodity runs.
                            Price price =new Price(0,commodity.getName(),commodity.getFalsePrice(),commodity.getTruePrice(),commodity.getId(),false);
                            prices =new ArrayList<Price>();
                            prices.add(price);
                        }

                        commoditySynopsis.setText(commodity.getSynopsis());
                        commoditySellNumber.setText(commodity.getFinish() + "人购买");
                        commodityAssessNumber.setText(commodity.getAssessCount() + "人评论");
                        // Zero stock (getNumber, parsed from falseNumber) or a non-positive
                        // buyNumber from the server marks the item out of stock. Both buttons then
                        // stop responding and read 缺货.
                        if (commodity.getBuyNumber() <= 0 || commodity.getNumber() <= 0) {
                            submit.setClickable(false);
                            submit.setBackgroundColor(getResources().getColor(R.color.m_black));
                            submit.setText("缺货");
                            addCar.setClickable(false);
                            addCar.setBackgroundColor(getResources().getColor(R.color.l_black));
                            addCar.setText("缺货");
                        }
                    }

                    if (synopsisImage != null) {
                        for (int i = 0; i < synopsisImage.size(); i++) {
                            // The layout already holds one template dot, so only size-1 new dots
                            // are added. For example, 3 images give dot_0 plus 2 created dots, one
                            // per page, as onPageSelected expects. Each page shows the default
                            // image until message 1 replaces it.
                            View view = createDot();
                            if (i < synopsisImage.size() - 1) {
                                dots.addView(view);
                            }
                            ImageView imageView = new ImageView(CommodityContentTwoActivity.this);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setImageResource(R.drawable.default_image);
                            synopsisImageView.add(imageView);

                        }
                        imagePagerAdapter.notifyDataSetChanged();
                    }
                    // A cash-back of 0, which includes the JSON-null case parsed as 0, leaves the
                    // cash-back line as it is.
                    if (commodity.getBackMoney() != 0) {
                        backMoney.setText("返现金卷" + commodity.getBackMoney() + "元(注：付款完成后24小时内系统将自动发放到您的现金卷中)");
                        backMoney.setVisibility(View.VISIBLE);
                    }
                    // Stops the spinner animation before hiding its container.
                    loadImage.clearAnimation();
                    loading.setVisibility(View.GONE);
                    break;
                case 1:
                    // Bitmaps fill the pager views in the order their loads complete, not in URL
                    // order. Failed loads post nothing. For example, with 3 URLs and one failure,
                    // views 0 and 1 get bitmaps and view 2 keeps the default image.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ImageView imageView = synopsisImageView.get(synopsisImageItem);
                    imageView.setImageBitmap(bitmap);
                    imagePagerAdapter.notifyDataSetChanged();
                    synopsisImageItem++;
                    break;
                case 2:
                    // The spinner over the detail area goes away as soon as the first detail
                    // message arrives.
                    detailedImageLoadView.clearAnimation();
                    detailedImageLoading.setVisibility(View.GONE);
                    // Detail views are appended in the order LoadDetailedImage sends them, which
                    // is URL order because it loads one image at a time on its own thread.
                    Bitmap dBitmap = (Bitmap) msg.obj;
                    //如果图片下载失败，使用默认图片代替
                    if (dBitmap == null) {
                        dBitmap = BitmapFactory.decodeResource(CommodityContentTwoActivity.this.getResources(), R.drawable.default_image);
                        ImageView getView = createImage(dBitmap.getWidth(), dBitmap.getHeight());
                        getView.setImageBitmap(dBitmap);
                        imageDetails.addView(getView);
                    } else {
                        ImageView dImageView = createImage(dBitmap.getWidth(), dBitmap.getHeight());
                        dImageView.setImageBitmap(dBitmap);
                        imageDetails.addView(dImageView);

                    }
                    break;
                case 3:
                    // Replaces the badge with the count parsed from the server reply.
                    mShopCarNumber = (Integer) msg.obj;
                    carNumber.setText(String.valueOf(mShopCarNumber));
                    break;
                case 4:
                    // Adds the quantity just posted instead of asking the server again; for
                    // example, a badge of 3 and a buyNumber of 2 give 5.
                    mShopCarNumber = mShopCarNumber + buyNumber;
                    carNumber.setText(String.valueOf(mShopCarNumber));
                    break;
            }
        }
    };
    /**
     * Adapter of the most recently opened price popup; onItemClick refreshes it after each toggle.
     */
    private CommodityPriceAdapter commodityPriceAdapter;
    // 商品返回前为空列表，此时点击购买或加入购物车不会出错
    private List<Price> prices = new ArrayList<Price>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_content2);
        initView();
    }

    //初始化控件
    private void initView() {
        // Looks up the header include by id, then wires its back button, cart area, badge and
        // share icon; all of their clicks go to onClick.
        TextView head_title = (TextView) findViewById(R.id.commodity_content_head).findViewById(R.id.head_title);
        head_title.setText("商品详情");
        LinearLayout head_back = (LinearLayout) findViewById(R.id.commodity_content_head).findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        FrameLayout shop_car_ll = (FrameLayout) findViewById(R.id.commodity_content_head).findViewById(R.id.head_shopcar_ll);
        shop_car_ll.setOnClickListener(this);
        carNumber = (TextView) findViewById(R.id.commodity_content_head).findViewById(R.id.head_shopcar_number);
        ImageView head_share = (ImageView) findViewById(R.id.commodity_content_head).findViewById(R.id.head_share);
        head_share.setOnClickListener(this);
        // This is the Intent that started the activity, and it is reused for every navigation.
        // setClass changes only the target, so commodityId and any extras added later, such as
        // state, travel to every later screen. addShopCar can therefore still read commodityId
        // from it.
        intent = getIntent();

        loading = (LinearLayout) findViewById(R.id.commodity_content_loading);
        loading2 = (LinearLayout) findViewById(R.id.commodity_content_loading2);
        loadImage = (ImageView) loading.findViewById(R.id.network_loading_load);
        // One rotating animation instance is shared by both spinners.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.no_stop_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        operatingAnim.setInterpolator(lir);
        loadImage.setAnimation(operatingAnim);

        detailedImageLoading = (LinearLayout) findViewById(R.id.commodity_content_image_loading_ll);
        detailedImageLoadView = (ImageView) findViewById(R.id.commodity_content_image_loading);
        detailedImageLoadView.setAnimation(operatingAnim);


        // The commodity and lists exist before the loader threads start, so the wait loops see
        // only an empty list or a null URL, never a null object.
        commodity = new Commodity();
        synopsisImage = new ArrayList<String>();
        detailedImage = new ArrayList<String>();
        synopsisImageView = new ArrayList<ImageView>();
        detailedImageView = new ArrayList<ImageView>();
        options = DisplayImageOptionCreate.create(this);

        // Each loader blocks in wait() until message 0 calls its loading().
        loadSynopsisImage = new LoadSynopsisImage();
        synopsisThread = new Thread(loadSynopsisImage);
        synopsisThread.start();
        loadDetailedImage = new LoadDetailedImage();
        detailedThread = new Thread(loadDetailedImage);
        detailedThread.start();
        loadMianImage = new LoadMianImage();
        mianThread = new Thread(loadMianImage);
        mianThread.start();
        viewPager = (ViewPager) findViewById(R.id.commodity_content_viewpager);

        commodityName = (TextView) findViewById(R.id.commodity_content_name);
        commodityFalsePrice = (TextView) findViewById(R.id.commodity_content_false_price);
        commodityTruePrice = (TextView) findViewById(R.id.commodity_content_true_price);
        commoditySynopsis = (TextView) findViewById(R.id.commodity_content_synopsis);
        commoditySellNumber = (TextView) findViewById(R.id.commodity_content_sell_number);
        numberUp = (TextView) findViewById(R.id.commodity_content_up);
        numberDown = (TextView) findViewById(R.id.commodity_content_down);
        commodityNumber = (TextView) findViewById(R.id.commodity_content_buy_number);
        commodityAssessNumber = (TextView) findViewById(R.id.commodity_content_assess_number);
        submit = (TextView) findViewById(R.id.commodity_content2_submit);
        addCar = (TextView) findViewById(R.id.commodity_content2_add_car);
        backMoney = (TextView) findViewById(R.id.commodity_content2_back_money);
        priceName = (TextView) findViewById(R.id.commodity_content_select_price_name);
        priceNameTV = (TextView) findViewById(R.id.commodity_content_select_price_name_tv);
        commodityBuyKonw = (LinearLayout) findViewById(R.id.commodity_content_buy_know);
        commodityAssess = (LinearLayout) findViewById(R.id.commodity_content_assess);
        commodityPrice = (LinearLayout) findViewById(R.id.commodity_content_select_price);
        dots = (LinearLayout) findViewById(R.id.commodity_content_dots);
        dot = findViewById(R.id.commodity_content_dot_0);
        imageDetails = (LinearLayout) findViewById(R.id.commodity_content_image);

        numberUp.setOnClickListener(this);
        numberDown.setOnClickListener(this);
        commodityBuyKonw.setOnClickListener(this);
        commodityAssess.setOnClickListener(this);
        commodityPrice.setOnClickListener(this);
        submit.setOnClickListener(this);
        addCar.setOnClickListener(this);

        imagePagerAdapter = new ImagePagerAdapter(this, synopsisImageView);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // The pager height is two thirds of the window width stored on the application object; for
        // example, 1080 px wide gives 720 px.
        PublicDateActivity date = (PublicDateActivity) getApplication();
        int windowW = date.getWindowW();
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        int nowVH = (int) (windowW * 2.0 / 3.0);
        params.height = nowVH;
        viewPager.requestLayout();
        // Draws the price shown in commodityFalsePrice with a strike-through line.
        commodityFalsePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        client = new AsyncHttpClient();
        synClient = new SyncHttpClient();
        // The product request and the cart-count request run in parallel and do not depend on each
        // other.
        cellInterface();
        selectShopCarNumber();

    }

    /**
     * 调用查询商品接口
     */
    private void cellInterface() {
        PublicDateActivity date = (PublicDateActivity) getApplication();
        // Sends the commodityId extra as commodity.id; only a reply that parses as a JSON object
        // is handled.
        String url = date.getInterfaceUrl() + URL;
        RequestParams params = new RequestParams();
        String id = intent.getStringExtra("commodityId");
        params.add("commodity.id", id);
        client.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String name = response.getString("name");
                    int cid = response.getInt("id");
                    String url = response.getString("url");
                    String synopsis = response.getString("synopsis");
                    int finish = response.getInt("salesVolume");
                    // getString returns a JSON null as the text "null", and getDouble would throw
                    // on it, so the cash-back amount stays 0 in that case.
                    String backMoneyNumberStr = response.getString("backMoneyNumber");
                    double backMoneyNumber = 0;
                    if (!"null".equals(backMoneyNumberStr)) {
                        backMoneyNumber = response.getDouble("backMoneyNumber");
                    }
                    // The id of the nested commodityType object is stored as the commodity's type.
                    JSONObject commodityType = response.getJSONObject("commodityType");
                    int state = commodityType.getInt("id");
                    int assessCount = response.getInt("assessCount");
                    double truePrice = response.getDouble("realPrice");
                    double falsePrice = response.getDouble("falsePrice");
                    String startTime = response.getString("buyStartTime");
                    String endTime = response.getString("buyEndTime");
                    double constructionMoney = response.getDouble("constructionMoney");
                    // falseNumber becomes the stock shown as 库存 in the popup. The local buyNumber
                    // shadows the quantity field and becomes the commodity's buyNumber. Both feed
                    // the out-of-stock check in message 0.
                    int falseNumber = response.getInt("falseNumber");
                    int buyNumber = response.getInt("buyNumber");
                    int isshare = response.getInt("isshare");
                    // Images of type 0 feed the pager; every other type goes to the detail column,
                    // each in server order.
                    JSONArray commodityImages = response.getJSONArray("commodityImages");
                    for (int i = 0; i < commodityImages.length(); i++) {
                        JSONObject jsonObject = commodityImages.getJSONObject(i);
                        int type = jsonObject.getInt("type");
                        if (type == 0) {
                            synopsisImage.add(jsonObject.getString("url"));
                        } else {
                            detailedImage.add(jsonObject.getString("url"));
                        }
                    }
                    JSONArray priceJson = response.getJSONArray("price");
                    // This local list shadows the prices field; it reaches the field only through
                    // commodity.getPrices() in message 0.
                    List<Price> prices = new ArrayList<Price>();
                    for (int y = 0; y < priceJson.length(); y++) {
                        JSONObject priceObject = priceJson.getJSONObject(y);
                        int pid = priceObject.getInt("id");
                        int pcid = priceObject.getInt("cid");
                        String priceName = priceObject.getString("priceName");
                        double fPrice = priceObject.getDouble("falsePrice");
                        double tPrice = priceObject.getDouble("truePrice");
                        Price price = new Price(pid, priceName, fPrice, tPrice, pcid,false);
                        prices.add(price);
                    }
                    commodity.setId(cid);
                    commodity.setUrl(url);
                    commodity.setType(state);
                    commodity.setName(name);
                    commodity.setSynopsis(synopsis);
                    commodity.setFinish(finish);
                    commodity.setBackMoney(backMoneyNumber);
                    commodity.setAssessCount(assessCount);
                    commodity.setTruePrice(truePrice);
                    commodity.setFalsePrice(falsePrice);
                    commodity.setStratTime(startTime);
                    commodity.setEndTime(endTime);
                    commodity.setNumber(falseNumber);
                    commodity.setBuyNumber(buyNumber);
                    commodity.setConstructionMoney(constructionMoney);
                   // Any isshare value other than 0 counts as true.
                   if (isshare == 0){
                       commodity.setIsShare(false);
                   }else {
                       commodity.setIsShare(true);
                   }

                    commodity.setPrices(prices);

                    // Sent only after every field and both image lists are filled, because message
                    // 0 wakes the loader threads that read them. If parsing throws, no message is
                    // sent, the loading spinner is hidden and the loader threads wait until
                    // onDestroy interrupts them.
                    Message message = Message.obtain();
                    message.what = 0;
                    handler.sendMessage(message);

                } catch (JSONException e) {
                    // A missing or mistyped key aborts the parse. Image URLs added before the
                    // failing key stay in the lists, and only the spinner is cleared.
                    e.printStackTrace();
                    loadImage.clearAnimation();
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    //查询购物车数量
    private void selectShopCarNumber() {
        PublicDateActivity date = (PublicDateActivity) getApplication();
        String url = date.getInterfaceUrl() + SHOP_CAR_URL;
        RequestParams params = new RequestParams();
        // The user id goes out even when it is the "null" text that getUID returns for a
        // logged-out user.
        params.add("myuser.uid", getUID());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                int mCarNumber = 0;
                try {
                    mCarNumber = Integer.valueOf(responseString);
                } catch (Exception e) {

                }
                // The value is passed to the handler as message 3 rather than set here.
                Message message = Message.obtain();
                message.what = 3;
                message.obj = mCarNumber;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The quantity cannot go below 1; there is no upper limit here.
            case R.id.commodity_content_down://减
                if (buyNumber > 1) {
                    buyNumber--;
                    commodityNumber.setText(String.valueOf(buyNumber));
                }
                break;
            case R.id.commodity_content_up://加
                buyNumber++;
                commodityNumber.setText(String.valueOf(buyNumber));
                break;
            case R.id.commodity_content_buy_know://购物须知
                // Reuses the shared intent, so the next screen also receives commodityId.
                intent.setClass(this, BuyKnowActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.commodity_content_assess://评论
                intent.setClass(this, AssessActivity.class);
                // The state extra stays on the shared intent for every later navigation too.
                intent.putExtra("state",0);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.commodity_content_select_price://商品选择共种价格
                //购买方式参数   0为立即购买   1为加入购物车
                pricePopupWindow(0);
                break;
            case R.id.commodity_content2_add_car://加入购物车
                // With nothing selected, the popup opens in mode 1, where its relabelled cart
                // button does the adding.
                if (isHaveSelectPrice(prices)) {
                    addShopCar();
                }else {
                    pricePopupWindow(1);
                }
                break;
            case R.id.commodity_content2_submit://立即购买
                if (isHaveSelectPrice(prices)) {
                    buyCommodity();
                }else {
                    pricePopupWindow(0);
                }
                break;
            case R.id.head_back:
                finish();
                break;
            case R.id.head_shopcar_ll://去购物车
                lookShopCar();
                break;
            // Closing the popup either way refreshes the selected-variant summary from the current
            // flags.
            case R.id.select_commodity_price_dismiss:
                changePriceName();
                pricePW.dismiss();
                break;
            case R.id.head_share:
                initPopupWindow();
                break;
            case R.id.select_commodity_price_close:
                changePriceName();
                pricePW.dismiss();
                break;
            case R.id.select_commodity_price_add_car:
                // Inside the popup, the action needs at least one selected variant. Otherwise a
                // toast asks for one and the popup stays open.
                if (isHaveSelectPrice(prices)) {
                    pricePW.dismiss();
                    changePriceName();
                    addShopCar();
                }else {
                    Toast.makeText(this,"请先选择需要加入购物车的商品",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.select_commodity_price_submit:
                if (isHaveSelectPrice(prices)) {
                    pricePW.dismiss();
                    changePriceName();
                    buyCommodity();
                }else {
                    Toast.makeText(this,"请先选择需要购买的商品",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_dismiss:
                popupWindow.dismiss();
                break;
            case R.id.share_ll://微信朋友圈
                // loading2 stays visible until onResume, or until share finds that it cannot
                // share.
                loading2.setVisibility(View.VISIBLE);
                share(1);
                break;
            case R.id.share_ll2://微信
                loading2.setVisibility(View.VISIBLE);
                share(0);
                break;
        }
    }

    /**
     * Copies the quantity and the current price list, with its selection flags, onto the
     * commodity. It then passes the commodity as a one-element Serializable list under
     * selectCommoditys. This overwrites the server buyNumber that message 0 used for the stock
     * check.
     */
    private void buyCommodity() {
        commodity.setBuyNumber(buyNumber);
        commodity.setPrices(prices);
        List<Commodity> commoditys = new ArrayList<Commodity>();
        commoditys.add(commodity);
        intent.setClass(this, BuyCommodityActivity.class);
        intent.putExtra("selectCommoditys", (Serializable) commoditys);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Builds one quoted line per selected variant, name then falsePrice, and drops the final
     * newline. For example, two selections give “Large  99.0” and “Small  49.0” on two lines. With
     * nothing selected, the label returns to 选择分类.
     */
    private void changePriceName() {
        if (isHaveSelectPrice(prices)) {
            StringBuffer str = new StringBuffer();
            for (Price price : prices) {
                if (price.isSelect()) {
                    str.append("“");
                    str.append(price.getPriceName());
                    str.append("  ");
                    str.append(price.getFalsePrice());
                    str.append("”");
                    str.append("\n");
                }
            }
            priceNameTV.setText("已选:");
            priceName.setText(str.substring(0, str.length() - 1));
        }else {
            priceNameTV.setText("选择分类");
            priceName.setText("");
        }
    }

    /**
     * Returns true as soon as one Price is flagged; an empty list gives false. Every caller passes
     * the prices field.
     */
    private boolean isHaveSelectPrice(List<Price> prices) {
        boolean resulf = false;
        for (Price price : prices) {
            if (price.isSelect()) {
                resulf = true;
                break;
            }
        }
        return resulf;
    }
    /**
     * falg is passed unchanged to wechatShare: onClick sends 1 for the share_ll entry and 0 for
     * share_ll2. The message is a fixed prefix plus the commodity name. The main image is used
     * once LoadMianImage has stored it; until then the touxiang drawable is used.
     */
    private void share(int falg) {
        WXGreate wxGreate = new WXGreate(this);
        if (wxGreate.isShare()) {
            String webpageUrl = "http://www.shop.example";
            String content = "我在车魔王看到 " + commodity.getName();
            if (shareImage == null) {
                wxGreate.wechatShare(webpageUrl, content, R.drawable.touxiang, falg);
            } else {
                wxGreate.wechatShare(webpageUrl, content, shareImage, falg);
            }
        } else {
            loading2.setVisibility(View.GONE);
            Toast.makeText(this, "您尚未安装微信，或者你的微信版本过低，导致无法帮你分享！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a new full-screen popup on every call and repoints priceTV and commodityPriceAdapter
     * to it, so onItemClick updates the latest one. Selection flags live on the Price objects and
     * survive from one popup to the next. Mode 0 wires both buttons. Mode 1 relabels the cart
     * button 确定 and hides submit without wiring it.
     */
    private void pricePopupWindow(int falg) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View selectPriceView = inflater.inflate(R.layout.select_commodity_price, null);
        priceTV = (TextView) selectPriceView.findViewById(R.id.select_commodity_price_price);
        CircleImageView image = (CircleImageView) selectPriceView.findViewById(R.id.select_commodity_price_image);
        image.setIsFillet(true);
        image.setAngles(15);
        image.setBorderColor(getResources().getColor(R.color.kuang));
        image.setBorderWidth(3);

        ImageView close = (ImageView) selectPriceView.findViewById(R.id.select_commodity_price_close);
        TextView dismiss = (TextView) selectPriceView.findViewById(R.id.select_commodity_price_dismiss);
        TextView numbers = (TextView) selectPriceView.findViewById(R.id.select_commodity_price_numbers);
        TextView synopsis = (TextView) selectPriceView.findViewById(R.id.select_commodity_price_synopsis);
        TextView addCar = (TextView) selectPriceView.findViewById(R.id.select_commodity_price_add_car);
        TextView submit = (TextView) selectPriceView.findViewById(R.id.select_commodity_price_submit);
        addCar.setOnClickListener(this);

        if (falg == 0) {
            submit.setOnClickListener(this);
        }else if (falg == 1){
            addCar.setText("确定");
            submit.setVisibility(View.GONE);
        }
        //购物分类
        ListView listView = (ListView) selectPriceView.findViewById(R.id.select_commodity_price_list_view);
        // The adapter is given the prices field itself, so toggling a flag in onItemClick changes
        // the same objects that the buy and cart paths read.
        commodityPriceAdapter = new CommodityPriceAdapter(this, prices);
        listView.setAdapter(commodityPriceAdapter);
        listView.setOnItemClickListener(this);

        ImageLoader.getInstance().displayImage(commodity.getUrl(), image, options);

        // With several variants the popup shows the sum of the selected falsePrices, or the range
        // when that sum is 0. For example, selections of 20.0 and 35.5 show ￥55.5. A single
        // variant shows the commodity's falsePrice.
        if (prices != null && prices.size() > 1) {
            double pc = 0;
            for (Price price : prices){
                if (price.isSelect()){
                    pc =pc+ price.getFalsePrice();
                }
            }
            if (pc == 0){
                priceTV.setText("￥" + String.valueOf(prices.get(prices.size() - 1).getFalsePrice()) + "-" + String.valueOf(prices.get(0).getFalsePrice()));
            }else {
                priceTV.setText("￥" + pc);
            }

        } else {
            priceTV.setText("￥" + commodity.getFalsePrice());
        }
        close.setOnClickListener(this);
        dismiss.setOnClickListener(this);
        numbers.setText("库存" + commodity.getNumber() + "件");
        synopsis.setText(commodity.getSynopsis());
        // The popup is focusable and has a transparent background drawable. It is anchored to
        // commodityName and placed at the bottom of the screen.
        pricePW = new PopupWindow(selectPriceView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        pricePW.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pricePW.setBackgroundDrawable(dw);
        pricePW.setAnimationStyle(R.style.AnimationPreview);
        pricePW.showAtLocation(commodityName,
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the share sheet in the same way. Its two entries and its cancel text send their clicks
     * to onClick.
     */
    private void initPopupWindow() {
        View showView = LayoutInflater.from(this).inflate(R.layout.share_view2, null);
        LinearLayout goToFriend = (LinearLayout) showView.findViewById(R.id.share_ll);
        LinearLayout goToShare = (LinearLayout) showView.findViewById(R.id.share_ll2);
        TextView dismiss = (TextView) showView.findViewById(R.id.share_dismiss);
        goToShare.setOnClickListener(this);
        goToFriend.setOnClickListener(this);
        dismiss.setOnClickListener(this);
        popupWindow = new PopupWindow(showView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAtLocation(commodityName,
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * 获得价格类型
     */
    private String selectPriceID() {
        // Joins the ids of the selected variants with commas and cuts the last comma; for example,
        // ids 12 and 15 give "12,15". It needs at least one selection, which every caller checks
        // first with isHaveSelectPrice. The single entry built in message 0 yields "0".
        StringBuffer stringBuffer =new StringBuffer();
        for (Price price : prices){
            if (price.isSelect()){
                stringBuffer.append(price.getId());
                stringBuffer.append(",");
            }
        }
        return stringBuffer.substring(0,stringBuffer.length()-1).toString();
    }

    /**
     * 请求添加购物车接口
     */
    private void addShopCar() {
        // getUID returns the text "null" when no user id is stored, which is the logged-out case
        // handled first.
        String uid = getUID();
        String cid = intent.getStringExtra("commodityId");
        if ("null".equals(uid)) {
            showDilog("您还未登录，登录后才能加入购物车！");
        } else {
            PublicDateActivity date = (PublicDateActivity) getApplication();
            String url = date.getInterfaceUrl() + ADD_SHOP_CAR_URL;
            RequestParams params = new RequestParams();
            params.add(PARAMS_6, String.valueOf(cid));
            params.add(PARAMS_7, uid);
            params.add(PARAMS_8, String.valueOf(buyNumber));
            params.add(PARAMS_9,selectPriceID());
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if ("true".equals(responseString)) {
                        Toast.makeText(CommodityContentTwoActivity.this, "商品已加入购物车！", Toast.LENGTH_LONG).show();
                        // Message 4 raises the badge by buyNumber on the main thread.
                        Message _message = Message.obtain();
                        _message.what = 4;
                        handler.sendMessage(_message);
                    } else {
                        Toast.makeText(CommodityContentTwoActivity.this, "加入购物车失败！", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * 查看购物车
     */
    private void lookShopCar() {
        // Logged-out users get the login dialog; otherwise the cart screen opens for a result,
        // which onActivityResult uses to refresh the badge.
        String uid = getUID();
        if ("null".equals(uid)) {
            showDilog("您还未登录，登录后能查看你专有购物车！");
        } else {
            intent.setClass(this, ShopCarActivity.class);
            startActivityForResult(intent, SHOP_CAR_SEND_CODE);
        }
    }

    /**
     * Writes -1, the no-outcome value, using a synchronous commit so that the next onResume finds
     * it cleared.
     */
    private void cleanShare() {
        SharedPreferences sharedPreferences = getSharedPreferences("message", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("share", -1);
        editor.commit();
    }

    /**
     * 显示需要登录界面
     *
     * @param contentStr
     */
    private void showDilog(String contentStr) {
        // The dialog is shown first, then its window content is replaced with the inflated layout,
        // and the buttons are looked up in that window. Choosing 登录 sends the shared intent, with
        // all its extras, to LoginActivity.
        LinearLayout dialog = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.call_phone_dialog, null);
        TextView submit = (TextView) dialog.findViewById(R.id.phone_dialog_yes_button);
        TextView content = (TextView) dialog.findViewById(R.id.phone_dialog_content);
        content.setText(contentStr);
        submit.setText("登录");
        final AlertDialog builder = new AlertDialog.Builder(this).create();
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
                intent.setClass(CommodityContentTwoActivity.this, LoginActivity.class);
                startActivity(intent);
                builder.dismiss();
            }
        });
    }

    /**
     * 获得用户ID
     */
    private String getUID() {
        // The fallback is the four-letter text "null", not a Java null; addShopCar and lookShopCar
        // compare against that text.
        SharedPreferences sharedPreferences = getSharedPreferences("message", MODE_PRIVATE);
        String mId = sharedPreferences.getString("userId", "null");
        return mId;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Turns the previous dot gray and the new one red. This relies on dots holding exactly one
        // child per pager page, as message 0 arranges.
        dots.getChildAt(dotItem).setBackgroundResource(R.drawable.gray_round);
        dots.getChildAt(position).setBackgroundResource(R.drawable.red_round);
        dotItem = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Waits on its own lock for message 0, then starts one asynchronous load per pager URL. Each
     * completed bitmap goes to the handler as message 1.
     */
    class LoadSynopsisImage implements Runnable {

        public synchronized void loading() {
            notify();
        }

        public synchronized void watching() throws InterruptedException {
            // The while loop rechecks the list under the lock, so a notify sent before this thread
            // waits is not lost, as long as the list was filled first. If the commodity has no
            // pager images, the thread wakes once, sees an empty list and waits again until
            // onDestroy interrupts it.
            while (synopsisImage == null || synopsisImage.size() <= 0) {
                wait();
            }
            for (int i = 0; i < synopsisImage.size(); i++) {
                ImageLoader.getInstance().loadImage(synopsisImage.get(i), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }

        public void run() {
            try {
                watching();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits like LoadSynopsisImage, but loads each detail URL synchronously on this thread, so
     * message 2 arrives strictly in URL order. A failed load sends a null bitmap, which the
     * handler replaces with the default image. With no detail images, the thread keeps waiting
     * until onDestroy interrupts it.
     */
    class LoadDetailedImage implements Runnable {

        public synchronized void loading() {
            notify();
        }

        public synchronized void watching() throws InterruptedException {
            while (detailedImage == null || detailedImage.size() <= 0) {
                wait();
            }
            for (int i = 0; i < detailedImage.size(); i++) {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(detailedImage.get(i), options);
                Message message = Message.obtain();
                message.what = 2;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }

        public void run() {
            try {
                watching();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each new dot copies the layout params of the template dot_0 and starts gray.
     */
    private View createDot() {
        View view = new View(this);
        ViewGroup.LayoutParams params = dot.getLayoutParams();
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.gray_round);
        return view;
    }

    /**
     * The view is full width with wrap-content height and adjustViewBounds, so the bitmap's aspect
     * ratio sets the height. FIT_XY then stretches the bitmap to those bounds.
     */
    private ImageView createImage(int imageW, int imageH) {
        ImageView view = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setImageResource(R.drawable.default_image);
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;

    }

    /**
     * Waits until the commodity has a URL, which cellInterface sets before sending message 0, then
     * loads it once. The result is kept only for sharing; a failed load leaves shareImage null.
     */
    class LoadMianImage implements Runnable {

        public synchronized void loading() {
            notify();
        }

        public synchronized void watching() throws InterruptedException {
            while (commodity == null || commodity.getUrl() == null) {
                wait();
            }
            ImageLoader.getInstance().loadImage(commodity.getUrl(), options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // Written from the image loader's callback and read later by share().
                    shareImage = loadedImage;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        public void run() {
            try {
                watching();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the cart screen's result code. The returned ShopCarNumber, or 0 when it is
        // missing, replaces the badge.
        if (resultCode == SHOP_CAR_RESULT_CODE) {
            mShopCarNumber = data.getIntExtra("ShopCarNumber", 0);
            carNumber.setText(String.valueOf(mShopCarNumber));
        }
    }

    @Override
    protected void onResume() {
        // Hides the share spinner shown by onClick each time the activity comes back to the front.
        loading2.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = getSharedPreferences("message", MODE_PRIVATE);
        // The share outcome is read from the "message" preferences. Resetting it to -1
        // afterwards makes each outcome toast only once.
        int share = sharedPreferences.getInt("share", -1);
        if (share == SHARE_SUCCESS) {
            Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
        } else if (share == SHARE_DENIED) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        } else if (share == SHARE_CANCEL) {
            Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
        }
        cleanShare();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 结束仍在等待的图片加载线程
        synopsisThread.interrupt();
        // An interrupt ends a loader that is still blocked in wait(), through the
        // InterruptedException that its run() catches and prints.
        detailedThread.interrupt();
        mianThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped variant's flag and recomputes the total of the selected falsePrices
        // for the popup header. With several variants and a total of 0, the range is shown
        // instead; for example, selecting 20.0 and 35.5 shows ￥55.5.
        prices.get(position).setIsSelect(!prices.get(position).isSelect());
        double money = 0;
        for (Price price : prices){
            if (price.isSelect()){
                money =money+ price.getFalsePrice();
            }
        }
        if (money == 0 && prices.size()>1){
            priceTV.setText("￥" + String.valueOf(prices.get(prices.size() - 1).getFalsePrice()) + "-" + String.valueOf(prices.get(0).getFalsePrice()));
        }else {
            priceTV.setText("￥"+money);
        }

        commodityPriceAdapter.notifyDataSetChanged();
    }
}
