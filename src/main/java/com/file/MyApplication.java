package com.file;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps the activities that have been opened, so that exit() can close them all.
 */
public class MyApplication {
	private static MyApplication instance;
	private final List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	/** Finishes every recorded activity that is still open. */
	public synchronized void exit() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
