package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs a test class against a fresh backend stand-in on this machine, as the app's backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.start(0);
		System.setProperty("jbh.interfaceUrl", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("jbh.location");
	}

	/** Runs the main looper until the condition holds, the backend's answers arriving meanwhile. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** An address where no backend answers, as without a network. */
	protected static final String OFFLINE = "http://127.0.0.1:1/JBH_SSH3/";

	/** Points the running app at another backend address; returns the one it had. */
	protected static String backend(String url) throws Exception {
		Field field = PublicDateActivity.class.getDeclaredField("interfaceUrl");
		field.setAccessible(true);
		String was = (String) field.get(RuntimeEnvironment.getApplication());
		field.set(RuntimeEnvironment.getApplication(), url);
		return was;
	}

	/** Stores a logged-in user as LoginActivity does. */
	protected static void login(String uid, String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("message", Context.MODE_PRIVATE).edit()
				.putString("userId", uid).putString("userPhone", phone).commit();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the app's latest dialog, found by the id of its content view. */
	protected static String dialogText(int id) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
