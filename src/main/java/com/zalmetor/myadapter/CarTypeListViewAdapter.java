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
 * Car make rows under their first letter. The screen's blank seed entry (no name) is drawn as an
 * empty row.
 */
public class CarTypeListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<City> list;
	private LayoutInflater inflate;

	public CarTypeListViewAdapter(Context context, ArrayList<City> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.car_type_list_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.car_type_list_item_letter);
			holder.name = (TextView) convertView.findViewById(R.id.car_type_list_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		City carType = list.get(position);
		holder.name.setText(carType.getName());
		holder.name.setVisibility(carType.getName() == null ? View.GONE : View.VISIBLE);
		String letter = getLetter(position);
		if (letter != null && (position == 0 || !letter.equals(getLetter(position - 1)))) {
			holder.letter.setText(letter);
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		return convertView;
	}

	private String getLetter(int position) {
		String pinyi = list.get(position).getPinyi();
		if (pinyi == null || pinyi.length() == 0) {
			return null;
		}
		return pinyi.substring(0, 1).toUpperCase();
	}

	private static class ViewHolder {
		TextView letter, name;
	}
}
