package com.zalmetor.jbh.jbh;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** What a person does to the app's lists (pull down at the top, scroll to the end, read or tap a row), and the backend's commodities. */
final class Lists {

	static void pull(AbsListView list) {
		scroll(list, -1);
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
		for (int[] m : moves) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
		}
	}

	static void scrollToEnd(AbsListView list) {
		scroll(list, 1);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls a screen at a time up (-1) or down (1) as far as it goes. */
	private static void scroll(AbsListView list, int way) {
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		for (int i = 0; i < 20 && list.canScrollList(way); i++) {
			list.scrollListBy(way * list.getHeight());
		}
	}

	/** Data rows, without a list's header and footer rows. */
	static int rows(AdapterView<?> list) {
		int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
		return list.getAdapter().getCount() - extra;
	}

	/** The text of view id in row pos (positions as the list counts them, headers included). */
	static String cell(AdapterView<?> list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	static void tap(AdapterView<?> list, int pos) {
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		list.performItemClick(row != null ? row : list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static JSONObject commodity(JSONObject data, int id) throws JSONException {
		JSONArray all = data.getJSONArray("commodities");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("id") == id) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** A commodity the backend fails on while it is listed; each of its tries is counted. */
	static JSONObject broken(AtomicInteger asked) {
		return new JSONObject() {
			@Override
			public int getInt(String name) throws JSONException {
				asked.incrementAndGet();
				throw new JSONException(name);
			}
		};
	}
}
