package com.file;

import android.content.Context;

/**
 * Turns a size in pixels into sp for TextView.setTextSize.
 */
public class myChange {

	public static float px2sp(Context context, float pxValue) {
		return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
