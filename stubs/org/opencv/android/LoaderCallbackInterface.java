/*
 * Stand-in for OpenCV 2.4.9's org.opencv.android.LoaderCallbackInterface, which no registry serves.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {

	static final int SUCCESS = 0;

	public void onManagerConnected(int status);
}
