/*
 * Stand-in for OpenCV 2.4.9's org.opencv.android.OpenCVLoader, which no registry serves.
 * initAsync plays the part of the OpenCV Manager app, which is not rebuilt: it loads OpenCV's
 * natives from the nu.pattern jar where they load (x86) and reports SUCCESS on the main thread.
 */
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import nu.pattern.OpenCV;

public class OpenCVLoader {

	private static final String TAG = "OpenCVLoader";

	public static final String OPENCV_VERSION_2_4_9 = "2.4.9";

	/** Tells whether OpenCV's libraries are bundled in the app: none are. */
	public static boolean initDebug() {
		return false;
	}

	public static void initAsync(String version, Context context, final LoaderCallbackInterface callback) {
		try {
			OpenCV.loadLocally();
		} catch (Throwable e) {
			Log.w(TAG, "OpenCV " + version + " natives not loaded on this machine: " + e);
		}
		// Posts SUCCESS even if loading failed, unlike OpenCV's loader.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
			}
		});
	}
}
