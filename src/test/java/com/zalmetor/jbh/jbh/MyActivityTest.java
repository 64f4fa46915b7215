package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MyActivityTest extends ServerTest {

	/** Starts the screen an intent of the app names, after checking it is the expected one. */
	static <T extends Activity> T open(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	static MainActivity myTab() throws Exception {
		final MainActivity activity = start(MainActivity.class);
		activity.findViewById(R.id.mian_my).performClick();
		waitFor(() -> activity.findViewById(R.id.my_loading).getVisibility() == View.GONE);
		return activity;
	}

	/** Logged in, the tab shows name, avatar, voucher balance and the order count of each state. */
	@Test
	public void showsUserAndOrderCounts() throws Exception {
		login("1", "13800138000");
		final MainActivity a = myTab();
		assertEquals("张伟", text(a, R.id.my_user_name));
		assertEquals("50", text(a, R.id.my_back_money));
		int[] ids = {R.id.my_order_all_number, R.id.my_no_check_order_number, R.id.my_yes_check_order_number,
				R.id.my_no_pay_order_number, R.id.my_yes_pay_order_number, R.id.my_no_assess_order_number, R.id.my_end_order_number};
		String[] counts = {"7", "1", "1", "1", "1", "2", "1"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(counts[i], text(a, ids[i]));
		}
		waitFor(() -> HomeActivityTest.shows(a.findViewById(R.id.my_image), "gray.png"));
	}

	/** Logged out, only the login entry answers. */
	@Test
	public void loggedOutOffersOnlyLogin() throws Exception {
		MainActivity a = myTab();
		assertEquals("点击登录", text(a, R.id.my_user_name));
		for (int id : new int[] {R.id.my_order_all, R.id.my_no_pay_order, R.id.my_back_money_ll, R.id.my_user_date}) {
			a.findViewById(id).performClick();
			assertNull(next(a));
		}
		a.findViewById(R.id.my_login).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** Each order count of the My tab opens the list of exactly the orders of its state / isAllAssess. */
	@Test
	public void orderBucketsOfMyTabAndOrderList() throws Exception {
		login("1", "13800138000");
		MainActivity a = myTab();
		// all: 10; 未审核: 0; 已审核: 4; 待付款: 1; 已付款: 2; 待评价: 3 and not all reviewed; 已评价: 3 and all reviewed
		int[] rows = {R.id.my_order_all, R.id.my_no_check_order, R.id.my_yes_check_order, R.id.my_no_pay_order,
				R.id.my_yes_pay_order, R.id.my_no_assess_order, R.id.my_end_order};
		long[][] orders = {{8, 7, 6, 5, 4, 3, 1}, {7}, {8}, {6}, {5}, {4, 3}, {1}};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			final OrderActivity list = open(next(a), OrderActivity.class);
			assertEquals(i, list.getIntent().getIntExtra("OrderState", -1));
			assertEquals(orders[i].length, list.getIntent().getIntExtra("OrderNumber", -1));
			waitFor(() -> list.findViewById(R.id.order_loading_ll).getVisibility() == View.GONE);
			ListView view = (ListView) list.findViewById(R.id.order_list_view);
			long[] shown = new long[view.getAdapter().getCount()];
			for (int p = 0; p < shown.length; p++) {
				shown[p] = view.getAdapter().getItemId(p);
			}
			assertArrayEquals(orders[i], shown);
		}
	}
}
