/*
 * Shows one commodity from an order passed in the starting intent and lets the user rate it, rate
 * its seller and write a review. The intent must carry a Serializable "order"; "select" picks the
 * commodity by index, and a missing value or -1 means the first one. submitAssess posts the review
 * and maps the text reply to message 0 (success) or 1 (failure) for mHandler. On success it either
 * finishes or marks the item as assessed and opens UserAssessOverActivity with the changed order.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Order;
import com.zalmetor.entry.Price;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.zalmetor.tool.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 评价界面
 * 在该界面中可以对订单中的商品进行评价
 */
public class UserAssessActivity extends Activity implements View.OnClickListener {
    //提交评价的URL
    private static final String URL = "json_addAssess";
    /**
     * Form field names for the review request; 1 to 8 cover order, content, time, commodity,
     * score, seller, seller score and user.
     */
    private static final String PARAMS_1 = "myorder.id";//参数：订单号
    private static final String PARAMS_2 = "assess.content";//参数：评价内容
    private static final String PARAMS_3 = "assess.assessTime";//参数：评价时间
    private static final String PARAMS_4 = "assess.commodity.id";//参数：商品ID
    private static final String PARAMS_5 = "assess.score";//参数：商品评分
    private static final String PARAMS_6 = "assess.commodity.business.id";//参数：商家ID
    private static final String PARAMS_7 = "assess.commodity.business.score";//参数：商家评分
    private static final String PARAMS_8 = "assess.myuser.uid";//参数：用户ID
    //data
    private Intent mIntent;
    private Order mOrder;
    //conrol
    private ImageView mImageView;
    private TextView mName;
    private TextView mSynopsis;
    private TextView mMoney;
    private TextView mNumber;
    private RatingBar mCommodityScore;
    private RatingBar mBusinessScore;
    private EditText mEditText;
    private TextView mSubmit;

    //选择的是订单中的那个商品的位置
    private int selectItem;
    //网络请求
    private AsyncHttpClient mClient;
    //加载图片的配置项
    private DisplayImageOptions mOptions;

