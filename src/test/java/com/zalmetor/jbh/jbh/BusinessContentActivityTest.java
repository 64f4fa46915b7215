/*
 * Exercises the two store screens: the store with its services, opened from the checkout, and the
 * store with its goods. The store, screen, yes and shown helpers open that first screen and read
 * the intents, dialogs and rows these screens produce. NaviLibraries shadows the navigation
 * manager to record the native library path, which ownLibraries checks and then resets; storeMap
 * in BusinessActivityTest uses both.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zalmetor.entry.Business;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusinessContentActivityTest extends ServerTest {

	/**
	 * The navigation test sets the fix; clearing it after each test keeps noFixNoNavigation and
	 * the others without one.
	 */
	@After
	public void noFix() {
		System.clearProperty("jbh.location");
	}

	/**
	 * Resolves an intent's target class by name and is also used by the other screen tests; a null
	 * intent, or one with no component, throws a NullPointerException.
	 */
	static Class<?> screen(Intent intent) throws Exception {
		return Class.forName(intent.getComponent().getClassName());
	}

	private static void yes() {
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.phone_dialog_yes_button).performClick();
	}

	/**
	 * Reads the content view's visibility from a freshly built row, so the check does not depend
	 * on what is on screen.
	 */
	private static boolean shown(ListView list, int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.business_type_item_content).getVisibility() == View.VISIBLE;
	}

	/**
	 * The activity extra marks the store as opened from the checkout; the wait ends once the
	 * store's name has loaded.
	 */
	private static BusinessContentActivity store(String id) throws Exception {
		BusinessContentActivity a = start(BusinessContentActivity.class,
				new Intent().putExtra("activity", "BuyCommodityActivity").putExtra("businessId", id));
		waitFor(() -> text(a, R.id.business_content_name).length() > 0);
		return a;
	}

	/** The store with its services; reviews, call, and book back to the checkout. */
	@Test
	public void storeForBooking() throws Exception {
		BusinessContentActivity a = store("1");
		assertEquals("1326单", text(a, R.id.business_content_fitsh));
		ListView services = (ListView) a.findViewById(R.id.business_content_list_view);
		assertEquals(4, services.getAdapter().getCount());
		// Row 0 starts open; opening row 1 closes it, so only one service is expanded at a time.
		assertEquals(true, shown(services, 0));
		services.performItemClick(null, 1, 1);
		assertEquals(false, shown(services, 0));
		assertEquals(true, shown(services, 1));

		a.findViewById(R.id.business_content_assess_ll).performClick();
		Intent reviews = next(a);
		assertEquals(AssessActivity.class, screen(reviews));
		assertEquals(1, reviews.getIntExtra("state", -1));
		assertEquals("1", reviews.getStringExtra("businessId"));

		a.findViewById(R.id.business_content_phone_ll).performClick();
		assertEquals("你要拨打商家电话吗？", dialogText(R.id.phone_dialog_content));
		yes();
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL + " tel:021-64001001", call.getAction() + " " + call.getDataString());

		a.findViewById(R.id.business_content_submit).performClick();
		Intent back = next(a);
		assertEquals(BuyCommodityActivity.class, screen(back));
		// The return to the checkout carries CLEAR_TOP and the chosen store as a serializable
		// Business.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("车护汽车服务(徐汇旗舰店)", ((Business) back.getSerializableExtra("business")).getName());
	}

	/** A store booked full for today says so and goes nowhere. */
	@Test
	public void dayFullyBooked() throws Exception {
		BusinessContentActivity a = store("12");
		a.findViewById(R.id.business_content_submit).performClick();
		assertEquals("抱歉！该门店今天预约已满了，您可以选择其他门店安装！", dialogText(R.id.check_dialog_content));
		assertNull(next(a));
	}

	/** The store and its goods 8 a page; a package opens the timed-sale detail, others the detail; call. */
	@Test
	public void storeAndGoods() throws Exception {
		BusinessCommodityActivity a = start(BusinessCommodityActivity.class,
				new Intent().putExtra("activity", "HomeActivity").putExtra("businessId", "1"));
		ListView list = (ListView) a.findViewById(R.id.business_commodity_list_view);
		// The 9 rows are eight goods plus a last row; clicking that last row at position 8 loads
		// the next eight, giving 17.
		waitFor(() -> list.getAdapter().getCount() == 9);
		assertEquals("车护汽车服务(徐汇旗舰店)", text(a, R.id.business_commodity_name));
		list.performItemClick(list.getAdapter().getView(8, null, list), 8, -1);
		waitFor(() -> list.getAdapter().getCount() == 17);

		// Row 0 holds package 101 and opens the timed-sale detail; row 4 holds 201 and opens the
		// plain detail.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent open = next(a);
		assertEquals(CommodityContentActivity.class, screen(open));
		assertEquals("101", open.getStringExtra("commodityId"));
		list.performItemClick(null, 4, list.getAdapter().getItemId(4));
		open = next(a);
		assertEquals(CommodityContentTwoActivity.class, screen(open));
		assertEquals("201", open.getStringExtra("commodityId"));

		a.findViewById(R.id.business_commodity_phone_ll).performClick();
		yes();
		assertEquals("tel:021-64001001", next(a).getDataString());
	}

	/** A store the app cannot read ends the loading of both store screens. */
	@Test
	public void unreadableStoreEndsLoading() throws Exception {
		// The first backend store gets the unreadable latitude "?", and the original value is put
		// back in finally.
		JSONObject store = server.data().getJSONArray("stores").getJSONObject(0);
		Object latitude = store.get("latitude");
		synchronized (server.data()) {
			store.put("latitude", "?");
		}
		try {
			Intent intent = new Intent().putExtra("activity", "BuyCommodityActivity").putExtra("businessId", "1");
			// The same intent starts both screens, and the wait needs both loading overlays gone.
			View content = start(BusinessContentActivity.class, intent).findViewById(R.id.business_content_loading);
			View goods = start(BusinessCommodityActivity.class, intent).findViewById(R.id.business_commodity_loading);
			waitFor(() -> content.getVisibility() == View.GONE && goods.getVisibility() == View.GONE);
		} finally {
			synchronized (server.data()) {
				store.put("latitude", latitude);
			}
		}
	}

	/** Records where the navigation engine is told to load its native libraries from. */
	@Implements(BaiduNaviManager.class)
	public static class NaviLibraries {
		/**
		 * Static, so ownLibraries can read it without the shadow instance; ownLibraries sets it
		 * back to null after each check.
		 */
		static String path;

		/**
		 * Under this shadow, the call only records the path it is given.
		 */
		@Implementation
		public void setNativeLibraryPath(String path) {
			NaviLibraries.path = path;
		}
	}

	/** The engine's native libraries come from the app's own files, not from the shared SD card. */
	static void ownLibraries() {
		// The path doubles as the failure message; a path never set is still null and fails here
		// with a NullPointerException.
		assertTrue(NaviLibraries.path, NaviLibraries.path.startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
		// Reset so a later check cannot pass on a path recorded earlier.
		NaviLibraries.path = null;
	}

	/** With a fix (and the SD card the engine needs), a store's address hands the route to the guide screen. */
	@Test
	@Config(shadows = NaviLibraries.class)
	public void navigation() throws Exception {
		System.setProperty("jbh.location", "31.2304,121.4737,上海市");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BusinessCommodityActivity a = start(BusinessCommodityActivity.class, new Intent().putExtra("businessId", "1"));
		// Checked right after start, because the engine is given its path while the goods screen
		// sets up.
		ownLibraries();
		waitFor(() -> text(a, R.id.business_commodity_name).length() > 0);
		a.findViewById(R.id.business_commodity_address_ll).performClick();
		Intent guide = next(a);
		assertEquals(BNDemoGuideActivity.class, screen(guide));
		BNRoutePlanNode node = (BNRoutePlanNode) guide.getSerializableExtra("routePlanNode");
		// The route node carries the fix's coordinates.
		assertEquals("31.2304,121.4737", node.getLatitude() + "," + node.getLongitude());
		// The store screen, opened from the checkout, navigates the same way and sets the path
		// again.
		BusinessContentActivity b = store("1");
		ownLibraries();
		b.findViewById(R.id.business_content_address_ll).performClick();
		assertEquals(BNDemoGuideActivity.class, screen(next(b)));
	}

	/** Without a location fix there is no navigation, on both store screens. */
	@Test
	public void noFixNoNavigation() throws Exception {
		Activity[] screens = { store("1"), start(BusinessCommodityActivity.class, new Intent().putExtra("businessId", "1")) };
		int[] address = { R.id.business_content_address_ll, R.id.business_commodity_address_ll };
		for (int i = 0; i < 2; i++) {
			// Idling runs the work each screen queued on the main looper before its address is
			// clicked.
			shadowOf(Looper.getMainLooper()).idle();
			screens[i].findViewById(address[i]).performClick();
			assertEquals("定位失败，无法为您导航！", dialogText(R.id.check_dialog_content));
			assertNull(next(screens[i]));
		}
	}
}
