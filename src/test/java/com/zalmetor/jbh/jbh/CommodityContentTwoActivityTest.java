/*
 * Checks the regular commodity detail screen and the screens it opens: reviews, purchase notes,
 * cart, buy and share. open builds the screen through an ActivityController, so tests can drive
 * its lifecycle. It waits for the sold-count text that marks the commodity as shown. pickVariant
 * works the variant popup that the add and buy controls open. cartCount and loaders read the
 * backend cart and the live threads, so side effects can be checked beyond the screen itself.
 */
package com.zalmetor.jbh.jbh;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalmetor.entry.Commodity;
import com.zalmetor.jbh.jbh.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommodityContentTwoActivityTest extends ServerTest {

	private static ActivityController<CommodityContentTwoActivity> open(String id) throws Exception {
		final ActivityController<CommodityContentTwoActivity> c = Robolectric.buildActivity(CommodityContentTwoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommodityContentTwoActivity.class).putExtra("commodityId", id)).setup();
		// The text ending in 人购买 appears only once the commodity is filled in, and every test
		// reads fields after it.
		waitFor(() -> text(c.get(), R.id.commodity_content_sell_number).endsWith("人购买"));
		return c;
	}

	/** Taps a row of the variant popup, then one of its buttons. */
	private static void pickVariant(int row, int button) {
		// Uses the application's latest popup, so it must follow the tap that opened the variant
		// popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) popup.findViewById(R.id.select_commodity_price_list_view);
		// performItemClick is given the row's own view and id, as a real tap would send them to
		// the list's listener.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		popup.findViewById(button).performClick();
	}

	/**
	 * Sums the number field of every cart record of uid, under the data's monitor. For example,
	 * records of 3 and 2 units for user 1 give 5.
	 */
	private static int cartCount(int uid) throws Exception {
		int n = 0;
		synchronized (server.data()) {
			JSONArray cart = server.data().getJSONArray("cart");
			for (int i = 0; i < cart.length(); i++) {
				if (cart.getJSONObject(i).getInt("uid") == uid) {
					n += cart.getJSONObject(i).getInt("number");
				}
			}
		}
		return n;
	}

	/** Prices and badge; a variant added to the cart raises the badge; buy, share (cancelled), the cart's count back. */
	@Test
	public void detailAddsBuysAndShares() throws Exception {
		login("1", "13800138000");
		ActivityController<CommodityContentTwoActivity> c = open("401");
		final CommodityContentTwoActivity a = c.get();
		assertEquals("嘉实多极护 5W-30 全合成机油", text(a, R.id.commodity_content_name));
		assertEquals("￥358.0-428.0", text(a, R.id.commodity_content_true_price));
		assertTrue(text(a, R.id.commodity_content2_back_money).startsWith("返现金卷20.0元"));
		// User 1's backend cart starts at 3 units.
		waitFor(() -> text(a, R.id.head_shopcar_number).equals("3"));

		a.findViewById(R.id.commodity_content_up).performClick();
		a.findViewById(R.id.commodity_content2_add_car).performClick();
		pickVariant(0, R.id.select_commodity_price_add_car);
		// The up tap raised the quantity from 1 to 2, so adding variant 0 takes the badge from 3
		// to 5, and the backend cart agrees.
		waitFor(() -> text(a, R.id.head_shopcar_number).equals("5"));
		assertEquals("商品已加入购物车！", ShadowToast.getTextOfLatestToast());
		assertEquals(5, cartCount(1));
		// Variant 0 is the 5L one at 428.0, and it is now shown as the chosen price.
		assertEquals("“5L  428.0”", text(a, R.id.commodity_content_select_price_name));

		a.findViewById(R.id.commodity_content2_submit).performClick();
		Intent buy = next(a);
		assertEquals(BuyCommodityActivity.class.getName(), buy.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<Commodity> chosen = (List<Commodity>) buy.getSerializableExtra("selectCommoditys");
		assertEquals(1, chosen.size());
		assertEquals(401, chosen.get(0).getId());
		assertEquals(2, chosen.get(0).getBuyNumber());
		// The bought commodity carries quantity 2 and its first price entry marked selected, which
		// is variant 4012.
		assertTrue(chosen.get(0).getPrices().get(0).isSelect());
		assertEquals(4012, (int) chosen.get(0).getPrices().get(0).getId());

		a.findViewById(R.id.head_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_ll2).performClick();
		// The detail is stopped while WXEntryActivity runs and restarted after it. The cancel
		// toast and the share preference of -1 are checked only after resume.
		c.pause().stop();
		Intent wx = next(a);
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		start(WXEntryActivity.class, wx);
		c.restart().start().resume();
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, a.getSharedPreferences("message", 0).getInt("share", 0));

		a.findViewById(R.id.head_shopcar_ll).performClick();
		Intent cart = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ShopCarActivity.class.getName(), cart.getComponent().getClassName());
		// A cart result with request code 2001 carrying ShopCarNumber 4 replaces the badge count.
		shadowOf(a).receiveResult(cart, 2001, new Intent().putExtra("ShopCarNumber", 4));
		assertEquals("4", text(a, R.id.head_shopcar_number));
	}

	/** Threads of the screen's nested classes (its picture loaders) now alive. */
	static int loaders(Class<?> screen) {
		// Counts each thread at most once, by whether any frame in its stack belongs to a class
		// named screen$... .
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith(screen.getName() + "$")) {
					n++;
					// break stops at the first matching frame, so a thread with several such
					// frames still adds 1.
					break;
				}
			}
		}
		return n;
	}

	/** Add and buy tapped before the commodity arrives do not crash; a commodity without pictures shows, its loaders end with the screen. */
	@Test
	public void earlyTapsAndNoPictures() throws Exception {
		synchronized (server.data()) {
			// Commodity 302 gets no pictures, so the screen must show it without any.
			Lists.commodity(server.data(), 302).put("images", new JSONArray());
		}
		int before = loaders(CommodityContentTwoActivity.class);
		ActivityController<CommodityContentTwoActivity> c = Robolectric.buildActivity(CommodityContentTwoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommodityContentTwoActivity.class).putExtra("commodityId", "302")).create();
		c.get().findViewById(R.id.commodity_content2_add_car).performClick();
		c.get().findViewById(R.id.commodity_content2_submit).performClick();
		c.start().resume().visible();
		waitFor(() -> text(c.get(), R.id.commodity_content_sell_number).endsWith("人购买"));
		assertEquals("无水蒸汽洗车", text(c.get(), R.id.commodity_content_name));
		// The early buy tap started no screen.
		assertNull(next(c.get()));
		c.pause().stop().destroy();
		waitFor(() -> loaders(CommodityContentTwoActivity.class) <= before);
	}

	/** A review row reused for a reviewer without a picture keeps the default picture. */
	@Test
	public void reusedReviewRowKeepsDefaultPicture() throws Exception {
		synchronized (server.data()) {
			// User 0's picture is set to default.png, so their review row loads a picture from the
			// server.
			server.data().getJSONArray("users").getJSONObject(0).put("userImage", "default.png");
		}
		final ListView list = (ListView) start(AssessActivity.class, new Intent().putExtra("state", 0).putExtra("commodityId", "303"))
				.findViewById(R.id.commodity_assess_list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Clears the memory cache, so row 0's picture is loaded again instead of being set at once
		// from memory.
		ImageLoader.getInstance().clearMemoryCache();
		View row = list.getAdapter().getView(0, null, list);
		ImageView reused = (ImageView) row.findViewById(R.id.assess_item_image);
		// The row built for position 0 is reused for position 1, whose reviewer has no picture;
		// the load still running for position 0 must not land in it.
		list.getAdapter().getView(1, row, list);
		ImageView loaded = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.assess_item_image);
		// Waiting for a fresh row 0 to get its loaded picture gives the earlier load time to
		// finish before the reused row is checked.
		waitFor(() -> shadowOf(loaded.getDrawable()).getCreatedFromResId() != R.drawable.default_image);
		assertEquals(R.drawable.default_image, shadowOf(reused.getDrawable()).getCreatedFromResId());
	}

	/** Adding to the cart and viewing it need a login; the add is not sent. */
	@Test
	public void cartNeedsLogin() throws Exception {
		final CommodityContentTwoActivity a = open("201").get();
		int before;
		synchronized (server.data()) {
			// The cart's length is taken before the add, so it can be shown that no record was
			// sent.
			before = server.data().getJSONArray("cart").length();
		}
		a.findViewById(R.id.commodity_content2_add_car).performClick();
		pickVariant(1, R.id.select_commodity_price_add_car);
		assertEquals("您还未登录，登录后才能加入购物车！", dialogText(R.id.phone_dialog_content));
		synchronized (server.data()) {
			assertEquals(before, server.data().getJSONArray("cart").length());
		}
		a.findViewById(R.id.head_shopcar_ll).performClick();
		assertEquals("您还未登录，登录后能查看你专有购物车！", dialogText(R.id.phone_dialog_content));
		// The yes button of the login dialog must start LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.phone_dialog_yes_button).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** The detail's reviews show name, stars, text and day; a store's reviews likewise. */
	@Test
	public void reviewsFromDetail() throws Exception {
		CommodityContentTwoActivity a = open("303").get();
		a.findViewById(R.id.commodity_content_assess).performClick();
		Intent intent = next(a);
		// State 0 marks a commodity's reviews. The store case below uses state 1 with a
		// businessId, and expects 3 reviews.
		assertEquals(0, intent.getIntExtra("state", -1));
		final ListView list = (ListView) start(AssessActivity.class, intent).findViewById(R.id.commodity_assess_list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李娜", ((TextView) row.findViewById(R.id.assess_item_name)).getText().toString());
		// The rating must be exactly 4 stars, with a delta of 0.
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.assess_item_ratingbar)).getRating(), 0);
		assertEquals("价格实惠，就是排队等了半小时。", ((TextView) row.findViewById(R.id.assess_item_content)).getText().toString());
		assertEquals("2024-03-07", ((TextView) row.findViewById(R.id.assess_item_time)).getText().toString());

		final ListView store = (ListView) start(AssessActivity.class, new Intent().putExtra("state", 1).putExtra("businessId", "1"))
				.findViewById(R.id.commodity_assess_list_view);
		waitFor(() -> store.getAdapter().getCount() == 3);
	}

	/** The detail's purchase notes open the notes page. */
	@Test
	public void purchaseNotesFromDetail() throws Exception {
		CommodityContentTwoActivity a = open("202").get();
		a.findViewById(R.id.commodity_content_buy_know).performClick();
		BuyKnowActivity notes = start(BuyKnowActivity.class, next(a));
		assertEquals("购买须知", ((TextView) notes.findViewById(R.id.buy_know_head).findViewById(R.id.head_title)).getText().toString());
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the phrase, ignoring case, so
		// exactly one view shows the note.
		notes.getWindow().getDecorView().findViewsWithText(found, "售完即止", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
