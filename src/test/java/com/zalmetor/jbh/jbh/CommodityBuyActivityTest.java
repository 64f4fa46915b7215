/*
 * Checks the commodity list for type 10 against the test server's data. open starts the screen and
 * waits for its first page. city delivers a new city as the picker's result. The tests then page,
 * pull, break records or add to the cart. Edits to server.data() are made while holding its
 * monitor. Tests that change a record put it back in finally, so later tests see the original
 * data.
 */
package com.zalmetor.jbh.jbh;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static com.zalmetor.jbh.jbh.Lists.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommodityBuyActivityTest extends ServerTest {

	private static GridView open() throws Exception {
		CommodityBuyActivity activity = start(CommodityBuyActivity.class, new Intent().putExtra("ctid", 10L).putExtra("ctname", "机油保养"));
		assertEquals("机油保养", text(activity, R.id.head_title));
		GridView grid = (GridView) activity.findViewById(R.id.commodity_buy_grid_view);
		// The rows arrive after the screen starts, so the first page of 10 is polled for rather
		// than read at once.
		waitFor(() -> rows(grid) == 10);
		return grid;
	}

	private static void city(GridView grid, String city) {
		CommodityBuyActivity activity = (CommodityBuyActivity) grid.getContext();
		activity.findViewById(R.id.head_city).performClick();
		// The head city tap must have asked SelectCityActivity for a result; that request's intent
		// is reused to answer it.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectCityActivity.class.getName(), asked.intent.getComponent().getClassName());
		// Answers with request code 1001 and the city extra; the list then reloads for that city,
		// which the callers wait for.
		shadowOf(activity).receiveResult(asked.intent, 1001, new Intent().putExtra("city", city));
	}

	/** The type's commodities 10 a page, more on load, a new city from page 1 (kept without a fix), fresh on pull, an empty city's dialog. */
	@Test
	public void listsTheTypeInTheCity() throws Exception {
		GridView grid = open();
		// Item ids are commodity ids, so row 0 being 401 also pins the list's order.
		assertEquals(401, grid.getAdapter().getItemId(0));
		assertEquals("￥358.0", cell(grid, 0, R.id.commodity_buy_money));
		scrollToEnd(grid);
		// Reaching the end fetches page 2, which adds 2 rows of this type: 10 + 2 = 12.
		waitFor(() -> rows(grid) == 12);
		city(grid, "上海市");
		// After the city change the list holds page 1 again, 10 rows ending in commodity 411.
		waitFor(() -> rows(grid) == 10 && grid.getAdapter().getItemId(9) == 411);
		synchronized (server.data()) {
			commodity(server.data(), 402).put("synopsis", "新简介");
		}
		// The pull must fetch again, so 402's edited synopsis shows in row 1 instead of the cached
		// one.
		pull(grid);
		waitFor(() -> "新简介".equals(cell(grid, 1, R.id.commodity_buy_synopsis)));
		city(grid, "北京市");
		waitFor(() -> rows(grid) == 1 && grid.getAdapter().getItemId(0) == 408);
		city(grid, "杭州市");
		// A city with no commodities empties the list and raises the check dialog asserted next.
		waitFor(() -> rows(grid) == 0);
		assertEquals("您选择的城市暂无商品，请重新选择城市", dialogText(R.id.check_dialog_content));
	}

	/** An answer the app cannot read, or a failed request, ends the loading. */
	@Test
	public void unreadableAnswerEndsLoading() throws Exception {
		// Kept so finally can restore commodity 401 whatever the loop breaks.
		Object sales = commodity(server.data(), 401).get("salesVolume");
		try {
			// Round 0 makes salesVolume JSON null and round 1 drops the key. Each round starts a
			// fresh screen and passes only if its loading view is hidden.
			for (int i = 0; i < 2; i++) {
				synchronized (server.data()) {
					if (i == 0) {
						commodity(server.data(), 401).put("salesVolume", JSONObject.NULL);
					} else {
						commodity(server.data(), 401).remove("salesVolume");
					}
				}
				View loading = start(CommodityBuyActivity.class, new Intent().putExtra("ctid", 10L)).findViewById(R.id.commodity_buy_loading);
				waitFor(() -> loading.getVisibility() == View.GONE);
			}
		} finally {
			synchronized (server.data()) {
				commodity(server.data(), 401).put("salesVolume", sales);
			}
		}
	}

	/** A load more that fails asks for the same page again. */
	@Test
	public void failedLoadMoreAsksAgain() throws Exception {
		GridView grid = open();
		JSONArray all = server.data().getJSONArray("commodities");
		AtomicInteger asked = new AtomicInteger();
		// broken is appended after the real records, so it falls in the page that the next load
		// asks for; asked rises once that record has been used.
		JSONObject broken = broken(asked);
		synchronized (server.data()) {
			all.put(broken);
		}
		try {
			scrollToEnd(grid);
			waitFor(() -> asked.get() > 0);
		} finally {
			synchronized (server.data()) {
				// The broken record is removed as soon as it has been used, so the retried page
				// can succeed.
				all.remove(all.length() - 1);
			}
		}
		// The scroll is repeated inside the wait, because only a new load request asks for the
		// failed page again; the retry then ends at 12 rows.
		waitFor(() -> {
			scrollToEnd(grid);
			return rows(grid) == 12;
		});
	}

	/** A row's cart control, a variant (sorted dearest first), added to the backend's cart with the badge from it; sold out refused. */
	@Test
	public void addsToCartFromTheList() throws Exception {
		login("1", "13800138000");
		GridView grid = open();
		// The badge first shows user 1's backend cart count, 3.
		waitFor(() -> "3".equals(text((CommodityBuyActivity) grid.getContext(), R.id.head_shopcar_number)));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.commodity_buy_add_shopchar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		ListView variants = (ListView) view.findViewById(R.id.select_commodity_price_list_view);
		// Row 1 of the dearest-first variants is variant 4011 of commodity 401, as the cart record
		// checked below confirms.
		tap(variants, 1);
		view.findViewById(R.id.select_commodity_price_add_car).performClick();
		// The badge goes from 3 to 4 for the one unit added.
		waitFor(() -> "4".equals(text((CommodityBuyActivity) grid.getContext(), R.id.head_shopcar_number)));
		assertEquals("商品已加入购物车！", ShadowToast.getTextOfLatestToast());
		JSONArray cart = server.data().getJSONArray("cart");
		JSONObject added = cart.getJSONObject(cart.length() - 1);
		// The newest cart record is the one this add sent: user 1, commodity 401, variant 4011.
		assertEquals("1 401 4011", added.get("uid") + " " + added.get("cid") + " " + added.get("pid"));

		assertEquals(410, grid.getAdapter().getItemId(9));
		grid.getAdapter().getView(9, null, grid).findViewById(R.id.commodity_buy_add_shopchar).performClick();
		assertEquals("该商品已售罄！", ShadowToast.getTextOfLatestToast());
		// The latest popup is still the earlier one, so tapping the sold-out row 9 (commodity 410)
		// opened no variant popup.
		assertEquals(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
