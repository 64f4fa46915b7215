/*
 * Shows a list of reviews for either one commodity or one business, chosen by the launching
 * intent's "state" extra. initView wires the header and binds an AssessAdapter to the assesses
 * list, then cellInterface posts to the matching endpoint. Each element of the JSON array response
 * becomes an Assess appended to that shared list. The response handler then sends message 0 to
 * handler, which passes the list to the adapter so the ListView refreshes.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.Assess;
import com.zalmetor.myadapter.AssessAdapter;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessActivity extends Activity {

	/**
	 * Both names are appended to the application's interface base URL; state 0 uses the first and
	 * state 1 the second.
	 */
	private static final String COMMODITY_URL = "json_selectCommodityAssess";
	private static final String BUSINESS_URL = "json_selectBusinessAssess";
	private ListView listView;
	private AssessAdapter assessAdapter;
	private DisplayImageOptions options;
	private Intent intent;
	private AsyncHttpClient client;
	private ArrayList<Assess> assesses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_assess);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.commodity_assess_head)
				.findViewById(R.id.head_title);
		title.setText("评价详情");
		LinearLayout back = (LinearLayout) findViewById(R.id.commodity_assess_head)
				.findViewById(R.id.head_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		intent = getIntent();
		client = new AsyncHttpClient();
		assesses = new ArrayList<>();
		options = DisplayImageOptionCreate.create(this);
		listView = (ListView) findViewById(R.id.commodity_assess_list_view);
		// The adapter receives the same list that cellInterface later fills, and updateListView is
		// given that list again once loading finishes.
		assessAdapter = new AssessAdapter(this, assesses, options);
		listView.setAdapter(assessAdapter);
		cellInterface();
	}

	private void cellInterface() {
		PublicDateActivity date = (PublicDateActivity) getApplication();
		// A missing extra gives -1, which matches neither branch, so url stays empty and no id
		// parameter is added.
		int state = intent.getIntExtra("state", -1);
		RequestParams params = new RequestParams();
		String url = "";
		if (state == 0) {
			url = date.getInterfaceUrl() + COMMODITY_URL;
			String id = intent.getStringExtra("commodityId");
			params.add("commodity.id", id);
		} else if (state == 1) {
			url = date.getInterfaceUrl() + BUSINESS_URL;
			String id = intent.getStringExtra("businessId");
			params.put("business.id", id);
		}
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				try {
					// A JSONException on any element stops the loop. Items already added stay in
					// assesses, but no refresh message is sent.
					for (int i = 0; i < response.length(); i++) {
						Assess assess = new Assess();
						JSONObject jsonObject = response.getJSONObject(i);
						double score = jsonObject.getDouble("score");
						String content = jsonObject.getString("content");
						String time = jsonObject.getString("assessTime");
						JSONObject myuser = jsonObject.getJSONObject("myuser");
						String url = myuser.getString("userImage");
						String name = myuser.getString("userName");
						assess.setContent(content);
						assess.setName(name);
						assess.setScroe(score);
						// Keeps only the text before the first space of assessTime, so a value
						// made of a day, a space and a clock time keeps just the day part.
						int index = time.indexOf(" ");
						assess.setTime(time.substring(0,index));
						assess.setUrl(url);
						assesses.add(assess);
					}
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and adapter updates happen on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
				case 0:
					assessAdapter.updateListView(assesses);
					break;
				default:
					break;
			}
		}
	};
}
