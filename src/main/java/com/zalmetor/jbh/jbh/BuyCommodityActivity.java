/*
 * Confirms a purchase: it lists the commodities passed in the starting intent, totals their price,
 * and collects contact details, install point, date, car type, invoice and cash-card choices. It
 * then posts the order and hands off to Alipay or WeChat payment. The starting intent, kept in
 * mIntent, is the shared state: choices are written into its extras, each child screen is launched
 * with it, and onResume reads every choice back from it and recomputes the amount due. An order
 * number is made once and kept in the "message" preferences so repeated submissions reuse it; it
 * is removed on paid results, the back actions and the booking dialog. WeChat results come back
 * through the WXPayState preference, read and cleared in onResume, and Alipay results come through
 * mHandler on the main thread.
 */
package com.zalmetor.jbh.jbh;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.Business;
import com.zalmetor.entry.BuyType;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Price;
import com.zalmetor.pay.zhifubao.PayResult;
import com.zalmetor.pay.zhifubao.SignUtils;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.WXPay;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements OnDateChangedListener only so the date picker's init call has a listener; the chosen
 * date is read from the picker when the confirm button is pressed.
 */
public class BuyCommodityActivity extends Activity implements View.OnClickListener , DatePicker.OnDateChangedListener{

	private LinearLayout businessLL;//选择安装网点
	private LinearLayout timeLL;//选择时间
	private LinearLayout paytypeLL;//付款方式
	private LinearLayout carLL;//选择车型
	private LinearLayout bcakMoneyLL;//选择返现卡
	private LinearLayout invoiceLL;//发票
	private LinearLayout commodityLL;//商品信息面板
	private LinearLayout loadingLL;//加载
	private TextView payType;
	private TextView invoice;
	private TextView selectBackMoney;
	private TextView car;
	private TextView time;//选择安装时间
	private TextView allMoney;
	private TextView backMoney;
	private TextView payMoney;
	private TextView submitPayMoney;
	private TextView business;
	private EditText userName;
	private EditText userPhone;
	private TextView submit;//提交订单
	
	/**
	 * Zero means no car type chosen; a real id arrives through the "carId" extra in onResume.
	 */
	private int carID = 0;
	
	/**
	 * These three keep pay equal to allPay minus backPay; both initSelectCommodity and onResume
	 * recompute pay whenever either side changes.
	 */
	private double allPay = 0;//总支付金额
	private double backPay = 0;//返现
	private double pay = 0;//实际付款
	
	private BuyType selectBuyType;//付款方式
	private Business selectBusiness;//安装网点
	private String timeStr;//安装时间
	/**
	 * 0 means no invoice, 1 personal and 2 company, matching the labels set in onResume; only type
	 * 2 fills invoiceHead.
	 */
	private int invoiceType = 0;//发票类型
	private String invoiceHead;//公司发票抬头
	private String orderNumber;//订单号
	
	private DisplayImageOptions mOptions;

	private List<Commodity> commoditys;
	
	private Intent mIntent;
	
	/**
	 * Endpoint suffixes, each appended to the application's interface URL before use.
	 */
	private static final String URL = "json_addOrder";
	private AsyncHttpClient client;
	private static final String NOTIFY_URL = "json_getzhb";
	private static final String WX_NOTIFY_URL = "json_WXNotify";
	
