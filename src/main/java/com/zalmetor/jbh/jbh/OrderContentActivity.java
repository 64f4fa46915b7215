/*
 * Fills a read-only order detail screen from the Order in the "order" serializable extra, with a
 * header back button that finishes the activity. The order number, state label, store name and
 * address, paid amount and time go into text views. The order's commodity list goes to an
 * OrderCommodityAdapter, using image options from DisplayImageOptionCreate.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetor.entry.Order;
import com.zalmetor.myadapter.OrderCommodityAdapter;
import com.zalmetor.tool.DisplayImageOptionCreate;

/**
 * 订单详情：订单号、状态、安装网点、商品、金额与安装时间
 */
public class OrderContentActivity extends Activity {

	// Indexed by the order state, as OrderAdapter names them (3 reaches here only once reviewed).
	private static final String[] STATES = {"未审核", "待付款", "已付款", "已评价", "已审核"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_content);
		((TextView) findViewById(R.id.order_content_head).findViewById(R.id.head_title)).setText("订单详情");
		LinearLayout back = (LinearLayout) findViewById(R.id.order_content_head).findViewById(R.id.head_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra must be present and carry a Business. getState, getBusiness().getName() and
		// getAddress() below run without null checks.
		Order order = (Order) getIntent().getSerializableExtra("order");
		// A state outside 0 to 4 shows the first label: 7 and -1 both display 未审核, while 2
		// displays 已付款.
		int state = order.getState();
		((TextView) findViewById(R.id.order_content_number)).setText(order.getOrderNumber());
		((TextView) findViewById(R.id.order_content_state)).setText(STATES[state >= 0 && state < STATES.length ? state : 0]);
		((TextView) findViewById(R.id.order_content_business_name)).setText(order.getBusiness().getName());
		((TextView) findViewById(R.id.order_content_business_address)).setText(order.getBusiness().getAddress());
		((TextView) findViewById(R.id.order_content_pay_money)).setText("￥" + order.getPayMoney());
		((TextView) findViewById(R.id.order_content_time)).setText(order.getTime());
		ListView list = (ListView) findViewById(R.id.order_content_commodity_list);
		// The paid amount is a double joined to the ￥ sign, so 120 shows as ￥120.0.
		list.setAdapter(new OrderCommodityAdapter(this, order.getCommodities(), DisplayImageOptionCreate.create(this)));
	}

}
