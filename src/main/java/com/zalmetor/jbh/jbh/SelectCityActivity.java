/*
 * Lets the user pick a city from a server list, a search filter or the device's located city, and
 * returns it as the city extra with result code 1001. allCitys starts with three fixed rows added
 * by getStratCityList: an empty one, the location row and the region row. Server cities follow
 * them, and a pull-to-refresh replaces only the part after those three. Baidu location callbacks
 * rewrite the location row's name, and typing in the search box swaps the adapter's data for a
 * filtered, sorted copy.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalmetor.entry.City;
import com.zalmetor.myadapter.CityListViewAdapter;
import com.zalmetor.myview.SelectCityListView;
import com.zalmetor.tool.CharacterParser;
import com.zalmetor.tool.LocationClientOptionGreate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends Activity implements SelectCityListView.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,TextWatcher,BDLocationListener{

    private static final String URL="json_selectCity";
    private static final String ALL_CITY_TITLE= "#";
    private static final String ALL_CITY_NAME="区域";
    private static final String GPS_TITLE= "当前位置";
    /**
     * Name shown in the location row until the first location callback. onItemClick checks for it
     * and for GPS_ERROR so that placeholder text is not returned as a city.
     */
    private static final String GPS_ING="正在定位所在位置..";
    private static final String GPS_ERROR="定位失败";
    private static final String DIALOG_ING="当前仍在定位中，请耐心等待...";
    private static final String DIALOG_CONTENT="当前定位失败，请手动选择城市";

    private SelectCityListView listView;
    private ArrayList<City> allCitys;
    private CityListViewAdapter cityAdapter;
    private Intent intent;

    /**
     * Result code passed to setResult with the chosen city; the caller has to check for 1001.
     */
    private static final int RESULT_CODE=1001;
    private AsyncHttpClient client;

    private LocationClient mLocationClient;

    private CharacterParser characterParser;


    /**
     * Message 0 carries the parsed city list in obj. Old server rows are cleared first so a
     * refresh replaces them instead of doubling them. The refresh header is then closed and the
     * adapter notified in place.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    clearList();
                    ArrayList<City> resulf= (ArrayList<City>) msg.obj;
                    allCitys.addAll(resulf);
                    listView.onRefreshLoad();
                    cityAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initView();
    }

    private void initView() {
        LinearLayout back= (LinearLayout) findViewById(R.id.select_city_head).findViewById(R.id.head_back);
        back.setOnClickListener(this);
        TextView title= (TextView) findViewById(R.id.select_city_head).findViewById(R.id.head_title);
        title.setText("选择城市");
        intent=getIntent();
        listView= (SelectCityListView) findViewById(R.id.select_city_list_view);
        listView.setOnItemClickListener(this);
        ((EditText) findViewById(R.id.select_city_search)).addTextChangedListener(this);
        client=new AsyncHttpClient();
        allCitys=new ArrayList<City>();
        // The fixed rows are added before the fetch starts and before the adapter is built, so
        // they sit at indexes 0 to 2 ahead of any server rows.
        getStratCityList();
        getCityList();
        cityAdapter=new CityListViewAdapter(this,allCitys);
        listView.setAdapter(cityAdapter);
        listView.setOnRefreshListener(this);
        characterParser=new CharacterParser();

        mLocationClient=new LocationClient(this);
        mLocationClient.setLocOption(LocationClientOptionGreate.greate());
        mLocationClient.registerLocationListener(this);//注册定位监听

        // Stopped in onStop, the location client is started again in onRestart when the screen
        // returns.
        mLocationClient.start();
    }

    @Override
    protected void onStop() {
        mLocationClient.stop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mLocationClient.start();
    }
    /**
     * Posts to json_selectCity and turns each element's firstLetterSearch and city fields into a
     * City. The results are collected in a separate list that reaches the handler as the message
     * obj, so allCitys changes only in handleMessage.
     */
    private void getCityList(){
        PublicDateActivity date= (PublicDateActivity) getApplication();
        String url=date.getInterfaceUrl()+URL;
        client.post(url,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                try {
                    ArrayList<City> resulf=new ArrayList<City>();
                    for(int j=0;j<jsonArray.length();j++){
                        JSONObject jsonObject=jsonArray.getJSONObject(j);
                        String firstLetter=jsonObject.getString("firstLetterSearch");
                        String name=jsonObject.getString("city");
                        City city=new City();
                        city.setPinyi(firstLetter);
                        city.setName(name);
                        resulf.add(city);
                    }
                    Message message=Message.obtain();
                    message.obj=resulf;
                    message.what=0;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed element is treated like a network failure: the refresh header
                    // closes and the failure toast shows. No partial list is kept, because resulf
                    // is dropped.
                    onFailure(i, headers, (String) null, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads end in the String version, so these paths all close the
                // refresh header and show the same toast.
                onFailure(statusCode, headers, (String) null, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listView.onRefreshLoad();
                Toast.makeText(SelectCityActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void getStratCityList(){
        City nullcity=new City();
        allCitys.add(nullcity);
        City mycity=new City();
        mycity.setName(GPS_ING);
        mycity.setPinyi(GPS_TITLE);
        allCitys.add(mycity);
        City allcity=new City();
        allcity.setName(ALL_CITY_NAME);
        allcity.setPinyi(ALL_CITY_TITLE);
        allCitys.add(allcity);
    }
    /**
     * Example: with 3 fixed rows and 40 cities the list has 43 entries, and removing index 3 forty
     * times leaves just the three fixed rows.
     */
    private void clearList() {
        if(allCitys!=null){
            // keep the three fixed entries at the top
            while(allCitys.size()>3){
                allCitys.remove(3);
            }
        }
    }

    /**
     * Pull-to-refresh reloads from the server, and the handler then clears the old server rows
     * before adding the new ones.
     */
    @Override
    public void onRefresh() {
        getCityList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                finish();
                break;
        }
    }

    /**
     * Position 0 is ignored. At position 2 the row's text is compared with the locating and
     * failure texts, and those placeholders open a dialog instead of being returned. Any other
     * position returns the row's displayed text. The name comes from the tapped row's TextView
     * rather than from allCitys, so it is whatever the adapter currently shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("点击了:"+position);
        if(position!=0){
            if(position==2){
                TextView city= (TextView) view.findViewById(R.id.city_list_item_city);
                String name=city.getText().toString();
                if(GPS_ERROR.equals(name)){
                    showDialog(DIALOG_CONTENT);
                }else if(GPS_ING.equals(name)){
                    showDialog(DIALOG_ING);
                }else {
                    intent.putExtra("city",name);
                    // The intent that opened this screen carries the city back to the caller
                    // before finish().
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            }else{
                TextView city= (TextView) view.findViewById(R.id.city_list_item_city);
                String name=city.getText().toString();
                intent.putExtra("city",name);
                setResult(RESULT_CODE, intent);
                finish();
            }

        }
    }
    /**
     * Builds a one-button dialog from the no_net_work_dialog layout. The window content is set
     * after show(), so the inflated view replaces the dialog's default content. The button only
     * dismisses the dialog.
     */
    private void showDialog(String str) {
        View view= LayoutInflater.from(this).inflate(R.layout.no_net_work_dialog,null);
        final AlertDialog builder=new AlertDialog.Builder(this).create();
        builder.show();
        TextView content= (TextView) view.findViewById(R.id.dialog_content);
        TextView button= (TextView) view.findViewById(R.id.dialog_button);
        button.setText("确定");
        content.setText(str);
        builder.getWindow().setContentView(view);


        builder.getWindow().findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on each text change, using the full current text.
        filterData(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * A row is kept when its name contains the filter text ignoring case, or when
     * characterParser.getSelling(name) starts with it; rows with a null name are skipped. Example:
     * typing 区 keeps the region row 区域, and sorting then places it by its pinyi #.
     */
    private void filterData(String filterStr) {
        List<City> filterDateList = new ArrayList<City>();
        if(TextUtils.isEmpty(filterStr)){
            // The whole list as it is: the fixed rows stay at indexes 0–2.
            filterDateList = allCitys;
        } else{
            filterDateList.clear();
            for(City sortModel : allCitys){
                String name = sortModel.getName();
                if(name!=null&&(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase()))){
                    filterDateList.add(sortModel);
                }
            }
            // 根据a-z进行排序
            Collections.sort(filterDateList, comparator);
        }
        // Only the adapter's data changes. allCitys itself is never reduced by filtering, so
        // clearing the text shows every row again.
        cityAdapter.updateListView(filterDateList);
    }
    // orders cities by the first letter of their pinyin
    Comparator comparator=new Comparator<City>(){
        // Compares only the first character of each pinyi field. Cities with the same first
        // character keep their existing relative order, because Collections.sort is stable.
        // Example: the region row's # is character code 35, so it sorts before any letter from A
        // to Z.
        @Override
        public int compare(City city1, City city2) {
            String str1 = city1.getPinyi().substring(0, 1);
            String str2 = city2.getPinyi().substring(0, 1);
            int flag = str1.compareTo(str2);
            if (flag == 0) {
                return str1.compareTo(str2);
            } else {
                return flag;
            }
        }
    };

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        // The location row is set to the failure text first. Any result code not handled below,
        // including the server, network and criteria errors, leaves it showing GPS_ERROR.
        allCitys.get(1).setName(GPS_ERROR);

            if(bdLocation.getLocType()==BDLocation.TypeServerError||bdLocation.getLocType()==BDLocation.TypeNetWorkException||bdLocation.getLocType()==BDLocation.TypeCriteriaException){

            }else if(bdLocation.getLocType()==BDLocation.TypeNetWorkLocation){
                // Network, GPS and offline fixes put the located city name in the location row.
                String city=bdLocation.getCity();
                allCitys.get(1).setName(city);

            }else if(bdLocation.getLocType()==BDLocation.TypeGpsLocation){
                String city=bdLocation.getCity();
                allCitys.get(1).setName(city);

            }else if(bdLocation.getLocType()==BDLocation.TypeOffLineLocation){
                String city=bdLocation.getCity();
                allCitys.get(1).setName(city);

            }

        // Passing allCitys replaces whatever the adapter showed, including a filtered result, so
        // each location update shows the full list again.
        cityAdapter.updateListView(allCitys);

    }
}
