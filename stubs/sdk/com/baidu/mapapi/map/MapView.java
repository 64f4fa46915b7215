// Stand-in for the Baidu map SDK's MapView. It draws no map: it places each marker's icon by
// Web Mercator projection around the map status' centre (the view's middle), tip at the point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		MapStatus status = map.status;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = (right - left) / 2;
			int y = (bottom - top) / 2;
			if (status != null && status.target != null) {
				double world = 256 * Math.pow(2, status.zoom);
				LatLng p = ((Marker) child.getTag()).position;
				x += (int) Math.round((p.longitude - status.target.longitude) / 360 * world);
				y += (int) Math.round((mercatorY(status.target) - mercatorY(p)) / (2 * Math.PI) * world);
			}
			int w = child.getMeasuredWidth();
			child.layout(x - w / 2, y - child.getMeasuredHeight(), x - w / 2 + w, y);
		}
	}

	private static double mercatorY(LatLng p) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p.latitude) / 2));
	}
}
