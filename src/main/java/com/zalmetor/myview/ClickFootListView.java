package com.zalmetor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose footer row loads the next page when tapped. The footer tap still reaches the
 * screen's OnItemClickListener, as position == data size.
 */
public class ClickFootListView extends ListView {

	private static final int PAGE_SIZE = 8;

	private TextView footer;
	private OnLoadListener onLoadListener;
	private boolean loading;
	// nothing to load until the first page has been answered
	private boolean loadFull = true;

	public ClickFootListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(0, pad, 0, pad);
		footer.setText("正在加载…");
		addFooterView(footer, null, true);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** Ends a load; a page shorter than PAGE_SIZE means there is nothing more. */
	public void setResultSize(int size) {
		loading = false;
		loadFull = size < PAGE_SIZE;
		footer.setText(loadFull ? "没有更多了" : "点击加载更多");
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (position >= getAdapter().getCount() - getFooterViewsCount() && !loading && !loadFull
				&& onLoadListener != null) {
			loading = true;
			footer.setText("正在加载…");
			onLoadListener.onLoad();
		}
		return super.performItemClick(view, position, id);
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
