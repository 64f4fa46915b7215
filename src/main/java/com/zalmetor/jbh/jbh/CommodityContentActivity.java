/*
 * Shows one commodity's detail screen: onCreate sends an asynchronous POST with the Intent's
 * commodityId, the response fills a Commodity and two image URL lists, and message 0 to the
 * handler fills the views and picks a sale state. Every worker sends its results to the handler as
 * what codes 0 to 4: the HTTP callback, two image loader threads and two Timers. isBuy must run
 * before chengeState so that state and buyTiem are set; chengeState then starts a one-second
 * countdown and, during the sale, a five-second stock refresh. The volatile flag pauses that
 * refresh while the activity is stopped.
 */
package com.zalmetor.jbh.jbh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalmetor.entry.Commodity;
import com.zalmetor.myadapter.ImagePagerAdapter;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情Activity
 */
public class CommodityContentActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	
	// 顶部加载动画
	private LinearLayout loading;
	private ImageView loadImage;
	// 详细图片加载动画
	private LinearLayout detailedImageLoading;
	private ImageView detailedImageLoadView;
	
	/**
	 * Runnables whose monitors the loader threads wait on; case 0 of the handler calls loading()
	 * on each to wake them after the URL lists are filled.
	 */
	private LoadSynopsisImage loadSynopsisImage;
	private LoadDetailedImage loadDetailedImage;
	// 图片加载线程，界面销毁时中断
	private Thread synopsisThread;
	private Thread detailedThread;
	
	/**
	 * Sale states held in state and switched on by chengeState. BUY_NO_START is 0, the int
	 * default, so state reads as not started until isBuy sets it.
	 */
	private static final int BUY_NO_START = 0;
	private static final int BUY_START = 1;
	private static final int BUY_END = 2;
	
	/**
	 * Endpoint suffix appended to the application's interface base URL; both the full detail
	 * request and the stock refresh post to it.
	 */
	private static final String URL = "json_selectCommodityImage";
	
	// 页面循环显示图片的ViewPAGER适配器
	private ImagePagerAdapter imagePagerAdapter;
	//	设定循环显示图片的ViewPAGER
	private ViewPager viewPager;
	/**
	 * Placeholder ImageViews backing the pager adapter, one per synopsis URL; case 1 puts bitmaps
	 * into them in place.
	 */
	private ArrayList<ImageView> synopsisImageView;
	private ArrayList<ImageView> detailedImageView;
	// 底部图片展示框的根布局
	private LinearLayout imageDetails;
	// 多个导航点的根布局
	private LinearLayout dots;
	/**
	 * Index of the dot currently drawn red; onPageSelected greys it before marking the new page.
	 */
	private int dotItem = 0;
	// 商品名
	private TextView commodityName;
	// 虚假价格
	private TextView commodityFalsePrice;
	// 真实价格
	private TextView commodityTruePrice;
	// 倒计时
	private TextView commodityTime;
	/**
	 * Server time from the detail response; isBuy measures the start and end times against it, and
	 * case 4 overwrites it with the start time when the pre-sale countdown runs out.
	 */
	private String currentTime;
	// 点击进入注意事项和评论
	private LinearLayout commodityBuyKonw;
	private LinearLayout commodityAssess;
	// 剩余数量
	private TextView commoditySurplusNumber;
	// ID
	private TextView commodityId;
	// 已抢购数量
	private TextView commoditySellNumber;
	// 已评论数量
	private TextView commodityAssessNumber;
	// 简介
	private TextView commoditySynopsis;
	// 上下两个按钮
	private TextView numberUp;
	private TextView numberDown;
	/**
	 * Quantity shown between the up and down buttons; it never goes below 1 and has no upper bound
	 * here.
	 */
	private int buyNumber = 1;
	// 购买数量在按钮之间的数量
	private TextView commodityNumber;
	// 提交订单
	private TextView submit;
	private LinearLayout mBuyCommodity;
	private RelativeLayout mBuyZeroCommodity;
	
	/**
	 * The launch Intent, kept to read commodityId and reused as the Intent for every screen opened
	 * from here.
	 */
	private Intent intent;
	// 商品对像
	private Commodity commodity;
	// 简介图片和详细图片的地址
	private ArrayList<String> synopsisImage;
	private ArrayList<String> detailedImage;
	/**
	 * Next pager slot for an arriving synopsis bitmap; it goes up once per completed load, so
	 * bitmaps fill slots in the order loads complete.
	 */
	private int synopsisImageItem = 0;
	// 倒计时需要的时间
	private long buyTiem = 0;
	/**
	 * Countdown timer. It is kept when the sale moves from not started to started, so the same
	 * one-second task keeps ticking.
	 */
	private Timer timeTimer;
	// 监测购买数量的计时器
	private Timer numberTimer;
	// 刷新网络请求的控制
	private volatile int flag = 1;
	// 支持异步刷新商品信息
	private AsyncHttpClient client;
	// 支持同步刷新商品剩余数量
	private SyncHttpClient synClient;
	
	// 商品购买状态
	private int state;
	// 显示图片框架参数
	private DisplayImageOptions options;
	
	// 判断第一次网络刷新
	private boolean isFrist = true;
	
	// 计时器开启的动作
	TimerTask timerTask = new TimerTask() {
		
		// Runs on numberTimer's thread every five seconds, starting five seconds after the sale
		// opens. The loop below spins this thread, without sleeping, for as long as flag is 0.
		@Override
		public void run() {
			// 界面停止时等待，直到重新开启
			while (flag == 0) {}
			// 监测购买数量
			agingCellInterface();
			// SyncHttpClient completes the request on this timer thread, so the stock count is
			// already updated when message 3 is handled.
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		}
	};
	
	// 计数器开启的动作
	TimerTask timeTimerTask = new TimerTask() {
		
		// Ticks every second on timeTimer's thread; buyTiem drops by 1000 ms per tick, and case 4
		// acts once it is negative. Example: 2,500 ms left becomes 1,500, then 500, then -500 on
		// the third tick.
		@Override
		public void run() {
			//更新抢购时间
			buyTiem = buyTiem - 1000;
			Message message = new Message();
			message.what = 4;
			handler.sendMessage(message);
		}
	};
	
	/**
	 * Created on the main thread, so every what code from the HTTP callback, the loader threads
	 * and the timers is handled on the UI thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		
		@SuppressWarnings("deprecation")
		@SuppressLint({ "SetTextI18n", "InflateParams" })
		public void handleMessage(Message msg) {
			
			View view;
			ImageView iV;
			switch (msg.what) {
			// 刷新成功
			case 0:
					// 唤醒并起动线程获取简介图片和详细信息图片
					loadSynopsisImage.loading();
					// A loader whose list stayed empty, for example the synopsis loader when no
					// image has type 0, goes back to waiting after this notify.
					loadDetailedImage.loading();
					
				if (commodity != null) {
					commodityName.setText(commodity.getName());
					// 显示虚假价格
					commodityFalsePrice.setText("\uffe5" + String.valueOf(commodity.getTruePrice()));
					// 显示真实价格
					commodityTruePrice.setText("\uffe5" + String.valueOf(commodity.getFalsePrice()));
					// 根据时间判断是否开始购买
					isBuy(commodity.getStratTime(), commodity.getEndTime(),
							commodity.getNumber());
					commoditySurplusNumber.setText("剩余" + commodity.getNumber() + "件");
					commoditySynopsis.setText(commodity.getSynopsis());
					commodityId.setText(String.valueOf(commodity.getId()));
					commoditySellNumber.setText(commodity.getFinish() + "人购买");
					commodityAssessNumber.setText(commodity.getAssessCount() + "人评论");
					// 初始化商品状态进入对应状态
					chengeState();
				}
				// 加入简介图片的界面
				if (synopsisImage != null) {
					// The layout already holds the first dot, so one dot is added for each URL
					// after it: three URLs give two new dots and three placeholder ImageViews.
					for (int i = 0; i < synopsisImage.size(); i++) {
						if (i != 0) {
							view = createDot();
							dots.addView(view);
						}
						iV = new ImageView(CommodityContentActivity.this);
						iV.setScaleType(ImageView.ScaleType.FIT_CENTER);
						iV.setImageResource(R.drawable.default_image);
						synopsisImageView.add(iV);
					}

					// The adapter shares this list, so notifyDataSetChanged lets the pager pick up
					// the views just added.
					imagePagerAdapter.notifyDataSetChanged();
				}
				
				loadImage.clearAnimation();
				loading.setVisibility(View.GONE);
				break;
			// 获取简介图片
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				// The slot comes from the counter, not from which URL finished, and one slot must
				// exist for each bitmap.
				iV = synopsisImageView.get(synopsisImageItem);
				iV.setImageBitmap(bitmap);
				imagePagerAdapter.notifyDataSetChanged();
				synopsisImageItem++;
				break;
			// 详细图片
			case 2:
				// The detail spinner is hidden when the first detail message arrives.
				detailedImageLoadView.clearAnimation();
				detailedImageLoading.setVisibility(View.GONE);
				
				Bitmap b = (Bitmap) msg.obj;
				
				// A null bitmap is replaced by the default drawable, so every detail URL still
				// adds exactly one view, in order.
				if (b == null) {
					b = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
					iV = createImage(b.getWidth(), b.getHeight());
					iV.setImageBitmap(b);
				} else {
					iV = createImage(b.getWidth(), b.getHeight());
					iV.setImageBitmap(b);
				}
				
				// Detail views are appended in arrival order, which is URL order because the
				// loader fetches one image at a time.
				imageDetails.addView(iV);
				break;
			// 刷新剩余数量
			case 3:
				// 监测是否结束购买
				if (commodity.getNumber() <= 0) {
					// chengeState then cancels both timers and disables submit.
					state = BUY_END;
					// 显示等于零的界面
					chengeState();
				}
				// Runs on every refresh, after the sold-out branch as well, so this count text is
				// what stays shown.
				commoditySurplusNumber.setText("剩余" + commodity.getNumber() + "件");
				break;
			// 倒计时每秒的动作
			case 4:
				// 小于0表示时间到了该换状态了
				if (buyTiem < 0) {
					// 如果是开始活动之前的画面的时候
					if (state == BUY_NO_START) {
						// 倒计时结束即到达开始时间
						currentTime = commodity.getStratTime();
						// 判断是否到达活动时间
						isBuy(commodity.getStratTime(), commodity.getEndTime(),
								commodity.getNumber());
						// 显示活动界面
						chengeState();
						// 如果不等那走另一种情况
					} else if (state == BUY_START) {
						// Reached when the sale countdown, set by isBuy to end minus current,
						// drops below zero.
						state = BUY_END;
						// 显示结束活动的画面
						chengeState();
					}
				// 不小于表示活动的时间
				} else {
					if (state == BUY_NO_START) {
						String stratTime = commodity.getStratTime();
						// Needs a '.' in the start time: the text is cut before the last one, and
						// without one lastIndexOf returns -1 and substring throws.
						commodityTime.setText(stratTime.substring(0, stratTime.lastIndexOf(".")) + "开抢");
						
					} else if (state == BUY_START){
						String _tiem = Utils.formatTime(buyTiem);
						commodityTime.setText("活动结束剩余时间:" + _tiem);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_content);
		
		initView();
	}

	/**
	 * 初始化界面
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		
		((TextView)findViewById(R.id.commodity_content_head).findViewById(R.id.head_title)).setText("商品详情");
		// The back button lives inside the included head layout, so it is looked up through that
		// view.
		LinearLayout back = (LinearLayout)findViewById(R.id.commodity_content_head).findViewById(R.id.head_back);
		back.setOnClickListener(this);
		
		intent = getIntent();
		
		loading = (LinearLayout)findViewById(R.id.commodity_content_loading);
		loadImage = (ImageView)loading.findViewById(R.id.network_loading_load);
		// One rotation Animation instance drives both the top spinner and the detail spinner.
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.no_stop_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		operatingAnim.setInterpolator(lir);
		loadImage.setAnimation(operatingAnim);
		// 详细图片加载动画
		detailedImageLoading = (LinearLayout)findViewById(R.id.commodity_content_image_loading_ll);
		detailedImageLoadView = (ImageView)findViewById(R.id.commodity_content_image_loading);
		detailedImageLoadView.setAnimation(operatingAnim);
		
		commodity = new Commodity();
		synopsisImage = new ArrayList<String>();
		detailedImage = new ArrayList<String>();
		
		synopsisImageView = new ArrayList<ImageView>();
		detailedImageView = new ArrayList<ImageView>();
		// 实例显示图片的参数
		options = DisplayImageOptionCreate.create(this);
		// 加载简单图片
		loadSynopsisImage = new LoadSynopsisImage();
		// Both loader threads start before the request is sent and block in watching() until case
		// 0 calls loading(); onDestroy interrupts them.
		synopsisThread = new Thread(loadSynopsisImage);
		synopsisThread.start();
		// 加载详细图片
		loadDetailedImage = new LoadDetailedImage();
		detailedThread = new Thread(loadDetailedImage);
		detailedThread.start();
		
		viewPager = (ViewPager)findViewById(R.id.commodity_content_viewpager);
		commodityName = (TextView)findViewById(R.id.commodity_content_name);
		commodityFalsePrice = (TextView)findViewById(R.id.commodity_content_false_price);
		commodityTruePrice = (TextView)findViewById(R.id.commodity_content_true_price);
		commodityTime = (TextView)findViewById(R.id.commodity_content_time);
		commoditySurplusNumber = (TextView)findViewById(R.id.commodity_content_number);
		commoditySynopsis = (TextView)findViewById(R.id.commodity_content_synopsis);
		commodityId = (TextView)findViewById(R.id.commodity_content_id);
		commoditySellNumber = (TextView)findViewById(R.id.commodity_content_sell_number);
		numberUp = (TextView)findViewById(R.id.commodity_content_up);
		numberDown = (TextView)findViewById(R.id.commodity_content_down);
		commodityNumber = (TextView)findViewById(R.id.commodity_content_buy_number);
		commodityAssessNumber = (TextView)findViewById(R.id.commodity_content_assess_number);
		submit = (TextView)findViewById(R.id.commodity_content_submit);
		commodityBuyKonw = (LinearLayout)findViewById(R.id.commodity_content_buy_know);
		commodityAssess = (LinearLayout)findViewById(R.id.commodity_content_assess);
		dots = (LinearLayout)findViewById(R.id.commodity_content_dots);
		imageDetails = (LinearLayout)findViewById(R.id.commodity_content_image);
		mBuyZeroCommodity = (RelativeLayout)findViewById(R.id.commodity_content_buy_type1);
		mBuyCommodity = (LinearLayout)findViewById(R.id.commodity_content_buy_type2);
		
		// 注册各种事件
		numberUp.setOnClickListener(this);
		numberDown.setOnClickListener(this);
		commodityBuyKonw.setOnClickListener(this);
		commodityAssess.setOnClickListener(this);
		submit.setOnClickListener(this);
		// 设置立即抢购为不可点击
		submit.setClickable(false);
		// The adapter gets the same list that cases 0 and 1 change, so those changes show once
		// notifyDataSetChanged is called.
		imagePagerAdapter = new ImagePagerAdapter(this, synopsisImageView);
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		// The Application subclass supplies the screen width here and the interface base URL for
		// both requests.
		PublicDateActivity date = (PublicDateActivity) getApplication();
		// 获取手机屏幕的宽度
		int windowW = date.getWindowW();
		// 配制动态ViewPAGER的大小
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// The pager is two thirds of the screen width tall: a 1080-pixel-wide screen gives 720.
		// requestLayout applies the new height.
		int nowVH = (int) (windowW * 2.0 / 3.0);
		params.height = nowVH;
		viewPager.requestLayout();
		// 设定抢购价格加入删除线
		commodityFalsePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		// The async client serves the first load; the sync client serves the refresh, which
		// already runs on a timer thread.
		client = new AsyncHttpClient();
		synClient = new SyncHttpClient();
		
		// 请求商品详情
		cellInterface();
	}

	/**
	 * 商品详情网络请求
	 */
	private void cellInterface() {
		PublicDateActivity date = (PublicDateActivity) getApplication();
		String url = date.getInterfaceUrl() + URL;
		RequestParams params = new RequestParams();
		// commodityId is read from the launch Intent as a String and sent as the commodity.id form
		// field.
		String id = intent.getStringExtra("commodityId");
		params.add("commodity.id", id);
		// 异步请求
		client.post(url, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Any missing or mistyped key throws JSONException and skips everything after it,
				// including message 0.
				try {
					// 通过网络请求获取商品的各种数据
					String name = response.getString("name");
					int cid = response.getInt("id");
					String synopsis = response.getString("synopsis");
					int finish = response.getInt("salesVolume");
					int assessCount = response.getInt("assessCount");
					double truePrice = response.getDouble("realPrice");
					double falsePrice = response.getDouble("falsePrice");
					String startTime = response.getString("buyStartTime");
					String endTime = response.getString("buyEndTime");
					// Stored straight into the field because isBuy reads currentTime rather than a
					// value on the commodity.
					currentTime = response.getString("currentTime");
					double constructionMoney = response.getDouble("constructionMoney");
					int number = response.getInt("falseNumber");
					int isshare = response.getInt("isshare");
					// 商品带的各种图片
					JSONArray commodityImages = response.getJSONArray("commodityImages");
					// Images of type 0 feed the pager; every other type goes to the detail list
					// shown below it.
					for (int i = 0; i < commodityImages.length(); i++) {
						JSONObject jsonObject = commodityImages.getJSONObject(i);
						int type = jsonObject.getInt("type");
						//添加简单图片，否者添加详细图片
						if (type == 0) {
							synopsisImage.add(jsonObject.getString("url"));
						} else {
							detailedImage.add(jsonObject.getString("url"));
						}
					}
					// 商品类型
					JSONObject _commodityType = response.getJSONObject("commodityType");
					// The commodity type's id is stored on the commodity through setState.
					String ctid = _commodityType.getString("id");    
					
					// 添加数据到商品对象中
					commodity.setId(cid);
					commodity.setName(name);
					commodity.setSynopsis(synopsis);
					commodity.setFinish(finish);
					commodity.setAssessCount(assessCount);
					commodity.setTruePrice(truePrice);
					commodity.setFalsePrice(falsePrice);
					commodity.setStratTime(startTime);
					commodity.setEndTime(endTime);
					commodity.setNumber(number);
					commodity.setConstructionMoney(constructionMoney);
					commodity.setState(ctid);
					// 设置商品是否分享
					if (isshare == 0) {
						commodity.setIsShare(false);
					} else {
						commodity.setIsShare(true);
					}
					// 发送数据包解析成功
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				} catch (JSONException e) {
					// No message 0 is sent on a parse error. The top spinner is hidden and both
					// loader threads wait until onDestroy interrupts them.
					e.printStackTrace();
					loadImage.clearAnimation();
					loading.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 商品剩余数量同步刷新
	 */
	private void agingCellInterface() {
		PublicDateActivity date = (PublicDateActivity) getApplication();
		String url = date.getInterfaceUrl() + URL;
		RequestParams params = new RequestParams();
		String id = intent.getStringExtra("commodityId");
		params.add("commodity.id", id);
		// 同步请求
		synClient.post(url, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Only the remaining count is read; on a parse error the previous number stays and
				// case 3 shows it again.
				try {
					// 获取商品剩余数量
					int number = response.getInt("falseNumber");
					commodity.setNumber(number);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击减少按钮
		case R.id.commodity_content_down:
			// The quantity stops at 1.
			if (buyNumber > 1) {
				buyNumber = buyNumber - 1;
				commodityNumber.setText(String.valueOf(buyNumber));
			}
			break;
		// 点击增加按钮
		case R.id.commodity_content_up:
			buyNumber = buyNumber + 1;
			commodityNumber.setText(String.valueOf(buyNumber));
			break;
		// The launch Intent is retargeted and reused, so each screen opened here also receives the
		// commodityId extra, and extras put on it by earlier clicks stay on it.
		case R.id.commodity_content_buy_know:
			intent.setClass(CommodityContentActivity.this, BuyKnowActivity.class);
			startActivity(intent);
			// 添加过渡动画
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.commodity_content_assess:
			intent.setClass(CommodityContentActivity.this, AssessActivity.class);
			intent.putExtra("state", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.commodity_content_submit:
			intent.setClass(CommodityContentActivity.this, BuyZeroCommodityActivity.class);
			intent.putExtra("commodity", commodity);
			// The quantity is passed as the displayed text, not as the int field.
			intent.putExtra("buyNumber", commodityNumber.getText().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.head_back:
			finish();
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The dot index must match the page index; dots holds the layout's first dot plus one
		// added dot for each further synopsis image.
		dots.getChildAt(dotItem).setBackgroundResource(R.drawable.gray_round);
		dots.getChildAt(position).setBackgroundResource(R.drawable.red_round);
		dotItem = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 创建一个导航点
	 */
	private View createDot() {
		// The new dot copies dot_0's layout params so that it matches its size and placement.
		View oldView = findViewById(R.id.commodity_content_dot_0);
		View view = new View(this);
		view.setLayoutParams(oldView.getLayoutParams());
		view.setBackgroundResource(R.drawable.gray_round);
		return view;
	}

	/**
	 * 创建一个ImagView
	 */
	@SuppressWarnings("deprecation")
	private ImageView createImage(int width, int height) {
		// Fills the parent width; wrap-content height with adjustViewBounds lets the height follow
		// the bitmap's aspect ratio.
		ImageView view = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setImageResource(R.drawable.default_image);
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		return view;
	}
	
	/**
	 * 判断是否购买
	 * @param stratTime
	 * @param endTime
	 * @param number
	 */
	private void isBuy(String stratTime, String endTime, int number) {
		// The checks run in order (ended, not yet started, sold out, active), so an item that is
		// sold out before its start time still counts down to the start. On ParseException, state
		// and buyTiem keep their values.
		try {
			// 获取界面传递过来的时间数据和当前时间
			long strat = Utils.getTimeMill(stratTime);
			long end = Utils.getTimeMill(endTime);
			long current = Utils.getTimeMill(currentTime, "yyyy-MM-dd HH:mm:ss");
			// 判断是否结束
			if (current > end) {
				state = BUY_END;
			// 判断是否开始
			} else if (current < strat) {
				buyTiem = strat - current;
				state = BUY_NO_START;
			// 判断是否已售完
			} else if (number <= 0) {
				state = BUY_END;
			// 进入活动
			} else {
				// When case 4 has set currentTime to the start time, current equals strat, so the
				// sale opens with buyTiem = end - strat; a two-hour window gives 7,200,000 ms.
				buyTiem = end - current;
				state = BUY_START;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 进入相应商品状态
	 * 不可点击、立即抢购
	 */
	private void chengeState() {
		// BUY_NO_START creates the countdown Timer; BUY_START creates one unless the countdown's is
		// still running; BUY_END cancels whichever timers exist.
		switch (state) {
		case BUY_NO_START:				// 抢购未开始
			submit.setText("抢购未开始");
			commoditySurplusNumber.setText("抢购未开始");
			// 活动开始时间执行任务
			timeTimer = new Timer();
			// A delay of 0 makes the first tick run at once, so the start text shows immediately.
			timeTimer.scheduleAtFixedRate(timeTimerTask, 0, 1000);
			break;
		case BUY_START:					// 立即抢购
			submit.setText("立即抢购");
			submit.setBackgroundResource(R.drawable.small_red_round);
			submit.setClickable(true);
			numberTimer = new Timer();
			// Stock refresh every five seconds, after an initial five-second delay.
			numberTimer.scheduleAtFixedRate(timerTask, 5000, 5000);
			// 活动结束时间执行任务
			if (timeTimer == null) {
				timeTimer = new Timer();
				timeTimer.scheduleAtFixedRate(timeTimerTask, 0, 1000);
			}
			break;
		case BUY_END:					// 抢购结束
			commodityTime.setText("抢购已结束");
			submit.setText("抢购已结束");
			commoditySurplusNumber.setText("抢购已结束");
			submit.setBackgroundResource(R.drawable.small_gray_round);
			submit.setClickable(false);
			// Either timer may never have been created, for example when isBuy finds the sale
			// already over.
			if (numberTimer != null) {
				numberTimer.cancel();
			}
			if (timeTimer != null) {
				timeTimer.cancel();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// 停止网络请求
		flag = 0;
		// While flag is 0, the refresh task holds before its request until onRestart or onDestroy
		// sets flag back to 1. The countdown timer keeps running.
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// 开启网络请求
		flag = 1;
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// 关闭计时器，放开等待中的刷新任务，结束图片加载线程
		if (numberTimer != null) {
			numberTimer.cancel();
		}
		if (timeTimer != null) {
			timeTimer.cancel();
		}
		flag = 1;
		// Interrupting ends a loader that is still in wait(); run catches the InterruptedException
		// and returns.
		synopsisThread.interrupt();
		detailedThread.interrupt();
		super.onDestroy();
	}
	
	// 获取简单图片
	class LoadSynopsisImage implements Runnable{
		// 线程唤醒
		public synchronized void loading() {
			// notify needs this object's monitor, hence synchronized; it wakes the thread blocked
			// in watching on the same object.
			this.notify();
		}
		
		// 线程阻塞
		public synchronized void watching() throws InterruptedException{
			// The list is checked again after each wake, so a notify while the list is empty puts
			// the thread back to waiting.
			while (synopsisImage == null || synopsisImage.size() <= 0) {
				this.wait();
			}
			
			for (int i = 0; i < synopsisImage.size(); i++) {
				// loadImage returns at once and calls back later. Each completed bitmap goes to
				// the handler as message 1, while failures and cancellations send nothing and
				// leave one placeholder unfilled.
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

		@Override
		public void run() {
			try {
				watching();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	// 获取详细图片
	class LoadDetailedImage implements Runnable{
		
		public synchronized void loading() {
			this.notify();
		}
		
		/**
		 * Uses the same wait-and-check loop as the synopsis loader, on this object's monitor.
		 */
		public synchronized void watching() throws InterruptedException{
			while (detailedImage == null || detailedImage.size() <= 0) {
				this.wait();
			}
			
			for (int i = 0; i < detailedImage.size(); i++) {
				// loadImageSync blocks this thread for each URL, so bitmaps, possibly null, reach
				// the handler one at a time in URL order.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(detailedImage.get(i), options);
				Message message = Message.obtain();
				message.what = 2;
				message.obj = bitmap;
				handler.sendMessage(message);
			}
		}

		@Override
		public void run() {
			try {
				watching();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
}
