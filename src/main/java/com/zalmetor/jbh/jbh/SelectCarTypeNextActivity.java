/*
 * Lists the models of one car make and sends the chosen model on to the screen named by the
 * incoming intent. initView reads the make from the CarTypeName extra, shows it as the title and
 * posts it to the server. The callback appends one City per model to allCarType and sends message
 * 0 to mHandler, which stops the spinner and refreshes the adapter. A tap forwards the reused
 * intent, with carId and carName added, to SaveUserDateActivity or BuyCommodityActivity depending
 * on its activity extra.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.City;
import com.zalmetor.myadapter.CarTypeNextListViewAdapter;
import com.zalmetor.myview.SelectCityListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class SelectCarTypeNextActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,SelectCityListView.OnRefreshListener{
    private LinearLayout loadll;
    private ImageView load;
    private static final String URL = "json_selectByMakeNameCarType";
    /**
     * Form field name under which the make name is sent with the request.
     */
    private static final String PRAMS_1 = "carType.makeName";
    /**
     * Make name taken from the CarTypeName extra. It is used both as the title and as the request
     * parameter, so it must be set before getCarTypeDate runs.
     */
    private String titleStr;
    private Intent mIntent;
    private ListView mSelectCarTypeNextListView;
    private ArrayList<City> allCarType;
    private CarTypeNextListViewAdapter mCarTypeNextAdapter;
    private AsyncHttpClient client;
    /**
     * Message 0 arrives after parsing finishes: it stops the loading animation, hides the loading
     * layout and gives the filled list to the adapter.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    load.clearAnimation();
                    loadll.setVisibility(View.GONE);
                    mCarTypeNextAdapter.updateListView(allCarType);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car_type_next);
        initView();
    }

    /**
     * Uses the same endless linear rotation as the make list, bound to this layout's loading view.
     */
    private void initRotate() {
        loadll = (LinearLayout) findViewById(R.id.select_car_next_loading);
        load = (ImageView) loadll.findViewById(R.id.network_loading_load);

        Animation operatingAnim;

        operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.no_stop_rotate);

        LinearInterpolator lir = new LinearInterpolator();

        operatingAnim.setInterpolator(lir);

        load.setAnimation(operatingAnim);
    }

    private void initView() {
        mIntent = getIntent();
        LinearLayout back = (LinearLayout) findViewById(R.id.select_car_next_head).findViewById(R.id.head_back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.select_car_next_head).findViewById(R.id.head_title);

        titleStr = mIntent.getStringExtra("CarTypeName");
        title.setText(titleStr);
        initRotate();
        client = new AsyncHttpClient();
        mSelectCarTypeNextListView = (ListView) findViewById(R.id.select_car_next_list_view);
        mSelectCarTypeNextListView.setOnItemClickListener(this);
        // Starts empty, unlike the make list, and is shared by reference between the adapter and
        // the response callback.
        allCarType = new ArrayList<City>();
        mCarTypeNextAdapter = new CarTypeNextListViewAdapter(this, allCarType);
        mSelectCarTypeNextListView.setAdapter(mCarTypeNextAdapter);

        getCarTypeDate();
    }

    /**
     * Sends titleStr as carType.makeName to json_selectByMakeNameCarType. Each element needs
     * modelName and id. A JSONException stops the loop, skips the message and leaves the spinner
     * turning, with earlier models still in the list.
     */
    private void getCarTypeDate() {
        PublicDateActivity date = (PublicDateActivity) getApplication();
        String url = date.getInterfaceUrl() + URL;
        RequestParams params=new RequestParams();
        params.put(PRAMS_1,titleStr);
        client.post(url,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for(int i=0;i<response.length();i++){
                        String _modelName=response.getJSONObject(i).getString("modelName");
                        int _id=response.getJSONObject(i).getInt("id");
                        City city=new City();
                        city.setId(_id);
                        city.setName(_modelName);
                        allCarType.add(city);
                    }
                    Message message=Message.obtain();
                    message.what=0;
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity extra arrives through the reused intent from the make list and picks the
        // screen to return to. Any other value, or none, makes the tap do nothing.
        String activity=mIntent.getStringExtra("activity");
        if("SaveUserDateActivity".equals(activity)){
            mIntent.setClass(this, SaveUserDateActivity.class);
            // carId is the adapter's row id for the tapped item, passed as a long, and not the id
            // parsed from the JSON into City.
            mIntent.putExtra("carId",id);
            mIntent.putExtra("carName",allCarType.get(position).getName());
            // When the target activity is already in the task, CLEAR_TOP finishes every screen
            // above it, including this one and the make list, and delivers the intent to that
            // existing instance.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }else if("BuyCommodityActivity".equals(activity)){
            mIntent.setClass(this, BuyCommodityActivity.class);
            mIntent.putExtra("carId",id);
            mIntent.putExtra("carName",allCarType.get(position).getName());
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }

    }

    /**
     * Empty: the model list is fetched once per screen.
     */
    @Override
    public void onRefresh() {

    }

}
