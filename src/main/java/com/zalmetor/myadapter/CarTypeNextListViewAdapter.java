package com.zalmetor.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetor.entry.City;
import com.zalmetor.jbh.jbh.R;

import java.util.ArrayList;

/**
 * Car model rows of one make.
 */
public class CarTypeNextListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<City> list;
	private LayoutInflater inflate;

	public CarTypeNextListViewAdapter(Context context, ArrayList<City> list) {
		this.context = context;
		this.list = list;
		inflate = LayoutInflater.from(context);
	}

	public void updateListView(ArrayList<City> list) {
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
		// The screen sends this id on as "carId".
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.car_type_next_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.car_type_next_list_item_name);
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
