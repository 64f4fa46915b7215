package com.zalmetor.myadapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetor.entry.City;
import com.zalmetor.jbh.jbh.R;

import java.util.List;

/**
 * Parent commodity type rows. Row 0 starts highlighted (red on white), the others black on the
 * line colour; later taps are recoloured by the screen itself.
 */
public class CommodityTypePaterListViewAdapter extends BaseAdapter {

	private Context context;
	private List<City> list;
	private LayoutInflater inflate;

	public CommodityTypePaterListViewAdapter(Context context, List<City> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.commodity_type_pater_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.commodity_type_list_itme_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// Matches the screen's first selection, oldSelectItem = 0.
		Resources res = context.getResources();
		holder.name.setTextColor(res.getColor(position == 0 ? R.color.red : R.color.h_black));
		holder.name.setBackgroundColor(res.getColor(position == 0 ? R.color.white : R.color.ordinary_line));
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
	}
}
