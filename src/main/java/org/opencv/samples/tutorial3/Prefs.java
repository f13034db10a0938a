/*
 * Reads two integers from default shared preferences: p1 reads "heigth" and p2 reads "width". Each
 * returns 100 when the key is absent. These are the same keys and defaults that Settings reads and
 * writes.
 */
package org.opencv.samples.tutorial3;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class Prefs extends PreferenceActivity {
	  
	  public int p1(){ 
		  SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
          
          Log.d("activity", "DEBUG: Retrieve settings p1");
          
          int p1 = SP.getInt("heigth",100);
          
          return p1;
          
	  }
	  
	  public int p2(){
		  SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
           
          Log.d("activity", "DEBUG: Retrieve settings p2");
          
          int p2 = SP.getInt("width",100);
          
          return p2;
          
	  }
	  
}
