/*
 * Binds the commodities of one order to list rows, showing synopsis, image, bought quantity, price
 * and name. Each getView reuses the row's ViewHolder, starts the image load through the shared
 * ImageLoader and fills the fields from the commodity. When the commodity's first price entry has
 * a non-zero id, that entry then overrides the price and the name. A static list of URIs makes
 * each image fade in only on its first display.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OrderCommodityAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Commodity> list;
	private DisplayImageOptions options;
	private LayoutInflater inflate;

	public OrderCommodityAdapter(Context context, ArrayList<Commodity> list,
			DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		inflate = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the new list by reference and triggers a redraw of all rows.
	 */
	public void updateListView(ArrayList<Commodity> list) {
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
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and kept in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.order_content_list_item,
					null);
			holder.synopsis = (TextView) convertView
					.findViewById(R.id.order_content_commodity_name);
			holder.image = (ImageView) convertView
					.findViewById(R.id.order_content_commodity_image);
			holder.money = (TextView) convertView
					.findViewById(R.id.order_content_commodity_nomey);
			holder.number = (TextView) convertView
					.findViewById(R.id.order_content_commodity_number);
			holder.price = (TextView) convertView
					.findViewById(R.id.order_content_commodity_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.synopsis.setText(list.get(position).getSynopsis());
		AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(list.get(position).getUrl(),
				holder.image, options, annima);
		holder.number.setText("x" + list.get(position).getBuyNumber());
		// These values come from the commodity itself and stay in place only when the first price
		// entry has id 0.
		holder.money.setText("￥" + list.get(position).getFalsePrice());
		holder.price.setText(list.get(position).getName());

		// Requires a non-empty price list. Example: with entry id 0 the row shows the commodity's
		// own falsePrice and bare name. With entry id 7 and price name "L", it shows that entry's
		// falsePrice and "name(L)".
		if (list.get(position).getPrices().get(0).getId() != 0) {
			holder.money.setText("￥"
					+ list.get(position).getPrices().get(0).getFalsePrice());
			holder.price.setText(list.get(position).getName() + "("
					+ list.get(position).getPrices().get(0).getPriceName()
					+ ")");
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView synopsis, price, number, money;
		ImageView image;
	}

	/** loadImage 监听 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This static list is shared by all listeners of this adapter but is separate from the
		 * other adapters' lists. A URI is added only after a non-null bitmap, and every later
		 * display of it skips the 1000 ms fade.
		 */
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
}
