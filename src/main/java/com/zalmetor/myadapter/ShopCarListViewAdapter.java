/*
 * Binds the shopping cart's commodities to list rows with a selection marker, quantity controls, a
 * delete control, price and image. The hosting context must be a ShopCarActivity, which receives
 * clicks from the down, up and delete views. Each of those views carries its row position as a tag
 * so a click can be traced to its commodity. getView reuses a ViewHolder from the row's tag, sets
 * every shown field on each call, and loads the image through the shared ImageLoader with a
 * first-display fade.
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
import com.zalmetor.jbh.jbh.ShopCarActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShopCarListViewAdapter extends BaseAdapter {

	private Context context;

	private List<Commodity> list;

	private LayoutInflater inflate;

	private DisplayImageOptions options;

	public ShopCarListViewAdapter(Context context, List<Commodity> list,
			DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		inflate = LayoutInflater.from(context);
	}

	public void updateListView(List<Commodity> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.shop_car_list_item, null);
			holder.select = (TextView) convertView
					.findViewById(R.id.shop_car_list_item_select);
			holder.synopsis = (TextView) convertView
					.findViewById(R.id.shop_car_list_item_synopsis);
			holder.down = (TextView) convertView
					.findViewById(R.id.shop_car_list_item_down);
			holder.up = (TextView) convertView
					.findViewById(R.id.shop_car_list_item_up);
			holder.number = (TextView) convertView
					.findViewById(R.id.shop_car_list_item_number);
			holder.money = (TextView) convertView
					.findViewById(R.id.shop_car_list_item_money);
			holder.image = (ImageView) convertView
					.findViewById(R.id.shop_car_list_item_imgae);
			holder.delete = (TextView) convertView
					.findViewById(R.id.shop_car_list_item_delete);
			holder.price = (TextView) convertView
					.findViewById(R.id.shop_car_list_item_price);

			// Listeners are attached once per inflated row. The cast throws ClassCastException if
			// the adapter was built with any other Context.
			holder.down.setOnClickListener((ShopCarActivity) context);
			holder.up.setOnClickListener((ShopCarActivity) context);
			holder.delete.setOnClickListener((ShopCarActivity) context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The marker is reset to red_round first because a recycled row may still carry
		// wite_round. Only a state of "0" switches it to wite_round; null or any other value
		// leaves red_round.
		holder.select.setBackgroundResource(R.drawable.red_round);
		// 设置是否被选中
		if ("0".equals(list.get(position).getState())) {
			holder.select.setBackgroundResource(R.drawable.wite_round);
		}
		holder.synopsis.setText(list.get(position).getSynopsis());
		// Positions are set on every bind, not only on inflation, because a recycled row now
		// stands for a different index. A click handler can then map the clicked view back to this
		// position.
		holder.down.setTag(position);
		holder.up.setTag(position);
		holder.delete.setTag(position);

		holder.number.setText(String.valueOf(list.get(position).getBuyNumber()));
		// Money and price name always come from the first price entry, so each commodity in the
		// cart needs at least one entry.
		holder.money.setText("￥ "
				+ list.get(position).getPrices().get(0).getFalsePrice());
		holder.price.setText(list.get(position).getPrices().get(0)
				.getPriceName());
		AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(list.get(position).getUrl(),
				holder.image, options, annima);
		return convertView;
	}

	private static class ViewHolder {
		TextView select, down, up, delete;
		TextView synopsis, price, number, money;
		ImageView image;

	}

	/**
	 * Keeps one static URI list for all its instances. A URI fades in over 1000 ms only on its
	 * first non-null load, and later loads show it without animation.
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

	private int downX = 0, downY = 0;
}
