/*
 * Tests the order lists reached from the counts of the My tab, the order detail and the review
 * flow. orders() logs a user in, opens the tab, taps one count and waits until the list has
 * loaded. tap() clicks the row whose adapter item id equals an order id and returns the intent
 * that click started. order() reads an order back from the test backend's data, so a test can
 * check what a review changed there. Screens started from intents are opened through
 * MyActivityTest.open, which first asserts the intent names the expected activity.
 */
package com.zalmetor.jbh.jbh;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalmetor.entry.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrderActivityTest extends ServerTest {

	/** Logs the user in and opens the order list behind a count of the My tab. */
	private static OrderActivity orders(String uid, String phone, int row) throws Exception {
		// Logging in before the tab opens lets the tab load this user's orders and counts.
		login(uid, phone);
		MainActivity main = MyActivityTest.myTab();
		main.findViewById(row).performClick();
		final OrderActivity list = MyActivityTest.open(next(main), OrderActivity.class);
		// The loading panel going away marks the list as filled.
		waitFor(() -> list.findViewById(R.id.order_loading_ll).getVisibility() == View.GONE);
		return list;
	}

	private static Intent tap(OrderActivity list, long orderId) {
		ListView view = (ListView) list.findViewById(R.id.order_list_view);
		// Rows are found by item id, which holds the order id, not by position; every row with
		// that id is clicked.
		for (int p = 0; p < view.getAdapter().getCount(); p++) {
			if (view.getAdapter().getItemId(p) == orderId) {
				view.performItemClick(view.getAdapter().getView(p, null, view), p, orderId);
			}
		}
		// next gives the intent the click just started.
		return next(list);
	}

	private static JSONObject order(int id) throws Exception {
		// A linear search over the backend's orders; null when no order has the id.
		for (int i = 0; i < server.data().getJSONArray("orders").length(); i++) {
			if (server.data().getJSONArray("orders").getJSONObject(i).getInt("id") == id) {
				return server.data().getJSONArray("orders").getJSONObject(i);
			}
		}
		return null;
	}

	/** A count opens the orders of its state; a count of none shows the empty picture. */
	@Test
	public void ordersOfAState() throws Exception {
		OrderActivity list = orders("1", "13800138000", R.id.my_no_pay_order);
		assertEquals("待付款订单", text(list, R.id.head_title));
		ListView view = (ListView) list.findViewById(R.id.order_list_view);
		// User 1 has one order awaiting payment; its row shows number, state and the price
		// prefixed with ￥ and given to one decimal.
		assertEquals(1, view.getAdapter().getCount());
		View row = view.getAdapter().getView(0, null, view);
		assertEquals("20240418100006", ((TextView) row.findViewById(R.id.one_order_item_number)).getText().toString());
		assertEquals("待付款", ((TextView) row.findViewById(R.id.one_order_item_state)).getText().toString());
		assertEquals("￥48.0", ((TextView) row.findViewById(R.id.one_order_item_money)).getText().toString());

		// User 3 has no order to pay, so the empty picture shows.
		OrderActivity none = orders("3", "13700137000", R.id.my_no_pay_order);
		assertEquals(View.VISIBLE, none.findViewById(R.id.order_no).getVisibility());
		// The list gets no adapter at all rather than an empty one.
		assertNull(((ListView) none.findViewById(R.id.order_list_view)).getAdapter());
	}

	/** A row opens the order, or for a to-review order of several items the list to review. */
	@Test
	@Config(shadows = BusinessContentActivityTest.NaviLibraries.class)
	public void orderRowOpensDetail() throws Exception {
		// The All count lists orders of every state, so each can be tapped below.
		OrderActivity list = orders("1", "13800138000", R.id.my_order_all);
		// Order 5 is paid; its detail shows the first store's name from the backend data and a
		// single commodity line.
		OrderContentActivity paid = MyActivityTest.open(tap(list, 5), OrderContentActivity.class);
		assertEquals("20240410100005", text(paid, R.id.order_content_number));
		assertEquals("已付款", text(paid, R.id.order_content_state));
		assertEquals("￥2396.0", text(paid, R.id.order_content_pay_money));
		assertEquals(server.data().getJSONArray("stores").getJSONObject(0).getString("bname"), text(paid, R.id.order_content_business_name));
		assertEquals(1, ((ListView) paid.findViewById(R.id.order_content_commodity_list)).getAdapter().getCount());

		// A fully reviewed order also opens the plain detail, with state 已评价.
		OrderContentActivity reviewed = MyActivityTest.open(tap(list, 1), OrderContentActivity.class);
		assertEquals("已评价", text(reviewed, R.id.order_content_state));

		// The review list is set up with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Order 3 is waiting for review and has several items, so its row leads to the review
		// list, not the detail.
		Intent review = tap(list, 3);
		assertEquals(UserAssessOverActivity.class.getName(), review.getComponent().getClassName());
		// Built with its own controller rather than open(), so the test can take it through stop
		// and restart below.
		ActivityController<UserAssessOverActivity> screen = Robolectric.buildActivity(UserAssessOverActivity.class, review).setup();
		UserAssessOverActivity toReview = screen.get();
		BusinessContentActivityTest.ownLibraries();
		assertEquals("20240315100003", text(toReview, R.id.assess_order_content_number));
		assertEquals(2, ((ListView) toReview.findViewById(R.id.assess_order_content_commodity_list)).getAdapter().getCount());
		// left without a fix and back with one, the store's address is navigated to
		System.setProperty("jbh.location", "31.2304,121.4737,上海市");
		// try/finally clears the location property even when an assertion fails, so it cannot
		// reach other tests.
		try {
			// The screen was left before the property was set; restart and resume bring it back
			// with a fix.
			screen.pause().stop().restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
			toReview.findViewById(R.id.assess_order_content_business_address_ll).performClick();
			// A tap on the store address starts the navigation screen.
			assertEquals(BNDemoGuideActivity.class, BusinessContentActivityTest.screen(next(toReview)));
		} finally {
			System.clearProperty("jbh.location");
		}
	}

	/** Stars and text on an item of an order give 感谢您的评价 and the line marked reviewed. */
	@Test
	public void reviewMarksLine() throws Exception {
		// The to-review count lists orders 4 and 3.
		OrderActivity list = orders("1", "13800138000", R.id.my_no_assess_order);
		UserAssessOverActivity items = MyActivityTest.open(tap(list, 3), UserAssessOverActivity.class);
		ListView view = (ListView) items.findViewById(R.id.assess_order_content_commodity_list);
		// Position 0 is the order's first item.
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		UserAssessActivity review = MyActivityTest.open(next(items), UserAssessActivity.class);
		assertEquals("精致洗车(五座轿车)", text(review, R.id.assess_commodity_name));
		// The count before submitting: the new review is the entry at that index.
		int before = server.data().getJSONArray("assesses").length();
		((RatingBar) review.findViewById(R.id.assess_commodity_score)).setRating(4);
		((RatingBar) review.findViewById(R.id.assess_business_score)).setRating(5);
		((TextView) review.findViewById(R.id.assess_commodity_assess_content)).setText("洗得很干净");
		review.findViewById(R.id.assess_submit).performClick();
		// Submitting answers asynchronously, so the toast is awaited.
		waitFor(() -> "感谢您的评价,您的评价是我们前进的动力！".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject o = order(3);
		assertEquals(1, o.getJSONArray("lines").getJSONObject(0).getInt("isAssess"));
		// Only the reviewed line is marked; the second stays 0, so isAllAssess stays 0 too.
		assertEquals(0, o.getJSONArray("lines").getJSONObject(1).getInt("isAssess"));
		assertEquals(0, o.getInt("isAllAssess"));
		JSONObject assess = server.data().getJSONArray("assesses").getJSONObject(before);
		assertEquals("洗得很干净", assess.getString("content"));
		// 301 is the commodity of the reviewed line.
		assertEquals(301, assess.getInt("cid"));
		assertEquals(4.0, assess.getDouble("score"), 0);
		assertEquals(5.0, assess.getDouble("businessScore"), 0);

		// The intent back to the review list carries the order with the first item now marked.
		Intent back = next(review);
		assertEquals(1, ((Order) back.getSerializableExtra("order")).getCommodities().get(0).getIsAssess());
		UserAssessOverActivity again = MyActivityTest.open(back, UserAssessOverActivity.class);
		view = (ListView) again.findViewById(R.id.assess_order_content_commodity_list);
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		// A reviewed item is refused with a toast when tapped again.
		assertEquals("该商品已经评价过了！", ShadowToast.getTextOfLatestToast());
	}

	/** Empty or blank review text gives 评价内容不能为空 and nothing is sent. */
	@Test
	public void emptyReviewRefused() throws Exception {
		OrderActivity list = orders("1", "13800138000", R.id.my_no_assess_order);
		// Order 4 opens the review screen directly, unlike order 3 with its several items.
		UserAssessActivity review = MyActivityTest.open(tap(list, 4), UserAssessActivity.class);
		int before = server.data().getJSONArray("assesses").length();
		// Text of spaces only is refused just like empty text.
		for (String content : new String[] {"", "   "}) {
			ShadowToast.reset();
			((TextView) review.findViewById(R.id.assess_commodity_assess_content)).setText(content);
			review.findViewById(R.id.assess_submit).performClick();
			assertEquals("评价内容不能为空！", ShadowToast.getTextOfLatestToast());
		}
		// Neither try reached the backend: no new review and the line still unmarked.
		assertEquals(before, server.data().getJSONArray("assesses").length());
		assertEquals(0, order(4).getJSONArray("lines").getJSONObject(0).getInt("isAssess"));
	}
}
