/*
 * Shows the signed-in user's shopping cart with per-row selection, quantity buttons and delete
 * buttons, and hands the selected rows on to checkout. The user id comes from shared preferences,
 * and without one the screen closes at once. Otherwise a POST loads the cart and maps each entry
 * to a Commodity in mList. Each later change (load, select, quantity, delete) edits mList and then
 * sends message 0 to mHandler, which refreshes the adapter, the select-all marker and the total.
 * Leaving through the header back button returns the item count to the caller.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Price;
import com.zalmetor.myadapter.ShopCarListViewAdapter;
import com.zalmetor.myview.SlideCutListView;
import com.zalmetor.tool.DisplayImageOptionCreate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Form field that carries the user id when the cart is loaded.
     */
    private static final String PARAMS_1 = "myuser.uid";
    /**
     * Form field that carries the cart entry id of the row to delete.
     */
    private static final String PARAMS_2 = "userCar.id";

    private static final String URL = "json_selectUserShopCar2";
    private static final String DELETE_URL = "json_deleteUserShopCar";

    /**
     * Result code sent back with the item count when the header back button closes this screen.
     */
    private static final int SHOP_CAR_RESULT_CODE = 2001;

    private SlideCutListView mListView;

    private TextView mAllMoney;
    private TextView mSubmit;
    private TextView mAllSelectRound;

    private LinearLayout mAllSelect;

    /**
     * Shared with the adapter. State "1" marks a row as selected and "0" as unselected, and the
     * number field holds the cart entry id, not a count.
     */
    private List<Commodity> mList;

    private ShopCarListViewAdapter mAdapter;
    private DisplayImageOptions mOptions;

    private Intent mIntent;
    private AsyncHttpClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        initView();
    }

    private void initView(){
        LinearLayout _head = (LinearLayout) findViewById(R.id.shop_car_head);
        TextView _headTitle = (TextView) _head.findViewById(R.id.head_title);
        _headTitle.setText("购物车");
        LinearLayout _headBack = (LinearLayout) _head.findViewById(R.id.head_back);
        _headBack.setOnClickListener(this);

        mIntent = getIntent();
        mClient = new AsyncHttpClient();

        mUID = getUID();

        // getUID returns the text "null" when no id is stored, so that string marks a signed-out
        // user. In that case the list views are never set up.
        if("null".equals(mUID)){
            Toast.makeText(this,"您尚未登录，无法查看购物车！",Toast.LENGTH_LONG).show();
            finish();
        }else {

            mListView = (SlideCutListView) findViewById(R.id.shop_car_list_view);
            mAllSelect = (LinearLayout) findViewById(R.id.shop_car_select_all);
            mAllMoney = (TextView) findViewById(R.id.shop_car_money_all);
            mSubmit = (TextView) findViewById(R.id.shop_car_submit);
            mAllSelectRound = (TextView) findViewById(R.id.shop_car_select_all_round);

            mAllSelect.setOnClickListener(this);
            mSubmit.setOnClickListener(this);

            mOptions = DisplayImageOptionCreate.create(this);

            mList = new ArrayList<Commodity>();

            mAdapter = new ShopCarListViewAdapter(this, mList, mOptions);

            mListView.setAdapter(mAdapter);

            mListView.setOnItemClickListener(this);

            initDate();
        }
    }

    private void initDate(){
        // Cleared before the request is sent, so the list stays empty if the request fails or
        // parsing throws.
        mList.clear();
        PublicDateActivity _date = (PublicDateActivity) getApplication();
        String _url = _date.getInterfaceUrl() + URL;
        RequestParams _params = new RequestParams();
        _params.add(PARAMS_1, mUID);
        mClient.post(_url, _params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        JSONObject commodity = jsonObject.getJSONObject("commodity");
                        // Cart entry id, later used for deletion; this differs from the commodity
                        // id read below.
                        int coid = jsonObject.getInt("id");
                        String synopsis = commodity.getString("synopsis");
                        int number = jsonObject.getInt("number");
                        double falsePrice = commodity.getDouble("falsePrice");
                        String url = commodity.getString("url");
                        int id = commodity.getInt("id");
                        String name = commodity.getString("name");

                        JSONObject priceObject = commodity.getJSONObject("price");
                        int pid = priceObject.getInt("id");
                        String priceName = priceObject.getString("priceName");
                        double fPrice = priceObject.getDouble("falsePrice");
                        double tPrice = priceObject.getDouble("truePrice");

                        JSONObject commodityType = commodity.getJSONObject("commodityType");
                        int state = commodityType.getInt("id");

                        // Field mapping: id is the commodity id, number is the cart entry id,
                        // buyNumber is the quantity and type is the commodity type id.
                        Commodity _com = new Commodity();
                        List<Price> prices = new ArrayList<Price>();
                        // Only the price stored on the cart commodity is kept, as the single entry
                        // of prices, which is why getAllMoney reads index 0.
                        Price price = new Price(pid, priceName, fPrice, tPrice, id, true);
                        prices.add(price);
                        _com.setId(id);
                        _com.setName(name);
                        _com.setBuyNumber(number);
                        _com.setSynopsis(synopsis);
                        _com.setUrl(url);
                        _com.setFalsePrice(falsePrice);
                        // Every loaded row starts out selected.
                        _com.setState("1");
                        _com.setNumber(coid);
                        _com.setPrices(prices);
                        _com.setType(state);
                        mList.add(_com);
                    }
                    Message _message = Message.obtain();
                    _message.what = 0;
                    mHandler.sendMessage(_message);
                } catch (JSONException e) {
                    // A missing key stops parsing. Rows already added stay in mList, but no
                    // refresh message is sent, so the view keeps its earlier contents.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created with the activity, so handleMessage runs on the main thread. Message 0 is the single
     * refresh path shared by loading, selection, quantity changes and deletion.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    mAdapter.updateListView(mList);
                    // Example: states "1" and "0" show the white marker, while all "1", or an
                    // empty cart, shows the red one.
                    if (isAllSelect()) {
                        mAllSelectRound.setBackgroundResource(R.drawable.red_round);
                    } else {
                        mAllSelectRound.setBackgroundResource(R.drawable.wite_round);
                    }
                    // Example: selected rows at 12.5 × 2 and 10 × 1 give 35.0, shown as 合计：￥35.0.
                    mAllMoney.setText("合计：￥"+getAllMoney());
                    break;
                default:
                    break;
            }
        }
    };

    private void deleteDate(int stid,final int deleteIndex){
        final Commodity _deleted = mList.get(deleteIndex);
        PublicDateActivity _date = (PublicDateActivity) getApplication();
        String _url = _date.getInterfaceUrl() + DELETE_URL;
        RequestParams _params = new RequestParams();
        _params.add(PARAMS_2, String.valueOf(stid));
        mClient.post(_url,_params,new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Deletion is judged only by the response text that reaches this callback. Exactly
                // "true" removes the row and refreshes; any other text leaves the row in place.
                if("true".equals(responseString)){
                    Toast.makeText(ShopCarActivity.this,"删除商品成功！",Toast.LENGTH_LONG).show();
                    // The entry captured when delete was pressed is removed, so an earlier
                    // deletion that shifted the rows does not hit another one.
                    mList.remove(_deleted);
                    mHandler.sendEmptyMessage(0);
                }else {
                    Toast.makeText(ShopCarActivity.this,"删除商品失败，请重试！",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private String mUID;
    /**
     * Reads "userId" from the private "message" preferences. A missing key yields the text "null".
     */
    private String getUID(){
        SharedPreferences  _sp = getSharedPreferences("message",MODE_PRIVATE);
        String _id = _sp.getString("userId", "null");
        return _id;
    }

    /**
     * The total uses the chosen Price entry's falsePrice, as the rows do. It returns 0 when nothing
     * is selected.
     */
    private double getAllMoney() {
        double allMoney = 0;
        for (int i = 0; i < mList.size(); i++) {
            Commodity commodity = mList.get(i);
            if ("1".equals(commodity.getState())) {
                allMoney += commodity.getPrices().get(0).getFalsePrice() * commodity.getBuyNumber();
            }
        }
        return allMoney;
    }

    /**
     * Only state "0" counts as unselected, so an empty list returns true.
     */
    private boolean isAllSelect() {
        boolean allSelect = true;
        for (int i = 0; i < mList.size(); i++) {
            if ("0".equals(mList.get(i).getState())) {
                allSelect = false;
                break;
            }
        }
        return allSelect;
    }

    /**
     * Only selects; pressing select all again never clears the selection.
     */
    private void selectAll() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setState("1");
        }
    }

    /**
     * Sums quantities over every row, selected or not; for example, quantities 2 and 3 give 5.
     */
    private int getCommodityNumber(){
        int x = 0;
        for (int i=0;i<mList.size();i++){
            x+=mList.get(i).getBuyNumber();
        }
        return x;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_car_select_all:
                selectAll();
                Message _message2 = Message.obtain();
                _message2.what = 0;
                mHandler.sendMessage(_message2);
                break;
            case R.id.shop_car_submit:
                // Collects the selected rows in list order. They are the same Commodity objects
                // held in mList.
                List<Commodity> commoditylist = new ArrayList<Commodity>();
                for(int i =0;i<mList.size();i++){
                    Commodity commodity = mList.get(i);
                    if("1".equals(commodity.getState())){
                        commoditylist.add(mList.get(i));
                    }
                }
                if(commoditylist == null||commoditylist.size()==0){
                    Toast.makeText(this,"请您先选取你需要结算的商品",Toast.LENGTH_SHORT).show();
                }else {
                    mIntent.setClass(this, BuyCommodityActivity.class);
                    // The cast picks the Serializable overload of putExtra for the ArrayList.
                    mIntent.putExtra("selectCommoditys", (Serializable) commoditylist);
                    startActivity(mIntent);
                }
                break;
            case R.id.head_back:
                // Counts every row, including unselected ones, and is returned with
                // SHOP_CAR_RESULT_CODE.
                mIntent.putExtra("ShopCarNumber",getCommodityNumber());
                setResult(SHOP_CAR_RESULT_CODE,mIntent);
                finish();
                break;
            case R.id.shop_car_list_item_down:
                // The row index arrives in the button's tag.
                int indexDown = (Integer) v.getTag();
                int numberDown = mList.get(indexDown).getBuyNumber();
                // The quantity floors at 1: 3 becomes 2, while 1 stays 1. The change stays in
                // mList and no request is sent.
                if (numberDown <= 1) {
                    mList.get(indexDown).setBuyNumber(1);
                } else {
                    mList.get(indexDown).setBuyNumber(--numberDown);
                }
                Message _message = Message.obtain();
                _message.what = 0;
                mHandler.sendMessage(_message);
                break;
            case R.id.shop_car_list_item_up:
                int indexUp = (Integer) v.getTag();
                int numberUp = mList.get(indexUp).getBuyNumber();
                // There is no upper bound on the quantity, and as with the down button nothing is
                // posted.
                mList.get(indexUp).setBuyNumber(++numberUp);
                Message _message1 = Message.obtain();
                _message1.what = 0;
                mHandler.sendMessage(_message1);
                break;
            case R.id.shop_car_list_item_delete:
                int indexDelete = (Integer) v.getTag();
                // Deletion is keyed by the cart entry id held in number, not by the commodity id.
                int ctid = (mList.get(indexDelete)).getNumber();
                mListView.cleanScoll();
                deleteDate(ctid,indexDelete);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles selection: "0" becomes "1", and any other state becomes "0".
        String state = mList.get(position).getState();
        if ("0".equals(state)) {
            mList.get(position).setState("1");
        } else {
            mList.get(position).setState("0");
        }
        Message _message = Message.obtain();
        _message.what = 0;
        mHandler.sendMessage(_message);
    }
}
