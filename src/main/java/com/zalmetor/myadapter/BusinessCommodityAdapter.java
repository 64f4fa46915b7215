/*
 * Adapts an ArrayList of Commodity to rows of image, synopsis, price and sales count, recycling
 * row views through a tagged ViewHolder. Images load through the shared ImageLoader with the
 * options passed in. A static record of finished URIs makes each image fade in only on its first
 * load. updateListView replaces the list and triggers a redraw.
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

/**
 * A store's commodity rows: image, synopsis, price and sales count.
 */
public class BusinessCommodityAdapter extends BaseAdapter {

	/**
	 * The fullwidth yen sign as an escape, prefixed to falsePrice, so 99 shows as ￥99.0 because a
	 * double always prints with a decimal part.
	 */
	private static final String RMB = "\uffe5";
	private Context context;
	private ArrayList<Commodity> list;
	private DisplayImageOptions options;
	private LayoutInflater inflate;

	public BusinessCommodityAdapter(Context context, ArrayList<Commodity> list, DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		inflate = LayoutInflater.from(context);
	}

	/**
	 * Keeps the new list by reference; a null list makes getCount throw on the next layout.
	 */
	public void updateListView(ArrayList<Commodity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The screen sends this id on as "commodityId".
		return list.get(i).getId();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		ViewHolder holder;
		// Inflate and cache views only when nothing is recycled; a recycled view brings its holder
		// in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.business_commodity_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.business_commodity_list_item_image);
			holder.synopsis = (TextView) convertView.findViewById(R.id.business_commodity_list_item_synopsis);
			holder.price = (TextView) convertView.findViewById(R.id.business_commodity_list_item_price);
			holder.finish = (TextView) convertView.findViewById(R.id.business_commodity_list_item_finish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Commodity commodity = list.get(i);
		// Listeners share one static URI record, so creating one per bind keeps no per-row state.
		AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(commodity.getUrl(), holder.image, options, annima);
		holder.synopsis.setText(commodity.getSynopsis());
		// The row shows falsePrice, not truePrice, so a commodity that BuyZeroCommodityActivity
		// has already changed would show its fee included.
		holder.price.setText(RMB + commodity.getFalsePrice());
		// The finish count with 人购买 appended, so 0 shows as 0人购买.
		holder.finish.setText(commodity.getFinish() + "人购买");
		return convertView;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every listener of this adapter class and only added to, one entry per distinct
		 * URI loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first completed load of a URI fades in over 1000 ms and records the URI; a
				// null bitmap skips this.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Caches the four child views of a row for reuse.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView synopsis, price, finish;
	}
}
