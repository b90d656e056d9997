package com.file;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether a location provider is on: 1 when it is, 0 when not.
 */
public class GpsLbs {

	public static int getNetWork(Context context) {
		return isOn(context, LocationManager.NETWORK_PROVIDER);
	}

	public static int getGps(Context context) {
		return isOn(context, LocationManager.GPS_PROVIDER);
	}

	private static int isOn(Context context, String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(provider) ? 1 : 0;
	}
}
