/*
 * Walks the checkout through its steps as a user would, following each screen it starts and
 * getting a new checkout instance back each time, then checks the orders the backend received.
 * follow builds the started screen and keeps its controller in last. store, payment, car and today
 * fill in the store, payment method, car model and date. lastOrder and fields read the newest
 * backend order as text. Payment results come from starting WXPayEntryActivity and then pausing
 * and resuming the saved checkout.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmetor.entry.BuyType;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Price;
import com.zalmetor.jbh.jbh.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyCommodityActivityTest extends ServerTest {

	/**
	 * Controller of the screen that follow started last; tests copy it before a later follow
	 * replaces it, so they can pause and resume that checkout.
	 */
	private static ActivityController<?> last;

	/** Starts the screen the activity started, as the app would (a CLEAR_TOP return makes a new instance). */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = next(from);
		// Builds and sets up whatever class the intent names; a T that does not match fails with a
		// ClassCastException at the caller.
		last = Robolectric.buildActivity((Class<T>) BusinessContentActivityTest.screen(intent), intent).setup();
		return (T) last.get();
	}

	/** Commodity 401 in its 4L variant, two of them, as the detail screen hands it on. */
	private static Intent bought() {
		Commodity c = new Commodity();
		c.setId(401);
		c.setName("嘉实多极护 5W-30 全合成机油");
		c.setSynopsis("含机滤及工时");
		c.setBuyNumber(2);
		ArrayList<Price> prices = new ArrayList<Price>();
		// The true flag marks 4L as the chosen variant.
		prices.add(new Price(4011, "4L", 358, 458, 401, true));
		prices.add(new Price(4012, "5L", 428, 548, 401, false));
		c.setPrices(prices);
		ArrayList<Commodity> list = new ArrayList<Commodity>();
		list.add(c);
		return new Intent().putExtra("selectCommoditys", list);
	}

	/** Store list → store → book, back to the checkout. */
	static BuyCommodityActivity store(BuyCommodityActivity c, int row) throws Exception {
		c.findViewById(R.id.buy_commodity_business_ll).performClick();
		BusinessActivity stores = follow(c);
		ListView list = (ListView) stores.findViewById(R.id.business_list_view);
		// 12 rows are ten stores plus header and footer; row 1 is the first store.
		waitFor(() -> list.getAdapter().getCount() == 12);
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		BusinessContentActivity store = follow(stores);
		waitFor(() -> text(store, R.id.business_content_name).length() > 0);
		store.findViewById(R.id.business_content_submit).performClick();
		// Booking returns to the checkout through a new instance, which is what the caller gets
		// back.
		return follow(store);
	}

	/**
	 * Names of the rows seen in the last payment call, each followed by a space.
	 */
	private static String rows;

	static BuyCommodityActivity payment(BuyCommodityActivity c, String name) throws Exception {
		c.findViewById(R.id.buy_commodity_pay_type_ll).performClick();
		SelectBuyTypeActivity types = follow(c);
		ListView list = (ListView) types.findViewById(R.id.select_buy_type_list);
		rows = "";
		// Clicks each row whose name matches, passing the position as the id too; with no match
		// nothing is picked and follow gets no intent.
		for (int i = 0; i < list.getCount(); i++) {
			String row = ((BuyType) list.getAdapter().getItem(i)).getName();
			rows += row + " ";
			if (row.equals(name)) {
				list.performItemClick(null, i, i);
			}
		}
		return follow(types);
	}

	/** The car model as SelectCarTypeNextActivity returns it. */
	static BuyCommodityActivity car(BuyCommodityActivity c) {
		c.findViewById(R.id.buy_commodity_select_car_ll).performClick();
		// Reuses the intent the car click started and opens a new checkout with the car extras
		// added to it.
		return start(BuyCommodityActivity.class, next(c).putExtra("carId", 401L).putExtra("carName", "朗逸"));
	}

	/** Picks the date the picker opens on (today) and returns it. */
	static String today(BuyCommodityActivity c) {
		// The picker reads the framework clock, the minimum date the wall clock; as on a device, the picker comes after.
		long now = System.currentTimeMillis() + 1000;
		SystemClock.setCurrentTimeMillis(now);
		c.findViewById(R.id.buy_commodity_select_time_ll).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Formatted from the same now, this is the day later seen in the order's constructionTime.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
	}

	static void name(BuyCommodityActivity c, String name) {
		((EditText) c.findViewById(R.id.buy_commodity_user_name)).setText(name);
	}

	private static String orderNumber() {
		// Reads OrderNumber from the private message preferences, or an empty string when absent;
		// the tests see it hold an unpaid order's number and go empty after a booking.
		return RuntimeEnvironment.getApplication().getSharedPreferences("message", 0).getString("OrderNumber", "");
	}

	static JSONObject lastOrder() throws Exception {
		// The newest order is the last element of the backend's orders array, read while holding
		// the data lock.
		synchronized (server.data()) {
			JSONArray orders = server.data().getJSONArray("orders");
			return orders.getJSONObject(orders.length() - 1);
		}
	}

	static String fields(JSONObject o, String keys) throws Exception {
		StringBuilder out = new StringBuilder();
		for (String k : keys.split(" ")) {
			// Joins the values of the space-separated keys with single spaces, e.g. keys "state
			// payMethod" give "1 2"; a missing key throws JSONException.
			out.append(out.length() > 0 ? " " : "").append(o.get(k));
		}
		return out.toString();
	}

	private static void submitUntilToast(BuyCommodityActivity c, String toast) throws Exception {
		// Reset first so a toast left over from an earlier step cannot end the wait.
		ShadowToast.reset();
		c.findViewById(R.id.buy_commodity_submit).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Store, payment, invoice, car, voucher, date, name; the order sent and, paid in store, the booking dialog. */
	@Test
	public void checkoutPaidInStore() throws Exception {
		login("1", "13800138000");
		BuyCommodityActivity c = start(BuyCommodityActivity.class, bought());
		assertEquals("4L", text(c, R.id.buy_commodity_price));
		// Two of the 4L at 358 each make 716.
		assertEquals("￥716.0", text(c, R.id.buy_commodity_all_money));
		c = store(c, 1);
		assertEquals("车护汽车服务(徐汇旗舰店)", text(c, R.id.buy_commodity_business));
		c = payment(c, "到店支付");

		c.findViewById(R.id.buy_commodity_invoice_ll).performClick();
		SelectInvoiceTypeActivity invoice = follow(c);
		invoice.findViewById(R.id.select_invoice_type_1_Rl).performClick();
		((EditText) invoice.findViewById(R.id.select_invoice_type_invoicehead)).setText("上海某某公司");
		invoice.findViewById(R.id.head_dismiss).performClick();
		c = follow(invoice);
		assertEquals("公司发票:上海某某公司", text(c, R.id.buy_commodity_invoice));

		c = car(c);
		c.findViewById(R.id.buy_commodity_select_back_money_ll).performClick();
		Intent voucher = next(c);
		assertEquals(716.0, voucher.getDoubleExtra("payMoney", 0), 0);
		c = start(BuyCommodityActivity.class, voucher.putExtra("backMoneyNumber", 20.0)); // as BackMoneyActivity returns it
		// 716 less the 20 voucher leaves 696.
		assertEquals("￥696.0", text(c, R.id.buy_commodity_submit_pay_money));
		String day = today(c);
		name(c, "张伟");
		c.findViewById(R.id.buy_commodity_submit).performClick();
		// The order goes to the backend first, so the dialog comes later.
		waitFor(() -> dialogText(R.id.check_dialog_content) != null);

		JSONObject o = lastOrder();
		assertEquals("尊敬的会员，你的预约我们已经收到；订单号为" + o.getString("orderNumber") + ",客服人员稍后会与您联系",
				dialogText(R.id.check_dialog_content));
		// Here payMethod 0 is paid in store, against 2 for WeChat and 1 for Alipay in the next
		// test; constructionTime adds 00:00:00 to the day.
		assertEquals("1 0 0 696.0 20.0 上海某某公司 401 " + day + " 00:00:00 张伟 13800138000", fields(o,
				"bid payMethod state payMoney useBackMoney invoiceHeading carType constructionTime orderUserName orderUserPhone"));
		assertEquals("401 4011 2", fields(o.getJSONArray("lines").getJSONObject(0), "cid pid commodityNumber"));
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.check_dialog_button).performClick();
		// Closing the dialog ends the checkout and clears the stored order number.
		assertTrue(c.isFinishing());
		assertEquals("", orderNumber());
	}

	/** WeChat answers 取消支付 (the date picked survives the trip), Alipay 支付失败; the order stays unpaid; left by the back key, the next order is a new one. */
	@Test
	public void onlinePaymentAnsweredUnpaid() throws Exception {
		login("2", "13900139000");
		BuyCommodityActivity c = payment(car(store(start(BuyCommodityActivity.class, bought()), 2)), "微信支付");
		today(c);
		name(c, "李娜");
		c.findViewById(R.id.buy_commodity_submit).performClick();
		// The effectively final copy the lambda needs, since c is reassigned later.
		BuyCommodityActivity shown = c;
		waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
		// Saved now, before later follow calls replace last.
		ActivityController<?> checkout = last;
		assertTrue(start(WXPayEntryActivity.class, next(c)).isFinishing());
		// After pause and resume, as on coming back from WeChat, the checkout shows the result.
		checkout.pause().resume();
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		String number = orderNumber();
		assertEquals(number + " 1 2", fields(lastOrder(), "orderNumber state payMethod"));

		// Switching to Alipay keeps the same order, now with payMethod 1, and keeps its stored
		// number.
		c = payment(c, "支付宝支付");
		submitUntilToast(c, "支付失败");
		assertEquals(number + " 1 1", fields(lastOrder(), "orderNumber state payMethod"));
		assertEquals(number, orderNumber());

		c.onBackPressed();
		c = payment(car(store(start(BuyCommodityActivity.class, bought()), 2)), "支付宝支付");
		today(c);
		name(c, "李娜");
		submitUntilToast(c, "支付失败");
		assertNotEquals(number, lastOrder().getString("orderNumber"));
	}

	/** Each commodity and each chosen variant is its own order line (two variants of one, then one without variants). */
	@Test
	public void orderLinesOfSeveralCommodities() throws Exception {
		login("3", "13700137000");
		Intent intent = bought();
		@SuppressWarnings("unchecked")
		ArrayList<Commodity> list = (ArrayList<Commodity>) intent.getSerializableExtra("selectCommoditys");
		// The 5L is chosen too, so commodity 401 has two chosen variants.
		list.get(0).getPrices().get(1).setIsSelect(true);
		Commodity wax = new Commodity();
		wax.setId(303);
		wax.setName("进口水晶硬蜡打蜡");
		wax.setBuyNumber(1);
		// The wax has no prices and so no variant, and its line gets pid 0.
		wax.setFalsePrice(168);
		list.add(wax);
		BuyCommodityActivity c = car(payment(store(start(BuyCommodityActivity.class, intent.putExtra("selectCommoditys", list)), 1), "到店支付"));
		// 2 × 358 + 2 × 428 + 168 = 1740.
		assertEquals("￥1740.0", text(c, R.id.buy_commodity_all_money));
		today(c);
		name(c, "王强");
		c.findViewById(R.id.buy_commodity_submit).performClick();
		waitFor(() -> dialogText(R.id.check_dialog_content) != null);
		JSONArray lines = lastOrder().getJSONArray("lines");
		assertEquals(3, lines.length());
		assertEquals("401 4011 2 401 4012 2 303 0 1", fields(lines.getJSONObject(0), "cid pid commodityNumber") + " "
				+ fields(lines.getJSONObject(1), "cid pid commodityNumber") + " " + fields(lines.getJSONObject(2), "cid pid commodityNumber"));
	}

	/** Zero-buy from the timed-sale detail: store, payment without pay in store, date; the order for the construction fee sent, payment unpaid. */
	@Test
	public void zeroBuyCheckout() throws Exception {
		login("3", "13700137000");
		CommodityContentActivity detail = start(CommodityContentActivity.class, new Intent().putExtra("commodityId", "101"));
		waitFor(() -> detail.findViewById(R.id.commodity_content_submit).isClickable());
		detail.findViewById(R.id.commodity_content_submit).performClick();
		// follow(detail) gives the zero-buy checkout, which is checked two lines down; then come
		// store row 3 and WeChat.
		BuyCommodityActivity c = payment(store(follow(detail), 3), "微信支付");
		assertEquals("支付宝支付 微信支付 ", rows);
		assertTrue(c instanceof BuyZeroCommodityActivity);
		assertEquals("车护(浦东世纪大道店)", text(c, R.id.buy_commodity_business));
		today(c);
		name(c, "王强");
		// The amount due is 10.0, the construction fee that the order then carries as payMoney.
		assertEquals("￥10.0", text(c, R.id.buy_commodity_pay_money));
		c.findViewById(R.id.buy_commodity_submit).performClick();
		BuyCommodityActivity shown = c;
		waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
		ActivityController<?> checkout = last;
		start(WXPayEntryActivity.class, next(c));
		checkout.pause().resume();
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		// State 1 with payMethod 2 means sent but unpaid, as in the WeChat case above.
		assertEquals("王强 3 2 10.0 1", fields(lastOrder(), "orderUserName bid payMethod payMoney state"));
		assertEquals("101", fields(lastOrder().getJSONArray("lines").getJSONObject(0), "cid"));
	}

	/** Each missing field stops the submit with its toast, in order; then the login gate; without a network, 抱歉,提交订单失败！ and the overlay gone. */
	@Test
	public void missingFields() throws Exception {
		BuyCommodityActivity c = start(BuyCommodityActivity.class, bought());
		submitUntilToast(c, "姓名不能为空");
		name(c, "赵六");
		submitUntilToast(c, "手机不能为空");
		((EditText) c.findViewById(R.id.buy_commodity_user_phone)).setText("13600136000");
		submitUntilToast(c, "请选择安装网点");
		c = store(c, 1);
		submitUntilToast(c, "请选择您的爱车类型");
		c = car(c);
		submitUntilToast(c, "请选择安装时间");
		today(c);
		c.findViewById(R.id.buy_commodity_submit).performClick();
		// Not logged in, so once every field is set the login gate comes next, as a dialog instead
		// of a toast.
		assertEquals("抱歉，您尚未登录，无法购买该商品！", dialogText(R.id.phone_dialog_content));

		login("3", "13700137000");
		// The port is saved so the backend can be restarted where the other tests expect it.
		int port = new java.net.URL(server.url()).getPort();
		server.stop();
		try {
			submitUntilToast(c, "抱歉,提交订单失败！");
			assertEquals(View.GONE, c.findViewById(R.id.buy_commodity_loading).getVisibility());
		} finally {
			// Restarted in finally, so a failure here still leaves a running backend for later
			// tests.
			server = BackendServer.start(port);
		}
	}
}
