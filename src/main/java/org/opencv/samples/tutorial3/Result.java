package org.opencv.samples.tutorial3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Shows the verdict of the SIFT comparison and the picture of its matches.
 */
public class Result extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
		TextView texto = (TextView) findViewById(R.id.textResultado);
		// With no verdict stored, the text is empty.
		texto.setText(SP.getString("resultado_texto", ""));

		// Until SaveImage has written the picture, the layout's placeholder stays.
		File imagen = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"sift_result.png");
		if (imagen.exists()) {
			ImageView foto = (ImageView) findViewById(R.id.imageView1);
			// decodeFile gives null for a file it can't decode.
			foto.setImageBitmap(BitmapFactory.decodeFile(imagen.getPath()));
		}
	}
}
