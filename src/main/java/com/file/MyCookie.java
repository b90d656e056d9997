package com.file;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;

import android.content.SharedPreferences;

/**
 * Stores the login session's cookies in the preferences and hands them back as a "cookie" header value.
 */
public class MyCookie {
	/** How long a stored session is taken as valid: the server's session time-out. */
	public static final long COOKIE_LIFETIME = 20 * 60 * 1000;

	/** Puts the client's cookies and the save time into the editor; the caller commits. */
	public static void saveCookie(SharedPreferences.Editor spcSet, HttpClient client) {
		List<Cookie> cookies = ((AbstractHttpClient) client).getCookieStore().getCookies();
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : cookies) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		spcSet.putString("setting_cookie", sb.toString());
		spcSet.putLong("setting_lastCookieTime", System.currentTimeMillis());
	}

	public static String getCookie(SharedPreferences spc) {
		return spc.getString("setting_cookie", "");
	}

	/** True when a cookie is stored and younger than COOKIE_LIFETIME. */
	public static boolean isCookie(SharedPreferences spc) {
		long saved = spc.getLong("setting_lastCookieTime", 0);
		return getCookie(spc).length() > 0 && System.currentTimeMillis() - saved < COOKIE_LIFETIME;
	}
}
