/*
 * Tests of the main screen's bottom tabs and of the push registration made at start. After each
 * tab tap the main looper is idled so posted work runs before the tab's screen, label color and
 * icon are checked. drawableOf reads back the drawable resource an ImageView was loaded from,
 * through its Robolectric shadow. The second test counts the backend's device entries holding this
 * device's registration id.
 */
package com.zalmetor.jbh.jbh;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTest {

	private static int drawableOf(MainActivity activity, int id) {
		// The shadow records the resource id the drawable was created from, which is compared with
		// R.drawable ids below.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Each tab shows its screen, its label orange and its icon the "down" one. */
	@Test
	public void tabsShowTheirScreens() throws Exception {
		MainActivity activity = start(MainActivity.class);
		int orange = activity.getResources().getColor(R.color.orange);
		int gray = activity.getResources().getColor(R.color.font_color);

		activity.findViewById(R.id.mian_my).performClick();
		// Idling runs what the click posted to the main thread, so the tab's screen is in place
		// before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.my_head));
		assertEquals(orange, ((TextView) activity.findViewById(R.id.mian_my_text)).getCurrentTextColor());
		assertEquals(gray, ((TextView) activity.findViewById(R.id.mian_home_text)).getCurrentTextColor());
		assertEquals(R.drawable.my_new_down, drawableOf(activity, R.id.mian_my_image));
		// The home icon is back to its plain drawable while the My tab is selected.
		assertEquals(R.drawable.zhuye_new, drawableOf(activity, R.id.mian_home_image));

		activity.findViewById(R.id.mian_call).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.call_head));
		assertEquals(orange, ((TextView) activity.findViewById(R.id.mian_call_text)).getCurrentTextColor());
		assertEquals(R.drawable.call_new_down, drawableOf(activity, R.id.mian_call_image));

		activity.findViewById(R.id.mian_home).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(orange, ((TextView) activity.findViewById(R.id.mian_home_text)).getCurrentTextColor());
		assertEquals(R.drawable.home_new_down, drawableOf(activity, R.id.mian_home_image));
	}

	/** At app start the push registration id reaches the backend once. */
	@Test
	public void pushIdReachesBackendOnce() throws Exception {
		start(MainActivity.class);
		final String id = cn.jpush.android.api.JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
		// Only after isJPush turns 1 is the backend's devices list read.
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("message", 0).getInt("isJPush", 0) == 1);
		JSONArray devices = server.data().getJSONArray("devices");
		int count = 0;
		for (int i = 0; i < devices.length(); i++) {
			if (id.equals(devices.getJSONObject(i).getString("deviceId"))) {
				count++;
				// No one logs in during this test, and the entry is expected to carry uid "0".
				assertEquals("0", devices.getJSONObject(i).getString("uid"));
			}
		}
		// Exactly one entry: a second registration at start would make the count 2.
		assertEquals(1, count);
	}
}
