/*
 * Supplies rows for a selection list. Each row shows a name and a check image that is visible only
 * for entries whose isSelect flag is 1. Rows are recycled through a ViewHolder in the view's tag,
 * and updateListView swaps the backing list and asks the view to redraw.
 */
package com.zalmetor.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.entry.SpinnerSelect;
import com.zalmetor.jbh.jbh.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<SpinnerSelect> list;
	private LayoutInflater inflate;

	public SpinnerAdapter(Context context, List<SpinnerSelect> list) {
		this.context = context;
		this.list = list;
		inflate = LayoutInflater.from(context);
	}

	public void updateListView(List<SpinnerSelect> list) {
		this.list = list;
		this.notifyDataSetChanged();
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
		// Ids are just positions, so they change when the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.business_spinner_item, null);
			holder = new ViewHolder();
			holder.isSelect = (ImageView) convertView
					.findViewById(R.id.spinner_item_ok);
			holder.name = (TextView) convertView
					.findViewById(R.id.spinner_item_city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The check is hidden first because a recycled row may still show it from an earlier
		// entry; any flag other than 1 leaves it hidden.
		holder.isSelect.setVisibility(View.GONE);
		if (list.get(position).getIsSelect() == 1) {
			holder.isSelect.setVisibility(View.VISIBLE);
		}

		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView isSelect;
		TextView name;
	}
}
