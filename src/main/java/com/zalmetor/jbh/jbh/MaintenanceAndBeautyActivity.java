/*
 * Lists item categories for either beauty or maintenance, chosen by the "activity" extra of the
 * starting intent, and opens a purchase screen for the tapped one. initView sets the title and
 * attaches the adapter to an empty list; initDate then posts the matching root id. Each element of
 * the response array is appended to that list as a BusinessType, and a message to mHandler makes
 * the adapter redraw and hides the loading view. The tapped row's id and name go on to
 * CommodityBuyActivity in the same intent that started this screen.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.BusinessType;
import com.zalmetor.myadapter.MaintenanceAndBeautyAdapter;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceAndBeautyActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{

    /**
     * Request parameter carrying the root category id: 3 for beauty, 4 for any other value of the
     * extra.
     */
    private static final String ROOT_ID_PARAM="commodityType.roodId";
    private static final String URL="json_selectRootIdByCommodityType";
    private AsyncHttpClient mClient;
    private MaintenanceAndBeautyAdapter mAdapter;
    private ListView mListView;
    private DisplayImageOptions mOptions;
    /**
     * Shared with the adapter. It is filled in the response callback and then handed to
     * updateListView.
     */
    private ArrayList<BusinessType> mList;
    private LinearLayout loadLL;//读取服务器时显示
    private Intent mIntent;
    private String activity;

    /**
     * Created on the main thread, so the adapter and view updates for what 0 run there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    mAdapter.updateListView(mList);
                    loadLL.setVisibility(View.GONE);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_and_beauty);
        initView();
    }

    private void initView() {
        mIntent=getIntent();
        // Only the exact value Beauty selects beauty. A missing or different value falls through
        // to maintenance in both the title and the request.
        activity=mIntent.getStringExtra("activity");
        LinearLayout head= (LinearLayout) findViewById(R.id.maintenance_and_beauty_head);
        TextView title= (TextView) head.findViewById(R.id.head_title);
        if ("Beauty".equals(activity)){
            title.setText("美容项目");
        }else {
            title.setText("保养项目");
        }

        LinearLayout back= (LinearLayout) head.findViewById(R.id.head_back);
        back.setOnClickListener(this);
        loadLL= (LinearLayout) findViewById(R.id.maintenance_and_beauty_loading);
        mClient=new AsyncHttpClient();
        mOptions= DisplayImageOptionCreate.create(this);
        mList=new ArrayList<>();
        mListView= (ListView) findViewById(R.id.maintenance_and_beauty_list_view);
        mAdapter=new MaintenanceAndBeautyAdapter(this,mList,mOptions);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        initDate();
    }

    /**
     * 得到项目类型列表数据
     */
    private void initDate() {
        //得到获取项目类型的URL
        PublicDateActivity date= (PublicDateActivity) getApplication();
        String url= date.getInterfaceUrl()+URL;
        //建立请求参数
        RequestParams params=new RequestParams();
        if ("Beauty".equals(activity)){
            params.add(ROOT_ID_PARAM, String.valueOf(3));//要保存的参数
        }else {
            params.add(ROOT_ID_PARAM, String.valueOf(4));//要保存的参数
        }

        mClient.post(url, params, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // Each element needs id, name and url. If one is missing, the loop stops with
                    // the earlier items already in mList, but no message is sent, so the list is
                    // not redrawn.
                    for (int i=0;i<response.length();i++){
                        JSONObject _jsonObject=response.getJSONObject(i);
                        int id=_jsonObject.getInt("id");
                        String name=_jsonObject.getString("name");
                        String url=_jsonObject.getString("url");
                        BusinessType _businessType=new BusinessType();
                        _businessType.setId(id);
                        _businessType.setUrl(url);
                        _businessType.setName(name);
                        mList.add(_businessType);
                    }
                    Message _message=Message.obtain();
                    _message.what=0;
                    mHandler.sendMessage(_message);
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
        // Reuses the starting intent, so its activity extra travels along with ctid and ctname.
        mIntent.setClass(this, CommodityBuyActivity.class);
        // The row id supplied by the adapter for the tapped item, passed as a long.
        mIntent.putExtra("ctid",id);
        // position indexes mList, the same list the adapter displays.
        mIntent.putExtra("ctname",mList.get(position).getName());
        startActivity(mIntent);

    }
}
