/*
 * Adapts an ArrayList of Business to list rows and reuses row views through a ViewHolder kept as
 * each view's tag. Every getView call binds one Business. Its image is loaded asynchronously
 * through the shared ImageLoader with the options given at construction. A listener fades the
 * image in only the first time its URI finishes loading in the process. updateListView swaps the
 * whole list and asks the ListView to redraw.
 */
package com.zalmetor.myadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalmetor.entry.Business;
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
 * Store rows: image, name, score with stars, finished orders, address and distance.
 */
public class BusinessAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Business> list;
	private DisplayImageOptions options;
	private LayoutInflater inflate;

	public BusinessAdapter(Context context, ArrayList<Business> list, DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		inflate = LayoutInflater.from(context);
	}

	/**
	 * Holds the passed list by reference, so later changes to it show only after another
	 * notifyDataSetChanged. Passing null makes the next getCount throw.
	 */
	public void updateListView(ArrayList<Business> list) {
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
		// The screen sends this id on as "businessId".
		return list.get(i).getId();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder. Otherwise the tag already holds the holder built for that
		// view.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the row is not attached here; the ListView adds the
			// returned view itself.
			convertView = inflate.inflate(R.layout.business_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.business_list_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.business_list_item_name);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.business_list_item_ratingbar);
			holder.score = (TextView) convertView.findViewById(R.id.business_list_item_score);
			holder.finish = (TextView) convertView.findViewById(R.id.business_list_item_finish);
			holder.address = (TextView) convertView.findViewById(R.id.business_list_item_address);
			holder.distance = (TextView) convertView.findViewById(R.id.business_list_item_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Business business = list.get(i);
		// A new listener per bind costs little, because the record of shown URIs is static and
		// shared by all of them.
		AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(business.getUrl(), holder.image, options, annima);
		holder.name.setText(business.getName());
		// Set on both the stars and the text on every bind, so a recycled row never keeps the
		// previous store's score.
		holder.ratingBar.setRating((float) business.getScore());
		holder.score.setText(String.valueOf(business.getScore()));
		holder.finish.setText(business.getFinish() + "单");
		holder.address.setText(business.getAddress());
		holder.distance.setText(business.getDistance());
		return convertView;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance shares one record. Entries are only
		 * ever added, one per distinct URI that has loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed or empty load delivers a null bitmap and gets no animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in over 1000 ms the first time a URI completes. Later loads of the same
				// URI, such as a recycled row scrolling back, show the image at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Caches the row's child views so rebinding a recycled row needs no findViewById calls.
	 */
	private static class ViewHolder {
		ImageView image;
		RatingBar ratingBar;
		TextView name, score, finish, address, distance;
	}
}
