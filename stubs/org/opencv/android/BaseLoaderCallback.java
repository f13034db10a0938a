/*
 * Stand-in for OpenCV 2.4.9's org.opencv.android.BaseLoaderCallback, which no registry serves:
 * it logs the statuses that its subclass hands up.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

	private static final String TAG = "OpenCVLoader/BaseLoaderCallback";

	public BaseLoaderCallback(Context context) {
	}

	/**
	 * Logs every status as a failure, SUCCESS too; OpenCV's class ignores SUCCESS.
	 */
	public void onManagerConnected(int status) {
		Log.e(TAG, "OpenCV loading failed, status " + status);
	}
}
