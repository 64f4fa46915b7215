/*
 * Drives the profile screen and the make-and-model picker through Robolectric against the local
 * backend that ServerTest starts. pickCar clicks the asking screen's car row, starts each recorded
 * intent by hand as the next screen, picks a row with tapRow, and returns the intent that leads
 * back to the asking screen; the caller starts that intent as a fresh instance, and both the
 * profile test and the checkout test do so. The profile test changes the car, name and picture,
 * answers the camera request with a made-up bitmap, saves, and then reads the stored user and the
 * uploaded image from the backend. The offline test swaps the app's backend address with backend()
 * to check that the loading view ends on failure.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetor.entry.City;
import com.zalmetor.entry.Commodity;
import com.zalmetor.entry.Price;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveUserDateActivityTest extends ServerTest {

	private static void tapRow(ListView list, String name) throws Exception {
		// Waits until the adapter holds at least two items before scanning. The scan starts at
		// position 0 and casts every item it passes to City, so each item before the match must be
		// a City.
		waitFor(() -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((City) list.getAdapter().getItem(i)).getName())) {
				// getView with a null convertView builds a new row, so the click does not depend
				// on the list having laid out its children; the position and item id are passed as
				// a real tap would pass them.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// A missing name fails the test with that name as the message, instead of silently
		// clicking nothing.
		throw new AssertionError(name);
	}

	/** Taps the asking screen's car row, then the make and the model; returns the intent back to the asking screen. */
	private static Intent pickCar(Activity asking, int carRow, String make, String model) throws Exception {
		// Robolectric only records started activities, so each screen's intent is taken with
		// next() and launched with start().
		asking.findViewById(carRow).performClick();
		Intent toMakes = next(asking);
		assertEquals(SelectCarTypeActivity.class.getName(), toMakes.getComponent().getClassName());
		SelectCarTypeActivity makes = start(SelectCarTypeActivity.class, toMakes);
		tapRow((ListView) makes.findViewById(R.id.select_car_list_view), make);
		Intent toModels = next(makes);
		assertEquals(SelectCarTypeNextActivity.class.getName(), toModels.getComponent().getClassName());
		SelectCarTypeNextActivity models = start(SelectCarTypeNextActivity.class, toModels);
		// The models screen gets the chosen make through its intent and shows it as the title.
		assertEquals(make, text(models, R.id.head_title));
		tapRow((ListView) models.findViewById(R.id.select_car_next_list_view), model);
		Intent back = next(models);
		assertEquals(asking.getClass().getName(), back.getComponent().getClassName());
		// The returning intent targets the asking screen's class, and the test requires CLEAR_TOP
		// on it, so the picker screens above are cleared.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return back;
	}

	/** My → profile loads name, avatar, car; a new car, name and camera picture are saved. */
	@Test
	public void profileSavesNameCarAndPicture() throws Exception {
		// Stores user id "2" so the profile loads that user; the same user is read back from the
		// backend's users array at index 1.
		login("2", "13900139000");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.mian_my).performClick();
		// Opening the My tab posts work to the main looper, and my_user_date must exist before it
		// is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_user_date).performClick();
		SaveUserDateActivity profile = start(SaveUserDateActivity.class, next(main));
		ImageView avatar = (ImageView) profile.findViewById(R.id.save_user_image);
		// The pixel check tells the image downloaded from the backend apart from any placeholder
		// drawable, since only a bitmap with that exact color passes.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(60, 60) == Color.rgb(0x82, 0x46, 0xaa));
		assertEquals("李娜", text(profile, R.id.save_user_name));
		assertEquals("卡罗拉", text(profile, R.id.save_user_car_name));

		// The picked car comes back as a new SaveUserDateActivity. That instance reloads the
		// profile, so the test waits for the name before checking the car.
		profile = start(SaveUserDateActivity.class, pickCar(profile, R.id.save_user_car, "大众", "帕萨特"));
		// profile is reassigned, so the lambda needs this effectively final copy.
		SaveUserDateActivity shown = profile;
		waitFor(() -> "李娜".equals(text(shown, R.id.save_user_name)));
		assertEquals("帕萨特", text(profile, R.id.save_user_car_name));

		((TextView) profile.findViewById(R.id.save_user_name)).setText("李娜娜");
		// The capture is written under /sdcard/DCIM/Camera, so storage must report mounted and the
		// folder must exist; the test later reads myimage.jpg from that folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard/DCIM/Camera").mkdirs();
		profile.findViewById(R.id.save_user_image_ll).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.select_photo_view_camera).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 200×150 red bitmap is returned in the "data" extra, where ACTION_IMAGE_CAPTURE puts
		// its thumbnail, so no real camera is needed.
		Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// head_dismiss sends the save; the test waits for the success toast before reading the
		// backend.
		profile.findViewById(R.id.head_dismiss).performClick();
		waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		String picture;
		// The backend answers on its own threads and writes this same JSON, so it is read under
		// the lock on server.data().
		synchronized (server.data()) {
			JSONObject user = server.data().getJSONArray("users").getJSONObject(1);
			assertEquals("李娜娜", user.getString("userName"));
			// 402 is the carType the backend stores after 帕萨特 is picked above.
			assertEquals(402, user.getInt("carType"));
			picture = user.getString("userImage");
		}
		assertNotEquals("purple.png", picture);
		// The bytes the backend serves under img/<name> must match the file the app wrote, so the
		// upload arrived unchanged.
		try (InputStream in = new URL(server.url() + "img/" + picture).openStream()) {
			byte[] sent = java.nio.file.Files.readAllBytes(new File("/sdcard/DCIM/Camera/myimage.jpg").toPath());
			assertArrayEquals(sent, readAll(in));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// InputStream.read returns -1 at end of stream, which ends the loop. With a non-empty
		// buffer it does not return 0.
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return out.toByteArray();
	}

	/** From checkout: the model picked comes back to the order screen, the order kept. */
	@Test
	public void checkoutGetsPickedModel() throws Exception {
		// A single commodity with no prices. The expected total ￥30.0 equals falsePrice 30 ×
		// buyNumber 1, and it is checked after the round trip through the picker.
		Commodity commodity = new Commodity();
		commodity.setId(401);
		commodity.setName("机油保养");
		commodity.setFalsePrice(30);
		commodity.setBuyNumber(1);
		commodity.setType(10);
		commodity.setPrices(new ArrayList<Price>());
		ArrayList<Commodity> list = new ArrayList<Commodity>();
		list.add(commodity);
		BuyCommodityActivity buy = start(BuyCommodityActivity.class, new Intent().putExtra("selectCommoditys", list));
		// The intent pickCar returns starts a new BuyCommodityActivity, and that instance must
		// still show the order next to the picked model.
		buy = start(BuyCommodityActivity.class, pickCar(buy, R.id.buy_commodity_select_car_ll, "本田", "思域"));
		assertEquals("思域", text(buy, R.id.buy_commodity_select_car));
		assertEquals("￥30.0", text(buy, R.id.buy_commodity_all_money));
	}

	/** Without network: the profile's loading ends; a save with no answer gives 修改失败！ and the loading ends. */
	@Test
	public void noNetworkEndsLoading() throws Exception {
		login("2", "13900139000");
		// backend() returns the previous address so the online backend can be restored at 149.
		String online = backend(OFFLINE);
		SaveUserDateActivity offline = start(SaveUserDateActivity.class);
		// With nothing answering, the loading view must still end up GONE instead of spinning.
		waitFor(() -> offline.findViewById(R.id.save_user_loading).getVisibility() == View.GONE);

		backend(online);
		SaveUserDateActivity profile = start(SaveUserDateActivity.class);
		waitFor(() -> "李娜".equals(text(profile, R.id.save_user_name)));
		// The backend goes offline only after the profile has loaded, so only the save request
		// fails.
		backend(OFFLINE);
		((TextView) profile.findViewById(R.id.save_user_name)).setText("李娜娜");
		profile.findViewById(R.id.head_dismiss).performClick();
		waitFor(() -> profile.findViewById(R.id.save_user_loading).getVisibility() == View.GONE);
		assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
	}
}
