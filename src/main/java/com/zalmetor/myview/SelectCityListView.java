package com.zalmetor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list with one pull-to-refresh header row (position 0) before the adapter's rows.
 * onRefreshLoad() hides the header once the answer is in.
 */
public class SelectCityListView extends ListView {

	private RefreshHeader header;
	private OnRefreshListener onRefreshListener;

	public SelectCityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(context);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshLoad() {
		header.hide();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (header.track(ev, onRefreshListener != null && getFirstVisiblePosition() == 0)) {
			onRefreshListener.onRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
