/*
 * Shows the three building names saved in default shared preferences under "building1" to
 * "building3", one per line, and makes the final image visible. One second later it shows a short
 * toast on the main thread. It then deletes results.txt, foto1.jpg and foto2.jpg from the
 * "kth_photos" folder on external storage, logging whether each deletion succeeded. The deletions
 * run synchronously in onCreate, while the toast is deferred through a Handler.
 */
package org.opencv.samples.tutorial3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Final extends Activity {

	/**
	 * Shows the text as a short toast tied to this activity; it is called from the Runnable posted
	 * on the main looper, so it runs on the UI thread.
	 */
	public void tostada (String texto){
		
        Context context = this;
        int duration = Toast.LENGTH_SHORT;   
        
        Toast toast = Toast.makeText(context, texto, duration);
        toast.show();    
	}
	
    @Override    protected void onCreate(Bundle savedInstanceState) {   
    
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.final_layout);
        
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    Log.d("activity", "debug - Retrieve building number.");
        // A missing key yields an empty string, so the text view still gets three lines joined by
        // two "\n", some of them possibly blank.
        String building1 = SP.getString("building1", "");
        String building2 = SP.getString("building2", "");
        String building3 = SP.getString("building3", "");
        
	    Log.d("activity", "debug - building = " + building1 + " - " +  building2 + " - " +  building3);
        
        ImageView  myImage = (ImageView) findViewById(R.id.imageViewFinal);
        myImage.setVisibility(View.VISIBLE);
        
        TextView textResult = (TextView) findViewById(R.id.textView2);
        textResult.setText(building1 + "\n" + building2 + "\n" + building3);
        
        // The Handler is bound to the main looper, so the Runnable runs on the UI thread about
        // 1000 ms after onCreate posts it.
        Handler handler7 = new Handler(Looper.getMainLooper());
	
	    //Delayed work - running in UI thread.
	    handler7.postDelayed(new Runnable() {     
	    	public void run() {     
			    tostada("Back to start over...");
	    	} 
	     }, 1000);
	    
	    // EXTRAER IMAGENES Y OTROS ARCHIVOS A BORRAR...
	    String path = Environment.getExternalStorageDirectory()+ File.separator + "kth_photos"+ File.separator;
        
	    File f1 = new File(path, "results.txt");
	    // File.delete returns false, rather than throwing, when the file is absent or cannot be
	    // removed; the result is only logged, so onCreate continues either way.
	    boolean deleted = f1.delete();
        
        if (deleted)
        	Log.d("activity", "debug - archivo borrado");
        else
        	Log.d("activity", "debug - archivo no borrado");
        
	    File f2 = new File(path, "foto1.jpg");
	    deleted = f2.delete();
        
        if (deleted)
        	Log.d("activity", "debug - foto1 borrado");
        else
        	Log.d("activity", "debug - foto1 no borrado");
        
	    File f3 = new File(path, "foto2.jpg");
	    deleted = f3.delete();
        
        if (deleted)
        	Log.d("activity", "debug - foto2 borrado");
        else
        	Log.d("activity", "debug - foto2 no borrado");
    }
}
