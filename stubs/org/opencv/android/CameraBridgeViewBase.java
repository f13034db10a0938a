/*
 * Stand-in for OpenCV 2.4.9's org.opencv.android.CameraBridgeViewBase, which no registry serves.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView {

	protected CvCameraViewListener2 mListener;

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface CvCameraViewListener2 {
		public void onCameraViewStarted(int width, int height);

		public void onCameraViewStopped();

		public Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	/**
	 * Unlike OpenCV's own CvCameraViewFrame, this one offers only rgba(), with no gray().
	 */
	public interface CvCameraViewFrame {
		public Mat rgba();
	}

	public void setCvCameraViewListener(CvCameraViewListener2 listener) {
		mListener = listener;
	}

	public abstract void enableView();

	public abstract void disableView();
}
