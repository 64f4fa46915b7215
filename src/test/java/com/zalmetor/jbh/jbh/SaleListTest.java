/*
 * Tests the two sale lists, SpecialPriceActivity and ZeroBuyActivity, which share the list view
 * zero_buy_list_view with a header row before the data and a footer row after it. Tests change the
 * shared backend data under a lock on server.data() and restore it in finally blocks. The
 * jbh.location property gives the screens a location fix, and noFix clears it after each test. The
 * paging and failure helpers add copies of a commodity to fill more than one page, then drive the
 * list through Lists' pull, scrollToEnd and tap.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static com.zalmetor.jbh.jbh.Lists.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SaleListTest extends ServerTest {

	@After
	public void noFix() {
		// Cleared after every test, even one that fails early, so a fix never carries into the
		// next test.
		System.clearProperty("jbh.location");
	}

	private static ListView list(Activity activity, int rows) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.zero_buy_list_view);
		// Waits until the data rows, header and footer excluded, reach the expected count.
		waitFor(() -> rows(list) == rows);
		return list;
	}

	private static String state(ListView list, int row) {
		// Position row + 1 skips the header: data row 0 sits at list position 1.
		return cell(list, row + 1, R.id.zero_buy_item_state);
	}

	private static String footer(ListView list) {
		// The last adapter position is the footer; its second child holds the footer text.
		return ((TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(1)).getText().toString();
	}

	/** Type-6 commodities of the located city with 正在热卖 / 售罄; a row opens its detail. */
	@Test
	public void specialPrice() throws Exception {
		System.setProperty("jbh.location", "31.2304,121.4737,上海市");
		JSONObject c = commodity(server.data(), 202);
		// Backend data is changed only under its lock, as everywhere in this class.
		synchronized (server.data()) {
			// Set to 0 here and put back to 15 in finally; the second row is expected to read 售罄.
			c.put("falseNumber", 0);
		}
		try {
			SpecialPriceActivity activity = start(SpecialPriceActivity.class);
			ListView list = list(activity, 2);
			assertEquals("特价专区 上海市", text(activity, R.id.head_title) + " " + text(activity, R.id.head_city));
			// Position 1 is the first data row.
			assertEquals("美孚1号 0W-40 全合成机油保养套餐 ￥399.0 ￥568.0 正在热卖 售罄", cell(list, 1, R.id.zero_buy_item_name) + " "
					+ cell(list, 1, R.id.zero_buy_item_true_price) + " " + cell(list, 1, R.id.zero_buy_item_false_price) + " " + state(list, 0) + " " + state(list, 1));
			// Position 1, the first data row, is commodity 201.
			tap(list, 1);
			Intent next = next(activity);
			assertEquals(CommodityContentTwoActivity.class.getName() + " 201", next.getComponent().getClassName() + " " + next.getStringExtra("commodityId"));
		} finally {
			synchronized (server.data()) {
				c.put("falseNumber", 15);
			}
		}
	}

	/** Without a fix, type-1 commodities of 区域 with 正在热卖 / 未开始 / 售罄 (ended, sold out); a row opens its detail. */
	@Test
	public void zeroBuy() throws Exception {
		ZeroBuyActivity activity = start(ZeroBuyActivity.class);
		ListView list = list(activity, 5);
		// Without the property no fix comes: a 定位失败！ toast, and the head shows 区域.
		assertEquals("定位失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("区域", text(activity, R.id.head_city));
		assertEquals("正在热卖 未开始 售罄 售罄 正在热卖", state(list, 0) + " " + state(list, 1) + " " + state(list, 2) + " " + state(list, 3) + " " + state(list, 4));
		// Position 2 is the second data row, commodity 102.
		tap(list, 2);
		Intent next = next(activity);
		assertEquals(CommodityContentActivity.class.getName() + " 102", next.getComponent().getClassName() + " " + next.getStringExtra("commodityId"));
	}

	/** A short page ends the list; a new city starts again at page 1; a pull asks afresh. */
	@Test
	public void pagesEndAndRestart() throws Exception {
		paging(SpecialPriceActivity.class, 201, 8);
		paging(ZeroBuyActivity.class, 101, 6);
	}

	/** With copies of a commodity of store 1 added, 11 in 区域 and 10 in 上海市; without them, copies fewer in 上海市. */
	private static void paging(Class<? extends Activity> screen, int id, int copies) throws Exception {
		JSONArray all = server.data().getJSONArray("commodities");
		int before = all.length();
		synchronized (server.data()) {
			for (int i = 1; i <= copies; i++) {
				// Each copy is a fresh object made from the JSON text, with id id * 10 + i; for
				// 201 and 8 copies that gives ids 2011 to 2018.
				all.put(new JSONObject(commodity(server.data(), id).toString()).put("id", id * 10 + i));
			}
		}
		ListView list;
		try {
			Activity activity = start(screen);
			// The first page holds 10 rows, and the footer offers more.
			list = list(activity, 10);
			assertEquals("加载更多", footer(list));
			scrollToEnd(list);
			// The second page brings a single row, fewer than a full page, so the footer reads
			// 没有更多了 and a further scroll to the end changes nothing.
			waitFor(() -> rows(list) == 11);
			assertEquals("没有更多了", footer(list));
			scrollToEnd(list);
			assertEquals("没有更多了", footer(list));

			activity.findViewById(R.id.head_city_ll).performClick();
			ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
			// The city picker's result comes back with request code 1001 and 上海市, as if chosen by
			// a user.
			shadowOf(activity).receiveResult(asked.intent, 1001, new Intent().putExtra("city", "上海市"));
			waitFor(() -> rows(list) == 10);
			// Page 1 again: 10 rows, position 1 holding the original commodity.
			assertEquals(id, list.getAdapter().getItemId(1));
		} finally {
			synchronized (server.data()) {
				// Removing at index before from the end back takes off exactly the copies added.
				while (all.length() > before) {
					all.remove(before);
				}
			}
		}
		// With the copies gone, a pull loads afresh: for 201 with 8 copies, 10 - 8 = 2 rows.
		pull(list);
		waitFor(() -> rows(list) == 10 - copies);
	}

	/** While the backend fails, a pull ends and a load more asks for its page again once it answers. */
	@Test
	public void failedLoadsComeBack() throws Exception {
		failing(SpecialPriceActivity.class, 201, 8);
		failing(ZeroBuyActivity.class, 101, 6);
		assertEquals("加载失败！", ShadowToast.getTextOfLatestToast());
	}

	private static void failing(Class<? extends Activity> screen, int id, int copies) throws Exception {
		JSONArray all = server.data().getJSONArray("commodities");
		int before = all.length();
		AtomicInteger asked = new AtomicInteger();
		JSONObject broken = broken(asked);
		synchronized (server.data()) {
			for (int i = 1; i <= copies; i++) {
				all.put(new JSONObject(commodity(server.data(), id).toString()).put("id", id * 10 + i));
			}
		}
		try {
			// The first page loads before the broken entry is added, so it comes through.
			ListView list = list(start(screen), 10);
			// Position 0 is the header; its top padding going negative marks the pull as ended.
			View header = list.getAdapter().getView(0, null, list);
			synchronized (server.data()) {
				all.put(broken);
			}
			pull(list);
			waitFor(() -> header.getPaddingTop() < 0);
			scrollToEnd(list);
			// Two failed listings, one for the pull and one for the load more.
			waitFor(() -> asked.get() == 2);
			synchronized (server.data()) {
				// With the broken entry removed, the backend can answer again.
				all.remove(all.length() - 1);
			}
			waitFor(() -> {
				// Scrolling to the end is repeated inside the wait until the same page is asked
				// again and the 11th row arrives.
				scrollToEnd(list);
				return rows(list) == 11;
			});
			// Position 11, with the header at 0, is the 11th data row: the last copy, e.g. 2018
			// for 201 with 8 copies.
			assertEquals(id * 10 + copies, list.getAdapter().getItemId(11));
		} finally {
			synchronized (server.data()) {
				while (all.length() > before) {
					all.remove(before);
				}
			}
		}
	}

	/** Left before the first fix, a sale list asks for it again on return and loads. */
	@Test
	public void locationAskedAgainOnReturn() throws Exception {
		for (Class<? extends Activity> screen : new Class[] {SpecialPriceActivity.class, ZeroBuyActivity.class}) {
			// Each screen is left and brought back with no location property set, before any fix
			// arrived.
			Activity activity = Robolectric.buildActivity(screen).create().start().resume().pause().stop().restart().resume().get();
			ListView list = (ListView) activity.findViewById(R.id.zero_buy_list_view);
			// Rows appearing shows the location was asked for again on return and the list loaded.
			waitFor(() -> rows(list) > 0);
		}
	}
}
