/*
 * Shows a paged grid of commodities of one type, filtered by a city, and lets the user add items
 * to the shopping car or buy them. initView wires the views, starts the location client and a
 * waiting thread. When the first location callback arrives, that thread posts message 4 to
 * mHandler, which runs initData and then loadData. loadData posts a query and parses the JSON into
 * Commodity and Price objects, and mHandler then replaces or appends them in mList. The cart count
 * is fetched separately and refreshed through messages 2 and 3. The price popup, the add-to-car
 * path and the buy path all share the prices field.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Price;
import com.zalmetor.myadapter.CommodityBuyListViewAdapter;
import com.zalmetor.myadapter.CommodityPriceAdapter;
import com.zalmetor.myview.AutoGridView;
import com.zalmetor.myview.AutoGridView.OnLoadListener;
import com.zalmetor.myview.AutoGridView.OnRefreshListener;
import com.zalmetor.myview.CircleImageView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.LocationClientOptionGreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for header clicks, popup buttons, grid item clicks, pull-to-refresh,
 * load-more and location callbacks, so onClick dispatches on view ids from several layouts.
 */
public class CommodityBuyActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnRefreshListener, OnLoadListener, BDLocationListener {

	/**
	 * Endpoint names appended to the application's interface base URL in loadData,
	 * selectShopCarNumber and addShopCar.
	 */
	private static final String URL = "json_selectCommodity";
	private static final String SHOP_CAR_URL = "json_selectUserShopCarCount";
	private static final String ADD_SHOP_CAR_URL = "json_addUserShopCar";

	/**
	 * Form field names of the server requests; each is paired with a value through
	 * RequestParams.add.
	 */
	private static final String PARAMS_1 = "commodity.commodityType.id";
	private static final String PARAMS_2 = "commodity.business.city.city";
	private static final String PARAMS_3 = "currentPage";
	private static final String PARAMS_4 = "pageSize";
	private static final String PARAMS_5 = "myuser.uid";
	private static final String PARAMS_6 = "userCar.commodity.id";
	private static final String PARAMS_7 = "userCar.myuser.uid";
	private static final String PARAMS_8 = "userCar.number";
	private static final String PARAMS_9 = "priceType";

	/**
	 * Number of commodities requested per page; it is sent as pageSize with each page request.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * Used as the request code, but onActivityResult branches only on the matching result code.
	 */
	private static final int SELECT_CITY_SEND_CODE = 1000;
	private static final int SELECT_CITY_RESULT_CODE = 1001;

	/**
	 * Request code for opening the cart; the returned SHOP_CAR_RESULT_CODE carries the updated
	 * count.
	 */
	private static final int SHOP_CAR_SEND_CODE = 2000;
	private static final int SHOP_CAR_RESULT_CODE = 2001;

	/**
	 * The "ctid" extra is read as a long and narrowed to int, defaulting to 0 when absent.
	 */
	private int mCtId;
	/**
	 * 1-based page sent as currentPage; reset to 1 for a refresh or a city change and advanced by
	 * onLoad.
	 */
	private int mCurrentPage = 1;
	/**
	 * City sent as the city filter; it starts at the default value and is overwritten by a
	 * successful location fix or by SelectCityActivity.
	 */
	private String mCity = "区域";
	private int mShopCarNumber = 0;
	/**
	 * True only once a network, GPS or offline fix has supplied mCity; initData checks it to
	 * decide whether to warn and restore the default city.
	 */
	private boolean pgs_state = false;
	/**
	 * Set on the first location callback of any outcome; it releases WaitLoad.watching and stops
	 * onRestart from restarting location.
	 */
	private boolean is_pgs = false;

	private TextView mNumber;
	private TextView priceTV;

	private Intent mIntent;
	private AsyncHttpClient mClient;

	private AutoGridView mAutoGridView;
	private CommodityBuyListViewAdapter mAdapter;
	private CommodityPriceAdapter commodityPriceAdapter;

