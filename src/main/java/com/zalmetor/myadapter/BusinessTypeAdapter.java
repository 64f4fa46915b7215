/*
 * Binds BusinessType entries to list rows with an image, a name, and a content text plus divider
 * that appear only when the item's isShow is true. Rows are recycled through a ViewHolder stored
 * as the view tag. Images load through the shared ImageLoader with a listener that fades each URL
 * in only on its first successful load. updateListView replaces the backing list and triggers a
 * redraw.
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

import com.zalmetor.entry.BusinessType;
import com.zalmetor.jbh.jbh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BusinessTypeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BusinessType> list;
	private DisplayImageOptions options;
	private LayoutInflater inflate;

	@SuppressWarnings("static-access")
	public BusinessTypeAdapter(Context context,ArrayList<BusinessType> list,DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		this.inflate = LayoutInflater.from(context);
	}
	/**
	 * Stores the caller's list reference, and notifyDataSetChanged makes the ListView call
	 * getCount and getView again.
	 */
	public void updateListView(ArrayList<BusinessType> list) {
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
		// The position is the id, so ids are not tied to particular entries.
		return i;
	}

	@Override
	public View getView(int i,View convertView,ViewGroup viewgroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.business_type_itme, null);
			holder.name = (TextView) convertView.findViewById(R.id.business_type_item_name);
			holder.content = (TextView) convertView.findViewById(R.id.business_type_item_content);
			holder.image = (ImageView) convertView.findViewById(R.id.business_type_item_image);
			holder.line = (TextView) convertView.findViewById(R.id.business_type_item_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every bind, recycled rows included, asks for this row's URL on the holder's ImageView,
		// so the image always follows the current item.
		AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(list.get(i).getUrl(), holder.image, options, annima);
		holder.name.setText(list.get(i).getName());
		holder.content.setText(String.valueOf(list.get(i).getContent()));
		// Both branches set visibility explicitly. A recycled row keeps whatever the previous item
		// set, so dropping either branch would carry a hidden or shown state over to the wrong
		// entry.
		if (list.get(i).isShow()) {
			holder.content.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
		}else {
			holder.content.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Fades each image in over 1000 ms the first time its URL loads. The static list is shared by
	 * all instances of this class for the life of the process, so a URL already listed shows
	 * without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * Cached child views of one row, filled once when the row is inflated.
	 */
	private static class ViewHolder {
		TextView name,content,line;
		ImageView image;
	}
}
