package com.zalmetor.jbh.jbh;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Price;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackMoneyActivityTest extends ServerTest {

	/** Checkout of one commodity at the price, then its voucher row: the voucher screen with the balance shown. */
	private static BackMoneyActivity voucherFromCheckout(double price) throws Exception {
		Commodity commodity = new Commodity();
		commodity.setId(401);
		commodity.setName("机油保养");
		commodity.setFalsePrice(price);
		commodity.setBuyNumber(1);
		commodity.setType(10);
		commodity.setPrices(new ArrayList<Price>());
		ArrayList<Commodity> list = new ArrayList<Commodity>();
		list.add(commodity);
		BuyCommodityActivity buy = start(BuyCommodityActivity.class, new Intent().putExtra("selectCommoditys", list));
		buy.findViewById(R.id.buy_commodity_select_back_money_ll).performClick();
		BackMoneyActivity voucher = start(BackMoneyActivity.class, next(buy));
		waitFor(() -> "50.0".equals(text(voucher, R.id.back_money_money)));
		voucher.findViewById(R.id.back_money_money).performClick();
		return voucher;
	}

	/** Types the amount in the voucher dialog and taps yes; returns the screen started, if any. */
	private static Intent use(BackMoneyActivity voucher, String amount) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.user_back_money_dialog_money)).setText(amount);
		dialog.getWindow().findViewById(R.id.user_back_money_dialog_yes_button).performClick();
		return next(voucher);
	}

	/** From My: the voucher screen shows the balance, not usable there. */
	@Test
	public void myVoucherShowsBalance() throws Exception {
		login("1", "13800138000");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.mian_my).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_back_money_ll).performClick();
		BackMoneyActivity voucher = start(BackMoneyActivity.class, next(main));
		waitFor(() -> "50.0".equals(text(voucher, R.id.back_money_money)));
		assertFalse(voucher.findViewById(R.id.back_money_money).hasOnClickListeners());
	}

	/** From checkout: more than the order refused, an allowed amount comes off the checkout total. */
	@Test
	public void checkoutVoucherComesOffTotal() throws Exception {
		login("1", "13800138000");
		BackMoneyActivity voucher = voucherFromCheckout(30);
		assertEquals("输入你要使用的金额，本次支付金额最高为￥30.0", dialogText(R.id.user_back_money_dialog_content));
		assertNull(use(voucher, "31"));
		assertEquals("请输入正确的金额！", ShadowToast.getTextOfLatestToast());
		Intent back = use(voucher, "20");
		assertEquals(BuyCommodityActivity.class.getName(), back.getComponent().getClassName());
		BuyCommodityActivity buy = start(BuyCommodityActivity.class, back);
		assertEquals("￥20.0", text(buy, R.id.buy_commodity_select_back_money));
		assertEquals("-￥20.0", text(buy, R.id.buy_commodity_back_money));
		assertEquals("￥10.0", text(buy, R.id.buy_commodity_pay_money));
	}

	/** The most usable is the smaller of balance and order, here the balance. */
	@Test
	public void voucherCappedByBalance() throws Exception {
		login("1", "13800138000");
		BackMoneyActivity voucher = voucherFromCheckout(100);
		assertEquals("输入你要使用的金额，本次支付金额最高为￥50.0", dialogText(R.id.user_back_money_dialog_content));
		assertNull(use(voucher, "50.5"));
		assertEquals("请输入正确的金额！", ShadowToast.getTextOfLatestToast());
		assertEquals(50.0, use(voucher, "50").getDoubleExtra("backMoneyNumber", 0), 0);
	}

	/** The use dialog opens the keyboard 200 ms later, on the UI thread; an amount of only "." is refused like a wrong one. */
	@Test
	public void dialogOpensKeyboardAndRefusesUnreadableAmount() throws Exception {
		login("1", "13800138000");
		BackMoneyActivity voucher = voucherFromCheckout(30);
		InputMethodManager keyboard = (InputMethodManager) voucher.getSystemService(Context.INPUT_METHOD_SERVICE);
		Thread.sleep(300);
		assertFalse(shadowOf(keyboard).isSoftInputVisible()); // the views are touched on the UI thread only
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		assertNull(use(voucher, "."));
		assertEquals("请输入正确的金额！", ShadowToast.getTextOfLatestToast());
	}
}
