/*
 * Lets the user pick a commodity type from two linked lists: a parent list, and a second list
 * showing the children of the highlighted parent. On creation it posts to the server once and
 * parses the JSON array into parent entries and one child list per parent, in matching order, so
 * mChildLists.get(i) belongs to mPaterList.get(i). The response callback hands off to mHandler,
 * which shows the first parent's children, refreshes both adapters and hides the loading view.
 * Tapping a parent recolours the rows and swaps the child list. Tapping a child forwards the
 * launching intent to CommodityBuyActivity with the chosen type.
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
import com.zalmetor.entry.City;
import com.zalmetor.myadapter.CommodityTypeChildListViewAdapter;
import com.zalmetor.myadapter.CommodityTypePaterListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCommodityTypeActivity extends Activity implements View.OnClickListener{
    /**
     * Path appended to the application's interface base URL; the request sends no parameters.
     */
    private static final String URL = "json_selectCommodityType";

    private ListView mPaterListView;
    private ListView mChildListView;
    private LinearLayout loadLL;

    private List<City> mPaterList;
    private List<City> mChildList;

    /**
     * Parallel to mPaterList. After the first load, mChildList refers to one of these inner lists
     * rather than to a copy of it.
     */
    private List<List<City>> mChildLists;

    private CommodityTypePaterListViewAdapter mPaterAdapter;
    private CommodityTypeChildListViewAdapter mChildAdapter;

    /**
     * Position of the highlighted parent. It starts at 0 because the handler first shows parent
     * 0's children, and the child click handler looks up names through it.
     */
    private int oldSelectItem = 0;

    /**
     * Intent that started this screen, reused so that its extras travel on to the next screen.
     */
    private Intent mIntent;
    private AsyncHttpClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_type);
        initView();
    }

    private void initView(){
        LinearLayout _head = (LinearLayout) findViewById(R.id.commodity_type_head);
        TextView _headTitle = (TextView) _head.findViewById(R.id.head_title);
        _headTitle.setText("商品类型选择");
        LinearLayout _headBack = (LinearLayout) _head.findViewById(R.id.head_back);
        _headBack.setOnClickListener(this);

        loadLL = (LinearLayout) findViewById(R.id.commodity_type_loading);
        mPaterListView = (ListView) findViewById(R.id.commodity_type_list_view1);
        mChildListView = (ListView) findViewById(R.id.commodity_type_list_view2);

        mPaterList = new ArrayList<City>();
        mChildList = new ArrayList<City>();
        mChildLists = new ArrayList<List<City>>();

        mPaterAdapter = new CommodityTypePaterListViewAdapter(this,mPaterList);
        mChildAdapter = new CommodityTypeChildListViewAdapter(this,mChildList);

        mPaterListView.setAdapter(mPaterAdapter);
        mChildListView.setAdapter(mChildAdapter);

        mClient = new AsyncHttpClient();

        mIntent = getIntent();

        // Called after both adapters are attached, so the asynchronous response fills lists that
        // are already bound to the views.
        initCommodityTypeDate();

        mPaterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Children are the visible rows only, so the old row is found relative to the first
                // visible one; scrolled out of sight it has no child to clear.
                View _oldView = parent.getChildAt(oldSelectItem - parent.getFirstVisiblePosition());
                if (_oldView != null) {
                    TextView _oldText = (TextView) _oldView.findViewById(R.id.commodity_type_list_itme_name);
                    _oldText.setTextColor(getResources().getColor(R.color.h_black));
                    _oldText.setBackgroundColor(getResources().getColor(R.color.ordinary_line));
                }
                TextView _newText = (TextView) view.findViewById(R.id.commodity_type_list_itme_name);
                _newText.setTextColor(getResources().getColor(R.color.red));
                _newText.setBackgroundColor(getResources().getColor(R.color.white));
                // Must change together with the child list below, since child clicks resolve names
                // through this index.
                oldSelectItem = position;
                mChildList = mChildLists.get(position);
                mChildAdapter.updateListView(mChildList);
            }
        });

        mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntent.setClass(SelectCommodityTypeActivity.this, CommodityBuyActivity.class);
                // id is the long row id supplied by the child adapter, so this extra is stored as
                // a long.
                mIntent.putExtra("ctid",id);
                // Reads from the highlighted parent's list, which is the list the child view is
                // showing.
                mIntent.putExtra("ctname",mChildLists.get(oldSelectItem).get(position).getName());
                startActivity(mIntent);
            }
        });
    }

    private void initCommodityTypeDate(){
        PublicDateActivity _date = (PublicDateActivity) getApplication();
        // The base URL comes from the Application object, so this cast requires the app's
        // application class to be PublicDateActivity; anything else throws ClassCastException.
        String _url = _date.getInterfaceUrl() + URL;
        // Only the JSON array overload is handled. After any other outcome (other than a missing
        // key) loadLL stays visible and both lists stay empty.
        mClient.post(_url,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // Expected shape: [{id, name, next:[{id, name}]}]. A missing key throws
                    // JSONException, which stops the loop with the lists partly filled, sends no
                    // message and hides loadLL.
                    for (int i=0;i<response.length();i++){
                        // Example:
                        // [{"id":1,"name":"A","next":[{"id":11,"name":"a1"},{"id":12,"name":"a2"}]}]
                        // yields parent A with id 1, and mChildLists becomes [[a1, a2]].
                        JSONObject _commodityType = response.getJSONObject(i);
                        City _pater = new City();
                        String _paterName = _commodityType.getString("name");
                        int _paterId = _commodityType.getInt("id");
                        _pater.setId(_paterId);
                        _pater.setName(_paterName);
                        mPaterList.add(_pater);

                        JSONArray _next = _commodityType.getJSONArray("next");
                        List<City> list = new ArrayList<City>();
                        for (int y=0 ;y<_next.length();y++){
                            JSONObject _nextCommodityType = _next.getJSONObject(y);
                            City _child = new City();
                            String _childName = _nextCommodityType.getString("name");
                            int _childId = _nextCommodityType.getInt("id");
                            _child.setId(_childId);
                            _child.setName(_childName);
                            list.add(_child);
                        }
                        // Added even when "next" is empty, which keeps the index alignment with
                        // mPaterList.
                        mChildLists.add(list);
                    }
                    // The adapters are refreshed through mHandler rather than here.
                    Message _message = Message.obtain();
                    _message.what = 0;
                    mHandler.sendMessage(_message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadLL.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // An empty response array leaves the child list empty.
                    if (mChildLists.size() > 0) {
                        mChildList = mChildLists.get(0);
                    }
                    mChildAdapter.updateListView(mChildList);
                    mPaterAdapter.updateListView(mPaterList);
                    loadLL.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the header back view is registered with this listener.
        switch (v.getId()){
            case R.id.head_back:
                finish();
                break;
            default:
                break;
        }
    }
}
