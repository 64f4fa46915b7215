package com.zalmetor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A grid that asks for page 1 again when pulled down at its top and for the next page when
 * scrolled to its last cell. A GridView takes no header row, so the pull hint is a separate view
 * (getHeaderView) that the screen places above the grid.
 */
public class AutoGridView extends GridView implements AbsListView.OnScrollListener {

	private static final int PAGE_SIZE = 10;

	private RefreshHeader header;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private boolean loading;
	private boolean loadFull = true;

	public AutoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(context);
		setOnScrollListener(this);
	}

	public View getHeaderView() {
		return header;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onRefreshComplete() {
		header.hide();
	}

	public void onLoadComplete() {
		loading = false;
	}

	public void setResultSize(int size) {
		loadFull = size < PAGE_SIZE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean atTop = getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		if (header.track(ev, onRefreshListener != null && atTop)) {
			onRefreshListener.onRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !loading && !loadFull && onLoadListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
