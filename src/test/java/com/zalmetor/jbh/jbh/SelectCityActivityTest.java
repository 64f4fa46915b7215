/*
 * Tests the city picker: the city list loaded from the backend, search filtering, the result
 * returned to ZeroBuyActivity, the location row, and a failed pull-to-refresh. The location row's
 * fix comes from the stub LocationClient, which reads the jbh.location system property when it
 * starts. noFix clears that property after each test, so a fix set in one test does not reach the
 * next. cities() waits for the loaded list before a test reads or taps it.
 */
package com.zalmetor.jbh.jbh;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.zalmetor.jbh.jbh.Lists.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectCityActivityTest extends ServerTest {

	@After
	public void noFix() {
		// Without this, a later test would start with the Shanghai fix that locationRow sets, not
		// with a failed fix.
		System.clearProperty("jbh.location");
	}

	private static ListView cities(SelectCityActivity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.select_city_list_view);
		// The tests take 6 from rows as the fully loaded list, and the same count is expected
		// again after the search is cleared and after the failed pull.
		waitFor(() -> rows(list) == 6);
		return list;
	}

	/** The cities A-Z under the fixed rows, the search narrows them and clears back, a city tapped goes back to the list that asked. */
	@Test
	public void cityGoesBackToTheList() throws Exception {
		ZeroBuyActivity zeroBuy = start(ZeroBuyActivity.class);
		ListView goods = (ListView) zeroBuy.findViewById(R.id.zero_buy_list_view);
		// The goods are loaded before the city change, so the later drop to one item comes from
		// the chosen city.
		waitFor(() -> rows(goods) == 5);
		zeroBuy.findViewById(R.id.head_city_ll).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(zeroBuy).getNextStartedActivityForResult();
		assertEquals(1000, asked.requestCode);
		// start() calls setClass on the intent it gets, so a copy is passed and the recorded
		// intent stays intact for receiveResult at 230.
		SelectCityActivity activity = start(SelectCityActivity.class, new Intent(asked.intent));
		assertEquals("选择城市", text(activity, R.id.head_title));
		ListView list = cities(activity);
		String[] shown = {"区域", "北京市", "杭州市", "上海市"};
		for (int i = 0; i < shown.length; i++) {
			// Positions 0 to 2 are the fixed rows, and position 2 is the location row tapped in
			// locationRow, so the cities start at position 3.
			assertEquals(shown[i], cell(list, 3 + i, R.id.city_list_item_city));
		}
		EditText search = (EditText) activity.findViewById(R.id.select_city_search);
		search.setText("sh");
		assertEquals(1, rows(list));
		// With a filter, the one match is read at position 1.
		assertEquals("上海市", cell(list, 1, R.id.city_list_item_city));
		search.setText("");
		assertEquals(6, rows(list));
		assertEquals("区域", cell(list, 3, R.id.city_list_item_city));
		search.setText("北");
		assertEquals(1, rows(list));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // drawn as the user sees it
		tap(list, 1);
		assertEquals("北京市", shadowOf(activity).getResultIntent().getStringExtra("city"));
		// The result code 1001 answers request code 1000. Replaying it into ZeroBuyActivity
		// reloads the goods for 北京市, which leaves one item with id 105.
		assertEquals(1001, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		shadowOf(zeroBuy).receiveResult(asked.intent, 1001, shadowOf(activity).getResultIntent());
		waitFor(() -> rows(goods) == 1 && goods.getAdapter().getItemId(1) == 105);
		assertEquals("北京市", text(zeroBuy, R.id.head_city));
	}

	/** The location row: while locating and after a failed fix its dialog (closed by its button), with a fix the located city. */
	@Test
	public void locationRow() throws Exception {
		// The activity is created and started but not resumed, so no fix has arrived and the
		// location row is still in its locating state.
		ActivityController<SelectCityActivity> screen = Robolectric.buildActivity(SelectCityActivity.class, new Intent()).create().start();
		ListView list = (ListView) screen.get().findViewById(R.id.select_city_list_view);
		tap(list, 2);
		assertEquals("当前仍在定位中，请耐心等待...", dialogText(R.id.dialog_content));
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_button).performClick();
		// dialogText returns null once the latest dialog is no longer showing, so this confirms
		// the button closed it.
		assertNull(dialogText(R.id.dialog_content));
		screen.resume().visible();
		// jbh.location is unset, so after resume the stub reports a failed fix and the row shows
		// 定位失败.
		assertEquals("定位失败", cell(cities(screen.get()), 2, R.id.city_list_item_city));
		tap(list, 2);
		assertEquals("当前定位失败，请手动选择城市", dialogText(R.id.dialog_content));
		// Tapping a failed location row only shows the dialog; the screen does not finish.
		assertFalse(screen.get().isFinishing());

		// The stub reads the fix in "latitude,longitude,city" form when location starts, so the
		// property must be set before the activity is started.
		System.setProperty("jbh.location", "31.2304,121.4737,上海市");
		SelectCityActivity activity = start(SelectCityActivity.class);
		tap(cities(activity), 2);
		assertEquals("上海市", shadowOf(activity).getResultIntent().getStringExtra("city"));
	}

	/** A pull while the backend fails ends, says 加载失败！ and keeps the cities. */
	@Test
	public void failedPullEnds() throws Exception {
		ListView list = cities(start(SelectCityActivity.class));
		// The header is built before the pull. A negative top padding afterwards means the pull
		// ended and the header is hidden again.
		View header = list.getAdapter().getView(0, null, list);
		JSONArray all = server.data().getJSONArray("cities");
		synchronized (server.data()) {
			// The empty city object appended to the backend's cities makes the next load fail.
			all.put(new JSONObject());
		}
		try {
			pull(list);
			waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			synchronized (server.data()) {
				all.remove(all.length() - 1);
			}
		}
		assertTrue(header.getPaddingTop() < 0);
		assertEquals(6, rows(list));
	}
}
