/*
 * Drives the store list and the store map, reading rows built from the list's adapter and the
 * latest popup window. The stores helper sets the jbh.location property that these tests use as
 * the location fix, opens the list as if from Home, and waits for its first page. The pick, scroll
 * and touch helpers then act on the list the way a user would.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.zalmetor.myview.AutoListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BusinessActivityTest extends ServerTest {

	/**
	 * Runs after each test, so a fix set through stores or setProperty never carries into the next
	 * test.
	 */
	@After
	public void noFix() {
		System.clearProperty("jbh.location");
	}

	/** The store list opened from Home, with its first page (header and footer rows included) shown. */
	private static AutoListView stores(String fix, int rows) throws Exception {
		// A null fix leaves the property as it is, so to run without a fix it must already be
		// cleared, as distanceText does before its last call.
		if (fix != null) {
			System.setProperty("jbh.location", fix);
		}
		BusinessActivity a = start(BusinessActivity.class, new Intent().putExtra("activity", "HomeActivity"));
		AutoListView list = (AutoListView) a.findViewById(R.id.business_list_view);
		// The row count includes the header and footer, so 12 means a full first page of 10
		// stores.
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Builds the row afresh from the adapter instead of reading an on-screen child, so rows
	 * scrolled out of view can be read; position 0 is the header, so 1 is the first store.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Both the spinners and the map markers open popups, so this returns whichever opened last.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Opens the spinner, then clicks the given position in its popup list, passing the position as
	 * the id too.
	 */
	private static void pick(ListView list, int spinner, int position) {
		((Activity) list.getContext()).findViewById(spinner).performClick();
		((ListView) popup().getContentView().findViewById(R.id.spinner_list)).performItemClick(null, position, position);
	}

	private static void scroll(ListView list, int direction) {
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(direction * list.getHeight());
		}
	}

	private static void touch(ListView list, int action, float y) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** Stores 10 a page; city, sort and service filters; scroll loads more, pull reloads; a row opens the store. */
	@Test
	public void storeList() throws Exception {
		AutoListView list = stores("31.2304,121.4737,上海市", 12);
		assertEquals("车护汽车服务(徐汇旗舰店)", row(list, 1, R.id.business_list_item_name));
		// City 1 leaves two stores (4 rows); city 3 brings back a full page of 12.
		pick(list, R.id.business_city, 1);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("车护(北京朝阳店)", row(list, 1, R.id.business_list_item_name));
		pick(list, R.id.business_city, 3);
		waitFor(() -> list.getAdapter().getCount() == 12);

		// Scrolled to the end and brought to rest, the list loads page two: 14 rows means two more
		// stores, at positions 11 and 12.
		scroll(list, 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals("车护(黄浦店)", row(list, 12, R.id.business_list_item_name));
		// Back at the top, a press, a small move, a long drag down and a release pull to reload,
		// so the list falls back to the first page of 12 rows.
		scroll(list, -1);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 20);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		waitFor(() -> list.getAdapter().getCount() == 12);

		// Sorting keeps the row count the same, so the wait is on the content of row 2 instead.
		pick(list, R.id.business_sort, 1);
		waitFor(() -> row(list, 2, R.id.business_list_item_name).equals("车护(浦东世纪大道店)"));
		pick(list, R.id.business_type, 2);
		// Service 2 leaves five stores (7 rows) and puts its name in the filter header.
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("车护(虹口店)", row(list, 3, R.id.business_list_item_name));
		assertEquals("轮胎服务", text((Activity) list.getContext(), R.id.business_type_name));

		// Row 1 is the first store; with the list opened from Home, it leads to the goods screen
		// with that store's id.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent open = next((Activity) list.getContext());
		assertEquals(BusinessCommodityActivity.class, BusinessContentActivityTest.screen(open));
		assertEquals("1", open.getStringExtra("businessId"));
	}

	/** Distance from the fix in m up to 1000, in whole km above, 无法定位 without a fix. */
	@Test
	public void distanceText() throws Exception {
		// From this fix, row 2 is 444 m away and shown in metres, while row 1 is beyond 1000 m and
		// shown in km.
		AutoListView near = stores("31.233,121.455,上海市", 12);
		assertEquals("444m", row(near, 2, R.id.business_list_item_distance));
		assertEquals("5km", row(near, 1, R.id.business_list_item_distance));
		assertEquals("1km", row(stores("31.2304,121.4737,上海市", 12), 2, R.id.business_list_item_distance));
		// Cleared here rather than left to stores(null, ...), which does not touch the property.
		System.clearProperty("jbh.location");
		assertEquals("无法定位", row(stores(null, 12), 1, R.id.business_list_item_distance));
	}

	/** With no services, or no cities, from the backend the stores of every city load all the same; a city then narrows them. */
	@Test
	public void storesWithoutServicesOrCities() throws Exception {
		for (String key : new String[] {"cities", "services"}) {
			JSONArray all = server.data().getJSONArray(key);
			synchronized (server.data()) {
				server.data().put(key, new JSONArray());
			}
			try {
				AutoListView list = stores(null, 12);
				// With services emptied the cities remain, so city 1 can still narrow the list to
				// two stores.
				if (key.equals("services")) {
					pick(list, R.id.business_city, 1);
					waitFor(() -> list.getAdapter().getCount() == 4);
					assertEquals("车护(北京朝阳店)", row(list, 1, R.id.business_list_item_name));
				}
			} finally {
				synchronized (server.data()) {
					server.data().put(key, all);
				}
			}
		}
	}

	private static long mapReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof BusinessMapActivity.SDKReceiver).count();
	}

	/** Own position and a marker per store; a marker's popup; navigate (with the SD card the engine needs) hands over to the guide screen; closed, the map keeps no receiver. */
	@Test
	@Config(shadows = BusinessContentActivityTest.NaviLibraries.class)
	public void storeMap() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AutoListView list = stores("31.2304,121.4737,上海市", 12);
		BusinessActivity a = (BusinessActivity) list.getContext();
		a.findViewById(R.id.head_city).performClick();
		// Built through an ActivityController rather than start, so the test can take the screen
		// through pause, stop and destroy at the end.
		ActivityController<BusinessMapActivity> screen = Robolectric.buildActivity(BusinessMapActivity.class, next(a)).setup();
		BusinessMapActivity m = screen.get();
		BusinessContentActivityTest.ownLibraries();
		MapView map = (MapView) m.findViewById(R.id.business_map_map);
		// There are 11 children: the own-position marker at index 0 and one marker for each of the
		// ten stores.
		waitFor(() -> map.getChildCount() == 11);
		assertEquals(R.drawable.icon_gcoding, shadowOf(((ImageView) map.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_markb, shadowOf(((ImageView) map.getChildAt(2)).getDrawable()).getCreatedFromResId());
		// Idling the main looper runs what the marker click queued, so the popup exists before it
		// is read.
		map.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = popup();
		assertEquals("车护(静安店)", ((TextView) popup.getContentView().findViewById(R.id.marker_item_name)).getText().toString());
		assertEquals("成交量：842单", ((TextView) popup.getContentView().findViewById(R.id.marker_item_fitsh)).getText().toString());
		popup.getContentView().findViewById(R.id.marker_item_submit).performClick();
		assertEquals(BNDemoGuideActivity.class, BusinessContentActivityTest.screen(next(m)));
		assertEquals(1, mapReceivers());
		screen.pause().stop().destroy();
		assertEquals(0, mapReceivers());
	}
}
