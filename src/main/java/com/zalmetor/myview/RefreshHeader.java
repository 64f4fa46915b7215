package com.zalmetor.myview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Pull-to-refresh hint shared by AutoListView, AutoGridView and SelectCityListView. */
class RefreshHeader extends LinearLayout {

	private final TextView hint;
	private final int height;
	private float startY = -1;
	private boolean ready, refreshing;

	RefreshHeader(Context context) {
		super(context);
		height = (int) (50 * context.getResources().getDisplayMetrics().density);
		hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		hide();
	}

	/** Follows a drag; true when it was released far enough down to refresh. */
	boolean track(MotionEvent ev, boolean atTop) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!atTop) {
				startY = -1;
			} else if (startY < 0) {
				startY = ev.getY();
			} else {
				int dy = (int) (ev.getY() - startY) / 2;
				ready = dy >= height;
				hint.setText(ready ? "松开刷新" : "下拉刷新");
				setPadding(0, Math.min(Math.max(dy, 0), 2 * height) - height, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (ready) {
				refreshing = true;
				hint.setText("正在刷新…");
				setPadding(0, 0, 0, 0);
				return true;
			}
			hide();
			break;
		}
		return false;
	}

	void hide() {
		ready = refreshing = false;
		setPadding(0, -height, 0, 0);
	}
}
