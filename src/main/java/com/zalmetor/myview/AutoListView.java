package com.zalmetor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that asks for page 1 again when pulled down past its header and for the next page when
 * scrolled to its footer. Header and footer are list rows (positions 0 and count-1) that cannot be
 * clicked, so data rows keep the adapter's item id.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PAGE_SIZE = 10;

	private RefreshHeader header;
	private ProgressBar progress;
	private TextView footText;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private boolean loading;
	// nothing to load until the first page has been answered
	private boolean loadFull = true;
	private boolean refreshed;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(context);
		addHeaderView(header, null, false);
		LinearLayout foot = new LinearLayout(context);
		foot.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		foot.setPadding(0, pad, 0, pad);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		foot.addView(progress);
		footText = new TextView(context);
		foot.addView(footText);
		addFooterView(foot, null, false);
		setFooter("正在加载…", true);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onRefreshComplete() {
		header.hide();
		refreshed = true;
	}

	public void onLoadComplete() {
		loading = false;
		refreshed = false;
	}

	/** A page shorter than PAGE_SIZE means there is nothing more to load. */
	public void setResultSize(int size) {
		loadFull = size < PAGE_SIZE;
		if (!loadFull) {
			setFooter("加载更多", false);
		} else if (size == 0 && refreshed) {
			setFooter("暂无数据", false);
		} else {
			setFooter("没有更多了", false);
		}
	}

	private void setFooter(String text, boolean busy) {
		footText.setText(text);
		progress.setVisibility(busy ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (header.track(ev, onRefreshListener != null && getFirstVisiblePosition() == 0)) {
			onRefreshListener.onRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !loading && !loadFull && onLoadListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			setFooter("正在加载…", true);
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