    /**
     * Created on the main thread while the activity is built, so the toast and activity start run
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(UserAssessActivity.this, "感谢您的评价,您的评价是我们前进的动力！", Toast.LENGTH_SHORT).show();
                    // Reads "select" from the starting intent again. Without it the screen just
                    // closes; with it the assessed order is handed on.
                    int select = mIntent.getIntExtra("select", -1);
                    if (select == -1) {
                        finish();
                    } else {
                        // Marks the item assessed in this screen's deserialized order, which is
                        // then passed on so the next screen sees the change.
                        mOrder.getCommodities().get(selectItem).setIsAssess(1);
                        mIntent.setClass(UserAssessActivity.this, UserAssessOverActivity.class);
                        mIntent.putExtra("order", mOrder);
                        // Reuses the incoming intent, so its other extras such as "select" are
                        // carried over. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
                        // existing UserAssessOverActivity in the task.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                    }
                    break;
                case 1:
                    Toast.makeText(UserAssessActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_assess_activity);
        initView();
    }

    private void initView() {
        //加载标题栏
        ((TextView)findViewById(R.id.assess_head).findViewById(R.id.head_title)).setText("发表评价");
        LinearLayout back = (LinearLayout)findViewById(R.id.assess_head).findViewById(R.id.head_back);
        back.setOnClickListener(this);
        //加载图片项
        mIntent = getIntent();
        mOptions = DisplayImageOptionCreate.create(this);
        mClient = new AsyncHttpClient();
        //获取控件
        mCommodityScore = (RatingBar)findViewById(R.id.assess_commodity_score);
        mBusinessScore = (RatingBar) findViewById(R.id.assess_business_score);
        mMoney = (TextView)findViewById(R.id.assess_commodity_money);
        mSynopsis = (TextView) findViewById(R.id.assess_commodity_synopsis);
        mName = (TextView) findViewById(R.id.assess_commodity_name);
        mNumber = (TextView) findViewById(R.id.assess_commodity_number);
        mImageView = (ImageView) findViewById(R.id.assess_commodity_image);
        mSubmit = (TextView) findViewById(R.id.assess_submit);
        mEditText = (EditText) findViewById(R.id.assess_commodity_assess_content);
        mSubmit.setOnClickListener(this);
        mOrder = (Order) mIntent.getSerializableExtra("order");
        // 获得待评商品的位置
        int select = mIntent.getIntExtra("select", -1);
        // An absent or -1 "select" falls back to index 0, so an order with one item needs no
        // index.
        if (-1 == select) {
            selectItem  = 0;
        } else {
            selectItem = select;
        }
        // 显示待评商品
        ArrayList<Commodity> commodities = mOrder.getCommodities();
        ImageLoader.getInstance().displayImage(commodities.get(selectItem).getUrl(), mImageView, mOptions);
        // The first price needs an id other than 0 before the variant name is shown, as in
        // "Tea(Large)". The commodity must have at least one price.
        if (commodities.get(selectItem).getPrices().get(0).getId() == 0) {
            mName.setText(commodities.get(selectItem).getName());
        } else {
            mName.setText(commodities.get(selectItem).getName()+"("+commodities.get(selectItem).getPrices().get(0).getPriceName()+")");
        }
        mSynopsis.setText(commodities.get(selectItem).getSynopsis());
        // An ordered variant shows its own price, as the order list does.
        mMoney.setText("￥"+(commodities.get(selectItem).getPrices().get(0).getId() == 0 ? commodities.get(selectItem).getFalsePrice() : commodities.get(selectItem).getPrices().get(0).getFalsePrice()));
        // Ordered quantity, shown as "x2" for two.
        mNumber.setText("x"+commodities.get(selectItem).getBuyNumber());

    }

    /**
     * 提交评价
     */
    private void submitAssess() {
        // RatingBar returns a float; it widens to double for the request.
        double cScore = mCommodityScore.getRating();//商品评分
        double bScore = mBusinessScore.getRating();//商家评分
        int oid = mOrder.getId();//订单号
        String content = mEditText.getText().toString();//评价内容
        String time = Utils.getCurrentTime();//当前时间
        // Drops everything from the last "." onward. The string must contain a ".", since
        // lastIndexOf gives -1 otherwise and substring throws.
        time = time.substring(0, time.lastIndexOf("."));
        int cid = mOrder.getCommodities().get(selectItem).getId();//商品ID
        int bid = mOrder.getBusiness().getId();//商家ID
        // Blank or whitespace-only text only shows a toast; no request is sent.
        if ("".equals(content.trim())) {
            Toast.makeText(UserAssessActivity.this, "评价内容不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            PublicDateActivity date = (PublicDateActivity) getApplication();
            String url = date.getInterfaceUrl() + URL;
            RequestParams params = new RequestParams();
            params.put(PARAMS_1, oid);
            params.put(PARAMS_8, getUid());
            params.put(PARAMS_2, content);
            params.put(PARAMS_3, time);
            params.put(PARAMS_4, cid);
            params.put(PARAMS_5, cScore);
            params.put(PARAMS_6, bid);
            params.put(PARAMS_7, bScore);
            mClient.post(url, params, new JsonHttpResponseHandler(){
                // 服务器返回的"true"不是JSON对象或数组，因此结果在onFailure中处理
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Message _message = Message.obtain();
                    // Only the exact body "true" counts as success; any other body, including none
                    // after a network error, gives message 1.
                    if ("true".equals(responseString)) {
                        _message.what = 0;
                    } else {
                        _message.what = 1;
                    }
                    mHandler.sendMessage(_message);
                }
            });
        }
    }
    private String getUid() {
        SharedPreferences sp = getSharedPreferences("message", MODE_PRIVATE);
        // With no saved userId the literal "null" is sent as the user id.
        String uid = sp.getString("userId", "null");
        return uid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.assess_submit:
                submitAssess();
                break;
        }
    }
}
