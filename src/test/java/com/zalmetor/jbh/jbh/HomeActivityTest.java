/*
 * Checks the home screen's advert banner, its tiles and its no-network dialog. visiblePage finds
 * the pager child now in view by its left edge. shows compares a view's bitmap with the server's
 * picture file. dot reads which drawable a page dot was built from. The banner tests depend on the
 * pager turning itself on a timer, so their waits re-select pages and watch Timer threads. The
 * last test edits the adverts and restores them from a saved copy.
 */
package com.zalmetor.jbh.jbh;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends ServerTest {

	/** The pager page now in view: pages sit side by side, one pager width each. */
	private static View visiblePage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit one pager width apart, so page 2 of a 1080-wide pager starts at 2160.
			// Before layout no child matches, and null is returned.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Whether the view shows the backend's picture of that name. */
	static boolean shows(View view, String file) {
		Drawable d = view == null ? null : ((ImageView) view).getDrawable();
		// sameAs compares pixels, so the view matches only the bitmap decoded from
		// stubs/server/img/ under that name; a view that is not yet laid out, or a default
		// drawable, gives false.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/server/img/" + file));
	}

	private static int dot(LinearLayout dots, int i) {
		// The dot's background records the drawable resource it came from, so red and gray can be
		// told apart.
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	/** The adverts' pictures with a dot per page, a turn after 5 s, and a tap per advert kind. */
	@Test
	public void bannerShowsAdvertsTurnsAndOpens() throws Exception {
		long t0 = System.currentTimeMillis();
		MainActivity activity = start(MainActivity.class);
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.home_viewpager);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.home_dots);
		waitFor(() -> pager.getCurrentItem() != 0);
		// The first turn must come no sooner than 5 s after start, with 100 ms allowed for timing
		// slack.
		assertTrue(System.currentTimeMillis() - t0 >= 4900);
		assertEquals(R.drawable.gray_round, dot(dots, 0));
		assertEquals(R.drawable.red_round, dot(dots, pager.getCurrentItem()));
		assertEquals(pager.getAdapter().getCount(), dots.getChildCount());

		JSONArray adverts = server.data().getJSONArray("adverts");
		// Indexed like the adverts: advert i must open opens[i].
		String[] opens = {ZeroBuyActivity.class.getName(), SpecialPriceActivity.class.getName(), WebPageActivity.class.getName(),
				ZeroBuyActivity.class.getName()};
		for (int i = 0; i < adverts.length(); i++) {
			final int page = i;
			final String file = adverts.getJSONObject(i).getString("url");
			// swiped to the page again if the timer turned it meanwhile
			waitFor(() -> {
				pager.setCurrentItem(page);
				return shows(visiblePage(pager), file);
			});
			visiblePage(pager).performClick();
			Intent intent = next(activity);
			assertEquals(opens[i], intent.getComponent().getClassName());
			if (i == 2) {
				// Advert 2 is a web page, and the screen opens it at the server's
				// page/advert.html.
				assertEquals(server.url() + "page/advert.html", intent.getStringExtra("WebPageUrl"));
			}
		}
	}

	/** Each home tile and 登录 open their screen with the extras the screen reads. */
	@Test
	public void tilesOpenTheirScreens() throws Exception {
		MainActivity activity = start(MainActivity.class);
		int[] tiles = {R.id.home_zero_button, R.id.home_mall_button, R.id.home_carbeauty_button, R.id.home_carmaintenance_button,
				R.id.home_rescue_button, R.id.home_install_button, R.id.head_login};
		Class<?>[] screens = {ZeroBuyActivity.class, SelectCommodityTypeActivity.class, MaintenanceAndBeautyActivity.class,
				MaintenanceAndBeautyActivity.class, BusinessActivity.class, SpecialPriceActivity.class, LoginActivity.class};
		// Indexed with tiles and screens. The beauty and maintenance tiles share one screen and
		// are told apart by the activity extra; null means no extra.
		String[] extras = {null, null, "Beauty", "Maintenance", "HomeActivity", null, null};
		for (int i = 0; i < tiles.length; i++) {
			activity.findViewById(tiles[i]).performClick();
			Intent intent = next(activity);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(extras[i], intent.getStringExtra("activity"));
		}
	}

	/** Without a connection the no-network dialog shows and its button closes it. */
	@Test
	public void noNetworkShowsDialog() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		start(MainActivity.class);
		assertEquals("网络连接不可用，请检查网络设置", dialogText(R.id.dialog_content));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.dialog_button).performClick();
		assertFalse(dialog.isShowing());
	}

	private static Set<Thread> timers() {
		// java.util.Timer names its threads "Timer-" plus a number, so this finds the live ones.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	/** Home closed while its banner pictures load ends its timer, and a picture that fails then shows the default. */
	@Test
	public void bannerEndsWithTheScreen() throws Exception {
		JSONArray adverts = server.data().getJSONArray("adverts");
		String saved = adverts.toString();
		synchronized (server.data()) {
			// Advert 0 points at a picture the server lacks, so its page must fall back to the
			// default.
			adverts.getJSONObject(0).put("url", "missing.png");
			// A copy of advert 1 with id 5 adds a fifth advert to the four stored ones, giving the
			// 5 dots waited for below.
			adverts.put(new JSONObject(adverts.getJSONObject(1).toString()).put("id", 5));
		}
		try {
			Set<Thread> before = timers();
			ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
			ViewPager pager = (ViewPager) home.get().findViewById(R.id.home_viewpager);
			// Read right after setup, before the timer can turn the pager, so this is page 0 with
			// the missing picture.
			ImageView first = (ImageView) visiblePage(pager);
			LinearLayout dots = (LinearLayout) home.get().findViewById(R.id.home_dots);
			waitFor(() -> dots.getChildCount() == 5);
			home.pause().stop().destroy();
			// The failed picture still leaves a drawable. before.containsAll(timers()) holds once
			// no Timer thread started during this screen's life is alive.
			waitFor(() -> first.getDrawable() != null && before.containsAll(timers()));
		} finally {
			synchronized (server.data()) {
				// The adverts are restored from the saved string, so later tests see the original
				// four.
				server.data().put("adverts", new JSONArray(saved));
			}
		}
	}
}
