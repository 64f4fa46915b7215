package com.zalmetor.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetor.entry.City;
import com.zalmetor.jbh.jbh.R;

import java.util.List;

/**
 * Child commodity type rows of the highlighted parent type.
 */
public class CommodityTypeChildListViewAdapter extends BaseAdapter {

	private Context context;
	private List<City> list;
	private LayoutInflater inflate;

	public CommodityTypeChildListViewAdapter(Context context, List<City> list) {
		this.context = context;
		this.list = list;
		inflate = LayoutInflater.from(context);
	}

	public void updateListView(List<City> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// The screens send this id on as "ctid" (commodity types) or "carId" (car models).
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.commodity_type_child_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.commodity_type_child_list_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
	}
}
