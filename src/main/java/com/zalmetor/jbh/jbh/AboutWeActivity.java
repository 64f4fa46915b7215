package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Static page about the app. Its only control is the back button in the shared header.
 */
public class AboutWeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_we);
		((TextView) findViewById(R.id.about_we_head).findViewById(R.id.head_title)).setText("关于我们");
		LinearLayout back = (LinearLayout) findViewById(R.id.about_we_head).findViewById(R.id.head_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
