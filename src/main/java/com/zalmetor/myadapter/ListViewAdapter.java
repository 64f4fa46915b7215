/*
 * Binds Commodity items to list rows showing image, state text, name and two prices, each price
 * preceded by the same prefix. Recycled rows are reused through a ViewHolder stored as the tag.
 * Images go through the shared ImageLoader with a listener that fades each URL in on its first
 * successful load. The adapter sets no click handling, and its item list is fixed at construction.
 */
package com.zalmetor.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetor.entry.Commodity;
import com.zalmetor.jbh.jbh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	/**
	 * Prefix put before both price texts.
	 */
	private static final String RMB = "\uffe5";
	private Context context;
	private List<Commodity> list;
	private DisplayImageOptions options;

	/**
	 * Reassigned on each getView call to the current row's holder, so it refers to the last row
	 * bound.
	 */
	private ViewHolder holder;

	public ListViewAdapter(Context context, List<Commodity> list, DisplayImageOptions options) {
		this.list = list;
		this.context = context;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		// Every position returns null, so item lookups must go through the list or getItemId.
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The commodity's id, not the position, identifies the row.
		return list.get(i).getId();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zero_buy_list_item, null);
			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.zero_buy_item_image);
			holder.itemState = (TextView) convertView
					.findViewById(R.id.zero_buy_item_state);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.zero_buy_item_name);
			holder.itemTruePrice = (TextView) convertView
					.findViewById(R.id.zero_buy_item_true_price);
			holder.itemFalsePrice = (TextView) convertView
					.findViewById(R.id.zero_buy_item_false_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(list.get(i).getUrl(),
				holder.itemImage, options, annima);
		holder.itemName.setText(list.get(i).getName());
		// The state string is shown as it is, unlike the purchase list, which maps state "0" to a
		// separate label.
		holder.itemState.setText(list.get(i).getState());
		holder.itemTruePrice.setText(RMB+String.valueOf(list.get(i).getTruePrice()));
		// The prefix and price are joined before String.valueOf, so the text is the same as prefix
		// plus getFalsePrice().
		holder.itemFalsePrice.setText(String.valueOf(RMB
				+ list.get(i).getFalsePrice()));
		return convertView;
	}

	/**
	 * Fades each image in over 1000 ms the first time its URL loads successfully. The static list
	 * shares that record across all instances of this class, so a repeated URL appears without the
	 * fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Child views found once per inflated row and reused when the row is recycled.
	 */
	private static class ViewHolder {
		TextView itemTruePrice, itemState, itemFalsePrice, itemName;
		ImageView itemImage;
	}
}
