package org.opencv.samples.tutorial3;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.util.AttributeSet;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.JavaCameraView;

/**
 * Camera view of the camera screen: takes the photos with the view's camera.
 */
public class Tutorial3View extends JavaCameraView implements PictureCallback {

	private static final String TAG = "Tutorial3View";
	private String mPictureFileName;

	public Tutorial3View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes a picture and writes its JPEG bytes to the given path. */
	public void takePicture(String fileName) {
		Log.i(TAG, "Taking picture: " + fileName);
		// Kept in a field because onPictureTaken, called later by the camera, writes to this path.
		mPictureFileName = fileName;
		// Shutter and raw callbacks are null; only the JPEG bytes reach this view.
		mCamera.takePicture(null, null, this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Taking a picture stops the preview: start it again.
		camera.startPreview();

		// A failed save is only logged; the caller isn't told.
		try {
			FileOutputStream fos = new FileOutputStream(mPictureFileName);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			Log.e(TAG, "Couldn't save the picture: " + e.getMessage());
		}
	}
}
