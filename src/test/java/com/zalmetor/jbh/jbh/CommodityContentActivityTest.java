/*
 * Checks the zero-price sale detail screen for commodities 101 to 105 of the test server. open
 * starts the screen and waits until the id field shows the requested id, which marks the commodity
 * as loaded. The tests then read its fields, drive the quantity and buy controls, or change a
 * sale's start time on the server and watch the countdown. A further test counts the screen's
 * nested-class threads before and after it is destroyed.
 */
package com.zalmetor.jbh.jbh;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetor.entry.Commodity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommodityContentActivityTest extends ServerTest {

	private static CommodityContentActivity open(String id) throws Exception {
		final CommodityContentActivity a = start(CommodityContentActivity.class, new Intent().putExtra("commodityId", id));
		// The id view is filled only after the fetched commodity is shown, so every other field is
		// read after this wait.
		waitFor(() -> text(a, R.id.commodity_content_id).equals(id));
		return a;
	}

	/** The open sale shows its data and countdown; quantity and buy lead to the zero-buy checkout. */
	@Test
	public void openSaleLeadsToZeroBuyCheckout() throws Exception {
		final CommodityContentActivity a = open("101");
		assertEquals("零元精致洗车", text(a, R.id.commodity_content_name));
		assertEquals("￥0.0", text(a, R.id.commodity_content_true_price));
		assertEquals("￥45.0", text(a, R.id.commodity_content_false_price));
		assertEquals("剩余50件", text(a, R.id.commodity_content_number));
		assertEquals("128人购买", text(a, R.id.commodity_content_sell_number));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.commodity_content_viewpager)).getAdapter().getCount());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.commodity_content_dots)).getChildCount());
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.commodity_content_image)).getChildCount() == 1);
		waitFor(() -> text(a, R.id.commodity_content_time).startsWith("活动结束剩余时间:"));
		TextView submit = (TextView) a.findViewById(R.id.commodity_content_submit);
		assertEquals("立即抢购", submit.getText().toString());
		assertTrue(submit.isClickable());

		a.findViewById(R.id.commodity_content_down).performClick();
		// Down at the minimum keeps 1. Then up, up, down gives 1 + 1 + 1 - 1 = 2, the buyNumber
		// extra checked below.
		assertEquals("1", text(a, R.id.commodity_content_buy_number));
		a.findViewById(R.id.commodity_content_up).performClick();
		a.findViewById(R.id.commodity_content_up).performClick();
		a.findViewById(R.id.commodity_content_down).performClick();
		submit.performClick();
		Intent buy = next(a);
		assertEquals(BuyZeroCommodityActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("2", buy.getStringExtra("buyNumber"));
		assertEquals(101, ((Commodity) buy.getSerializableExtra("commodity")).getId());
	}

	/** Not started, ended and sold-out sales cannot be bought; a countdown reaching 0 opens the sale. */
	@Test
	public void saleWindowStates() throws Exception {
		// Commodities 103 and 104 both show 抢购已结束 on the button and the time field, and their
		// button is not clickable.
		for (String id : new String[] {"103", "104"}) {
			CommodityContentActivity a = open(id);
			assertEquals("抢购已结束", text(a, R.id.commodity_content_submit));
			assertEquals("抢购已结束", text(a, R.id.commodity_content_time));
			assertFalse(a.findViewById(R.id.commodity_content_submit).isClickable());
		}

		final CommodityContentActivity waiting = open("102");
		String startTime;
		synchronized (server.data()) {
			startTime = find102().getString("buyStartTime");
		}
		// The shown start drops everything from the last '.', so a stored time ending in ":00.0"
		// shows as ":00开抢".
		final String shown = startTime.substring(0, startTime.lastIndexOf(".")) + "开抢";
		waitFor(() -> text(waiting, R.id.commodity_content_time).equals(shown));
		assertEquals("抢购未开始", text(waiting, R.id.commodity_content_submit));
		assertFalse(waiting.findViewById(R.id.commodity_content_submit).isClickable());

		synchronized (server.data()) {
			// Moves the start to 3 s from now. It is truncated to a whole second (millis / 1000 *
			// 1000), so the .S field prints 0. The newly opened screen therefore first sees the
			// sale as not started.
			find102().put("buyStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(System.currentTimeMillis() / 1000 * 1000 + 3000)));
		}
		final CommodityContentActivity a = open("102");
		assertEquals("抢购未开始", text(a, R.id.commodity_content_submit));
		// This wait outlasts the 3 s to the start, when the screen switches to the end countdown
		// and makes the button clickable.
		waitFor(() -> text(a, R.id.commodity_content_time).startsWith("活动结束剩余时间:"));
		assertEquals("立即抢购", text(a, R.id.commodity_content_submit));
		assertTrue(a.findViewById(R.id.commodity_content_submit).isClickable());
		a.findViewById(R.id.commodity_content_submit).performClick();
		assertEquals(BuyZeroCommodityActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** Leaving an open sale without pictures stops its countdown and ends its loader threads. */
	@Test
	public void leavingStopsTheSale() throws Exception {
		synchronized (server.data()) {
			// Commodity 105 gets an empty image list, so the screen is left without pictures.
			Lists.commodity(server.data(), 105).put("images", new JSONArray());
		}
		// Loader threads already alive from earlier screens are counted first, so only this
		// screen's threads must end.
		int before = CommodityContentTwoActivityTest.loaders(CommodityContentActivity.class);
		ActivityController<CommodityContentActivity> c = Robolectric.buildActivity(CommodityContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommodityContentActivity.class).putExtra("commodityId", "105")).setup();
		CommodityContentActivity a = c.get();
		waitFor(() -> text(a, R.id.commodity_content_time).startsWith("活动结束剩余时间:"));
		// After destroy, the 50 ms sleep and idle let any tick already queued run. The time text
		// is then read twice, 1.2 s apart, and is unchanged only if the countdown has stopped.
		c.pause().stop().destroy();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(a, R.id.commodity_content_time);
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(a, R.id.commodity_content_time));
		// Nested-class threads must drop back to the count from before this screen.
		waitFor(() -> CommodityContentTwoActivityTest.loaders(CommodityContentActivity.class) <= before);
	}

	/**
	 * Scans the commodities until id 102. Past the array's end getJSONObject throws, so a missing
	 * record fails the test instead of looping.
	 */
	private static JSONObject find102() throws Exception {
		for (int i = 0; ; i++) {
			JSONObject c = server.data().getJSONArray("commodities").getJSONObject(i);
			if (c.getInt("id") == 102) {
				return c;
			}
		}
	}
}
