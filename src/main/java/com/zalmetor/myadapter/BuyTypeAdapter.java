/*
 * Binds an ArrayList of BuyType to rows of logo and name, recycling row views through a ViewHolder
 * tag. The list is fixed at construction, and the row id is simply the position.
 */
package com.zalmetor.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.entry.BuyType;
import com.zalmetor.jbh.jbh.R;

import java.util.ArrayList;

/**
 * Payment method rows: logo and name, in list order.
 */
public class BuyTypeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BuyType> list;
	private LayoutInflater inflate;

	public BuyTypeAdapter(Context context, ArrayList<BuyType> list) {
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
		// No BuyType id is used: the id is the position, so a click handler must map it back
		// through the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated with a null parent and its image and name views are cached;
		// otherwise the tag supplies them.
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.buy_type_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.buy_type_list_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.buy_type_list_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both values are set on every bind, so a recycled row never keeps an old logo or name. A
		// null Drawable clears the image.
		holder.image.setImageDrawable(list.get(position).getDrawable());
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
	}
}
