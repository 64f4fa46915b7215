/*
 * Reuses the parent order screen by reshaping the launching intent before super.onCreate runs,
 * then hides three rows that the parent's layout contains.
 */
package com.zalmetor.jbh.jbh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalmetor.entry.Commodity;

import java.util.ArrayList;

/**
 * 零元购订单确认：沿用BuyCommodityActivity的界面、订单号与支付；商品零元，在线支付施工费；
 * 只选安装网点、付款方式（无到店支付）和安装时间，不选车型、现金卷与发票。
 */
public class BuyZeroCommodityActivity extends BuyCommodityActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// A single-commodity launch is converted into a one-element selectCommoditys list. When
		// that extra is already present, the list is used untouched, so a second pass over the
		// same intent does not add the construction fee twice.
		if (intent.getSerializableExtra("selectCommoditys") == null) {
			Commodity commodity = (Commodity) intent.getSerializableExtra("commodity");
			commodity.setBuyNumber(Integer.parseInt(intent.getStringExtra("buyNumber")));
			// The construction fee is folded into the displayed price, so a falsePrice of 0 with a
			// constructionMoney of 50 leaves the listed commodity at 50.
			commodity.setFalsePrice(commodity.getFalsePrice() + commodity.getConstructionMoney());
			ArrayList<Commodity> commoditys = new ArrayList<Commodity>();
			commoditys.add(commodity);
			intent.putExtra("selectCommoditys", commoditys);
		}
		// Runs after the intent edits so the parent sees the built list, and before the
		// findViewById calls below, which need the layout the parent sets.
		super.onCreate(savedInstanceState);
		findViewById(R.id.buy_commodity_select_car_ll).setVisibility(View.GONE);
		findViewById(R.id.buy_commodity_select_back_money_ll).setVisibility(View.GONE);
		findViewById(R.id.buy_commodity_invoice_ll).setVisibility(View.GONE);
	}
}
