/*
 * Stand-in for OpenCV 2.4.9's org.opencv.android.JavaCameraView, which no registry serves.
 * It holds the android.hardware.Camera; the camera is a device, so no frames are delivered.
 */
package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

public class JavaCameraView extends CameraBridgeViewBase {

	protected Camera mCamera;

	public JavaCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void enableView() {
		// Opens the camera at once; OpenCV's view waits for its surface.
		mCamera = Camera.open();
		mCamera.startPreview();
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mListener.onCameraViewStarted(size.width, size.height);
	}

	@Override
	public void disableView() {
		if (mCamera == null)
			return;
		mCamera.release();
		mCamera = null;
		mListener.onCameraViewStopped();
	}
}
