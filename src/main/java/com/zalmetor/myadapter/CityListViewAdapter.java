/*
 * Binds a List of City to rows that show the name and, on the first row of each section, a title
 * built by getTitle from the pinyi. Rows are recycled through a ViewHolder tag, and both the name
 * and title visibilities are reset on every bind. updateListView swaps the list and redraws.
 */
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
 * City rows under section titles taken from the pinyi ("当前位置", "#", or the first letter). A
 * City without a name (the screen's blank first entry) is drawn as an empty row.
 */
public class CityListViewAdapter extends BaseAdapter {

	private Context context;
	private List<City> list;
	private LayoutInflater inflate;

	public CityListViewAdapter(Context context, List<City> list) {
		this.context = context;
		this.list = list;
		inflate = LayoutInflater.from(context);
	}

	/**
	 * Titles come from adjacent rows, so the new list must already be grouped by title for each
	 * title to show once.
	 */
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
			convertView = inflate.inflate(R.layout.city_list_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.city_list_item_letter);
			holder.city = (TextView) convertView.findViewById(R.id.city_list_item_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		City city = list.get(position);
		holder.city.setText(city.getName());
		// GONE rather than empty text, so a City with a null name takes no space beside its title;
		// it is set on every bind because rows are recycled.
		holder.city.setVisibility(city.getName() == null ? View.GONE : View.VISIBLE);
		// The title shows only on the first row of its section.
		String title = getTitle(position);
		// Compares with the previous row's title, so beijing, baoding, chengdu gives B above the
		// first row, no title above the second and C above the third. Rows without a title never
		// show one.
		if (title != null && (position == 0 || !title.equals(getTitle(position - 1)))) {
			holder.letter.setText(title);
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns the upper-cased first letter when the pinyi starts with an ASCII letter, the whole
	 * pinyi for any other first character, and null when it is null or empty. So shanghai gives S
	 * and # stays #.
	 */
	private String getTitle(int position) {
		String pinyi = list.get(position).getPinyi();
		if (pinyi == null || pinyi.length() == 0) {
			return null;
		}
		char first = pinyi.charAt(0);
		if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
			return String.valueOf(first).toUpperCase();
		}
		return pinyi;
	}

	private static class ViewHolder {
		TextView letter, city;
	}
}
