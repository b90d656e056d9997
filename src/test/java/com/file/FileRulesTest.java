/*
 * Robolectric tests pin the behaviour of the com.file helpers that the screens rely on. They cover
 * datetime parsing, formatting, countdown text and .NET tick conversion; MyString money and 万
 * formatting; MyXml turning elements into maps; and MyCookie saving and expiring the session
 * cookie in preferences. Each test uses literal inputs and exact expected strings, so a format
 * change in these helpers fails here.
 */
package com.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

	@Test
	public void datesConvertBothWays() {
		assertEquals("2014-10-01", datetime.getDateTimeStringYMD(datetime.turnStringToDate("2014-10-01 09:30:00")));
		assertEquals("2014-10-01 09:30", datetime.getDateTimeString(datetime.turnStringToDate("2014-10-01 09:30:00")));
		// Text that does not parse gives null, which lets callers fall back to showing the raw
		// string.
		assertNull(datetime.turnStringToDate("not a date"));
		// The year must survive the round trip, since year 3000 or later marks an open-ended
		// deadline.
		assertEquals(3000, datetime.turnDateToCalendar(datetime.turnStringToDate("3000-01-01 00:00:00")).get(Calendar.YEAR));
		// The later date comes first. From 10-01 09:30 to 10-02 11:35 is 1 day, 2 hours and 5
		// minutes.
		assertEquals("1天2时5分", datetime.getDateDiffent(datetime.turnStringToDate("2014-10-02 11:35:00"),
				datetime.turnStringToDate("2014-10-01 09:30:00")));
		// .NET ticks count 100 ns steps from year 1 in local time
		long ticks = datetime.GetTicks(datetime.turnStringToDateMilli("2014-10-01 09:30:00.250"));
		long ticksNextDay = datetime.GetTicks(datetime.turnStringToDateMilli("2014-10-02 09:30:00.250"));
		// One day is 86,400 s × 10,000,000 ticks per second = 864,000,000,000.
		assertEquals(864000000000L, ticksNextDay - ticks);
		// The 250 ms part is 2,500,000 ticks, which is the remainder within the second.
		assertEquals(2500000L, ticks % 10000000L);
	}

	@Test
	public void moneyDropsTrailingZeros() {
		assertEquals("12.5", MyString.doubleDelzero("12.50"));
		assertEquals("3", MyString.doubleDelzero("3.00"));
		// Non-numeric text passes through unchanged, and null stays null.
		assertEquals("abc", MyString.doubleDelzero("abc"));
		assertNull(MyString.doubleDelzero(null));
		// 125800 / 10000 = 12.58, shown with the 万 suffix.
		assertEquals("12.58万", MyString.number2Wang("125800"));
	}

	@Test
	public void xmlGivesOneMapPerElement() {
		// Attributes and child element text land in the same map per element.
		ArrayList<HashMap<String, String>> cars = MyXml.getXml(
				"<cars><car BrandID=\"12\" Depth=\"1\"><MyOrder>2</MyOrder><TopPID>0</TopPID></car><car BrandID=\"34\" Depth=\"2\"/></cars>", "car");
		assertEquals(2, cars.size());
		assertEquals("12", cars.get(0).get("BrandID"));
		assertEquals("2", cars.get(0).get("MyOrder"));
		// A self-closing element still gives a map built from its attributes.
		assertEquals("2", cars.get(1).get("Depth"));
		// Truncated XML yields an empty list rather than throwing.
		assertTrue(MyXml.getXml("<cars><car", "car").isEmpty());
	}

	@Test
	public void cookieIsSavedReadAndExpires() {
		SharedPreferences spc = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A fresh preference store has no cookie.
		assertFalse(MyCookie.isCookie(spc));
		DefaultHttpClient client = new DefaultHttpClient();
		client.getCookieStore().addCookie(new BasicClientCookie("SessionId", "abc"));
		SharedPreferences.Editor editor = spc.edit();
		MyCookie.saveCookie(editor, client);
		editor.commit();
		// The stored cookie reads back as name=value.
		assertEquals("SessionId=abc", MyCookie.getCookie(spc));
		assertTrue(MyCookie.isCookie(spc));
		// Backdating setting_lastCookieTime by more than COOKIE_LIFETIME makes isCookie false even
		// though the cookie text is still saved.
		spc.edit().putLong("setting_lastCookieTime", System.currentTimeMillis() - MyCookie.COOKIE_LIFETIME - 1).commit();
		assertFalse(MyCookie.isCookie(spc));
	}
}
