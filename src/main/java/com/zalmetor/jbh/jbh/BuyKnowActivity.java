/*
 * Shows a static purchase-notes page: the shared header gets a fixed title, and its back area
 * finishes the activity.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BuyKnowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_know);
		initView();
	}
	
	/**
	 * @Title: initView 
	 * @Description: 控件加载并实例化
	 * @return void
	 */
	private void initView(){
		((TextView) findViewById(R.id.buy_know_head).findViewById(R.id.head_title)).setText("购买须知");
		LinearLayout back = (LinearLayout) findViewById(R.id.buy_know_head).findViewById(R.id.head_back);
		// The back area finishes only this activity, with no result or transition.
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

}
