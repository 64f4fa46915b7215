/*
 * Binds a list of Assess reviews to ListView rows showing avatar, name, rating bar, numeric score,
 * text and time. getView reuses recycled rows through a ViewHolder kept as the row tag. Avatars
 * named "default.png" use a bundled drawable, and all others load through the shared ImageLoader,
 * fading in only the first time each URL loads in the process. updateListView swaps in a new list
 * and asks the view to redraw.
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

import com.zalmetor.entry.Assess;
import com.zalmetor.jbh.jbh.R;
import com.zalmetor.myview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AssessAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Assess> list;
	private LayoutInflater inflate;
	private DisplayImageOptions options;

	public AssessAdapter(Context context,ArrayList<Assess> list,DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		inflate = LayoutInflater.from(context);
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list appear on the next redraw.
	 */
	public void updateListView(ArrayList<Assess> list) {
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
		// The position doubles as the id, so ids follow positions, not reviews, after
		// updateListView.
		return i;
	}
	@Override
	public View getView(int i,View convertView,ViewGroup viewgroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.commodity_assess_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.assess_item_name);
			holder.ratingBar = (RatingBar)convertView.findViewById(R.id.assess_item_ratingbar);
			holder.score = (TextView)convertView.findViewById(R.id.assess_item_scros);
			holder.content = (TextView)convertView.findViewById(R.id.assess_item_content);
			holder.tiem = (TextView)convertView.findViewById(R.id.assess_item_time);
			holder.circleImageView = (CircleImageView)convertView.findViewById(R.id.assess_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The last path segment picks the branch. For ".../img/default.png", lastIndexOf finds the
		// final slash and +1 starts just after it, giving "default.png". A URL with no slash gives
		// index 0 and the whole string, and a null URL throws here.
		String url = list.get(i).getUrl();
		int index = url.lastIndexOf("/") + 1;
		String imagename = url.substring(index, url.length());
		if ("default.png".equals(imagename)) {
			// A download still pending for the row's earlier position must not overwrite it.
			ImageLoader.getInstance().cancelDisplayTask(holder.circleImageView);
			holder.circleImageView.setImageResource(R.drawable.default_image);
		}else {
			AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();
			ImageLoader.getInstance().displayImage(list.get(i).getUrl(), holder.circleImageView, options, annima);
		}
		
		holder.name.setText(list.get(i).getName());
		// The same score drives both the rating bar (as a float) and the text label.
		holder.ratingBar.setRating((float)list.get(i).getScroe());
		holder.score.setText(String.valueOf(list.get(i).getScroe()));
		holder.content.setText(String.valueOf(list.get(i).getContent()));
		holder.tiem.setText(list.get(i).getTime());
		
		return convertView;
	}
	/**
	 * Fades an image in over 1000 ms the first time its URL finishes loading. displayedImages is
	 * static, so it is shared by every row and adapter instance and kept for the life of the
	 * process. A URL shown again later appears without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A load that yields no bitmap is neither animated nor recorded, so a later successful
			// load of that URL still fades in.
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
	 * Holds the row's child views after the first findViewById pass, so recycled rows skip the
	 * lookups.
	 */
	private static class ViewHolder {
		TextView name,score,content,tiem;
		RatingBar ratingBar;
		CircleImageView circleImageView;
	}
}
