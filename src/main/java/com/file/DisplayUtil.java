/*
 * Density-based conversions for positive sizes, rounded to the nearest whole unit; sp2px uses
 * scaledDensity, which also follows the user's font size setting.
 */
package com.file;

import android.content.Context;

/**
 * Converts between pixels and dip or sp for the screen's density.
 */
public class DisplayUtil {

	public static int px2dip(Context context, float pxValue) {
		// Adding 0.5 before the int cast rounds to nearest: 45 px at density 2.0 gives 22.5 + 0.5
		// = 23 dip.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
