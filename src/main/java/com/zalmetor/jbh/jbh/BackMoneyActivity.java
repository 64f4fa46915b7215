/*
 * Shows the user's cash-back voucher balance and, when opened from the purchase screen, lets the
 * user choose an amount to spend. initView sizes the balance view to the voucher image scaled to
 * the window width, records the payment amount and starts getBackMoney. The response from
 * getBackMoney reaches mHandler as message 0, which sets backMoneyNumber. Tapping the balance
 * opens a dialog whose accepted amount is capped by the smaller of balance and payment, and that
 * amount is sent back to BuyCommodityActivity as the backMoneyNumber extra.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BackMoneyActivity extends Activity implements View.OnClickListener {
	private static final String URL = "json_selectUser";
	private static final String PARAMS_1 = "myuser.userPhone";
	private Intent mIntent;
	private AsyncHttpClient mClient;
	private TextView money;
	/**
	 * This is the balance shown on screen: the server value plus the useBackMoney extra. It stays
	 * 0 until the server response is handled, so a dialog opened earlier caps the amount at 0.
	 */
	private double backMoneyNumber;
	/**
	 * Set only when the screen is launched from BuyCommodityActivity; otherwise it stays 0.
	 */
	private double payMoney;
	private double maxMoney = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_money);
		initView();
	}

	private void initView() {

		// 修改标题
		TextView title = (TextView) findViewById(R.id.back_money_head)
				.findViewById(R.id.head_title);
		title.setText("返现卷");
		// 返回按钮
		LinearLayout back = (LinearLayout) findViewById(R.id.back_money_head)
				.findViewById(R.id.head_back);
		back.setOnClickListener(this);
		mClient = new AsyncHttpClient();
		mIntent = getIntent();

		// 获得返现卷图片高度并设为显示返现卷价格控件的高度
		int heigth = getDrawableHeight(getResources().getDrawable(
				R.drawable.cash_bg));
		// Uses integer arithmetic: a 540-pixel height gives 540*5/27 = 100 pixels of bottom
		// padding.
		int padding = (int) (heigth * 5 / 27);
		money = (TextView) findViewById(R.id.back_money_money);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, heigth);
		money.setPadding(0, 0, 0, padding);
		money.setLayoutParams(params);
		String activity = mIntent.getStringExtra("activity");

		// 判断是否为购买界面传递过来的数据，以取不同的返现卷
		if (activity != null) {
			// Only this caller makes the amount view clickable, so the spending dialog cannot open
			// from any other entry.
			if ("BuyCommodityActivity".equals(activity)) {
				payMoney = mIntent.getDoubleExtra("payMoney", 0.00f);
				money.setOnClickListener(this);
			}
		}
		getBackMoney();
	}

	// 获取返现卷等比例的高度
	private int getDrawableHeight(Drawable drawable) {
		// Scales the image's intrinsic aspect ratio to the stored window width: a 600x300 image on
		// a 1080-wide window gives 0.5 * 1080 = 540.
		PublicDateActivity date = (PublicDateActivity) getApplication();
		double windowW = date.getWindowW();
		double width = drawable.getIntrinsicWidth();
		double height = drawable.getIntrinsicHeight();
		double bili = height / width;
		int zheight = (int) (bili * windowW);
		return zheight;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_money_money:
			showDialog();
			break;
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 使用返现卷
	private void showDialog() {
		LayoutInflater flater = LayoutInflater.from(this);
		LinearLayout dialog = (LinearLayout) flater.inflate(
				R.layout.use_back_money_dialog, null);
		TextView content = (TextView) dialog
				.findViewById(R.id.user_back_money_dialog_content);
		final EditText useMoney = (EditText) dialog
				.findViewById(R.id.user_back_money_dialog_money);
		// maxMoney is the smaller of balance and payment: a balance of 30 and a payment of 20 cap
		// the input at 20.
		if (backMoneyNumber > payMoney) {
			maxMoney = payMoney;
		} else {
			maxMoney = backMoneyNumber;
		}
		content.setText("输入你要使用的金额，本次支付金额最高为￥" + maxMoney);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		final EditText et = new EditText(this);
		builder.setView(et);
		builder.show();
		// 打开键盘
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard(useMoney);
			}
		}, 200);
		// Replacing the window content after show() makes the inflated layout, with its own input
		// and buttons, fill the dialog instead of the default view.
		builder.getWindow().setContentView(dialog);
		builder.getWindow()
				.findViewById(R.id.user_back_money_dialog_no_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
		builder.getWindow()
				.findViewById(R.id.user_back_money_dialog_yes_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						double money = 0.00;
						String moneyStr = useMoney.getText().toString();
						// An empty field leaves money at 0, which passes the cap and sends 0 back.
						// Text that is not a number shows a toast and keeps the dialog open.
						if (!"".equals(moneyStr)) {
							try {
								money = Double.valueOf(useMoney.getText()
										.toString());
							} catch (NumberFormatException e) {
								Toast.makeText(BackMoneyActivity.this, "请输入正确的金额！",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if (maxMoney < money) {
							Toast.makeText(BackMoneyActivity.this, "请输入正确的金额！",
									Toast.LENGTH_SHORT).show();
						} else {
							// Reuses the incoming intent, so its existing extras travel back with
							// the chosen amount. CLEAR_TOP returns to a BuyCommodityActivity
							// already in the task and finishes the activities above it, this one
							// included.
							mIntent.setClass(BackMoneyActivity.this,
									BuyCommodityActivity.class);
							mIntent.putExtra("backMoneyNumber", money);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							builder.dismiss();
							startActivity(mIntent);
						}
					}
				});
	}

	// 打开键盘
	public void showKeyboard(EditText editText) {
		if (editText != null) {
			// 设置可获得焦点
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			// 请求获得焦点
			editText.requestFocus();
			// 调用系统输入法
			InputMethodManager inputManager = (InputMethodManager) editText
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(editText, 0);
		}
	}

	// 获得用户返现卷接口
	private void getBackMoney() {
		String phone = getPhone();
		PublicDateActivity date = (PublicDateActivity) getApplication();
		String url = date.getInterfaceUrl() + URL;
		RequestParams params = new RequestParams();
		params.put(PARAMS_1, phone);
		mClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					// The parsed balance is handed to mHandler in a Bundle, so the field and the
					// view change on the main thread. A missing key only prints a stack trace.
					double backMoneyNumber = jsonObject
							.getDouble("backMoneyNumber");
					Message _message = Message.obtain();
					_message.what = 0;
					Bundle _bundle = new Bundle();
					_bundle.putDouble("backMoneyNumber", backMoneyNumber);
					_message.setData(_bundle);
					mHandler.sendMessage(_message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取本地存储的用户手机号
	private String getPhone() {
		SharedPreferences preferences = getSharedPreferences("message",
				MODE_PRIVATE);
		// When no phone is stored, this falls back to the literal string "null", and that value is
		// sent as the request parameter.
		String phone = preferences.getString("userPhone", "null");
		return phone;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle _bundle = msg.getData();
				// Adds the intent's useBackMoney extra, 0 if absent, to the server balance: 30
				// plus 10 shows "40.0".
				double useBackMoney = mIntent.getDoubleExtra("useBackMoney",
						0.00);
				backMoneyNumber = _bundle.getDouble("backMoneyNumber")
						+ useBackMoney;
				money.setText(String.valueOf(backMoneyNumber));
				break;
			default:
				break;
			}
		};
	};
}