	/**
	 * Message codes for mHandler; only SDK_PAY_FLAG is sent from this class.
	 */
	private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Compared against the int stored under WXPayState; onResume reads it with -1 as the default,
     * meaning no WeChat result is waiting.
     */
    private static final int WX_PAY_SUCCESS = 1;
    private static final int WX_PAY_CANCEL = 0;
    private static final int WX_PAY_DENIED = 2;
    /**
     * Set by pay() before the worker thread starts and read by payRunnable on that thread.
     */
    private String payInfo;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_commodity);
		initView();
	}

	/**
	 * Wires the header, the choice rows and the submit button, then builds the commodity list,
	 * which fills the totals shown at the end.
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.buy_commodity_head).findViewById(R.id.head_title);
		title.setText("订单确认");
		LinearLayout back = (LinearLayout) findViewById(R.id.buy_commodity_head).findViewById(R.id.head_back);
		back.setOnClickListener(this);
		mIntent = getIntent();
		
		client = new AsyncHttpClient();
		
		mOptions = DisplayImageOptionCreate.create(this);
		
		businessLL = (LinearLayout) findViewById(R.id.buy_commodity_business_ll);//选择网点
		timeLL = (LinearLayout) findViewById(R.id.buy_commodity_select_time_ll);//选择时间
		paytypeLL = (LinearLayout) findViewById(R.id.buy_commodity_pay_type_ll);//付款方式
		carLL = (LinearLayout) findViewById(R.id.buy_commodity_select_car_ll);//汽车类型
		bcakMoneyLL = (LinearLayout) findViewById(R.id.buy_commodity_select_back_money_ll);//返现卡
		invoiceLL = (LinearLayout) findViewById(R.id.buy_commodity_invoice_ll);//发票
		commodityLL = (LinearLayout) findViewById(R.id.buy_commodity_commodity_ll);//商品信息
		loadingLL = (LinearLayout) findViewById(R.id.buy_commodity_loading);
		businessLL.setOnClickListener(this);
		timeLL.setOnClickListener(this);
		paytypeLL.setOnClickListener(this);
		bcakMoneyLL.setOnClickListener(this);
		invoiceLL.setOnClickListener(this);
		carLL.setOnClickListener(this);
		userName = (EditText) findViewById(R.id.buy_commodity_user_name);//姓名
		userPhone = (EditText) findViewById(R.id.buy_commodity_user_phone);//手机
		// The stored phone is prefilled only for a logged-in user and only when it is not the
		// "null" default returned for a missing key.
		if (isLogin()) {
			String phone = getUserPhone();
			if (!"null".equals(phone)) {
				userPhone.setText(phone);
			}
		}
		payType = (TextView) findViewById(R.id.buy_commodity_pay_type);
		invoice = (TextView) findViewById(R.id.buy_commodity_invoice);
		selectBackMoney = (TextView) findViewById(R.id.buy_commodity_select_back_money);
		car = (TextView) findViewById(R.id.buy_commodity_select_car);
		time = (TextView) findViewById(R.id.buy_commodity_select_time);
		allMoney = (TextView) findViewById(R.id.buy_commodity_all_money);
		backMoney = (TextView) findViewById(R.id.buy_commodity_back_money);
		payMoney = (TextView) findViewById(R.id.buy_commodity_pay_money);
		submitPayMoney = (TextView) findViewById(R.id.buy_commodity_submit_pay_money);
		submit = (TextView) findViewById(R.id.buy_commodity_submit);
		business = (TextView) findViewById(R.id.buy_commodity_business);
		
		submit.setOnClickListener(this);
		
		// Must run before the labels below, because it is what sums allPay; backPay is still 0
		// here, so all three amounts start out equal.
		initSelectCommodity();
		
		allMoney.setText("￥"+allPay);
		backMoney.setText("-￥"+backPay);
		payMoney.setText("￥"+pay);
		submitPayMoney.setText("￥"+pay);
	}

	/**
	 * Adds one row per item line and sums allPay as price times buy number. For example, a
	 * commodity with two selected prices at 80 and 120 and a buy number of 2 adds two rows and 400
	 * to the total.
	 */
	private void initSelectCommodity() {
		// The starting intent must carry this list, since its size is read at once.
		commoditys = (List<Commodity>) mIntent.getSerializableExtra("selectCommoditys");
		LayoutInflater inflate = LayoutInflater.from(this);
		for (int i = 0; i < commoditys.size(); i++) {
			final Commodity _commodity = commoditys.get(i);
			List<Price> prices = _commodity.getPrices();
			// A commodity with no price options becomes a single row at its own false price.
			if (prices == null || prices.size() == 0) {
				RelativeLayout item = (RelativeLayout) inflate.inflate(R.layout.buy_commodity_item, null);
				ImageView image = (ImageView) item.findViewById(R.id.buy_commodity_image);
				ImageLoader.getInstance().displayImage(commoditys.get(i).getUrl(),image,mOptions);
				TextView name = (TextView) item.findViewById(R.id.buy_commodity_name);
				TextView money = (TextView) item.findViewById(R.id.buy_commodity_money);
				TextView number = (TextView) item.findViewById(R.id.buy_commodity_number);
				TextView priceTV = (TextView) item.findViewById(R.id.buy_commodity_price);
				name.setText(_commodity.getSynopsis());
				money.setText("￥"+_commodity.getFalsePrice());
				number.setText("X"+_commodity.getBuyNumber());
				priceTV.setText(_commodity.getName());
				commodityLL.addView(item);
				allPay = allPay + _commodity.getFalsePrice()*_commodity.getBuyNumber();
			}else {
				// Only selected price options produce rows and add to the total; unselected ones
				// are skipped.
				for (final Price price : prices) {
					if(price.isSelect()){
						RelativeLayout item = (RelativeLayout) inflate.inflate(R.layout.buy_commodity_item, null);
						ImageView image = (ImageView) item.findViewById(R.id.buy_commodity_image);
						ImageLoader.getInstance().displayImage(commoditys.get(i).getUrl(),image,mOptions);
						TextView name = (TextView) item.findViewById(R.id.buy_commodity_name);
						TextView money = (TextView) item.findViewById(R.id.buy_commodity_money);
						TextView number = (TextView) item.findViewById(R.id.buy_commodity_number);
						TextView priceTV = (TextView) item.findViewById(R.id.buy_commodity_price);
						name.setText(_commodity.getSynopsis());
						money.setText("￥"+price.getFalsePrice());
						number.setText("X"+_commodity.getBuyNumber());
						// A price option with id 0 is labelled with the commodity name instead of
						// a price name.
						if (price.getId() != 0) {
							priceTV.setText(price.getPriceName());
						}else {
							priceTV.setText(_commodity.getName());
						}
						commodityLL.addView(item);
						allPay = allPay + price.getFalsePrice()*_commodity.getBuyNumber();
					}
				}
				
			}
		}
		// backPay is 0 on first creation, so pay equals allPay until onResume applies a cash card.
		pay = allPay - backPay;
	}

	/**
	 * Checks the fields in a fixed order and toasts only the first missing one; returns true only
	 * when all pass.
	 */
	private boolean isSubmit(){
		String name = userName.getText().toString();
		String phone = userPhone.getText().toString();
		if ("".equals(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(phone)){
			Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
		}else if (selectBusiness == null) {
			Toast.makeText(this, "请选择安装网点", Toast.LENGTH_SHORT).show();
		}else if(carID == 0 && carLL.getVisibility() == View.VISIBLE){
			Toast.makeText(this,"请选择您的爱车类型", Toast.LENGTH_SHORT).show();
		}else if(timeStr == null){
			Toast.makeText(this, "请选择安装时间", Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}
		return false;
	}
	
	private boolean isLogin() {
		SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);  
		String mId = sp.getString("userId", "null");
		String mPhone = sp.getString("userPhone", "null");
		// Either a stored user id or a stored phone counts as logged in.
		if (!"null".equals(mId) || !"null".equals(mPhone)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Validates, then requires login; a user who is not logged in gets the login dialog and no
	 * request is sent.
	 */
	private void submitOrder(){
		if (isSubmit()) {
			if (isLogin()) {
				SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);
				// An order number saved earlier is reused, so submitting again after a failed or
				// abandoned payment posts under the same number.
				String savedNumber = sp.getString("OrderNumber", "");
				if("".equals(savedNumber)){
					orderNumber = getOrderNumber();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("OrderNumber", orderNumber);
					editor.commit();
				}else {
					orderNumber = savedNumber;
				}
				// The loading panel stays up until a failure, a payment result or the next
				// onResume hides it.
				loadingLL.setVisibility(View.VISIBLE);
				String name = userName.getText().toString();
				String phone = userPhone.getText().toString();
				PublicDateActivity date = (PublicDateActivity) getApplication();
				String url = date.getInterfaceUrl();
				String submitUrl = url + URL;
				RequestParams params = new RequestParams();
				int y = 0;
				// y is a running index across all commodities, so the indexed keys stay
				// contiguous. For example, commodity A with three options, two of them selected,
				// fills indices 0 and 1; commodity B with no options then fills index 2 with pcid
				// 0.
				for (int i = 0; i < commoditys.size(); i++) {
					Commodity commodity = commoditys.get(i);
					List<Price> prices = commodity.getPrices();
					if (prices != null && prices.size() > 1) {
						for (Price price : prices) {
							if (price.isSelect()) {
								params.put("orderCommodities["+y+"].commodity.id", commodity.getId());
								params.put("orderCommodities["+y+"].commodityNumber", commodity.getBuyNumber());
								params.put("orderCommodities["+y+"].pcid", price.getId());
								y++;
							}
						}
					}else {
						params.put("orderCommodities["+y+"].commodity.id", commodity.getId());
						params.put("orderCommodities["+y+"].commodityNumber", commodity.getBuyNumber());
						// With exactly one price option, that option's id is sent whether or not
						// it is selected; with none, pcid is 0.
						params.put("orderCommodities["+y+"].pcid", prices != null && prices.size() == 1 ? prices.get(0).getId() : 0);
						y++;
					}
				}
				params.put("myorder.myuser.uid", getUid());
				params.put("myorder.orderUserName", name);
				params.put("myorder.orderUserPhone", phone);
				params.put("myorder.useBackMoney", backPay);
				params.put("myorder.invoiceType", invoiceType);
				params.put("myorder.invoiceHeading", invoiceHead);
				params.put("myorder.payMoney", pay);//订单支付金额
				// When no payment type was chosen, method 2 is sent; the callback likewise goes to
				// WeChat in that case.
				if (selectBuyType != null) {
					params.put("myorder.payMethod", selectBuyType.getId());
				}else {
					params.put("myorder.payMethod", 2);
				}
				params.put("myorder.business.id", selectBusiness.getId());
				// The date from the picker is in yyyy-MM-dd form, so appending midnight gives a
				// full timestamp.
				params.put("constructionTime", timeStr+" 00:00:00");
				params.put("myorder.carType.id", carID);
				params.put("myorder.orderNumber", orderNumber);
				//订单提交
				client.post(submitUrl,params,new JsonHttpResponseHandler(){
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The order counts as accepted only when the text reply is exactly "true";
						// any other text hides the loading panel and reports failure.
						if("true".equals(responseString)){
							// A zero amount, for example when a cash card covers the whole total,
							// finishes at once without opening any payment app.
							if (pay == 0) {
								Toast.makeText(BuyCommodityActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
								cleanOrderNumber();
								finish();
							}else{
								if (selectBuyType != null) {
								if (selectBuyType.getId() == 0) { //预约
									showSuccessDialog("尊敬的会员，你的预约我们已经收到；订单号为"+orderNumber+",客服人员稍后会与您联系");
								}else if(selectBuyType.getId() == 1){//支付宝
									pay();
								}else if (selectBuyType.getId() == 2) {//微信
									wxpay();
								}
								}else {
									// No chosen type means WeChat, which matches the payMethod 2
									// sent with the order.
									wxpay();
								}
							}
						}else {
							// The loading panel must be hidden here, because no payment step
							// follows to do it.
							loadingLL.setVisibility(View.GONE);
							Toast.makeText(BuyCommodityActivity.this, "抱歉,提交订单失败！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						//网络错误或非文本的错误回复
						loadingLL.setVisibility(View.GONE);
						Toast.makeText(BuyCommodityActivity.this, "抱歉,提交订单失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}else {
				showDilog("抱歉，您尚未登录，无法购买该商品！");
			}
		}
	}
	
	/**
	 * Login prompt: its yes button is relabelled to log in, and its no button only closes the
	 * dialog.
	 */
	private void showDilog(String contentStr){
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.call_phone_dialog, null);
		TextView submit = (TextView) dialog.findViewById(R.id.phone_dialog_yes_button);
		TextView content = (TextView) dialog.findViewById(R.id.phone_dialog_content);
		content.setText(contentStr);
		submit.setText("登录");
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		// show() comes before setContentView so the dialog's window already exists when its
		// content is replaced with the custom layout.
		builder.show();
		builder.getWindow().setContentView(dialog);
		View noBtn = builder.getWindow().findViewById(R.id.phone_dialog_no_button);
		View yesBtn = builder.getWindow().findViewById(R.id.phone_dialog_yes_button);
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login screen is started with mIntent itself, so every choice stored in its
				// extras goes along.
				mIntent.setClass(BuyCommodityActivity.this, LoginActivity.class);
				startActivity(mIntent);
				builder.dismiss();
			}
		});
	}
	
	/**
	 * Returns the literal "null" when no user id is stored; that value is posted as the user id as
	 * is.
	 */
	private String getUid(){
		SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);  
		String uid = sp.getString("userId", "null");
		return uid;
	}
	
	private String getUserPhone(){
		SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);  
		String phone = sp.getString("userPhone", "null");
		return phone;
	}
	
	private void showErrorDialog(String content){
		LayoutInflater inflater = LayoutInflater.from(this);
		// Shows a message in a one-button dialog whose button only closes it.
		LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.check_error_dialog, null);
		TextView textView = (TextView) dialog.findViewById(R.id.check_dialog_content);
		textView.setText(content);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		builder.getWindow().setContentView(dialog);
		View btn = builder.getWindow().findViewById(R.id.check_dialog_button);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}
	
	/**
	 * Same layout as the error dialog, but its button clears the saved order number and closes
	 * this screen.
	 */
	private void showSuccessDialog(String content){
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.check_error_dialog, null);
		TextView textView = (TextView) dialog.findViewById(R.id.check_dialog_content);
		textView.setText(content);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.show();
		builder.getWindow().setContentView(dialog);
		View btn = builder.getWindow().findViewById(R.id.check_dialog_button);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cleanOrderNumber();
				finish();
			}
		});
	}
	
	/**
	 * 生成订单号
	 */
	private String getOrderNumber(){
		// Draws 10 symbols at random from the 36 letters and digits, then appends "1", so every
		// generated number is 11 characters long.
		String orderNumber = "";
		String[] str = {"Q","W","E","R","T","Y","U","I","O","P","A","S","D","F","G","H","J","K","L","Z","X","C","V","B","N","M","0","1","2","3","4","5","6","7","8","9"};
		Random random = new Random();
		for(int i=0;i<10;i++){
			int index = random.nextInt(str.length);
			orderNumber += str[index];
		}
		// The int 1 is concatenated as the character "1".
		orderNumber+=1;
		return orderNumber;
	}
	
	/**
	 * setMinDate needs API level 11, which is what this annotation marks.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showSelectTime(){
		LayoutInflater inflater = LayoutInflater.from(BuyCommodityActivity.this);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		LinearLayout showView = (LinearLayout) inflater.inflate(R.layout.select_time_dialog, null);
		final DatePicker datePicker = (DatePicker) showView.findViewById(R.id.select_item_date_picker);
		datePicker.init(year, month, day, this);
		// Dates before the current moment cannot be picked.
		datePicker.setMinDate(calendar.getTime().getTime());
		// The positive button is labelled cancel and does nothing; the negative button is labelled
		// confirm and applies the date.
		new AlertDialog.Builder(BuyCommodityActivity.this)
		.setTitle("选择施工日期")
		.setView(showView)
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// getMonth is zero-based, hence the +1; month and day are zero-padded, so month
				// index 2 and day 7 become "03" and "07".
				int selectYear = datePicker.getYear();
				int _selectMonth = datePicker.getMonth()+1;
				int selectDay = datePicker.getDayOfMonth();
				String selectMonth;
				String selectDayOfMonth;
				if (_selectMonth < 10) {
					selectMonth = "0"+_selectMonth;
				}else {
					selectMonth = String.valueOf(_selectMonth);
				}
				if (selectDay < 10) {
					selectDayOfMonth = "0"+selectDay;
				}else {
					selectDayOfMonth = String.valueOf(selectDay);
				}
				timeStr = selectYear+"-"+selectMonth+"-"+selectDayOfMonth;
				time.setText(timeStr);
				// Also stored in mIntent, because onResume resets timeStr from this extra and
				// would otherwise lose the date after a child screen returns.
				mIntent.putExtra("selectTime", timeStr);
			}
		})
		.show();
	}
	
	/**
	 * Joins all commodity names with commas for the subject, uses the first commodity's synopsis
	 * as the body, and hands the amount to WXPay.
	 */
	private void wxpay(){
		WXPay wxPay = new WXPay(this);
		String subject = "";
		for (int j = 0; j < commoditys.size(); j++) {
			subject += commoditys.get(j).getName()+",";
		}
		// Removes the trailing comma left by the loop.
		subject=subject.substring(0,subject.length()-1);
		String body = commoditys.get(0).getSynopsis();
		PublicDateActivity date = (PublicDateActivity) getApplication();
		String url = date.getInterfaceUrl();
		String submitUrl = url + WX_NOTIFY_URL;
		// 金额单位为分
		int payMoney = (int) Math.round(pay*100);
		// The amount is sent in fen: pay 250.0 becomes 25000, and rounding turns a binary result
		// like 1998.9999 into 1999. The trade number adds "_" and a random 0–9999 suffix, so each
		// WeChat attempt for the same order gets its own value.
		if(!wxPay.pay(subject,body,String.valueOf(payMoney),orderNumber+"_"+getRandom(),submitUrl)){
			Toast.makeText(this, "抱歉,您尚未安装微信！", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Returns a value from 0 to 9999 with no padding.
	 */
	private String getRandom(){
		Random random = new Random();
		int number = random.nextInt(10000);
		return String.valueOf(number);
	}
	
	@Override
	public void onClick(View v) {
		// Each navigation case first copies the current time, name and phone into mIntent, because
		// onResume reloads those fields from it when this screen comes back.
		switch (v.getId()) {
		case R.id.buy_commodity_business_ll:
			mIntent.setClass(this, BusinessActivity.class);
			mIntent.putExtra("activity", getClass().getSimpleName());
			if (timeStr != null) {
				mIntent.putExtra("selectTime", timeStr);
			}
			if (!"".equals(userName.getText().toString().trim())) {
				mIntent.putExtra("userName", userName.getText().toString());
			}
			if (!"".equals(userPhone.getText().toString().trim())) {
				mIntent.putExtra("userPhone", userPhone.getText().toString());
			}
			startActivity(mIntent);
			break;
		case R.id.buy_commodity_pay_type_ll:
			mIntent.setClass(this, SelectBuyTypeActivity.class);
			mIntent.putExtra("activity", getClass().getSimpleName());
			if (timeStr != null) {
				mIntent.putExtra("selectTime", timeStr);
			}
			if (!"".equals(userName.getText().toString().trim())) {
				mIntent.putExtra("userName", userName.getText().toString());
			}
			if (!"".equals(userPhone.getText().toString().trim())) {
				mIntent.putExtra("userPhone", userPhone.getText().toString());
			}
			startActivity(mIntent);
			break;
		case R.id.buy_commodity_invoice_ll:
			mIntent.setClass(this, SelectInvoiceTypeActivity.class);
			if (timeStr != null) {
				mIntent.putExtra("selectTime", timeStr);
			}
			if (!"".equals(userName.getText().toString().trim())) {
				mIntent.putExtra("userName", userName.getText().toString());
			}
			if (!"".equals(userPhone.getText().toString().trim())) {
				mIntent.putExtra("userPhone", userPhone.getText().toString());
			}
			startActivity(mIntent);
			break;
		case R.id.buy_commodity_select_back_money_ll:
			// Any commodity of type 6 blocks cash cards; the dialog is shown and nothing is
			// launched.
			boolean isSpecial = isHaveSpecialCommodity();//是否有特价商品
			if (isSpecial) {
				showErrorDialog("抱歉！你所购买的商品中有特价商品，无法使用现金卷！");
			}else {
				mIntent.setClass(this, BackMoneyActivity.class);
				mIntent.putExtra("activity", "BuyCommodityActivity");
				mIntent.putExtra("payMoney", allPay);
				SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);
				String savedNumber = sp.getString("OrderNumber", "");
				// The current cash-card amount is passed only once an order number has been saved.
				if (!"".equals(savedNumber)) {
					mIntent.putExtra("useBackMoney", backPay);
				}
				if (timeStr != null) {
					mIntent.putExtra("selectTime", timeStr);
				}
				if (!"".equals(userName.getText().toString().trim())) {
					mIntent.putExtra("userName", userName.getText().toString());
				}
				if (!"".equals(userPhone.getText().toString().trim())) {
					mIntent.putExtra("userPhone", userPhone.getText().toString());
				}
				startActivity(mIntent);
			}
			break;
		case R.id.buy_commodity_select_car_ll:
			mIntent.setClass(this, SelectCarTypeActivity.class);
			mIntent.putExtra("activity", "BuyCommodityActivity");
			if (timeStr != null) {
				mIntent.putExtra("selectTime", timeStr);
			}
			if (!"".equals(userName.getText().toString().trim())) {
				mIntent.putExtra("userName", userName.getText().toString());
			}
			if (!"".equals(userPhone.getText().toString().trim())) {
				mIntent.putExtra("userPhone", userPhone.getText().toString());
			}
			startActivity(mIntent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.buy_commodity_select_time_ll:
			showSelectTime();
			break;
		case R.id.buy_commodity_submit:
			submitOrder();
			break;

		// The header back button clears the saved order number, as the system back button does, so
		// the next visit generates a new one.
		case R.id.head_back:
			cleanOrderNumber();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the WeChat result so that each result is reported only once.
	 */
	private void cleanShare(){
		SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("WXPayState");
		editor.commit();
	}
	
	/**
	 * Forgets the saved order number, so the next submission generates a new one.
	 */
	private void cleanOrderNumber(){
		SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("OrderNumber");
		editor.commit();
	}
	
	/**
	 * Returns true as soon as any commodity has type 6.
	 */
	private boolean isHaveSpecialCommodity(){
		for (Commodity _commodity : commoditys) {
			if (_commodity.getType() == 6) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		//与标题栏返回相同，清除未支付的订单号
		cleanOrderNumber();
		// Clearing first makes the system back action match the header back button.
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Hides the loading panel each time the screen returns, including after leaving for a
		// payment app.
		loadingLL.setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);
		// -1 means no WeChat result is stored; a stored success closes the screen, while failure
		// or cancel only shows a toast.
		int state = sp.getInt("WXPayState", -1);
		if (state == WX_PAY_SUCCESS) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			cleanOrderNumber();
			finish();
		}else if (state == WX_PAY_DENIED) {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}else if (state == WX_PAY_CANCEL) {
			Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
		}
		// Cleared even when nothing was stored, so an old result is never shown again.
		cleanShare();
		selectBusiness = (Business) mIntent.getSerializableExtra("business");
		if (selectBusiness != null) {
			business.setText(selectBusiness.getName());
		}
		selectBuyType = (BuyType) mIntent.getSerializableExtra("buyType");
		if (selectBuyType != null) {
			payType.setText(selectBuyType.getName());
		}
		// Reassigned from the intent on every resume, so a date counts only if it was also put
		// into mIntent.
		timeStr = mIntent.getStringExtra("selectTime");
		if (timeStr != null) {
			time.setText(timeStr);
		}
		// Any value other than 0, 1 or 2, including the -1 default, falls back to no invoice.
		int _invoiceType = mIntent.getIntExtra("invoiceType", -1);//判断是否选择发票类型
		if (_invoiceType == 0) {//不开发票
			invoiceType = _invoiceType;
			invoice.setText("不开发票");
		}else if (_invoiceType == 1) {//个人发票
			invoiceType = _invoiceType;
			invoice.setText("个人发票");
		}else if (_invoiceType == 2) {//公司发票
			invoiceType = _invoiceType;
			invoiceHead = mIntent.getStringExtra("head");
			invoice.setText("公司发票:"+invoiceHead);
		}else {
			invoiceType = 0;
			invoice.setText("不开发票");
		}
		// The cash-card amount comes from the intent; with allPay 300 and a card of 50, pay
		// becomes 250, and with no card the label asks the user to tap to view.
		double backMoneyNumber = mIntent.getDoubleExtra("backMoneyNumber", 0);//现金卷金额
		if (backMoneyNumber == 0) {
			selectBackMoney.setText("点击查看");
			backPay = backMoneyNumber;
			pay = allPay - backPay;
			backMoney.setText("-￥"+backPay);
			payMoney.setText("￥"+pay);
			submitPayMoney.setText("￥"+pay);
		}else {
			selectBackMoney.setText("￥"+backMoneyNumber);
			backPay = backMoneyNumber;
			pay = allPay - backPay;
			backMoney.setText("-￥"+backPay);
			payMoney.setText("￥"+pay);
			submitPayMoney.setText("￥"+pay);
		}
		// The car choice is applied only when both a non-zero id and a name are present; otherwise
		// the previous choice is kept.
		long ctid = mIntent.getLongExtra("carId", 0);
		String ctname = mIntent.getStringExtra("carName");
		if (ctid != 0 && ctname != null) {
			carID = (int) ctid;
			car.setText(ctname);
		}
		// Restores what the user had typed, since it was copied into mIntent before a child screen
		// was launched.
		String name = mIntent.getStringExtra("userName");
		String phone = mIntent.getStringExtra("userPhone");
		if (name != null) {
			userName.setText(name);
		}
		if (phone != null) {
			userPhone.setText(phone);
		}
		super.onResume();
	}

	// 在子线程中调用支付宝支付，结果交给 mHandler 处理
	private Runnable payRunnable = new Runnable(){
		@Override
		public void run() {
			// PayTask.pay blocks until the Alipay flow ends, so it runs on this worker thread and
			// its result string is posted to mHandler.
			PayTask alipay = new PayTask(BuyCommodityActivity.this);
			String result = alipay.pay(payInfo);
			
			// Message.obtain reuses a pooled message instead of allocating a new one.
			Message msg = Message.obtain();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		};
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// Any Alipay result ends the loading state; only status 9000 clears the order
				// number and closes the screen.
				loadingLL.setVisibility(View.GONE);
				PayResult resultPar = new PayResult((String)msg.obj);
				String result = resultPar.getResult();
				String resultInfo = resultPar.getResultStatus();
				if (TextUtils.equals(resultInfo, "9000")) {
					Toast.makeText(BuyCommodityActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					cleanOrderNumber();
					finish();
				} else {
                    // “8000”代表支付结果还在等待确认
                    if (TextUtils.equals(resultInfo, "8000")) {
                        Toast.makeText(BuyCommodityActivity.this, "支付结果确认中",Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(BuyCommodityActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    };
				}
				break;
			case SDK_CHECK_FLAG:
				loadingLL.setVisibility(View.GONE);
				Toast.makeText(BuyCommodityActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show(); 
                break;    
            default: 
            	break;
			}
		}
	};
	
	/**
	 * Builds the order string, signs it, URL-encodes only the signature, then starts payRunnable;
	 * the names are joined into the subject as in wxpay.
	 */
	private void pay(){
		String subject = "";
		for (int j = 0; j < commoditys.size(); j++) {
			subject += commoditys.get(j).getName()+",";
		}
		// Removes the trailing comma left by the loop.
		subject=subject.substring(0,subject.length()-1);
		String body = commoditys.get(0).getSynopsis();
		// 订单
		String orderInfo = getOrderInfo(subject,body, String.valueOf(pay));

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        // If encoding fails, the trace is printed and the unencoded signature is used.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        
        // A new thread per call; the result reaches the UI only through mHandler.
        new Thread(payRunnable).start();
	}

	/**
     * create the order info. 创建订单信息
     * 
     */
    public String getOrderInfo(String subject, String body, String price) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNumber + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + pay + "\"";

        // 服务器异步通知页面路径
        PublicDateActivity date = (PublicDateActivity) getApplication();
		// The notify URL is built from the application's interface URL, the same base the order
		// request uses.
		String url = date.getInterfaceUrl();
		String submitUrl = url + NOTIFY_URL;
        orderInfo += "&notify_url=" + "\"" + submitUrl + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Every value is wrapped in double quotes, and the total_fee pair uses the pay field.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // Returns the signature that pay() URL-encodes and appends to the order string.
        return SignUtils.sign(content,"YOUR_RSA_PRIVATE_KEY");
    }

	/**
	 * Left empty: the confirm button reads year, month and day straight from the picker.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
	}
}
