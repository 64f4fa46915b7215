/*
 * Drives the main screen's contact tab. The tab click is followed by idling the main looper. Each
 * entry is then tapped in turn, and the resulting dialog or started intent is checked. The call
 * entry needs its dialog's yes button before ACTION_CALL with the tel: number is started. The
 * website and about entries start screens that are brought up through MyActivityTest.open. The
 * update check shows a dialog that its own button dismisses.
 */
package com.zalmetor.jbh.jbh;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CallAcrivityTest extends ServerTest {

	/** Call dialog then the dial intent; website and about pages; 当前为最新版本. */
	@Test
	public void contactTabEntries() throws Exception {
		MainActivity activity = start(MainActivity.class);
		activity.findViewById(R.id.mian_call).performClick();
		// Runs what the tab click posted to the main looper, so the contact tab's entries are in
		// place before they are tapped.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.call_call_my).performClick();
		assertEquals("拨打客服电话：4000000000", dialogText(R.id.phone_dialog_content));
		// The yes button is looked up through the dialog's window, because the dialog's views are
		// not in the activity's view tree.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.phone_dialog_yes_button).performClick();
		Intent call = next(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		activity.findViewById(R.id.call_official_website).performClick();
		OfficialWebsiteActivity site = MyActivityTest.open(next(activity), OfficialWebsiteActivity.class);
		assertEquals("http://www.official-site.example",
				shadowOf((WebView) site.findViewById(R.id.official_website_web)).getLastLoadedUrl());

		activity.findViewById(R.id.call_about_we).performClick();
		AboutWeActivity about = MyActivityTest.open(next(activity), AboutWeActivity.class);
		assertEquals("关于我们", text(about, R.id.head_title));

		activity.findViewById(R.id.call_check_update).performClick();
		assertEquals("当前为最新版本！", dialogText(R.id.dialog_content));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.dialog_button).performClick();
		assertFalse(dialog.isShowing());
	}
}
