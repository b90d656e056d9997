/*
 * Application subclass that, at process start, keeps the application context for static access
 * through getContext and sets up the SD-card image cache, which the fragment uses to load car
 * images.
 */
package com.my.parameter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.file.myImageSDCardCache;

public class MainApplication extends Application {
	private static Context appContext;
	
	public static final String website="http://m.carsale.example";//Official website

	public static final String useragent="useragent";//User-agent
	public static final String useragentValue="carsale.app.android";//User-agent value
	
	@Override
	public void onCreate() {
		super.onCreate();	
		appContext=getApplicationContext();
		Log.d("application", "oncreate");
		//Initial imageCache
		myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.initData(this, "image_sdcard_cache");
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext(){
		return appContext;
	}
}
