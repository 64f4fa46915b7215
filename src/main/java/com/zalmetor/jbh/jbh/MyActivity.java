/*
 * Shows a signed-in user's profile and per-status order counts, or a login entry when no user is
 * stored. initView reads the stored user id and phone; when either is set it posts the id to the
 * server, and the response callback fills the name, image, refund amount and six order counters
 * before messaging mHandler. The handler then calls updateUI and hides the loading panel. Clicks
 * on each count open the order list with a state code and the matching counter, so the counters
 * must be filled before those clicks carry real numbers.
 */
package com.zalmetor.jbh.jbh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.myview.CircleImageView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Fragment implements View.OnClickListener {

    /**
     * Endpoint name appended to the application's interface base URL in getUserDate.
     */
    private static final String URL = "json_selectUserOrder";
    private static final String MESSAGE = "message";
    private static final String PARAMS_1 = "myuser.uid";
    /**
     * Layouts that receive click listeners; onClick tells them apart by their view id.
     */
    private LinearLayout noCheckLL;
    private LinearLayout yesCheckLL;
    private LinearLayout noPayLL;
    private LinearLayout yesPayLL;
    private LinearLayout noAssessLL;
    private LinearLayout yesAssessLL;
    private LinearLayout orderAll;
    private LinearLayout login;
    private LinearLayout barkNumberLL, loadLL;
    private TextView noCheckNumber;
    private TextView yesChecNumber;
    private TextView noPayNumber;
    private TextView yesPayNumber;
    private TextView noAssessNumber;
    private TextView yesAssessNumber;
    private TextView allOrderNumber;
    private TextView barkNumber;
    private TextView userNmae;
    private TextView userJF;
    private TextView userDate;
    private CircleImageView mCircleImageView;
    private DisplayImageOptions options;

    private SharedPreferences sharedPreferences;
    private String mId;
    private String mImage;
    private String mName;
    private String mPhone;
    private String mBackMoney;

    private AsyncHttpClient mClient;
    private Context mContext;

    /**
     * One Intent reused for every navigation: setClass swaps the target each time, while extras
     * put by earlier clicks stay on it.
     */
    private Intent intent;
    private AsyncHttpClient client;

    /**
     * Counters filled by the response loop in getUserDate and shown by updateUI; they start at
     * zero, so a click before the response arrives passes 0.
     */
    private int noCheckOrder = 0;
    private int yesCheckOrder = 0;
    private int noPayOrder = 0;
    private int yesPayOrder = 0;
    private int noAssessOrder = 0;
    private int yesAssessOrder = 0;
    private int allOrder = 0;

    /**
     * Runs updateUI on the looper of the thread that creates the fragment, so the network callback
     * does not touch the views itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is sent after a parsed response and also after a JSONException, so the
                // loading panel is hidden in both cases.
                case 0:
                    updateUI();
                    loadLL.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.activity_my, container, false);
        return linearLayout;
    }

    /**
     * Views are looked up here rather than in onCreateView because getView() only returns the
     * inflated layout after onCreateView has returned it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        //头部
        TextView headTitle = (TextView) ((LinearLayout) getView().findViewById(R.id.my_head)).findViewById(R.id.head_title);
        headTitle.setText(R.string.my);
        loadLL = (LinearLayout) getView().findViewById(R.id.my_loading);
        login = (LinearLayout) getView().findViewById(R.id.my_login);
        noCheckLL = (LinearLayout) getView().findViewById(R.id.my_no_check_order);
        yesCheckLL = (LinearLayout) getView().findViewById(R.id.my_yes_check_order);
        noPayLL = (LinearLayout) getView().findViewById(R.id.my_no_pay_order);
        yesPayLL = (LinearLayout) getView().findViewById(R.id.my_yes_pay_order);
        noAssessLL = (LinearLayout) getView().findViewById(R.id.my_no_assess_order);
        yesAssessLL = (LinearLayout) getView().findViewById(R.id.my_end_order);
        barkNumberLL = (LinearLayout) getView().findViewById(R.id.my_back_money_ll);
        orderAll = (LinearLayout) getView().findViewById(R.id.my_order_all);

        noCheckNumber = (TextView) getView().findViewById(R.id.my_no_check_order_number);
        yesChecNumber = (TextView) getView().findViewById(R.id.my_yes_check_order_number);
        noPayNumber = (TextView) getView().findViewById(R.id.my_no_pay_order_number);
        yesPayNumber = (TextView) getView().findViewById(R.id.my_yes_pay_order_number);
        noAssessNumber = (TextView) getView().findViewById(R.id.my_no_assess_order_number);
        yesAssessNumber = (TextView) getView().findViewById(R.id.my_end_order_number);
        barkNumber = (TextView) getView().findViewById(R.id.my_back_money);
        allOrderNumber = (TextView) getView().findViewById(R.id.my_order_all_number);
        userNmae = (TextView) getView().findViewById(R.id.my_user_name);
        userJF = (TextView) getView().findViewById(R.id.my_user_jifen);
        userDate = (TextView) getView().findViewById(R.id.my_user_date);
        mCircleImageView = (CircleImageView) getView().findViewById(R.id.my_image);

        sharedPreferences = getActivity().getSharedPreferences(MESSAGE, Context.MODE_PRIVATE);
        // "null" is the default for a missing key, so the string "null", not a Java null, marks
        // that no user has been stored.
        mId = sharedPreferences.getString("userId", "null");
        mPhone = sharedPreferences.getString("userPhone", "null");

        mClient = new AsyncHttpClient();

        mContext = getView().getContext();
        intent = new Intent();

        // Only when both id and phone are missing is the user treated as signed out: just the
        // login row gets a listener and no request is made.
        if ("null".equals(mId) && "null".equals(mPhone)) {
            login.setOnClickListener(this);
            loadLL.setVisibility(View.GONE);
        } else {
            // The request is started before the listeners and image options are set, but the
            // options are still in place before updateUI runs, because the callback only reaches
            // updateUI through the handler message.
            getUserDate();

            noCheckLL.setOnClickListener(this);
            yesCheckLL.setOnClickListener(this);
            noPayLL.setOnClickListener(this);
            yesPayLL.setOnClickListener(this);
            noAssessLL.setOnClickListener(this);
            yesAssessLL.setOnClickListener(this);
            orderAll.setOnClickListener(this);
            userDate.setOnClickListener(this);
            barkNumberLL.setOnClickListener(this);

            // Image options are only created on this branch, which is also the only path that
            // leads to updateUI.
            options = DisplayImageOptionCreate.create(mContext);
        }
    }

    private void getUserDate() {
        // The application object is cast to PublicDateActivity to get the base URL; the request
        // sends the stored user id under the myuser.uid field.
        PublicDateActivity date = (PublicDateActivity) getActivity().getApplication();
        String url = date.getInterfaceUrl() + URL;
        RequestParams params = new RequestParams();
        params.put(PARAMS_1, mId);
        mClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Reading the three profile fields first means a missing key throws before any
                    // counter changes.
                    mBackMoney = response.getString("backMoneyNumber");
                    mImage = response.getString("userImage");
                    mName = response.getString("userName");

                    JSONArray _orders = response.getJSONArray("myorders");
                    for (int i = 0; i < _orders.length(); i++) {
                        JSONObject _orderJson = _orders.getJSONObject(i);
                        // getInt throws if "state" or "isAllAssess" is absent, which stops
                        // counting at that order and goes to the catch with partial counts.
                        int _state = _orderJson.getInt("state");
                        int _isAssess = _orderJson.getInt("isAllAssess");
                        // Each order lands in at most one counter, decided by state and, for state
                        // 3, by isAllAssess. For example, orders with states 0, 3 (isAllAssess 0),
                        // 3 (isAllAssess 1) and 2 give noCheck 1, noAssess 1, yesAssess 1 and
                        // yesPay 1.
                        if (_state == 0) {
                            noCheckOrder ++;
                        } else if (4 == _state) {
                            yesCheckOrder ++;
                        } else if (1 == _state) {
                            noPayOrder ++;
                        } else if (3 == _state && _isAssess == 0){
                            noAssessOrder ++;
                        } else if (3 == _state && 1 == _isAssess) {
                            yesAssessOrder ++;
                        } else if (2 == _state) {
                            yesPayOrder ++;
                        }
                    }

                    // The total is the sum of the six counters, so an order whose state or
                    // isAllAssess matched no branch above is not in it; the four orders in the
                    // example give 4.
                    allOrder = noCheckOrder + yesCheckOrder + noPayOrder + noAssessOrder + yesAssessOrder + yesPayOrder;

                    Message _message = Message.obtain();
                    _message.what = 0;
                    mHandler.sendMessage(_message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every order row opens OrderActivity with an OrderState code and the counter shown on
        // that row: all 0, no-check 1, yes-check 2, no-pay 3, yes-pay 4, no-assess 5, end 6. The
        // codes follow the row order, not the server state values counted in getUserDate.
        switch (v.getId()) {
            case R.id.my_login:
                intent.setClass(mContext, LoginActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_stop_bottom);
                break;
            case R.id.my_user_date:
                intent.setClass(mContext, SaveUserDateActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_back_money_ll:
                intent.setClass(mContext, BackMoneyActivity.class);
                // Tells BackMoneyActivity which screen opened it.
                intent.putExtra("activity", "MyActivity");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_order_all:
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("OrderState", 0);
                intent.putExtra("OrderNumber", allOrder);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_no_check_order:
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("OrderState", 1);
                intent.putExtra("OrderNumber", noCheckOrder);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_yes_check_order:
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("OrderState", 2);
                intent.putExtra("OrderNumber", yesCheckOrder);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_no_pay_order:
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("OrderState", 3);
                intent.putExtra("OrderNumber", noPayOrder);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_yes_pay_order:
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("OrderState", 4);
                intent.putExtra("OrderNumber", yesPayOrder);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_no_assess_order:
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("OrderState", 5);
                intent.putExtra("OrderNumber", noAssessOrder);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.my_end_order:
                intent.setClass(mContext, OrderActivity.class);
                intent.putExtra("OrderState", 6);
                intent.putExtra("OrderNumber", yesAssessOrder);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    private void updateUI() {
        ImageLoader.getInstance().displayImage(mImage, mCircleImageView, options);
        userNmae.setText(mName);
        // The points line is a fixed text here and is not taken from the response.
        userJF.setText("积分：0分");
        // mBackMoney is shown as the server sent it, without formatting.
        barkNumber.setText(mBackMoney);
        allOrderNumber.setText(String.valueOf(allOrder));
        noCheckNumber.setText(String.valueOf(noCheckOrder));
        yesChecNumber.setText(String.valueOf(yesCheckOrder));
        noPayNumber.setText(String.valueOf(noPayOrder));
        yesPayNumber.setText(String.valueOf(yesPayOrder));
        noAssessNumber.setText(String.valueOf(noAssessOrder));
        yesAssessNumber.setText(String.valueOf(yesAssessOrder));
    }
}
