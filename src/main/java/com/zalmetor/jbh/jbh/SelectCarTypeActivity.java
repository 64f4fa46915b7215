/*
 * Shows a list of car makes fetched from the server and, on a tap, opens SelectCarTypeNextActivity
 * with the chosen make name. onCreate calls initView, which starts the spinner, seeds the list
 * with one empty entry and posts the request. The response callback fills allCarType and sends
 * message 0 to mHandler, which hides the spinner and hands the list to the adapter. The incoming
 * intent is reused for the next screen, so its extras travel on with it.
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
import com.zalmetor.entry.City;
import com.zalmetor.myadapter.CarTypeListViewAdapter;
import com.zalmetor.myview.SelectCityListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarTypeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,SelectCityListView.OnRefreshListener{

    private LinearLayout loadll;
    private ImageView load;
    private static final String URL="json_selectCarType";

    private ListView mSelectCityListView;
    private Intent mIntent;
    /**
     * Index 0 holds the empty City added in initView, and fetched makes are appended after it, so
     * a list position maps straight to an index here.
     */
    private ArrayList<City> allCarType;
    private CarTypeListViewAdapter carTypeAdapter;
    private AsyncHttpClient client;

    /**
     * Only message 0 is handled: it stops the spinning image, hides the loading layout and passes
     * allCarType to the adapter. Any other what value is ignored.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    load.clearAnimation();
                    loadll.setVisibility(View.GONE);
                    carTypeAdapter.updateListView(allCarType);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car_type);
        initView();
    }

    /**
     * Loads no_stop_rotate with a linear interpolator so the spin runs at a constant speed, and
     * attaches it to the loading image. loadll and load must be set here before mHandler can clear
     * them.
     */
    private void initRotate() {
        loadll  = (LinearLayout)findViewById(R.id.select_car_loading);
        load  = (ImageView)loadll.findViewById(R.id.network_loading_load);

        Animation operatingAnim;

        operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.no_stop_rotate);

        LinearInterpolator lir = new LinearInterpolator();

        operatingAnim.setInterpolator(lir);

        load.setAnimation(operatingAnim);
    }

    private void initView() {
        LinearLayout back= (LinearLayout) findViewById(R.id.select_car_head).findViewById(R.id.head_back);
        back.setOnClickListener(this);
        TextView title= (TextView) findViewById(R.id.select_car_head).findViewById(R.id.head_title);
        title.setText("选择车型");
        initRotate();
        mIntent=getIntent();
        client=new AsyncHttpClient();
        mSelectCityListView= (ListView) findViewById(R.id.select_car_list_view);
        mSelectCityListView.setOnItemClickListener(this);

        // The list is seeded before the adapter is built, so the adapter and the fetch callback
        // share this same list object.
        allCarType=new ArrayList<City>();
        City nullcity=new City();
        allCarType.add(nullcity);

        carTypeAdapter=new CarTypeListViewAdapter(this,allCarType);
        mSelectCityListView.setAdapter(carTypeAdapter);
        //选择车型获取数据
        getCarTypeDate();
    }

    /**
     * Posts with no parameters to the application's interface base URL plus json_selectCarType.
     * Each array element must have makeName, firstLetter and id. A missing key throws
     * JSONException, the message is never sent and the spinner keeps running, while elements
     * parsed before the failure stay in the list.
     */
    private void getCarTypeDate() {
        PublicDateActivity date=(PublicDateActivity)getApplication();
        String url=date.getInterfaceUrl()+URL;
        client.post(url,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for(int i=0;i<response.length();i++){
                        JSONObject carType=response.getJSONObject(i);
                        String makeName=carType.getString("makeName");
                        String firstLetter=carType.getString("firstLetter");
                        int id=carType.getInt("id");
                        City city=new City();
                        city.setName(makeName);
                        city.setPinyi(firstLetter);
                        city.setId(id);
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
        // The intent that started this screen is retargeted, so extras such as activity reach
        // SelectCarTypeNextActivity together with CarTypeName. A tap on position 0 reads the empty
        // seed entry's name.
        mIntent.setClass(this, SelectCarTypeNextActivity.class);
        mIntent.putExtra("CarTypeName",allCarType.get(position).getName());
        startActivity(mIntent);
        // Slides the new screen in from the right while this one leaves to the left.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Empty: the make list is loaded only once, from initView.
     */
    @Override
    public void onRefresh() {

    }
}
