/*
 * Splash screen: one second after creation it starts MainService with type 2, then opens either
 * the guide pages or the main screen and finishes itself. The choice compares a guide version
 * stored in preferences with the app's version code.
 */
package com.my.wisdomcity.haoche;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.file.MyApplication;
import com.my.service.MainService;

public class WelcomeActivity extends Activity {
	public String TAG = "WelcomeActivity";
	public  SharedPreferences spc;
	private final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		spc= PreferenceManager.getDefaultSharedPreferences(this);
		
		
		// Any failure, such as a stored version that is not a number, falls back to the main
		// screen; finally closes the splash in every case.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent dataIntent = new Intent(WelcomeActivity.this, MainService.class);
				dataIntent.putExtra("type", 2);
				startService(dataIntent);
				// A missing key reads as "0", which parses and differs from any version code other
				// than 0, so the guide shows; the stored string "null" also shows it.
				try {
					// show the guide pages when the stored guide version differs from the app version
					if(spc.getString("navigateVersion", "0").equals("null")||( Double.parseDouble(spc.getString("navigateVersion", "0")) != MainService.getVerCode(getApplicationContext())))
					{
						Intent intent = new Intent(WelcomeActivity.this, NavigateActivity.class);
						startActivity(intent);						
					}
					else
					{
						Intent intent = new Intent(WelcomeActivity.this, WisdomCityActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(WelcomeActivity.this, WisdomCityActivity.class);
					startActivity(intent);
				}finally{
					finish();
				}
				
			} 
		}, 1000);
		
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving within the first second drops the pending start.
		handler.removeCallbacksAndMessages(null);
	}
	


}
