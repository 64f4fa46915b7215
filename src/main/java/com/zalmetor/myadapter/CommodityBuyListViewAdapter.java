/*
 * Binds Commodity items to rows of a purchase list with image, synopsis, price, a count label and
 * a buy button. The button's label and background depend on the item's state. Every bind tags the
 * row's child views with their position and wires the button and add-to-cart icon to the hosting
 * CommodityBuyActivity as click listener, so a click handler can recover the row from the view's
 * tag. Images load through ImageLoader and fade in on the first load of each URL.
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
import com.zalmetor.jbh.jbh.CommodityBuyActivity;
import com.zalmetor.jbh.jbh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommodityBuyListViewAdapter extends BaseAdapter {

	/**
	 * Prefix placed in front of the price text.
	 */
	private static final String RMB = "\uffe5";
	private Context context;
	private List<Commodity> list;
	private DisplayImageOptions options;

	/**
	 * Reassigned on every getView call to the holder of the row being bound. Between calls it
	 * points at whichever row was bound last.
	 */
	private ViewHolder holder;

	public CommodityBuyListViewAdapter(Context context,
			List<Commodity> list, DisplayImageOptions options) {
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
		// Returns null for every position, so callers must find items through getItemId or the
		// position tags rather than getItem.
		return null;
	}

	@Override
	public long getItemId(int i) {
		// Uses the commodity's own id rather than the position, so an id stays with its item when
		// the list order changes.
		return list.get(i).getId();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.commodity_buy_list_item, null);
			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.commodity_buy_image);
			holder.itemSynopsis = (TextView) convertView
					.findViewById(R.id.commodity_buy_synopsis);
			holder.itemTruePrice = (TextView) convertView
					.findViewById(R.id.commodity_buy_money);
			holder.itemFinis = (TextView) convertView
					.findViewById(R.id.commodity_buy_finish);
			holder.itemSubimt = (TextView) convertView
					.findViewById(R.id.commodity_buy_submit);
			holder.itemAddShopCar = (ImageView) convertView.findViewById(R.id.commodity_buy_add_shopchar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();
		ImageLoader.getInstance().displayImage(list.get(i).getUrl(),
				holder.itemImage, options, annima);
		holder.itemSynopsis.setText( list.get(i).getSynopsis());
		// The price label is filled from getFalsePrice with the prefix in front.
		holder.itemTruePrice.setText(RMB+String.valueOf(list.get(i).getFalsePrice()));
		// The count from getFinish is followed by a fixed label string.
		holder.itemFinis.setText(list.get(i).getFinish() + "\u4eba\u8d2d\u4e70");
		
		// Tags are rewritten on every bind because rows are recycled. A tag left from the row's
		// earlier position would make a click act on the wrong item.
		holder.itemSubimt.setTag(i);
		holder.itemSynopsis.setTag(i);
		holder.itemTruePrice.setTag(i);
		holder.itemFinis.setTag(i);
		holder.itemAddShopCar.setTag(i);
		holder.itemImage.setTag(i);
		
		// State "0" selects the gray background and its label. Any other value, including null,
		// selects the red background and the other label.
		if ("0".equals(list.get(i).getState())) {
			holder.itemSubimt.setText("\u552e\u7f44");
			holder.itemSubimt.setBackgroundResource(R.drawable.small_gray_round);
		}else {
			holder.itemSubimt.setText("\u7acb\u5373\u8d2d\u4e70");
			holder.itemSubimt.setBackgroundResource(R.drawable.small_red_round);
		}
		// The context must be a CommodityBuyActivity, and therefore a View.OnClickListener, or
		// this cast throws ClassCastException. Only the button and the cart icon get the listener,
		// and the other tagged views have none set here.
		holder.itemSubimt.setOnClickListener((CommodityBuyActivity)context);
		holder.itemAddShopCar.setOnClickListener((CommodityBuyActivity)context);
		return convertView;
	}

	/**
	 * Fades each image in over 1000 ms the first time its URL loads successfully. The static list
	 * is shared across instances for the process lifetime, so repeat URLs skip the fade.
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
	 * Child views looked up once per inflated row and reused through the row tag.
	 */
	private static class ViewHolder {
		TextView itemTruePrice, itemSynopsis, itemFinis,itemSubimt;
		ImageView itemImage,itemAddShopCar;
	}
}
