/*
 * Exercises the camera screen, Tutorial3Activity, under Robolectric against a RecognitionServer on
 * port 80, with external storage mounted and kth_photos as the photo folder. start builds the
 * activity and waits until the server address has been stored under ip, since that value arrives
 * off the main thread. touch sends a press to the camera view. nextStarted advances the main
 * looper until another activity has been queued. The tests cover start-up, a missing network,
 * taking two photos, the upload in finalEnvio, a refused upload and the repeated asking in
 * serverConnection.
 */
package org.opencv.samples.tutorial3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.pelmenex.ip.cv.httpclient.HttpPackage;
import de.pelmenex.ip.cv.httpclient.HttpTransmission;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class Tutorial3ActivityTest {

	private RecognitionServer server;
	private File photos;

	@Before
	public void setUp() throws Exception {
		// A new server for each test; tearDown stops it so port 80 is free for the next one.
		server = new RecognitionServer(80);
		// Must be set before start, because the activity creates kth_photos on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photos = new File(Environment.getExternalStorageDirectory(), "kth_photos");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the activity and waits up to five seconds for the server address that it asks for. */
	private Tutorial3Activity start() throws InterruptedException {
		Tutorial3Activity activity = Robolectric.buildActivity(Tutorial3Activity.class).setup().get();
		// Fifty rounds of 100 ms: the loop stops as soon as ip is stored, otherwise after about
		// five seconds with ip still null.
		for (int i = 0; i < 50 && prefs().getString("ip", null) == null; i++)
			Thread.sleep(100);
		return activity;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void touch(Tutorial3Activity activity) {
		// Sends a single ACTION_DOWN at (10, 10) with no ACTION_UP; the two-touch test shows that
		// one such press takes one photo.
		activity.findViewById(R.id.tutorial3_activity_java_surface_view)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** Runs the main looper for up to ten seconds, until the activity has started another. */
	private Intent nextStarted(Tutorial3Activity activity) throws InterruptedException {
		// Each round sleeps 100 ms to let worker threads run, then moves the main looper 100 ms
		// forward so work posted there can start the next screen. peek leaves the intent queued.
		for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// This call removes the intent. It gives null if nothing was started within the hundred
		// rounds, about ten seconds.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startStoresTheServerAddressAndEnablesTheCameraView() throws Exception {
		Tutorial3Activity activity = start();

		assertEquals("127.0.0.1:80", prefs().getString("ip", null));
		assertEquals(640, prefs().getInt("heigth", 0));
		assertEquals(480, prefs().getInt("width", 0));
		assertTrue(photos.isDirectory());
		assertEquals("Touch the screen to snap the first photo...", ShadowToast.getTextOfLatestToast());
		View view = activity.findViewById(R.id.tutorial3_activity_java_surface_view);
		// The activity itself is the camera view's touch listener.
		assertSame(activity, shadowOf(view).getOnTouchListener());
	}

	@Test
	public void withoutNetworkTheAppToastsFinishesAndTakesNoPhoto() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Tutorial3Activity activity = start();
		// The activity finishes during setup. A touch after that still gives the no-connection
		// toast and takes no photo.
		assertTrue(activity.isFinishing());

		touch(activity);
		assertEquals("There's no Internet connection. Check and try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(photos, "foto1.jpg").exists());
	}

	@Test
	public void twoTouchesTakeBothPhotosAndTheScreenWaits() throws Exception {
		Tutorial3Activity activity = start();
		touch(activity);
		touch(activity);

		// The first touch writes foto1.jpg and the second writes foto2.jpg.
		assertTrue(new File(photos, "foto1.jpg").exists());
		assertTrue(new File(photos, "foto2.jpg").exists());
		TextView info = (TextView) activity.findViewById(R.id.textInfo);
		// Idles the main looper up to 50 times until the text reads "Wait..." and timer1 is set.
		// Cancelling timer1 afterwards stops it from running on into other tests.
		for (int i = 0; i < 50 && !(info.getText().toString().equals("Wait...") && activity.timer1 != null); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.timer1.cancel();
		assertEquals("Wait...", info.getText().toString());
	}

	@Test
	public void finalEnvioUploadsThePhotosAndOpensFinalWithTheResult() throws Exception {
		Tutorial3Activity activity = start();
		// The bodies are 3 and 4 bytes. RecognitionServer's results.txt then reads 2 images,
		// "foto1.jpg,foto2.jpg", and 3 + 4 = 7 bytes, which end up as building1, building2 and
		// building3.
		Files.write(new File(photos, "foto1.jpg").toPath(), "one".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(photos, "foto2.jpg").toPath(), "two!".getBytes(StandardCharsets.UTF_8));

		activity.finalEnvio();

		assertEquals(Final.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals("2", prefs().getString("building1", null));
		assertEquals("foto1.jpg,foto2.jpg", prefs().getString("building2", null));
		assertEquals("7", prefs().getString("building3", null));
	}

	@Test
	public void aRefusedUploadReachesOnRequestErrorAndOpensNothing() throws Exception {
		Tutorial3Activity activity = start();
		// Nothing listens on port 1, so the upload's connection is refused.
		prefs().edit().putString("ip", "127.0.0.1:1").commit();
		Files.write(new File(photos, "foto1.jpg").toPath(), "one".getBytes(StandardCharsets.UTF_8));

		activity.finalEnvio();

		boolean heard = false;
		// Polls the log for up to five seconds, because the error is reported asynchronously.
		for (int i = 0; i < 50 && !heard; i++) {
			Thread.sleep(100);
			heard = ShadowLog.getLogsForTag("OCVSample::Activity").stream()
					.anyMatch(log -> log.msg.startsWith("ERROR while transmission"));
		}
		assertTrue(heard);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Even after a second of main-looper time, no activity has been started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverConnectionAsksAgainUntilTheServerNamesABuilding() throws Exception {
		Tutorial3Activity activity = start();
		// Before any upload the server has no building to name, and serverConnection returns
		// false.
		assertFalse(activity.serverConnection());

		File photo = new File(photos, "foto1.jpg");
		Files.write(photo.toPath(), "one".getBytes(StandardCharsets.UTF_8));
		ArrayList<File> files = new ArrayList<File>();
		files.add(photo);
		// Uploads directly through HttpTransmission, outside the activity, with no observer and no
		// error handle.
		HttpTransmission.startHttpTransmission(new DefaultHttpClient(),
				HttpPackage.POSTPackage("http://127.0.0.1:80/upload", files), null, null);
		// The retry asks the server off the main thread: the answer is stored before the main looper runs.
		for (int i = 0; i < 60 && shadowOf(activity).peekNextStartedActivity() == null; i++)
			Thread.sleep(100);
		// The answer after a single upload is stored as building 1 before the main looper has run.
		assertEquals(1, prefs().getInt("building", 0));
		// Running the main looper here shows the toast and starts Final.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Building: Bank", ShadowToast.getTextOfLatestToast());
		assertEquals(Final.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
