/*
 * Drives the Settings, Final and Result screens under Robolectric and checks what each one shows
 * and what it writes to the default shared preferences. Settings is checked for its defaults, a
 * valid save, and an edit it rejects. Final is checked for its building text and the emptied photo
 * folder. Result is checked for its verdict text.
 */
package org.opencv.samples.tutorial3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The activities use this same default preference store, so values put here reach them and
	 * values they save can be read back here.
	 */
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, as typing would, without sending any key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void settingsShowsSavesAndSavesNothingWhenAFieldIsNoNumber() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// A fresh preference store has none of these keys, so every field shows its default: 100
		// for each number, plus the default address.
		assertEquals("100", text(settings, R.id.textHeigth));
		assertEquals("100", text(settings, R.id.textWidth));
		assertEquals("100", text(settings, R.id.textMinMatches));
		assertEquals("100", text(settings, R.id.textDistance));
		assertEquals("192.168.1.35:1337", text(settings, R.id.textIP));

		type(settings, R.id.textHeigth, "640");
		type(settings, R.id.textWidth, "480");
		type(settings, R.id.textMinMatches, "20");
		type(settings, R.id.textDistance, "30");
		type(settings, R.id.textIP, "127.0.0.1:80");
		settings.findViewById(R.id.buttonSettings).performClick();
		// A save where every number is valid closes the screen.
		assertTrue(settings.isFinishing());
		// Height is stored under the key spelled "heigth".
		assertEquals(640, prefs.getInt("heigth", 0));
		assertEquals(480, prefs.getInt("width", 0));
		assertEquals(20, prefs.getInt("minmatches", 0));
		assertEquals(30, prefs.getInt("distance", 0));
		assertEquals("127.0.0.1:80", prefs.getString("ip", null));

		Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		// A new Settings screen shows the values saved before it, here 30 for the distance.
		assertEquals("30", text(again, R.id.textDistance));
		type(again, R.id.textHeigth, "700");
		// A single field that is not a number keeps the screen open and shows the toast. Height
		// stays 640 although 700 was typed, so nothing is written partially.
		type(again, R.id.textWidth, "wide");
		again.findViewById(R.id.buttonSettings).performClick();
		assertFalse(again.isFinishing());
		assertEquals("Height, width, min matches and distance must be numbers.", ShadowToast.getTextOfLatestToast());
		assertEquals(640, prefs.getInt("heigth", 0));
		assertEquals(480, prefs.getInt("width", 0));
	}

	@Test
	public void finalShowsTheBuildingAndDeletesResultAndPhotos() throws Exception {
		// External storage is marked as mounted before kth_photos is created on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photos = new File(Environment.getExternalStorageDirectory(), "kth_photos");
		photos.mkdirs();
		for (String name : new String[] { "results.txt", "foto1.jpg", "foto2.jpg" })
			new File(photos, name).createNewFile();
		prefs.edit().putString("building1", "2").putString("building2", "foto1.jpg,foto2.jpg")
				.putString("building3", "7").commit();

		Final screen = Robolectric.buildActivity(Final.class).setup().get();

		// The three building values are shown on separate lines, in the order building1,
		// building2, building3.
		assertEquals("2\nfoto1.jpg,foto2.jpg\n7", text(screen, R.id.textView2));
		// Every file in kth_photos is gone once setup returns, results.txt included.
		assertEquals(0, photos.list().length);
		// The toast appears only after main-looper time has passed, so the clock is run one second
		// forward first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Back to start over...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultShowsTheVerdictOfTheComparison() {
		// Result copies this value into its text view unchanged.
		prefs.edit().putString("resultado_texto", "Possible duplicate - Time: 3s.").commit();

		Result result = Robolectric.buildActivity(Result.class).setup().get();

		assertEquals("Possible duplicate - Time: 3s.", text(result, R.id.textResultado));
	}
}
