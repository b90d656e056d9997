/*
 * Robolectric tests that run the app's launch screen, first-run guide and main tabbed screen
 * against StubServer. Before each test, setUp starts and resets the server and clears the static
 * AreaParameter and MyParameter data. Tests open screens with AppHost.open and AppHost.openNext,
 * and poll with AppHost.waitFor until asynchronous loads land. The static helpers at the end find
 * the title-bar buttons, move the ViewPager by tap or by synthetic swipe, and feed GPS fixes
 * through the shadow LocationManager. They also read the area grid and the sale list. Several
 * tests open the main screen more than once, and each later open depends on default
 * SharedPreferences keys that the earlier one wrote.
 */
package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.customView.SideBar;
import com.my.dialogFragment.RemindDialogFragment;
import com.my.parameter.AreaParameter;
import com.my.parameter.MyParameter;

import stubserver.StubServer;

/** The start and the main screen, from the launcher as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() throws Exception {
		// start returns at once when the server is already running, so reset is what drops
		// accounts, messages and queued failures left by an earlier test.
		StubServer.start();
		StubServer.reset();
		AppHost.bindServices();
		// Clearing both parameter holders means each test begins with no area list and no member
		// info.
		AreaParameter.clear();
		MyParameter.clear();
	}

	@Test
	public void splashOpensGuideOnFirstRunThenMainScreenWithHotSales() {
		// On first run the welcome screen finishes within three seconds and hands over to the
		// guide, not to the main screen.
		Activity welcome = AppHost.open(WelcomeActivity.class, null);
		assertTrue(AppHost.waitFor(welcome::isFinishing, 3000));
		Activity guide = AppHost.openNext();
		assertEquals(NavigateActivity.class, guide.getClass());
		guide.findViewById(R.id.navigate_btn).performClick();
		Activity main = AppHost.openNext();
		assertEquals(WisdomCityActivity.class, main.getClass());
		ListView list = (ListView) main.findViewById(R.id.sale_hotsale_list);
		// The adapter may still be null until the hot-sale list loads, so it is checked before its
		// count.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));

		// A second launch in the same test skips the guide, so the guide shows only on the first
		// run.
		Activity again = AppHost.open(WelcomeActivity.class, null);
		assertTrue(AppHost.waitFor(again::isFinishing, 3000));
		assertEquals(WisdomCityActivity.class, AppHost.openNext().getClass());
	}

	@Test
	public void tabsByTapAndSwipeShowTheirTitles() {
		WisdomCityActivity main = AppHost.open(WisdomCityActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.wisdomcity_viewpager);
		assertTrue(bar(main, R.id.custom_titlebar_image).isShown());
		// Page indexes run 0 to 3 for tabs 1 to 4. The area button is hidden on every tab but the
		// first, and the person button is hidden on the last.
		tapTab(main, R.id.wisdomcity_tab2, 1);
		assertEquals("砍价团", title(main));
		assertFalse(areaButton(main).isShown());
		tapTab(main, R.id.wisdomcity_tab3, 2);
		assertEquals("热卖回顾", title(main));
		tapTab(main, R.id.wisdomcity_tab4, 3);
		assertEquals("个人中心", title(main));
		assertFalse(personButton(main).isShown());
		tapTab(main, R.id.wisdomcity_tab1, 0);
		assertTrue(bar(main, R.id.custom_titlebar_image).isShown() && areaButton(main).isShown());

		// Swiping from 90% to 10% of the width drags the content left and moves one page forward,
		// here from 0 to 1.
		swipe(pager, 0.9f, 0.1f);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("砍价团", title(main));
		assertTrue(main.findViewById(R.id.wisdomcity_tab2).findViewById(R.id.custom_tabbuttom_image).isSelected());
		swipe(pager, 0.9f, 0.1f);
		swipe(pager, 0.9f, 0.1f);
		assertEquals("个人中心", title(main));
		assertFalse(personButton(main).isShown());
		// The reverse drag steps back one page, from 3 to 2, and the person button shows again off
		// the last tab.
		swipe(pager, 0.1f, 0.9f);
		assertEquals("热卖回顾", title(main));
		assertTrue(personButton(main).isShown());
	}

	@Test
	public void areaPopupRetriesSearchesAndChoosesAServedArea() throws Exception {
		// The first load fails unseen (dl is the popup's content, read before the popup shows); the popup's own load fails too.
		StubServer.failNext("/api/getarea");
		WisdomCityActivity main = AppHost.open(WisdomCityActivity.class, null);
		// dl is private, so reflection reads it. The popup's content exists before the popup is
		// shown, which lets the first failed load be observed.
		Field f = WisdomCityActivity.class.getDeclaredField("dl");
		f.setAccessible(true);
		View dl = (View) f.get(main);
		View retry = dl.findViewById(R.id.custom_gridHeadersSearch_waitButton);
		assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
		StubServer.failNext("/api/getarea");
		areaButton(main).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Opening the popup starts a reload, which hides the retry button until that load fails as
		// well.
		assertEquals(View.GONE, retry.getVisibility());
		assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
		assertEquals("获取地区失败，检测网络配置后，请重新获取!", text(dl, R.id.custom_gridHeadersSearch_waitText));
		retry.performClick();
		AdapterView<?> grid = (AdapterView<?>) dl.findViewById(R.id.custom_gridHeadersSearch_grid);
		assertTrue(AppHost.waitFor(() -> dl.findViewById(R.id.custom_gridHeadersSearch_wait).getVisibility() == View.GONE, 10000));
		// The order of the seed data: the locating placeholder, 全国, the five hot served areas,
		// then all eight served areas by jc. Areas that are not served never appear.
		List<String> all = names(grid);
		assertEquals(List.of("正在定位中..", "全国", "北京", "福州", "泉州", "上海", "厦门", "北京", "福州", "广州", "杭州", "南京", "泉州", "上海",
				"厦门"), all);

		EditText search = (EditText) dl.findViewById(R.id.custom_gridHeadersSearch_search);
		search.setText("杭");
		assertTrue(AppHost.waitFor(() -> names(grid).equals(List.of("杭州")), 3000));
		search.setText("x");
		// "x" matches no name and is taken as a jc prefix, so both 厦门 rows (hot and listed)
		// remain. The sidebar hides while a filter is active.
		assertTrue(AppHost.waitFor(() -> names(grid).equals(List.of("厦门", "厦门")), 3000));
		assertEquals(View.GONE, dl.findViewById(R.id.custom_gridHeadersSearch_sidebar).getVisibility());
		search.setText("");
		assertTrue(AppHost.waitFor(() -> names(grid).equals(all), 3000));

		View sidebar = dl.findViewById(R.id.custom_gridHeadersSearch_sidebar);
		// The grid's count includes null filler cells after 厦门 in the last row, so its position is
		// count minus 3 rather than count minus 1.
		int last = grid.getCount() - 3; // 厦门, the last row's first cell
		assertEquals("厦门", ((Map<?, ?>) grid.getAdapter().getItem(last)).get("AreaName"));
		assertTrue(grid.getLastVisiblePosition() < last);
		// Touching the centre of slot 25 (zero-based) of SideBar.LETTERS scrolls the grid until
		// the row holding 厦门 is visible.
		float y = 25.5f / SideBar.LETTERS.length * sidebar.getHeight();
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		assertTrue(AppHost.waitFor(() -> grid.getFirstVisiblePosition() > 0 && grid.getLastVisiblePosition() >= last, 3000));

		ListView list = (ListView) main.findViewById(R.id.sale_hotsale_list);
		assertTrue(AppHost.waitFor(() -> titles(list).contains(FZXM_SALE), 10000));
		// 广州 is area "3". Sale 1005 runs in areas 3 and 4, and sale 1001 runs in areas 2 and 11,
		// so the list swaps one sale for the other.
		tap(grid, "广州");
		assertFalse(popup.isShowing());
		assertEquals("3", prefs().getString("setting_areaId", ""));
		assertEquals("广州", areaLabel(main));
		assertTrue(AppHost.waitFor(() -> titles(list).contains(GZ_SALE) && !titles(list).contains(FZXM_SALE), 10000));

		areaButton(main).performClick();
		assertTrue(popup.isShowing());
		// Entry 0 is the location entry, which is not a served area. Picking it shows a toast,
		// keeps the popup open and leaves the current area at "3".
		tap(grid, AreaParameter.arealist.get(0).get("AreaName"));
		assertEquals("城市暂时不在服务范围内，请重选", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		assertEquals("3", WisdomCityActivity.currentAreaId);
	}

	@Test
	public void locatedCityFillsTheFirstEntryAndTheSwitchDialogSwitches() {
		WisdomCityActivity main = openLocating();
		ListView list = (ListView) main.findViewById(R.id.sale_hotsale_list);
		assertTrue(AppHost.waitFor(() -> titles(list).contains(GZ_SALE), 10000));
		// These coordinates are exactly 厦门's seed position, so the server's geocoder answers area
		// "11".
		fix(24.48, 118.09, "厦门");
		assertEquals("11", AreaParameter.arealist.get(0).get("AreaID"));
		assertEquals("11", prefs().getString("Current_areaId", ""));
		RemindDialogFragment d = dialog(main);
		assertEquals("你当前选择的是全国，是否切换回厦门?", text(d.getView(), R.id.reminddialogfragment_content));
		d.getView().findViewById(R.id.reminddialogfragment_ok).performClick();
		assertEquals("11", prefs().getString("setting_areaId", ""));
		assertEquals("厦门", areaLabel(main));
		// getLocationTime is stored in seconds, so it is compared with currentTimeMillis divided
		// by 1000.
		assertTrue(Math.abs(Long.parseLong(prefs().getString("getLocationTime", "0")) - System.currentTimeMillis() / 1000) < 60);
		assertTrue(AppHost.waitFor(() -> titles(list).contains(FZXM_SALE) && !titles(list).contains(GZ_SALE), 10000));

		WisdomCityActivity again = openLocating();
		fix(24.48, 118.09, "厦门");
		// The located city is already the chosen area, so no switch dialog is raised.
		assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void switchDialogOncePerDayAndFallBackToNationwideOnce() {
		WisdomCityActivity main = openLocating();
		fix(24.48, 118.09, "厦门");
		// Cancelling keeps 全国 but still records getLocationTime. That timestamp is what suppresses
		// a second prompt the same day.
		dialog(main).getView().findViewById(R.id.reminddialogfragment_cancel).performClick();
		assertEquals("全国", areaLabel(main));
		assertFalse(prefs().getString("getLocationTime", "0").equals("0"));
		chooseArea(main, "广州");
		WisdomCityActivity second = openLocating();
		// 福州 is a served area, but a dialog was already shown today, so none appears and the
		// chosen area "3" stays.
		fix(26.08, 119.30, "福州");
		assertNull(second.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals("3", prefs().getString("setting_areaId", ""));

		WisdomCityActivity third = openLocating();
		// 龙岩 is not served (IsSite N), so the app falls back to area "0" and reports that it did.
		fix(25.08, 117.02, "龙岩");
		assertEquals("0", prefs().getString("setting_areaId", ""));
		assertEquals("全国", areaLabel(third));
		RemindDialogFragment d = dialog(third);
		assertEquals("抱歉，您所在的区域 暂未开通，系统已自动切换至全国", text(d.getView(), R.id.reminddialogfragment_content));
		// The back key dismisses the notice, and IsSite "N" is still stored.
		d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("N", prefs().getString("IsSite", ""));
		chooseArea(third, "龙岩");
		assertEquals("城市暂时不在服务范围内，请重选", ShadowToast.getTextOfLatestToast());
		chooseArea(third, "广州");
		WisdomCityActivity fourth = openLocating();
		// The fallback happens only once: with IsSite already "N", a second fix in 龙岩 shows no
		// dialog and leaves the chosen 广州 in place.
		fix(25.08, 117.02, "龙岩");
		assertNull(fourth.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals("广州", areaLabel(fourth));
	}

	@Test
	public void bothProvidersOffAskOnceForTheLocationSettings() {
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		WisdomCityActivity main = AppHost.open(WisdomCityActivity.class, null);
		RemindDialogFragment d = dialog(main);
		assertEquals("服务未开启", AreaParameter.arealist.get(0).get("AreaName"));
		assertEquals("是否开启位置服务？开启后系统能自动定位你所在城市", text(d.getView(), R.id.reminddialogfragment_content));
		// Accepting stores IsOpenedLocation "Y" and opens the system location settings with
		// request code 1.
		d.getView().findViewById(R.id.reminddialogfragment_ok).performClick();
		assertEquals("Y", prefs().getString("IsOpenedLocation", ""));
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(1, settings.requestCode);
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The result code is CANCELED, yet enabling GPS before returning is enough for the app to
		// start locating again.
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals("正在定位中..", AreaParameter.arealist.get(0).get("AreaName"));
		assertFalse(location().getLocationUpdateListeners().isEmpty());
		fix(26.08, 119.30, "福州");

		location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		WisdomCityActivity again = AppHost.open(WisdomCityActivity.class, null);
		assertTrue(AppHost.waitFor(() -> "服务未开启".equals(AreaParameter.arealist.get(0).get("AreaName")), 10000));
		// The always-false condition just waits 100 ms, so a late dialog would be present before
		// the null check.
		AppHost.waitFor(() -> false, 100);
		// IsOpenedLocation is already "Y", so the prompt is not asked again.
		assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void personButtonLogsInOrOpensMessagesOrTheTab() {
		String tel = "13800000055";
		AppHost.signUp("周五", tel, "abc123");
		WisdomCityActivity main = AppHost.open(WisdomCityActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.wisdomcity_viewpager);
		// MsgCount "0" shows that the member info of the signed-up account has loaded.
		assertTrue(AppHost.waitFor(() -> "0".equals(MyParameter.infoMap.get("MsgCount")), 10000));
		personButton(main).performClick();
		// When logged in with no unread messages, the person button only switches to the last tab
		// and starts no activity.
		assertEquals(3, pager.getCurrentItem());
		assertNull(shadowOf(main).getNextStartedActivity());

		StubServer.postMessage(tel, "开团通知", "福州团购会本周六开始");
		WisdomCityActivity again = AppHost.open(WisdomCityActivity.class, null);
		ImageView icon = (ImageView) personButton(again).findViewById(R.id.custom_imageandtext_imageright);
		// One unread message changes the right-hand icon, and a click then opens the message list.
		assertTrue(AppHost.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.logo_person_more, 10000));
		personButton(again).performClick();
		assertEquals(MessageActivity.class, AppHost.openNext().getClass());

		tapTab(again, R.id.wisdomcity_tab4, 3);
		again.findViewById(R.id.my_userexit).performClick();
		assertTrue(AppHost.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.logo_person_normal, 3000));
		tapTab(again, R.id.wisdomcity_tab1, 0);
		personButton(again).performClick();
		// After logout, the button starts the login screen for result with request code 2. A
		// cancelled result leaves page 0.
		IntentForResult login = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(2, login.requestCode);
		shadowOf(again).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, ((ViewPager) again.findViewById(R.id.wisdomcity_viewpager)).getCurrentItem());

		// The login screen is driven with the same intent. Its OK result is then delivered by hand
		// to the main screen, which switches to the personal tab.
		Activity screen = AppHost.open(UserLoginActivity.class, login.intent);
		((EditText) screen.findViewById(R.id.userlogin_name)).setText(tel);
		((EditText) screen.findViewById(R.id.userlogin_password)).setText("abc123");
		screen.findViewById(R.id.userlogin_sumbit).performClick();
		assertTrue(AppHost.waitFor(screen::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(again).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(3, ((ViewPager) again.findViewById(R.id.wisdomcity_viewpager)).getCurrentItem());
		assertEquals("个人中心", title(again));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		WisdomCityActivity main = AppHost.open(WisdomCityActivity.class, null);
		Activity login = AppHost.open(UserLoginActivity.class, null);
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Waiting 2.1 s passes the two-second window, so the next back press counts as a first
		// press again.
		Thread.sleep(2100);
		// Clearing the toasts makes sure the next assertion sees a toast raised by that press.
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		// The second press inside the window finishes the main screen and also the other open
		// screen.
		assertTrue(main.isFinishing() && login.isFinishing());
	}

	/**
	 * Titles of seed sales 1005 (areas 3 and 4) and 1001 (areas 2 and 11), which tell which area
	 * filter the hot-sale list used.
	 */
	static final String GZ_SALE = "星槎 海阔 广州杭州团购", FZXM_SALE = "启岳 松风/峰行 福州厦门团购会";

	/**
	 * Default preferences of the application, where the app keeps setting_areaId, Current_areaId,
	 * getLocationTime, IsSite and IsOpenedLocation.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static ShadowLocationManager location() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Opens the main screen and waits until its areas are in and it listens for a fix. */
	static WisdomCityActivity openLocating() {
		WisdomCityActivity main = AppHost.open(WisdomCityActivity.class, null);
		// A registered update listener means the app is waiting for a fix.
		assertTrue(AppHost.waitFor(() -> !location().getLocationUpdateListeners().isEmpty(), 10000));
		return main;
	}

	/** A GPS fix; waits until the geocoder's city fills the first entry and location is closed. */
	static void fix(double lat, double lng, String city) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix carries the current wall-clock and elapsed times.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location().simulateLocation(l);
		// Both conditions are needed: the city fills entry 0, and the listener is removed once the
		// fix is handled.
		assertTrue(AppHost.waitFor(() -> city.equals(AreaParameter.arealist.get(0).get("AreaName"))
				&& location().getLocationUpdateListeners().isEmpty(), 10000));
		// A short extra wait lets follow-up work, such as adding the dialog, run before the caller
		// checks.
		AppHost.waitFor(() -> false, 50);
	}

	static RemindDialogFragment dialog(FragmentActivity a) {
		assertTrue(AppHost.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null, 10000));
		return (RemindDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	static void chooseArea(Activity main, String name) {
		areaButton(main).performClick();
		// The area grid is taken from the most recently shown popup window.
		View dl = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap((AdapterView<?>) dl.findViewById(R.id.custom_gridHeadersSearch_grid), name);
	}

	static String areaLabel(Activity main) {
		// The area label is the text of the first child in the title bar's left slot.
		return text(((ViewGroup) bar(main, R.id.custom_titlebar_left)).getChildAt(0), R.id.custom_imageandtext_text);
	}

	static void back(Activity a) {
		// A full key press, down then up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static <T extends View> T bar(Activity main, int id) {
		// The cast to T is unchecked, so a wrong type fails only where the caller uses the result.
		return (T) main.findViewById(R.id.wisdomcity_titlebar).findViewById(id);
	}

	static String title(Activity main) {
		return ((TextView) main.findViewById(R.id.wisdomcity_titlebar).findViewById(R.id.custom_titlebar_text)).getText().toString();
	}

	static void tapTab(Activity main, int id, int page) {
		main.findViewById(id).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.wisdomcity_viewpager);
		// The page is asserted right after the click, then settle waits for the scroll animation
		// to finish.
		assertEquals(page, pager.getCurrentItem());
		settle(pager);
	}

	static View personButton(Activity main) {
		return ((ViewGroup) bar(main, R.id.custom_titlebar_right)).getChildAt(0).findViewById(R.id.custom_imageandtext_linear);
	}

	static View areaButton(Activity main) {
		return ((ViewGroup) bar(main, R.id.custom_titlebar_left)).getChildAt(0).findViewById(R.id.custom_imageandtext_linear);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void swipe(ViewPager pager, float from, float to) {
		settle(pager);
		// Touch points are at fractions of the pager's width, along its vertical middle.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart, with the up event at 110 ms. For a width of 480, 0.9 to 0.1
			// goes down at 432, steps by 38.4 px and lifts at 48.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (from + (to - from) * i / 10), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * to, y, 0));
		settle(pager);
	}

	static void settle(ViewPager pager) {
		assertTrue(AppHost.waitFor(() -> {
			// computeScroll advances the scroller on each poll. The pager has settled when scrollX
			// equals page times width, for example 2 × 480 = 960.
			pager.computeScroll();
			return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
		}, 3000));
	}

	/** The area names the popup's grid shows, in order (headers and fillers left out). */
	static List<String> names(AdapterView<?> grid) {
		List<String> out = new ArrayList<String>();
		Adapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) != null) {
				out.add(((Map<?, ?>) a.getItem(i)).get("AreaName").toString());
			}
		}
		return out;
	}

	static void tap(AdapterView<?> grid, String name) {
		// An always-true condition with no timeout, called before the adapter is read.
		AppHost.waitFor(() -> true, 0);
		Adapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) != null && name.equals(((Map<?, ?>) a.getItem(i)).get("AreaName"))) {
				// getChildAt counts only on-screen rows, so the child index is the position minus
				// the first visible position. For example, position 12 with row 9 first visible
				// gives child 3.
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, a.getItemId(i));
				return;
			}
		}
		// A missing name fails the test instead of tapping nothing.
		throw new AssertionError("no area " + name);
	}

	static List<Object> titles(ListView list) {
		List<Object> out = new ArrayList<Object>();
		// The adapter is checked on every pass, so the list is empty until data arrives. Rows that
		// are not maps are left out.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Map) {
				out.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("Title"));
			}
		}
		return out;
	}
}
