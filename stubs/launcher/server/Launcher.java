/*
 * The host's part of the start command (README: mvn -q test -Dtest=Launcher): Android here is
 * Robolectric. It starts the server stand-in on port 80, launches the manifest's launcher activity
 * with external storage mounted and the network on, and prints what the started screen shows.
 */
package server;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		RecognitionServer server = new RecognitionServer(80);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app);
		List<String> entries = new ArrayList<String>();
		for (ResolveInfo entry : packages.queryIntentActivities(launch, 0))
			entries.add(entry.activityInfo.name);
		// Settings has a launcher entry of its own: the app's is the first in the manifest.
		Class<? extends Activity> launcher = null;
		for (ActivityInfo activity : packages.getPackageInfo(app, PackageManager.GET_ACTIVITIES).activities)
			if (launcher == null && entries.contains(activity.name))
				launcher = Class.forName(activity.name).asSubclass(Activity.class);

		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The server address is asked for off the main thread.
		for (int i = 0; i < 50 && !PreferenceManager.getDefaultSharedPreferences(activity).contains("ip"); i++)
			Thread.sleep(100);

		System.out.println("Started " + launcher.getName());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Server address stored as ip: "
				+ PreferenceManager.getDefaultSharedPreferences(activity).getString("ip", null));
		server.stop();
	}
}
