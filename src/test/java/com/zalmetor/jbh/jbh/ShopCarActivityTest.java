/*
 * Tests the shopping cart screen against the backend's cart data. open() logs a user in, starts
 * the cart with commodityId "401" and waits for a given number of rows. The helpers tap freshly
 * built row views, and total() and marker() idle the main looper first so that pending updates
 * have been applied. inCart reads the backend's cart under its lock to confirm deletes. The
 * checkout test hands the chosen commodity to BuyCommodityActivity and fills the order with
 * helpers from BuyCommodityActivityTest.
 */
package com.zalmetor.jbh.jbh;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetor.entry.Commodity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.zalmetor.jbh.jbh.BuyCommodityActivityTest.car;
import static com.zalmetor.jbh.jbh.BuyCommodityActivityTest.fields;
import static com.zalmetor.jbh.jbh.BuyCommodityActivityTest.lastOrder;
import static com.zalmetor.jbh.jbh.BuyCommodityActivityTest.name;
import static com.zalmetor.jbh.jbh.BuyCommodityActivityTest.payment;
import static com.zalmetor.jbh.jbh.BuyCommodityActivityTest.store;
import static com.zalmetor.jbh.jbh.BuyCommodityActivityTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopCarActivityTest extends ServerTest {

	private static ShopCarActivity open(String uid, String phone, final int rows) throws Exception {
		login(uid, phone);
		final ShopCarActivity a = start(ShopCarActivity.class, new Intent().putExtra("commodityId", "401"));
		// The expected row count comes from the caller: 2, 3 and 2 in the tests below.
		waitFor(() -> list(a).getAdapter().getCount() == rows);
		return a;
	}

	private static ListView list(ShopCarActivity a) {
		return (ListView) a.findViewById(R.id.shop_car_list_view);
	}

	private static void tapRow(ShopCarActivity a, int pos) {
		ListView list = list(a);
		// Tapping a row toggles its selection; the tests start with every row selected, so the
		// first tap on a row deselects it.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	private static void tapInRow(ShopCarActivity a, int pos, int id) {
		// Builds the row anew and clicks the child with the given id, such as the delete, up or
		// down button.
		list(a).getAdapter().getView(pos, null, list(a)).findViewById(id).performClick();
	}

	private static String total(ShopCarActivity a) {
		// Updates posted to the main looper must run before the total text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return text(a, R.id.shop_car_money_all);
	}

	private static int marker(ShopCarActivity a) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getCreatedFromResId names the drawable resource: red_round when every row is selected
		// and wite_round otherwise, as the tests check.
		return shadowOf(a.findViewById(R.id.shop_car_select_all_round).getBackground()).getCreatedFromResId();
	}

	private static boolean inCart(int id) throws Exception {
		// The backend's threads change the cart, so it is read under the lock on server.data().
		synchronized (server.data()) {
			JSONArray cart = server.data().getJSONArray("cart");
			for (int i = 0; i < cart.length(); i++) {
				if (cart.getJSONObject(i).getInt("id") == id) {
					return true;
				}
			}
		}
		return false;
	}

	/** The entries with their total; delete removes one; check out with none, then with the selected one, its variant in the order. */
	@Test
	public void cartDeletesAndChecksOut() throws Exception {
		final ShopCarActivity a = open("1", "13800138000", 2);
		View row = list(a).getAdapter().getView(1, null, list(a));
		assertEquals("进口水晶硬蜡打蜡", ((TextView) row.findViewById(R.id.shop_car_list_item_price)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.shop_car_list_item_number)).getText().toString());
		// ￥694.0 covers both entries. After row 1 is deleted the total is ￥358.0, so row 1 was 694
		// − 358 = 336 = 2 × 168.
		assertEquals("合计：￥694.0", total(a));

		tapInRow(a, 1, R.id.shop_car_list_item_delete);
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertEquals("删除商品成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(inCart(2));
		assertEquals("合计：￥358.0", total(a));

		// Deselecting the only row leaves nothing selected, so submit only shows the toast and
		// starts no activity.
		tapRow(a, 0);
		a.findViewById(R.id.shop_car_submit).performClick();
		assertEquals("请您先选取你需要结算的商品", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
		a.findViewById(R.id.shop_car_select_all).performClick();
		a.findViewById(R.id.shop_car_submit).performClick();
		Intent buy = next(a);
		assertEquals(BuyCommodityActivity.class.getName(), buy.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<Commodity> chosen = (List<Commodity>) buy.getSerializableExtra("selectCommoditys");
		assertEquals(1, chosen.size());
		assertEquals(401, chosen.get(0).getId());

		// The order form is filled by BuyCommodityActivityTest's helpers and submitted; the check
		// dialog appears once the backend has answered.
		BuyCommodityActivity c = car(payment(store(start(BuyCommodityActivity.class, buy), 1), "到店支付"));
		today(c);
		name(c, "张伟");
		c.findViewById(R.id.buy_commodity_submit).performClick();
		waitFor(() -> dialogText(R.id.check_dialog_content) != null);
		// The order line keeps the cart entry's variant: commodity 401, price 4011, quantity 1.
		assertEquals("401 4011 1", fields(lastOrder().getJSONArray("lines").getJSONObject(0), "cid pid commodityNumber"));
	}

	/** Two deletes tapped before the first answer each remove their own entry. */
	@Test
	public void quickDeletesRemoveTheirOwnEntries() throws Exception {
		// User 3 gets three entries, 201 to 203, under the lock.
		synchronized (server.data()) {
			server.data().getJSONArray("cart")
					.put(new JSONObject().put("id", 201).put("uid", 3).put("cid", 301).put("pid", 3011).put("number", 1))
					.put(new JSONObject().put("id", 202).put("uid", 3).put("cid", 302).put("pid", 0).put("number", 1))
					.put(new JSONObject().put("id", 203).put("uid", 3).put("cid", 303).put("pid", 0).put("number", 1));
		}
		final ShopCarActivity a = open("3", "13700137000", 3);
		tapInRow(a, 0, R.id.shop_car_list_item_delete);
		// The second delete is clicked before the first one's answer arrives. Entries 201 and 202
		// must go while 203, at ￥168 each, stays, so each delete removes its own entry.
		tapInRow(a, 1, R.id.shop_car_list_item_delete);
		waitFor(() -> list(a).getAdapter().getCount() == 1 && !inCart(201) && !inCart(202));
		View row = list(a).getAdapter().getView(0, null, list(a));
		assertEquals("进口水晶硬蜡打蜡", ((TextView) row.findViewById(R.id.shop_car_list_item_price)).getText().toString());
		assertEquals("合计：￥168.0", total(a));
	}

	/** The total sums the selected entries at their variant's price; quantity and selection change it. */
	@Test
	public void totalFollowsSelectionQuantityAndVariant() throws Exception {
		// User 2 gets entry 101 (commodity 301, price 3012, 1 unit) and entry 102 (commodity 401,
		// price 4012, 2 units).
		synchronized (server.data()) {
			server.data().getJSONArray("cart")
					.put(new JSONObject().put("id", 101).put("uid", 2).put("cid", 301).put("pid", 3012).put("number", 1))
					.put(new JSONObject().put("id", 102).put("uid", 2).put("cid", 401).put("pid", 4012).put("number", 2));
		}
		final ShopCarActivity a = open("2", "13900139000", 2);
		// ￥901.0 = 45 + 2 × 428, since deselecting row 1 leaves ￥45.0 for row 0.
		assertEquals("合计：￥901.0", total(a));
		assertEquals(R.drawable.red_round, marker(a));
		tapRow(a, 1);
		assertEquals("合计：￥45.0", total(a));
		assertEquals(R.drawable.wite_round, marker(a));
		tapRow(a, 0);
		assertEquals("合计：￥0.0", total(a));
		a.findViewById(R.id.shop_car_select_all).performClick();
		assertEquals("合计：￥901.0", total(a));
		assertEquals(R.drawable.red_round, marker(a));

		tapInRow(a, 1, R.id.shop_car_list_item_down);
		tapInRow(a, 1, R.id.shop_car_list_item_down);
		// Two taps on down give 45 + 428 = 473, so the quantity of row 1 goes from 2 to 1 and
		// stays at 1 on the second tap.
		assertEquals("合计：￥473.0", total(a));
		tapInRow(a, 0, R.id.shop_car_list_item_up);
		// Up on row 0 gives 2 × 45 + 428 = 518.
		assertEquals("合计：￥518.0", total(a));

		tapRow(a, 0);
		assertEquals(R.drawable.wite_round, marker(a));
		tapInRow(a, 0, R.id.shop_car_list_item_delete);
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertFalse(inCart(101));
		// After the deselected row is deleted, the only row left is selected, so the marker turns
		// red again and the total is ￥428.0.
		assertEquals(R.drawable.red_round, marker(a));
		assertEquals("合计：￥428.0", total(a));
	}
}
