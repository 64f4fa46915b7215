/*
 * Binds a List of Price to rows showing the variant name and its falsePrice after a ￥ sign,
 * recycling rows through a ViewHolder tag. Selection is read from each Price's isSelect flag on
 * every bind, and the adapter keeps no selection of its own. A change of selection therefore shows
 * only once the list is redrawn.
 */
package com.zalmetor.myadapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetor.entry.Price;
import com.zalmetor.jbh.jbh.R;

import java.util.List;

/**
 * Variant rows of the price popup: name and price, red while the screen has it selected.
 */
public class CommodityPriceAdapter extends BaseAdapter {

	/**
	 * Kept to reach Resources for the row colors in getView.
	 */
	private Context context;
	private List<Price> list;
	private LayoutInflater inflate;

	public CommodityPriceAdapter(Context context, List<Price> list) {
		this.context = context;
		this.list = list;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a click gives the index into the same Price list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.commodity_price_list_item, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.commodity_price_list_item_ll);
			holder.name = (TextView) convertView
					.findViewById(R.id.commodity_price_list_item_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.commodity_price_list_item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Price price = list.get(position);
		holder.name.setText(price.getPriceName());
		// A double joined to the sign, so 12 shows as ￥12.0 and 12.5 as ￥12.5.
		holder.price.setText("￥" + price.getFalsePrice());
		// Both states are set because a recycled row may carry the other one.
		Resources res = context.getResources();
		// Selected rows get white text on red, the rest h_black text on ordinary_line, so exactly
		// the rows whose flag is true stand out.
		int text = res.getColor(price.isSelect() ? R.color.white : R.color.h_black);
		holder.name.setTextColor(text);
		holder.price.setTextColor(text);
		holder.layout.setBackgroundColor(res.getColor(price.isSelect() ? R.color.red : R.color.ordinary_line));
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout layout;
		TextView name, price;
	}
}
