/*
 * Navigation screen whose header back button closes it and whose text shows the start node's name,
 * longitude and latitude. The node arrives as a BNRoutePlanNode in the "routePlanNode"
 * serializable extra, and the text is built once in onCreate.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 导航界面：导航引擎交回的路线起点（"routePlanNode"），返回键关闭
 */
public class BNDemoGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bn_demo_guide);
		((TextView) findViewById(R.id.bn_demo_guide_head).findViewById(R.id.head_title)).setText("导航");
		LinearLayout back = (LinearLayout) findViewById(R.id.bn_demo_guide_head).findViewById(R.id.head_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The launcher must put a BNRoutePlanNode under routePlanNode. Without it, node is null
		// and the setText call below throws before the route text is shown.
		BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
		((TextView) findViewById(R.id.bn_demo_guide_route)).setText("起点：" + node.getName()
				+ "\n经度：" + node.getLongitude() + "\n纬度：" + node.getLatitude() + "\n正在为您导航前往所选门店");
	}

}
