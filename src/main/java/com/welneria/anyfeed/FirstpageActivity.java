/*
 * Splash screen that paints its layout and the status bar in the app colour, sends one broadcast
 * to OnBootReceiver on the very first run, then hands over to MainActivity after a delay. onCreate
 * sets up the look, onStart schedules the switch and onStop cancels it. The colour read in
 * onCreate reaches MainActivity as the "color" extra.
 */
package com.welneria.anyfeed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FirstpageActivity extends Activity {
	Handler handler;
	int color = 0;
	/**
	 * Opens MainActivity with a slide animation, then finishes this activity so Back does not
	 * return to the splash.
	 */
	private Runnable mOpenMainTask = new Runnable() {
		public void run() {
			Intent next = new Intent(FirstpageActivity.this, MainActivity.class);
			next.putExtra("color", color);
			startActivity(next);
			FirstpageActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstpage);
		if(isFirst()){
			sendBroadcast(new Intent(this, OnBootReceiver.class));
		}
		color =getResources().getColor(R.color.app_color);
		this.findViewById(R.id.LinearLayout1).setBackgroundColor(color);
		setstatuscolor(this, color);
	}
	
	
	/**
	 * The "isFirst" flag defaults to true and is set to false on the first read, so this returns
	 * true only once until the app's data is cleared.
	 */
	private boolean isFirst(){
		SharedPreferences prefs = getSharedPreferences("skelet_data", Activity.MODE_PRIVATE);
		Boolean isFirst = prefs.getBoolean("isFirst", true);
		if (isFirst){
			prefs.edit().putBoolean("isFirst", false).commit();
		}
		return isFirst;
	}
	
	
	
	
	public String getRandomColorString(){
		List<String> items_color = new ArrayList<String>();
		if (items_color.size()==0){
			try {
				Resources res = getResources();
				InputStream in_s = res.openRawResource(R.raw.androidlcolors);
					
			    BufferedReader bfr = new BufferedReader(new InputStreamReader(in_s,"utf-8"), 8);
			    StringBuilder sb = new StringBuilder();
			    String line = null;
			    while ((line = bfr.readLine()) != null) {
					sb.append(line + "\n");	
			    }
			    // Each piece between '#' signs is a candidate, and it keeps any newline it
			    // contains; only pieces exactly six characters long are added.
			    String[] strings = sb.toString().split("#");
			    
	            for( String string : strings){
	            	if(string.length()==6) items_color.add(string);
	            }
	            in_s.close();
			}catch(Exception e){}
		}
		int min = 0;
		int max = items_color.size() - 1;
		Random r = new Random();
		// Picks an index from 0 to size-1 inclusive; with ten colours, nextInt(10) yields 0 to 9.
		int random = r.nextInt(max - min + 1) + min;
		
		String toreturn = "#3F51B5"; 
		try {
			toreturn = "#" + items_color.get(random);	
		}catch(Exception e){}
		return toreturn;
	}
	
	
	
	public void setstatuscolor(Activity activity, int color){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try{
				// A failure while setting the recents entry is ignored, so the bar colouring below
				// still runs.
				ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher), color);
				activity.setTaskDescription(taskDesc);
			}catch(Exception e){
				
			}
			try{
				Window window = getWindow();
		        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// darken each channel to 80% for the status bar
				int red = ((color >> 16) & 0xff) * 80 / 100;
				int green = ((color >> 8) & 0xff) * 80 / 100;
				int blue = ((color >> 0) & 0xff) * 80 / 100;
		        // For 0xFF3F51B5 the channels 63, 81 and 181 become 50, 64 and 144, since integer
		        // division truncates.
		        activity.getWindow().setStatusBarColor(Color.rgb(red, green, blue));
	        
			}catch (Exception e){
		        // If the darkened colour cannot be applied, the original colour is used for both
		        // the status bar and the navigation bar.
		        activity.getWindow().setStatusBarColor(color);
		        activity.getWindow().setNavigationBarColor(color);
			}
		}	
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		handler = new Handler();
		// Switches to MainActivity after 1.5 seconds; onStop takes the callback back, so a return
		// to this screen posts it anew.
		handler.postDelayed(mOpenMainTask, 1500);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(mOpenMainTask);
	}
}