	private LinearLayout loading;
	/**
	 * The adapter holds this same instance, so the handler mutates it in place with clear and
	 * addAll rather than replacing it.
	 */
	private List<Commodity> mList;
	/**
	 * Points to the price list of the commodity whose popup is open; onClick assigns it before
	 * pricePopupWindow, and the popup adapter, isHaveSelectPrice and selectPriceID all read it.
	 */
	private List<Price> prices;
	private DisplayImageOptions mOptions;
	private PopupWindow pricePW;
	private LocationClient mLocationClient;
	private WaitLoad mWaitLoad;
	private Thread mWaitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_buy);
		initView();
	}

	private void initView() {
		mIntent = getIntent();
		// The same Intent received at launch is kept in mIntent and reused for every later
		// navigation, so ctid and ctname travel along with the extras added there.
		mCtId = (int) mIntent.getLongExtra("ctid", 0);
		String titleStr = mIntent.getStringExtra("ctname");
		LinearLayout head = (LinearLayout) findViewById(R.id.commodity_buy_head);
		TextView title = (TextView) head.findViewById(R.id.head_title);
		title.setText(titleStr);
		LinearLayout back = (LinearLayout) head.findViewById(R.id.head_back);
		back.setOnClickListener(this);
		FrameLayout chopcar =  (FrameLayout) head
				.findViewById(R.id.head_shopcar_ll);
		chopcar.setOnClickListener(this);
		mNumber = (TextView) chopcar
				.findViewById(R.id.head_shopcar_number);
		mNumber.setText(String.valueOf(mShopCarNumber));
		ImageView city =  (ImageView) head.findViewById(R.id.head_city);
		city.setOnClickListener(this);

		loading = (LinearLayout) findViewById(R.id.commodity_buy_loading);

		mOptions = DisplayImageOptionCreate.create(this);
		mClient = new AsyncHttpClient();

		mAutoGridView = (AutoGridView) findViewById(R.id.commodity_buy_grid_view);
		LinearLayout head1 = (LinearLayout) findViewById(R.id.commodity_buy_grid_view_head);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The grid's header view is placed in a separate layout above the grid.
		head1.addView(mAutoGridView.getHeaderView(), p);
		mAutoGridView.setOnItemClickListener(this);

		mList = new ArrayList<Commodity>();
		// The adapter is given this activity as its context.
		mAdapter = new CommodityBuyListViewAdapter(this, mList, mOptions);
		mAutoGridView.setAdapter(mAdapter);

		mAutoGridView.setOnRefreshListener(this);
		mAutoGridView.setOnLoadListener(this);

		// 定位
		initLocation();

		// 异步加载，初始化数据
		mWaitLoad = new WaitLoad();
		// The first data load waits on this thread until a location callback sets is_pgs; see
		// WaitLoad.
		mWaitThread = new Thread(mWaitLoad);
		mWaitThread.start();

		// 初始化购物车数量
		selectShopCarNumber();
	}

	/**
	 * The handler is created in a field initializer, so it runs on the main thread. Message codes:
	 * 0 replaces the list, 1 appends a page, 2 shows mShopCarNumber, 3 re-queries the cart count,
	 * 4 starts the first load.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refresh result. The list is cleared before the new page is added, so a repeated
			// refresh never duplicates items.
			case 0:
				List<Commodity> result = (List<Commodity>) msg.obj;
				mAutoGridView.onRefreshComplete();
				mList.clear();
				mList.addAll(result);
				mAutoGridView.setResultSize(result.size());
				mAdapter.notifyDataSetChanged();
				loading.setVisibility(View.GONE);
				// An empty first page means the chosen city has no goods, so a dialog asks the
				// user to pick another city.
				if (mList.size() == 0) {
					showDialog("您选择的城市暂无商品，请重新选择城市");
				}
				break;
			// Load-more result. The page is appended and the grid is told how many items arrived.
			case 1:
				List<Commodity> result1 = (List<Commodity>) msg.obj;
				mAutoGridView.onLoadComplete();
				mList.addAll(result1);
				mAutoGridView.setResultSize(result1.size());
				mAdapter.notifyDataSetChanged();
				break;

			case 2:
				mNumber.setText(String.valueOf(mShopCarNumber));
				break;
			case 3:
				selectShopCarNumber();
				break;
			case 4:
				initData();
				break;
			default:
				break;
			}
		};
	};

	private void initData() {
		loading.setVisibility(View.VISIBLE);
		// Runs once the first location callback has come. Without a successful fix the user is
		// warned and the city goes back to the default before page 1 is requested.
		if (!pgs_state) {
			Toast.makeText(this, "定位失败！", Toast.LENGTH_SHORT).show();
			mCity = "区域";
		}
		loadData(0);
	}

	/**
	 * `what` selects the handler message for the parsed page: 0 replaces mList and 1 appends to
	 * it. The same value tells onFailure whether to roll back the page counter.
	 */
	private void loadData(final int what) {
		RequestParams params = new RequestParams();
		params.add(PARAMS_1, String.valueOf(mCtId));
		params.add(PARAMS_2, mCity);
		params.add(PARAMS_3, String.valueOf(mCurrentPage));
		params.add(PARAMS_4, String.valueOf(PAGE_SIZE));

		// The application object is expected to be a PublicDateActivity, which supplies the
		// interface base URL.
		PublicDateActivity date = (PublicDateActivity) getApplication();
		String url = date.getInterfaceUrl() + URL;
		mClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				try {
					List<Commodity> resulf = new ArrayList<Commodity>();
					for (int y = 0; y < response.length(); y++) {
						JSONObject commodity = response.getJSONObject(y);
						int id = commodity.getInt("id");
						String name = commodity.getString("name");
						String synopsis = commodity.getString("synopsis");
						int falseNumber = commodity.getInt("falseNumber");
						int buyNumber = commodity.getInt("buyNumber");
						double falsePrice = commodity.getDouble("falsePrice");
						double truePrice = commodity.getDouble("realPrice");
						int salesVolume = commodity.getInt("salesVolume");
						String url = commodity.getString("url");
						JSONArray pricesArray = commodity.getJSONArray("price");
						List<Price> prices = new ArrayList<Price>();
						// A commodity with two or more price entries gets one Price per entry,
						// named "name(priceName)". For example, name "Tea" with priceName "500g"
						// gives "Tea(500g)".
						if (pricesArray.length() > 1) {
							for (int i = 0; i < pricesArray.length(); i++) {
								JSONObject priceObject = pricesArray
										.getJSONObject(i);
								int pid = priceObject.getInt("id");
								String priceName = name
										+ "("
										+ priceObject.getString("priceName")
										+ ")";
								int cid = priceObject.getInt("cid");
								double fPrice = priceObject
										.getDouble("falsePrice");
								double tPrice = priceObject
										.getDouble("truePrice");

								Price price = new Price(pid, priceName, fPrice,
										tPrice, cid, false);
								prices.add(price);
							}
							Price[] priceArray = new Price[prices.size()];
							prices.toArray(priceArray);
							// The array is sorted by Price's own ordering and then copied back
							// into the list. The popup's range text reads the first and last
							// entries in this order.
							Arrays.sort(priceArray);
							prices.clear();
							for (int i = 0; i < priceArray.length; i++) {
								prices.add(priceArray[i]);
							}
						} else {
							// A commodity with one or no price entries gets a single Price built
							// from its own prices. It has id 0 and the commodity id as cid, so
							// selectPriceID later yields "0".
							Price price = new Price(0, name, falsePrice,
									truePrice, id, false);
							prices.add(price);
						}

						Commodity com = new Commodity();
						com.setUrl(url);
						com.setFalsePrice(falsePrice);
						com.setId(id);
						com.setName(name);
						com.setSynopsis(synopsis);
						com.setFinish(salesVolume);
						com.setTruePrice(truePrice);
						com.setPrices(prices);
						com.setNumber(falseNumber);
						// The state is "1" only when both counts are positive. For example,
						// falseNumber 5 and buyNumber 0 gives "0", which onClick treats as sold
						// out.
						if (falseNumber > 0 && buyNumber > 0) {
							com.setState("1");
						} else {
							com.setState("0");
						}
						resulf.add(com);
					}

					// The parsed list goes to the handler, which applies it to mList and the grid.
					Message msg = Message.obtain();
					msg.obj = resulf;
					msg.what = what;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed JSON field ends the page through the same path as a network
					// failure, so the refresh or load state is cleared and page numbering stays
					// consistent.
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// 请求失败：结束刷新和加载，隐藏加载画面；加载更多失败时页码退回
				if (what == 1) {
					mCurrentPage--;
				}
				mAutoGridView.onRefreshComplete();
				mAutoGridView.onLoadComplete();
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A non-JSON or failed reply is treated like the JSON failure case.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}

	private String getUID() {
		SharedPreferences preferences = getSharedPreferences("message",
				Context.MODE_PRIVATE);
		// Returns the literal string "null" when no user id is stored; lookShopCar and addShopCar
		// compare against that string to detect a logged-out user.
		String mId = preferences.getString("userId", "null");
		return mId;
	}

	private void selectShopCarNumber() {
		PublicDateActivity date = (PublicDateActivity) getApplication();
		String url = date.getInterfaceUrl() + SHOP_CAR_URL;
		String uid = getUID();
		RequestParams params = new RequestParams();
		params.add(PARAMS_5, uid);
		mClient.post(url, params, new JsonHttpResponseHandler() {
			// The plain-text reply is not JSON, so it arrives here
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				try {
					// The reply body is parsed as the cart count. If it isn't an integer, the
					// previous mShopCarNumber is kept.
					mShopCarNumber = Integer.valueOf(responseString);
				} catch (Exception e) {

				}
				// Message 2 is sent whether or not parsing succeeded, so the badge always shows
				// the current mShopCarNumber.
				Message message = Message.obtain();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		});
	}

	private void lookShopCar() {
		String uid = getUID();
		// A logged-out user gets the login dialog instead of the cart screen.
		if ("null".equals(uid)) {
			showNoLoginDialog("您还未登录，登录后能查看你专有购物车！");
		} else {
			// Started for a result so that SHOP_CAR_RESULT_CODE can return the updated count.
			mIntent.setClass(this, ShopCarActivity.class);
			startActivityForResult(mIntent, SHOP_CAR_SEND_CODE);
		}
	}

	private void addShopCar(int cid) {
		String uid = getUID();
		if ("null".equals(uid)) {
			showNoLoginDialog("您还未登录，登录后才能加入购物车！");
		} else {
			PublicDateActivity date = (PublicDateActivity) getApplication();
			String url = date.getInterfaceUrl() + ADD_SHOP_CAR_URL;
			RequestParams params = new RequestParams();
			params.add(PARAMS_6, String.valueOf(cid));
			params.add(PARAMS_7, uid);
			params.add(PARAMS_8, "1");
			// The selected price ids are joined by commas. The caller has already ensured that at
			// least one is selected.
			params.add(PARAMS_9, selectPriceID());
			mClient.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {

					// The server answers with the plain text "true" on success. Message 3 then
					// re-queries the count so the badge includes the new item.
					if ("true".equals(responseString)) {
						Toast.makeText(CommodityBuyActivity.this, "商品已加入购物车！",
								Toast.LENGTH_LONG).show();
						Message _message = Message.obtain();
						_message.what = 3;
						mHandler.sendMessage(_message);
					} else {
						Toast.makeText(CommodityBuyActivity.this, "加入购物车失败！",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	private void showNoLoginDialog(String contentStr) {
		LinearLayout dialog = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.call_phone_dialog, null);

		TextView submit = (TextView) dialog
				.findViewById(R.id.phone_dialog_yes_button);
		TextView content = (TextView) dialog
				.findViewById(R.id.phone_dialog_content);
		content.setText(contentStr);
		submit.setText("登录");

		// show() runs before the custom view is set, so the view replaces the content the
		// AlertDialog installs when it is shown.
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		builder.getWindow().setContentView(dialog);
		builder.getWindow().findViewById(R.id.phone_dialog_no_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
		builder.getWindow().findViewById(R.id.phone_dialog_yes_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The login button reuses mIntent, so LoginActivity receives its current
						// extras.
						mIntent.setClass(CommodityBuyActivity.this,
								LoginActivity.class);
						startActivity(mIntent);
						builder.dismiss();
					}
				});
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = LocationClientOptionGreate.greate();
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
	}

	private void showDialog(String content) {
		LinearLayout dialog = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.check_error_dialog, null);
		TextView textView = (TextView) dialog
				.findViewById(R.id.check_dialog_content);
		textView.setText(content);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		builder.getWindow().setContentView(dialog);
		builder.getWindow().findViewById(R.id.check_dialog_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
	}

	/**
	 * `falg` 0 opens the buy mode with both buttons active. `falg` 1 opens the add-to-car mode,
	 * where the add button reads as a confirm button and the submit button is hidden. `index` is
	 * the commodity's position in mList.
	 */
	private void pricePopupWindow(int falg, int index) {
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

		// Both buttons carry the commodity position so that onClick can find the commodity after
		// the popup is closed.
		addCar.setTag(index);
		submit.setTag(index);
		addCar.setOnClickListener(this);
		if (falg == 0) {
			submit.setOnClickListener(this);
		} else if (falg == 1) {
			addCar.setText("确定");
			submit.setVisibility(View.GONE);
		}

		ListView listView = (ListView) selectPriceView.findViewById(R.id.select_commodity_price_list_view);
		// The adapter wraps the shared prices list, which belongs to the Commodity in mList.
		// Selections therefore stay on the commodity between popup openings.
		commodityPriceAdapter = new CommodityPriceAdapter(this, prices);
		listView.setAdapter(commodityPriceAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row toggles it and re-sums the falsePrice of all selected rows. For
				// example, selecting 12.5 and 7.5 shows "￥20.0".
				prices.get(position).setIsSelect(!prices.get(position).isSelect());
				double money = 0d;
				for (Price price : prices) {
					if (price.isSelect()) {
						money = money + price.getFalsePrice();
					}
				}
				// With nothing selected and several prices, a range is shown from the last entry
				// to the first. For example, falsePrices in list order 30.0, 20.0, 10.0 give
				// "￥10.0-30.0".
				if (money == 0d && prices.size() > 1) {
					priceTV.setText("￥"
							+ String.valueOf(prices
									.get(prices.size() - 1).getFalsePrice()) + "-"
							+ String.valueOf(prices.get(0).getFalsePrice()));
				} else {
					priceTV.setText("￥" + money);
				}
				commodityPriceAdapter.notifyDataSetChanged();
			}
		});

		// The initial price text follows the same rules as the row handler, so selections left
		// from an earlier opening are summed right away.
		ImageLoader.getInstance().displayImage(mList.get(index).getUrl(), image, mOptions);
		if (prices != null && prices.size() > 1) {
			double pc = 0d;
			for (Price price : prices) {
				if (price.isSelect()) {
					pc = pc + price.getFalsePrice();
				}
			}
			if (pc == 0d) {
				priceTV.setText("￥" + String.valueOf(prices.get(prices.size() - 1).getFalsePrice())
						+ "-" + String.valueOf(prices.get(0).getFalsePrice()));
			} else {
				priceTV.setText("￥" + pc);
			}
		} else {
			// A single-price commodity shows its own falsePrice.
			priceTV.setText("￥" + mList.get(index).getFalsePrice());
		}

		close.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		numbers.setText("库存" + mList.get(index).getNumber() + "件");
		synopsis.setText(mList.get(index).getSynopsis());

		// The popup fills the screen and takes focus. Its transparent ColorDrawable background
		// lets the layout's own visuals show through.
		pricePW = new PopupWindow(selectPriceView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pricePW.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0);
		pricePW.setBackgroundDrawable(dw);
		pricePW.setAnimationStyle(R.style.AnimationPreview);
		pricePW.showAtLocation(mAutoGridView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Reports whether any price row is selected. An empty list yields false.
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
	 * Joins the ids of selected prices with commas, then drops the last comma. For example, ids 3
	 * and 7 give "3,7". It expects at least one selection, which both callers check first.
	 */
	private String selectPriceID() {
		StringBuffer stringBuffer = new StringBuffer();
		for (Price price : prices) {
			if (price.isSelect()) {
				stringBuffer.append(price.getId());
				stringBuffer.append(",");
			}
		}
		return stringBuffer
				.substring(0, stringBuffer.length() - 1).toString();
	}
	
	@Override
	public void onClick(View v) {
		// Ids come from the header, from grid item buttons and from the price popup. Each item
		// button's tag must hold an Integer position in mList.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.head_city:
			mIntent.setClass(this, SelectCityActivity.class);
			startActivityForResult(mIntent, SELECT_CITY_SEND_CODE);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.head_shopcar_ll:
			lookShopCar();
			break;

		case R.id.commodity_buy_add_shopchar:
			// The commodity's prices become the shared list before the popup opens. A sold-out
			// commodity stops here with a toast.
			int index = (Integer) v.getTag();
			Commodity selectCommodity = mList.get(index);
			prices = selectCommodity.getPrices();
			if ("0".equals(selectCommodity.getState())) {
				Toast.makeText(this, "该商品已售罄！", Toast.LENGTH_SHORT).show();
				return;
			}
			pricePopupWindow(1, index);
			break;
		case R.id.commodity_buy_submit:
			int index1 = (Integer) v.getTag();
			Commodity selectCommodity1 = mList.get(index1);
			prices = selectCommodity1.getPrices();

			if ("0".equals(selectCommodity1.getState())) {
				Toast.makeText(this, "该商品已售罄！", Toast.LENGTH_SHORT).show();
				return;
			}
			pricePopupWindow(0, index1);
			break;

		case R.id.select_commodity_price_dismiss:
			pricePW.dismiss();
			break;
		case R.id.select_commodity_price_close:
			pricePW.dismiss();
			break;
		case R.id.select_commodity_price_add_car:
			// Adding requires at least one selected price, because selectPriceID needs a
			// selection.
			if(isHaveSelectPrice(prices)){
				pricePW.dismiss();
				int index3 = (Integer) v.getTag();
				Commodity selectCommodity3 = mList.get(index3);
				addShopCar(selectCommodity3.getId());
			}else {
				Toast.makeText(this, "请先选择需要加入购物车的商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.select_commodity_price_submit:
			if (isHaveSelectPrice(prices)) {
				pricePW.dismiss();
				int index2 = (Integer) v.getTag();
				Commodity selectCommodity2 = mList.get(index2);
				// A direct purchase is a one-item list with quantity 1, passed to
				// BuyCommodityActivity as a Serializable extra.
				selectCommodity2.setBuyNumber(1);
				List<Commodity> commoditys = new ArrayList<Commodity>();
				commoditys.add(selectCommodity2);
				mIntent.setClass(CommodityBuyActivity.this, BuyCommodityActivity.class);
				mIntent.putExtra("selectCommoditys", (Serializable) commoditys);
				startActivity(mIntent);
			} else {
				Toast.makeText(this, "请先选择需要购买的商品", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The city result resets to page 1 and replaces the grid. The cart result copies the
		// returned count straight into the badge.
		if (resultCode == SELECT_CITY_RESULT_CODE) {
			mCity = data.getStringExtra("city");
			mCurrentPage = 1;
			loading.setVisibility(View.VISIBLE);
			loadData(0);
		} else if (resultCode == SHOP_CAR_RESULT_CODE) {
			mShopCarNumber = data.getIntExtra("ShopCarNumber", 0);
			mNumber.setText(String.valueOf(mShopCarNumber));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id supplied by the adapter is passed as a string commodityId.
		mIntent.setClass(this, CommodityContentTwoActivity.class);
		mIntent.putExtra("commodityId", String.valueOf(id));
		startActivity(mIntent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onRefresh() {
		// Refreshing restarts at page 1 with message 0, so the list is replaced rather than
		// extended.
		mCurrentPage = 1;
		loadData(0);
	}

	@Override
	public void onLoad() {
		// The page number is advanced before the request, so message 1 appends the next page; a
		// failed request puts it back.
		mCurrentPage++;
		loadData(1);
	}

	@Override
	protected void onStop() {
		// Location updates stop whenever the screen is hidden.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// 首次定位前离开过界面，返回时重新定位
		if (!is_pgs) {
			mLocationClient.start();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// 结束仍在等待定位的线程
		mWaitThread.interrupt();
		super.onDestroy();
	}
	
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Only network, GPS and offline fixes replace mCity and set pgs_state. Any other type,
		// the errors included, leaves the city unchanged and pgs_state false.
		if (bdLocation.getLocType() != BDLocation.TypeServerError && bdLocation.getLocType() != BDLocation.TypeNetWorkException
				&& bdLocation.getLocType() != BDLocation.TypeCriteriaException) {
			// All three success types set mCity in the same way; only the type check differs.
			if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				mCity = bdLocation.getCity();
				pgs_state = true;
			} else if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
				mCity = bdLocation.getCity();
				pgs_state = true;
			} else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
				mCity = bdLocation.getCity();
				pgs_state = true;
			}
		}
		// is_pgs is set after any callback, including errors, so the waiting thread is always
		// released and the first load goes ahead even without a city.
		is_pgs = true;
		mWaitLoad.loading();
	}

	/**
	 * Hands the first data load off until the location callback has run. A background thread
	 * blocks in watching() until is_pgs is true, then posts message 4 so initData() runs on the
	 * main thread; onDestroy interrupts it if no fix came.
	 */
	class WaitLoad implements Runnable {

		/**
		 * Synchronized on the WaitLoad instance, as notify() requires. It wakes watching() after
		 * is_pgs has been set.
		 */
		public synchronized void loading() {
			notify();
		}

		/**
		 * Synchronized on the same monitor as loading(), as wait() requires. If is_pgs is already
		 * true, the loop is skipped and message 4 is posted at once.
		 */
		public synchronized void watching() throws InterruptedException {
			// The loop re-checks is_pgs after every wake-up, so an early or spurious wake-up waits
			// again.
			while (!is_pgs) {
				wait();
			}
			Message _message = Message.obtain();
			_message.what = 4;
			mHandler.sendMessage(_message);
		}

		@Override
		public void run() {
			// An interrupt from onDestroy ends the thread here without posting message 4.
			try {
				watching();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
