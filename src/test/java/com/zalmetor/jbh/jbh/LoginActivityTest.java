/*
 * Robolectric tests of the login screen. Each test opens LoginActivity through open(), fills the
 * phone and code fields and clicks the buttons. It then checks the SMS sent through the shadowed
 * SmsManager, toasts, the error dialog and the "message" shared preferences. requestCode reads the
 * real six-digit code out of the last SMS, so logIn can submit it or a code derived to differ from
 * it. Login and push registration answer asynchronously, so those results are awaited with waitFor
 * instead of asserted at once.
 */
package com.zalmetor.jbh.jbh;

import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

	/**
	 * Every controller opened during a test, kept so the After method can tear each one down,
	 * including the second screen codeSentBySmsAndButtonLocked opens.
	 */
	private final List<ActivityController<LoginActivity>> screens = new ArrayList<>();

	/** Starts the login screen; it is destroyed after the test, which ends its countdown. */
	private LoginActivity open() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be clicked at once.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		screens.add(screen);
		return screen.get();
	}

	@After
	public void destroyScreens() {
		for (ActivityController<LoginActivity> screen : screens) {
			// Each screen goes through pause and stop before destroy, the order Android itself
			// uses when closing an activity.
			screen.pause().stop().destroy();
		}
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the tests read userId, userPhone and isJPush from this
		// same file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("message", 0);
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		// The shadow keeps the parameters of the latest text message only, so each check sees the
		// most recent send.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** Types the phone, taps 获取验证码 and returns the code read from the text message sent. */
	private static String requestCode(LoginActivity activity, String phone) {
		((EditText) activity.findViewById(R.id.login_user_phone)).setText(phone);
		activity.findViewById(R.id.login_send_check).performClick();
		// The pattern needs exactly six digits between "验证码:" and a comma; a text holding
		// "验证码:123456," yields "123456", and assertTrue fails the test if no such code is present.
		Matcher m = Pattern.compile("验证码:(\\d{6}),").matcher(lastSms().getText());
		assertTrue(m.find());
		return m.group(1);
	}

	private static void logIn(LoginActivity activity, String phone, String code) {
		((EditText) activity.findViewById(R.id.login_user_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.login_user_check)).setText(code);
		activity.findViewById(R.id.login_login).performClick();
	}

	/** The code goes by SMS to the phone and the button counts down from 300 s, locked; a malformed number gives the error dialog. */
	@Test
	public void codeSentBySmsAndButtonLocked() throws Exception {
		LoginActivity activity = open();
		TextView send = (TextView) activity.findViewById(R.id.login_send_check);
		requestCode(activity, "13912345678");
		assertEquals("13912345678", lastSms().getDestinationAddress());
		assertFalse(send.isClickable());
		assertEquals(activity.getResources().getColor(R.color.font_color), send.getCurrentTextColor());
		// Waiting for 299 and then 298 shows the label counting down a second at a time, with the
		// button still unclickable after it.
		waitFor(() -> "299秒后可重新获得".equals(send.getText().toString()));
		waitFor(() -> "298秒后可重新获得".equals(send.getText().toString()));
		assertFalse(send.isClickable());

		// A second screen whose send button has not been used; the number typed there has ten
		// digits, one short of the eleven above.
		LoginActivity other = open();
		((EditText) other.findViewById(R.id.login_user_phone)).setText("1391234567");
		other.findViewById(R.id.login_send_check).performClick();
		assertEquals("请输入正确的手机号码", dialogText(R.id.check_dialog_content));
		// No new SMS went out: the latest message still goes to the first screen's phone.
		assertEquals("13912345678", lastSms().getDestinationAddress());
		assertTrue(other.findViewById(R.id.login_send_check).isClickable());
	}

	/** The phone and the code from the SMS log in: user id stored, push id at the backend, the screen closed. */
	@Test
	public void logsInWithCodeFromSms() throws Exception {
		LoginActivity activity = open();
		// requestCode runs first, as the argument, so the code exists before logIn types it.
		logIn(activity, "13900139000", requestCode(activity, "13900139000"));
		// Login answers asynchronously; the screen finishing is taken as the sign it succeeded.
		waitFor(activity::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", prefs().getString("userId", null));
		assertEquals("13900139000", prefs().getString("userPhone", null));
		String device = JPushInterface.getRegistrationID(activity);
		// The backend's devices are checked only after isJPush turns 1.
		waitFor(() -> prefs().getInt("isJPush", 0) == 1);
		waitFor(() -> {
			JSONArray devices = server.data().getJSONArray("devices");
			boolean found = false;
			for (int i = 0; i < devices.length(); i++) {
				// With |= found stays true once any entry matches both uid "2" and this device's
				// registration id.
				found |= "2".equals(devices.getJSONObject(i).getString("uid")) && device.equals(devices.getJSONObject(i).getString("deviceId"));
			}
			return found;
		});
	}

	/** No login without the right code for that very phone, nor with a malformed phone. */
	@Test
	public void wrongCodeOrPhoneDoesNotLogIn() throws Exception {
		LoginActivity activity = open();
		// No code has been requested yet for this phone, so any code is refused.
		logIn(activity, "13700137000", "123456");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		String code = requestCode(activity, "13700137000");
		// A six-digit code sure to differ from the real one: 000000, or 000001 when the real code
		// happens to be 000000.
		String wrong = code.equals("000000") ? "000001" : "000000";
		// Clearing toasts lets each assertion below see only the toast of its own try.
		ShadowToast.reset();
		logIn(activity, "13700137000", wrong);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The right code with a different phone is refused, since a code holds only for the phone
		// it was sent to.
		logIn(activity, "13600136000", code);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// A number starting with 2 fails the phone check, which shows the dialog and no toast.
		logIn(activity, "23700137000", code);
		assertEquals("请输入正确的手机号码", dialogText(R.id.check_dialog_content));
		assertNull(ShadowToast.getTextOfLatestToast());

		// After every refused try the loading panel is hidden and no user id was stored.
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.login_loading_ll).getVisibility());
		assertNull(prefs().getString("userId", null));
	}

	/** Without network: the right code and no answer from the backend end the loading with 登录失败, the screen kept. */
	@Test
	public void noNetworkEndsLoading() throws Exception {
		LoginActivity activity = open();
		String code = requestCode(activity, "13900139000");
		// Taken offline only after the code arrived, so just the login request goes unanswered.
		backend(OFFLINE);
		logIn(activity, "13900139000", code);
		waitFor(() -> activity.findViewById(R.id.login_loading_ll).getVisibility() == android.view.View.GONE);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(prefs().getString("userId", null));
	}
}
