/*
 * Home screen fragment with an auto-advancing image banner above six shortcut tiles, each of which
 * opens another activity. On start it posts to the advert interface, stores each returned entry in
 * urls, and sends message 1 to the main-thread handler. That message adds indicator dots and
 * placeholder pages, then wakes the LoadPageImage thread. That thread fetches each banner image in
 * order and returns every bitmap as message 2, which fills the next page and sets its click target
 * from the entry's imageClick value. A Timer sends message 0 every five seconds to advance the
 * page, and onDestroyView stops both the timer and the loader thread.
 */
package com.zalmetor.jbh.jbh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalmetor.entry.MainImageUrl;
import com.zalmetor.myadapter.HomePageAdapter;
import com.zalmetor.myview.FixedSpeedScroller;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.NetworkConnect;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Fragment implements OnClickListener {
	/**
	 * Duration in milliseconds handed to FixedSpeedScroller for each page change animation.
	 */
	private static final int SCROLL_SPEED = 1500;
	/**
	 * Number of placeholder pages built up front, one for each of the four dots already in the
	 * layout (home_dot_0 to home_dot_3).
	 */
	private static final int MIN_VIEW_PAGER = 4;
	private static final String SCROLL_INTERFACE = "json_selectAdvert";
	private Context context;
	private ViewPager viewPager;
	private TextView login;
	private LinearLayout zeroButton;
	private LinearLayout mallButton;
	private LinearLayout carBeautyButton;
	private LinearLayout carMaintenanceButton;
	private LinearLayout rescueButton;
	private LinearLayout installButton;
	private LinearLayout dotsLL;
	private HomePageAdapter mPageAdapter;
	/**
	 * Index of the page now shown. The dot listener keeps it current, and banner clicks use it to
	 * pick the entry in urls.
	 */
	private int currteItem = 0;
	private int imageItem = 0;
	private int viewpageHeigth;
	private AsyncHttpClient client;
	private LoadPageImage mLoadPageImage;
	private Thread loadPageThread;
	private Timer timer;
	private List<MainImageUrl> urls;
	private List<View> dots;
	private List<ImageView> list;
	private FixedSpeedScroller mScroller = null;
	private DisplayImageOptions options;
	/**
	 * Next slot in list to receive a loaded bitmap. Message 2 fills that slot and increments it,
	 * so bitmaps land in the order LoadPageImage sends them.
	 */
	private int viewpageIndex = 0;
	/**
	 * Runs on the main thread, so the timer and loader threads touch views only through messages:
	 * 0 moves the pager, 1 follows a parsed advert list, and 2 delivers one loaded bitmap.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				int toItem = bundle.getInt("toItem");
				viewPager.setCurrentItem(toItem);
				break;
			case 1:
				// Only entries beyond the pages already built need a new dot and placeholder. For
				// example, 6 entries against 4 dots add 2, so dots, list and urls end up the same
				// length.
				if (urls.size() > dots.size()) {
					int missing = urls.size() - dots.size();
					for (int i = 0; i < missing; i++) {
						View dot = createDot();
						dots.add(dot);
						dotsLL.addView(dot);
						ImageView imageView = new ImageView(context);
						imageView.setImageResource(R.drawable.loadding_new);
						list.add(imageView);
					}
				}
				// Wakes LoadPageImage, which waits for as long as urls is empty.
				mLoadPageImage.loading();
				mPageAdapter.notifyDataSetChanged();
				break;
			case 2:
				Bitmap bitmap = (Bitmap) msg.obj;
				// A failed download arrives as null and is shown as the default image instead.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.default_image);
				}
				list.get(viewpageIndex).setImageBitmap(bitmap);
				list.get(viewpageIndex).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Uses the entry of the page shown at click time, not the slot
								// being filled. A value of 0 opens ZeroBuyActivity, 1 opens
								// SpecialPriceActivity, and any other value opens WebPageActivity
								// with the entry's click URL.
								int clike = urls.get(currteItem).getOnclike();
								if (clike == 0) {
									Intent intent = new Intent();
									intent.setClass(context, ZeroBuyActivity.class);
									startActivity(intent);
									getActivity().overridePendingTransition(R.anim.in_from_right,
											R.anim.out_to_left);
								} else if (clike == 1) {
									Intent intent = new Intent();
									intent.setClass(context, SpecialPriceActivity.class);
									startActivity(intent);
									getActivity().overridePendingTransition(R.anim.in_from_right,
											R.anim.out_to_left);
								} else {
									Intent intent = new Intent();
									intent.setClass(context, WebPageActivity.class);
									intent.putExtra("WebPageUrl",
											urls.get(currteItem).getClikeUrl());
									startActivity(intent);
									getActivity().overridePendingTransition(R.anim.in_from_right,
											R.anim.out_to_left);
								}
							}
						});
				mPageAdapter.notifyDataSetChanged();
				viewpageIndex++;
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_home, container, false);
		return linearLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView relies on getView(), which onCreateView has returned by now, and on
		// getActivity() for the application object.
		initView();
	}

	@Override
	public void onDestroyView() {
		// Ends what initView started for this view: the timer and a loader thread still waiting.
		timer.cancel();
		loadPageThread.interrupt();
		super.onDestroyView();
	}

	private void initView() {
		context = this.getView().getContext();
		client = new AsyncHttpClient();
		options = DisplayImageOptionCreate.create(context);
		urls = new ArrayList<MainImageUrl>();
		viewPager = (ViewPager) this.getView().findViewById(
				R.id.home_viewpager);
		zeroButton = (LinearLayout) this.getView().findViewById(
				R.id.home_zero_button);
		mallButton = (LinearLayout) this.getView().findViewById(
				R.id.home_mall_button);
		carBeautyButton = (LinearLayout) this.getView().findViewById(
				R.id.home_carbeauty_button);
		carMaintenanceButton = (LinearLayout) this.getView().findViewById(
				R.id.home_carmaintenance_button);
		rescueButton = (LinearLayout) this.getView().findViewById(
				R.id.home_rescue_button);
		installButton = (LinearLayout) this.getView().findViewById(
				R.id.home_install_button);
		dotsLL = (LinearLayout) this.getView().findViewById(R.id.home_dots);
		// 获取登录按钮
		login = (TextView) this.getView().findViewById(R.id.mian_head)
				.findViewById(R.id.head_login);
		// 添加监听界面
		login.setOnClickListener(this);
		zeroButton.setOnClickListener(this);
		mallButton.setOnClickListener(this);
		carBeautyButton.setOnClickListener(this);
		carMaintenanceButton.setOnClickListener(this);
		rescueButton.setOnClickListener(this);
		installButton.setOnClickListener(this);

		// addDot must run before initViewPagerDate, because the page listener indexes dots.
		// initViewPagerDate must run before initImageHeigth, because that method reads
		// viewpageHeigth.
		addDot();
		initViewPagerDate();
		viewPagerTimer();
		netWork();
		// The network reply reaches the handler only after initView returns on the main thread, so
		// mLoadPageImage is set before message 1 calls loading().
		mLoadPageImage = new LoadPageImage();
		loadPageThread = new Thread(mLoadPageImage);
		loadPageThread.start();
		initImageHeigth();
	}

	private void initViewPagerDate() {
		try {
			list = new ArrayList<ImageView>();
			// Placeholders keep the pager showing pages before any image has downloaded.
			for (int i = 0; i < MIN_VIEW_PAGER; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.loadding_new);
				list.add(imageView);
			}
			Drawable drawable = getResources().getDrawable(
					R.drawable.loadding_new);
			// The banner height follows the placeholder drawable's aspect ratio scaled to the
			// window width.
			viewpageHeigth = getDrawableHeight(drawable);
			LayoutParams params = viewPager.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = viewpageHeigth;
			viewPager.requestLayout();
			mPageAdapter = new HomePageAdapter(list);
			viewPager.setAdapter(mPageAdapter);
			Field mField;
			// Swaps ViewPager's private mScroller field by reflection so every page change, the
			// timer's included, animates through FixedSpeedScroller. If the field is missing, the
			// catch below skips the rest of this block, including the page listener.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(context);
			mScroller.setmDuration(SCROLL_SPEED);
			mField.set(viewPager, mScroller);
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Grays the dot of the page being left, marks the new page's dot red, and
					// records the new index.
					View oldDot = dots.get(currteItem);
					View newDot = dots.get(position);
					oldDot.setBackgroundResource(R.drawable.gray_round);
					newDot.setBackgroundResource(R.drawable.red_round);
					currteItem = position;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the drawable's height by windowW / intrinsic width, truncating to int. For example, a
	 * 640x320 drawable on a 1080-wide window gives 0.5 * 1080 = 540.
	 */
	private int getDrawableHeight(Drawable drawable) {
		PublicDateActivity date = (PublicDateActivity) getActivity()
				.getApplication();
		double windowW = date.getWindowW();
		double width = drawable.getIntrinsicWidth();
		double height = drawable.getIntrinsicHeight();
		double bili = height / width;
		int zheight = (int) (bili * windowW);
		return zheight;
	}

	/**
	 * 添加dots
	 */
	private void addDot() {
		// Dot positions line up with page indexes in list, which the page listener relies on.
		dots = new ArrayList<View>();
		View dot0 = this.getView().findViewById(R.id.home_dot_0);
		View dot1 = this.getView().findViewById(R.id.home_dot_1);
		View dot2 = this.getView().findViewById(R.id.home_dot_2);
		View dot3 = this.getView().findViewById(R.id.home_dot_3);
		dots.add(dot0);
		dots.add(dot1);
		dots.add(dot2);
		dots.add(dot3);
	}

	private View createDot() {
		// Reuses home_dot_0's layout params so added dots match the layout's own dots. The gray
		// background marks an unselected page.
		View oldView = this.getView().findViewById(R.id.home_dot_0);
		View view = new View(context);
		LayoutParams params = oldView.getLayoutParams();
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.gray_round);
		view.setId(0);
		return view;
	}

	/**
	 * 自动滚动
	 */
	private void viewPagerTimer() {
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Wraps past the last page: with 4 pages, item 3 gives 0 and item 1 gives 2. The
				// task runs on the timer's own thread, so the move is sent to the handler instead
				// of being applied here.
				int count = list.size();
				int toItem;
				int item = viewPager.getCurrentItem();
				if ((item + 1) == count) {
					toItem = 0;
				} else {
					toItem = item + 1;
				}
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putInt("toItem", toItem);
				message.setData(bundle);
				message.what = 0;
				handler.sendMessage(message);
			}
		};
		// The first move comes after 5 seconds, then one every 5 seconds.
		timer.scheduleAtFixedRate(timerTask, 5000, 5000);
	}

	private void netWork() {
		// Without a network, urls stays empty, so the loader thread keeps waiting and the banner
		// cycles through the placeholders.
		boolean isNetwork = NetworkConnect.isNetworkConnected(context);
		if (isNetwork) {
			PublicDateActivity date = (PublicDateActivity) getActivity()
					.getApplication();
			String url = date.getInterfaceUrl() + SCROLL_INTERFACE;
			client.post(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					try {
						// A missing or mistyped key throws JSONException and ends the loop.
						// Entries already added stay in urls, and message 1 is still sent.
						for (int i = 0; i < response.length(); i++) {
							JSONObject jsonObject = response.getJSONObject(i);
							MainImageUrl mainImageUrl = new MainImageUrl();
							String imageUrl = jsonObject.getString("imageUrl");
							int imageClick = jsonObject.getInt("imageClick");
							int id = jsonObject.getInt("id");
							String imageClickUrl = jsonObject
									.getString("imageClickUrl");
							mainImageUrl.setId(id);
							mainImageUrl.setOnclike(imageClick);
							mainImageUrl.setUrl(imageUrl);
							mainImageUrl.setClikeUrl(imageClickUrl);
							urls.add(mainImageUrl);
						}
						// Sent even for an empty array. Message 1 then adds nothing, and the woken
						// loader finds urls empty and waits again.
						Message message = Message.obtain();
						message.what = 1;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			});
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.no_net_work_dialog, null);
			final AlertDialog builder = new AlertDialog.Builder(context)
					.create();
			builder.show();
			builder.getWindow().setContentView(R.layout.no_net_work_dialog);
			// The only way out of the dialog is the button in the custom layout, which dismisses
			// it.
			builder.getWindow().findViewById(R.id.dialog_button)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.dismiss();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each tile maps to one target. The beauty and maintenance tiles share
		// MaintenanceAndBeautyActivity and select its mode through the "activity" extra.
		switch (v.getId()) {
		case R.id.home_zero_button:
			intent.setClass(context, ZeroBuyActivity.class);
			break;
		case R.id.home_mall_button:
			intent.setClass(context, SelectCommodityTypeActivity.class);
			break;
		case R.id.home_carbeauty_button:
			intent.setClass(context, MaintenanceAndBeautyActivity.class);
			intent.putExtra("activity", "Beauty");
			break;
		case R.id.home_carmaintenance_button:
			intent.setClass(context, MaintenanceAndBeautyActivity.class);
			intent.putExtra("activity", "Maintenance");
			break;
		case R.id.home_rescue_button:
			intent.setClass(context, BusinessActivity.class);
			intent.putExtra("activity", "HomeActivity");
			break;
		case R.id.home_install_button:
			intent.setClass(context, SpecialPriceActivity.class);
			break;
		case R.id.head_login:
			intent.setClass(context, LoginActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Background worker that blocks until entries exist, then downloads them one after another.
	 */
	private class LoadPageImage implements Runnable {

		/**
		 * Called on the main thread after urls is filled. notify() needs this object's monitor,
		 * which synchronized provides.
		 */
		public synchronized void loading() {
			notify();
		}

		public synchronized void watching() throws InterruptedException {
			// Checking urls.size() in a loop means that entries added before this point skip the
			// wait, and a wake-up with urls still empty goes back to waiting.
			while (urls.size() == 0) {
				wait();
			}
			for (int i = 0; i < urls.size(); i++) {
				// loadImageSync blocks this thread for each image. Each result, null on failure,
				// goes to the handler as message 2 in url order.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
						urls.get(i).getUrl(), options);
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

	}
	
	private void initImageHeigth() {
		ImageView zeroImage = (ImageView) this.getView().findViewById(R.id.home_zero_image);
		ImageView mallImage = (ImageView) this.getView().findViewById(R.id.home_mall_image);
		ImageView carbeautyImage = (ImageView) this.getView().findViewById(R.id.home_carbeauty_image);
		ImageView carmaintenanceImage = (ImageView) this.getView().findViewById(R.id.home_carmaintenance_image);
		ImageView rescueImage = (ImageView) this.getView().findViewById(R.id.home_rescue_image);
		ImageView installImage = (ImageView) this.getView().findViewById(R.id.home_install_image);
		PublicDateActivity date = (PublicDateActivity) this.getActivity().getApplication();
		int windowH = date.getWindowH();
		int windowW = date.getWindowW();
		// Height left below the banner, minus a fixed 110. For example, windowH 1920 and a banner
		// of 540 give 1270. The zero image is then (1270*2/3)*3/4 = 634, the mall and beauty
		// images 1270/4 = 317, and the lower row (1270/3)*3/4 = 317. On a 1080-wide window, the
		// mall width is (540*2/5) - 40 = 176.
		int heigth = windowH - viewpageHeigth - 110;
		int zeroImageHeigth = (heigth * 2 / 3) * 3 / 4;
		int mallImageHeigth = (heigth / 4);
		int carbeautyImageHeigth =(heigth / 4);
		int mallImageWeigth = ((windowW / 2) * 2 / 5) - 40;
		int carbeautyImageWeigth = (((windowW / 2) * 2 / 5) - 40);
		int carmaintenanceImageHeigth = ((heigth / 3) * 3 / 4);
		int rescueImageHeigth = ((heigth / 3) * 3 / 4);
		int installImageHeigth = ((heigth / 3) * 3 / 4);
		// A width of -1 equals LayoutParams.MATCH_PARENT, so these images fill their parent's
		// width.
		initImage(zeroImage, R.drawable.yuanbuymo1, -1,  zeroImageHeigth, 30, 5, 30, 0);
		initImage(mallImage, R.drawable.shangcheng_new, mallImageWeigth, mallImageHeigth, 5, 20, 0, 20);
		initImage(carbeautyImage, R.drawable.chemeirong_new, carbeautyImageWeigth, carbeautyImageHeigth, 5, 20, 0, 20);
		initImage(carmaintenanceImage, R.drawable.chebaoyang_new, -1, carmaintenanceImageHeigth, 30, 10, 30, 0);
		initImage(rescueImage, R.drawable.anzhuangwangdian_new, -1, rescueImageHeigth, 10, 5, 10, 0);
		initImage(installImage, R.drawable.jinjijiuyuan_new, -1, installImageHeigth, 10, 5, 10, 0);
	}
	private void initImage(ImageView image,int resId,int w,int h,int left,int top,int right,int bottom) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				w, h);
		// Margins are in pixels, in the order left, top, right, bottom.
		params.setMargins(left, top, right, bottom);
		image.setLayoutParams(params);
		image.setImageBitmap(readBitMap(resId));
	}
	private Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, which halves
		// the memory for these tile bitmaps.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
