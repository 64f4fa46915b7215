/*
 * Binds a list of orders to list rows, one row per order, and reuses recycled rows through a
 * ViewHolder kept in each row's tag. For each row getView fills the order number and pay amount.
 * It then shows either one commodity's image and synopsis or, for any other commodity count, a
 * gallery backed by a new GalleryItemAdapter. Images load through the shared ImageLoader with the
 * options given to the constructor, and a static list of URIs makes each image fade in only the
 * first time it loads.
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

import com.zalmetor.entry.Order;
import com.zalmetor.jbh.jbh.R;
import com.zalmetor.myview.MyGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;

	private List<Order> list;

	private LayoutInflater inflate;

	private DisplayImageOptions options;

	public OrderAdapter(Context context, List<Order> list,
			DisplayImageOptions options) {
		this.context = context;
		this.list = list;
		this.options = options;
		inflate = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference rather than copying its items; notifyDataSetChanged makes the
	 * list view call getCount and getView again for the new data.
	 */
	public void updateListView(List<Order> list) {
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
		// Row ids come from the order's own id, so an id follows its order when the list is
		// reordered.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row looks up its child views. A recycled row reuses the holder
		// from its tag, so every field below must be set on every call or the row would keep a
		// previous order's data.
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.one_order_item, null);
			holder = new ViewHolder();
			holder.orderNumber = (TextView) convertView
					.findViewById(R.id.one_order_item_number);
			holder.commodityImage = (ImageView) convertView
					.findViewById(R.id.one_order_item_image);
			holder.commodityContent = (TextView) convertView
					.findViewById(R.id.one_order_item_content);
			holder.commodityPay = (TextView) convertView
					.findViewById(R.id.one_order_item_money);
			holder.state = (TextView) convertView
					.findViewById(R.id.one_order_item_state);
			holder.next = (TextView) convertView
					.findViewById(R.id.one_order_item_next);

			holder.galleryItem = (MyGallery) convertView
					.findViewById(R.id.one_order_item_gallery);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.orderNumber.setText(list.get(position).getOrderNumber());
		AnimateFirstDisplayListener annima = new AnimateFirstDisplayListener();

		// Only exactly one commodity gets the single-image layout. Zero, two or more go to the
		// gallery branch, so an order with no commodities shows an empty gallery.
		if (list.get(position).getCommodities().size() == 1) {
			// a recycled row may still be in gallery mode
			holder.commodityImage.setVisibility(View.VISIBLE);
			holder.commodityContent.setVisibility(View.VISIBLE);
			holder.galleryItem.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					list.get(position).getCommodities().get(0).getUrl(),
					holder.commodityImage, options, annima);
			holder.commodityContent.setText(list.get(position).getCommodities()
					.get(0).getSynopsis());
		} else {
			holder.commodityImage.setVisibility(View.GONE);
			holder.commodityContent.setVisibility(View.GONE);
			holder.galleryItem.setVisibility(View.VISIBLE);
			// A recycled row may show another order, so the gallery gets this order's commodities.
			GalleryItemAdapter mAdapter = new GalleryItemAdapter(context,
					list.get(position).getCommodities(), options);
			holder.galleryItem.setAdapter(mAdapter);
		}

		holder.commodityPay.setText("￥" + list.get(position).getPayMoney());

		// The state code picks a status label and a next-step label, and state 3 splits further on
		// isAssess. Any code not listed, such as 5 or -1, keeps the defaults, which match the
		// state 0 pair.
		int state = list.get(position).getState();
		boolean isAssess = list.get(position).isAssess();
		String stateStr = "未审核";
		String nextStr = "等待审核";
		if (state == 0) {
			stateStr = "未审核";
			nextStr = "等待审核";
		} else if (state == 1) {
			stateStr = "待付款";
			nextStr = "去付款";
		} else if (state == 2) {
			stateStr = "已付款";
			nextStr = "等待安装";
		} else if (state == 3 && isAssess == true) {
			stateStr = "待评价";
			nextStr = "发表评价";
		} else if (state == 3 && isAssess == false) {
			stateStr = "已评价";
			nextStr = "订单详情";
		} else if (state == 4) {
			stateStr = "已审核";
			nextStr = "等待安装";
		}
		holder.state.setText(stateStr);
		holder.next.setText(nextStr);
		return convertView;
	}

	private static class ViewHolder {
		TextView orderNumber;
		ImageView commodityImage;
		TextView commodityContent;
		TextView commodityPay;
		TextView state;
		TextView next;

		MyGallery galleryItem;

	}

	/**
	 * The displayedImages list is static, so every listener created in getView shares it. A URI
	 * fades in over 1000 ms on its first successful load and appears without animation afterwards,
	 * for example when its row scrolls back into view.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap records nothing, so a later successful load of the same URI still
			// fades in.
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
