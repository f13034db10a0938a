/*
 * Edits integer settings and a string setting kept in default shared preferences. onCreate fills
 * five EditText fields from the keys "heigth", "width", "minmatches" and "distance" (default 100)
 * and from "ip". SaveAndClose, used as a view callback, parses those fields, writes them back and
 * finishes the activity. The other helpers each commit or read a single key on their own.
 */
package org.opencv.samples.tutorial3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Settings extends Activity {

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	      
		  SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
		  
		  super.onCreate(savedInstanceState);
	      setContentView(R.layout.settings);
    	
	      Log.d("activity", "DEBUG: Retrieve settings");
          
	      Log.d("activity", "DEBUG: Retrieve settings p1");
	      int p1 = SP.getInt("heigth",100);
          
    	  EditText texto = (EditText) findViewById(R.id.textHeigth);
          // Integer.valueOf(p1).toString() produces the same decimal text as the String.valueOf
          // calls used for the other fields.
          texto.setText(Integer.valueOf(p1).toString());
          
	      Log.d("activity", "DEBUG: Retrieve settings p2");
	      
	      int p2 = SP.getInt("width",100);
          
    	  texto = (EditText) findViewById(R.id.textWidth);
          texto.setText(String.valueOf(p2));
          
          Log.d("activity", "DEBUG: Retrieve settings p3");
          
          // On a first run with no stored keys, all four numeric fields show 100.
          int p3 = SP.getInt("minmatches",100);
          
    	  texto = (EditText) findViewById(R.id.textMinMatches);
          texto.setText(String.valueOf(p3));
          
          Log.d("activity", "DEBUG: Retrieve settings p4");
          
          int p4 = SP.getInt("distance",100);
          
    	  texto = (EditText) findViewById(R.id.textDistance);
          texto.setText(String.valueOf(p4));
          
          Log.d("activity", "DEBUG: Retrieve settings p5");
          
          // The ip value is kept as a host:port string and is shown unchanged.
          String p5 = SP.getString("ip","192.168.1.35:1337");
          
    	  texto = (EditText) findViewById(R.id.textIP);
          texto.setText(String.valueOf(p5));
    	
	  }
	  
	  @Override
	  protected void onStart(){
		  
		  super.onStart();
	      
	  }
	  
	  /**
	   * Neither onStart nor onStop saves anything, so edits left without calling SaveAndClose are
	   * lost.
	   */
	  @Override
	  protected void onStop(){
		  	  
		  super.onStop();
	      
	  }
	  
	  /**
	   * Empty or non-numeric text in height, width, min matches or distance saves nothing and keeps
	   * the activity open. Else the fields are saved in order: height, width, min matches, distance,
	   * then ip.
	   */
	  public void SaveAndClose(View v){
	        
		    // All four fields are parsed before any value is written. For example, "abc" in
		    // distance throws after height, width and min matches parse, and the method returns
		    // before SaveInt runs. A value such as "-5" is accepted, while "3000000000" overflows
		    // int and also throws NumberFormatException.
		    int p1, p2, p3, p4;
		    try {
		        p1 = Integer.parseInt(((EditText)findViewById(R.id.textHeigth)).getText().toString());
		        p2 = Integer.parseInt(((EditText)findViewById(R.id.textWidth)).getText().toString());
		        p3 = Integer.parseInt(((EditText)findViewById(R.id.textMinMatches)).getText().toString());
		        p4 = Integer.parseInt(((EditText)findViewById(R.id.textDistance)).getText().toString());
		    } catch (NumberFormatException e) {
		        Toast.makeText(this, "Height, width, min matches and distance must be numbers.", Toast.LENGTH_SHORT).show();
		        return;
		    }
		    SaveInt("heigth",p1,this);
		    SaveInt("width",p2,this);
		    SaveInt("minmatches",p3,this);
		    SaveInt("distance",p4,this);
	        
		    // The ip text is saved without any check, so an empty field stores an empty string.
		    String p5 = ((EditText)findViewById(R.id.textIP)).getText().toString();
	        SaveString("ip",p5,this);
	            
            this.finish(); //fin
	        
	    }
	  
	  /**
	   * Each call opens its own editor, and commit writes synchronously; its boolean result is
	   * ignored.
	   */
	  public void SaveInt(String key, int value, Context context){
		  
		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		  SharedPreferences.Editor editor = prefs.edit();
		  editor.putInt(key, value);
		  editor.commit();
		  
	  }
	  
	  public void SaveString(String key, String value, Context context){
		  
		  SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
		  SharedPreferences.Editor editor = SP.edit();
		  editor.putString(key, value);
		  editor.commit();
		  
	  }
	  
	  /**
	   * p1 and p2 repeat the onCreate reads of "heigth" and "width", with the same default of 100.
	   */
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
	  
	  /**
	   * setDefaults is a static form of SaveString: it needs a Context argument and commits
	   * immediately.
	   */
	  public static void setDefaults(String key, String value, Context context) {
		  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		  SharedPreferences.Editor editor = preferences.edit();
		  editor.putString(key, value);
		  editor.commit();
		 }
		 
		 /**
		  * Unlike the onCreate reads, getDefaults returns null for an absent key. Because
		  * getString is used, calling it on int-stored keys such as "heigth" throws
		  * ClassCastException.
		  */
		 public static String getDefaults(String key, Context context) {
				  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				  return preferences.getString(key, null);
		}

	 
}
