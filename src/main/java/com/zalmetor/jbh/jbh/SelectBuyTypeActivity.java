/*
 * Shows the payment methods as a list and hands the tapped one back to the screen that opened this
 * one. The list depends on the launching intent's "activity" extra: Alipay and WeChat are always
 * offered, and in-store payment is added unless the caller is BuyZeroCommodityActivity. On a tap,
 * the chosen BuyType is put into the same intent under "buyType", and that intent relaunches the
 * caller class named in "activity".
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetor.entry.BuyType;
import com.zalmetor.myadapter.BuyTypeAdapter;

import java.util.ArrayList;

/**
 * 功能：用于选择支付方式
 */
public class SelectBuyTypeActivity extends Activity implements OnItemClickListener {

	private Intent intent;
	private ListView listView;
	private ArrayList<BuyType> buyTypes;
	private BuyTypeAdapter buyTypeAdapter;
	
	/**
	 * Ids carried by each BuyType so the caller can tell the methods apart; they do not match list
	 * positions.
	 */
	private static final int BUY_TYPE_TO_STOP = 0;
	private static final int BUY_TYPE_ZHIFUBAO = 1;
	private static final int BUY_TYPE_WEIXIN = 2;
	private static final int BUSINESS_RESULT_CODE = 2001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_buy_type);
		initView();
	}

	private void initView() {
		//设置标题栏
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.select_buy_type_head);
		TextView headTitle = (TextView) mLinearLayout.findViewById(R.id.head_title);
		headTitle.setText("选择支付方式");
		LinearLayout back = (LinearLayout) findViewById(R.id.select_buy_type_head).findViewById(R.id.head_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectBuyTypeActivity.this.finish();
			}
		});
		// Kept because both building the list and the tap handler read its "activity" extra, and
		// the tap reuses it to go back.
		intent = getIntent();
		
		listView = (ListView) findViewById(R.id.select_buy_type_list);
		initDate();
		buyTypeAdapter = new BuyTypeAdapter(this, buyTypes);
		listView.setAdapter(buyTypeAdapter);
		listView.setOnItemClickListener(this);
	}

	private void initDate() {
		buyTypes = new ArrayList<BuyType>();
		
		//支付宝
		BuyType buyType = new BuyType();
		buyType.setDrawable(getResources().getDrawable(R.drawable.zhifubaopay));
		buyType.setName("支付宝支付");
		buyType.setId(BUY_TYPE_ZHIFUBAO);
		buyTypes.add(buyType);
		
		//到店支付，从零购商品界面进入时不提供
		String activity = intent.getStringExtra("activity");
		if (!"BuyZeroCommodityActivity".equals(activity)) {
			BuyType buyType2 = new BuyType();
			buyType2.setDrawable(getResources().getDrawable(R.drawable.storepay));
			buyType2.setName("到店支付");
			buyType2.setId(BUY_TYPE_TO_STOP);
			buyTypes.add(buyType2);
		}
		
		//微信支付
		BuyType buyType3 = new BuyType();
		buyType3.setDrawable(getResources().getDrawable(R.drawable.weixin_pay_logo));
		buyType3.setName("微信支付");
		buyType3.setId(BUY_TYPE_WEIXIN);
		buyTypes.add(buyType3);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes buyTypes in insertion order: from the zero-price screen the list is
		// Alipay, WeChat, so position 1 is id 2; otherwise position 1 is in-store payment, id 0.
		BuyType buyType = buyTypes.get(position);
		//图片不随intent传递
		buyType.setDrawable(null);
		intent.putExtra("buyType", buyType);
		String activity = intent.getStringExtra("activity");
		// For any other "activity" value nothing is started and this screen stays open.
		if("BuyZeroCommodityActivity".equals(activity)){
			intent.setClass(this, BuyZeroCommodityActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of the
			// caller in the task, including this one, so the caller comes back with the chosen
			// type.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if("BuyCommodityActivity".equals(activity)){
			intent.setClass(this, BuyCommodityActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
}
