/*
 * Robolectric tests that drive the sale-reminder screen and its subscription form against a stub
 * server. Each test signs up, then opens the reminder screen, either from the personal tab's row
 * or by submitting the form reached from the hot-sale footer. It then checks the city and brand
 * chips, the matching sales, the push toggle and the failure panels. The static lists in
 * saleRemindParameter carry state from screen to screen, so setUp empties them. The remind field
 * keeps the open reminder screen, so that a later start can reach it through onNewIntent instead
 * of building a new one.
 */
package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.customView.SideBar;
import com.my.parameter.saleRemindParameter;
import com.my.service.SaleRemindService;

import stubserver.StubServer;

/** Sale reminders: the reminder screen from the personal tab, and subscribing from it and from the hot-sale footer. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {
	/**
	 * Eleven digits, so it passes the form's length check; it is used both for sign-up and for the
	 * subscriptions stored through the service.
	 */
	static final String TEL = "13800000011";
	/**
	 * Null means the next startRemind builds a new reminder activity; a test that destroys the
	 * screen sets it back to null so the next start reads the server again.
	 */
	ActivityController<SaleRemindActivity> remind;
	Activity main;

	@Before
	public void setUp() throws Exception {
		// The stub is reset before each test, so a failNext left pending or a subscription stored
		// by an earlier test cannot reach this one.
		StubServer.start();
		StubServer.reset();
		AppHost.bindServices();
		saleRemindParameter.clear(); // what the two screens' onDestroy do
		saleRemindParameter.remindClear0();
	}

	/**
	 * Casts without a check, so the id must name a TextView or a subclass of it.
	 */
	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Each chip contributes its content text, then its note text, then ";". Two city chips with
	 * empty notes give "福州;厦门;". An empty group gives "". The note is joined to the content with
	 * no separator.
	 */
	static String chips(Activity a, int id) {
		ViewGroup g = (ViewGroup) a.findViewById(id);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			b.append(text(g.getChildAt(i).findViewById(R.id.custom_addlayout_content)))
					.append(text(g.getChildAt(i).findViewById(R.id.custom_addlayout_note))).append(";");
		}
		return b.toString();
	}

	static void tapChip(Activity a, int group, int i) {
		ViewGroup g = (ViewGroup) a.findViewById(group);
		// A negative index counts from the end: -1 in a group of three children taps child 2,
		// which is the trailing 添加 chip in the form's groups. The click goes to the chip's inner
		// layout, not to the child's root view.
		g.getChildAt(i < 0 ? g.getChildCount() + i : i).findViewById(R.id.custom_addlayout_layout).performClick();
	}

	static String toast() {
		// Returns null when no toast has been shown yet.
		return ShadowToast.getTextOfLatestToast();
	}

	/** As Android does: a start of the reminder screen reaches the open one through onNewIntent when the manifest makes it singleTask. */
	SaleRemindActivity startRemind() throws Exception {
		// Takes and consumes the next intent started anywhere in the application, so each start is
		// read only once.
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SaleRemindActivity.class.getName(), in.getComponent().getClassName());
		// A new activity is built when none is kept or the manifest's launch mode is not
		// singleTask. Otherwise the intent goes to the kept instance, which is why a test can
		// assert that the same object comes back.
		if (remind == null || RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(in.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
			remind = Robolectric.buildActivity(SaleRemindActivity.class, in).setup();
		} else {
			remind.newIntent(in);
		}
		SaleRemindActivity r = remind.get();
		// Stops on either outcome, loaded (wait panel gone) or failed (retry button shown). The
		// waitFor result is ignored, so each caller asserts which case it expects. The wait lasts
		// at most 10000 ms.
		AppHost.waitFor(() -> r.findViewById(R.id.sale_remind_wait).getVisibility() == View.GONE
				|| r.findViewById(R.id.sale_remind_waitButton).getVisibility() == View.VISIBLE, 10000);
		return r;
	}

	/** The personal tab, once its 特卖提醒 row has fetched the count (it clears the shared reminder lists). */
	void openPersonalTab() {
		main = AppHost.open(WisdomCityActivity.class, null);
		// The null check is needed because the row's text view may not exist until the tab's
		// content is inflated.
		main.findViewById(R.id.wisdomcity_tab4).performClick();
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.my_salenoteText) != null
				&& text(main.findViewById(R.id.my_salenoteText)).contains("点击定制"), 10000));
	}

	SaleRemindActivity tapReminders() throws Exception {
		main.findViewById(R.id.my_salenote).performClick();
		return startRemind();
	}

	/** A subscription stored beforehand through the app's own service call. */
	static void subscribe(String citys, String cars) {
		// Runs the app's own registration call on a service created by Robolectric, with the
		// default preferences. The ids are comma-separated strings such as "2,11".
		SaleRemindService s = Robolectric.buildService(SaleRemindService.class).create().get();
		s.saleRemindReg(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), citys, cars, TEL);
	}

	static SaleRemindSubmitActivity openSubmit() {
		SaleRemindSubmitActivity s = (SaleRemindSubmitActivity) AppHost.openNext();
		// Three hot-brand chips mark the end of the form's brand fetch; asserting before that
		// would read an empty group.
		assertTrue(AppHost.waitFor(() -> ((ViewGroup) s.findViewById(R.id.sale_remind_submit_groupHotBrand)).getChildCount() == 3, 10000));
		return s;
	}

	/** The user taps the search box (it takes the focus) and types. */
	static void type(SaleRemindSubmitActivity s, String t) {
		View edit = s.findViewById(R.id.sale_remind_submit_search_edit);
		// requestFocus alone does not make the activity's getCurrentFocus return the box under
		// Robolectric, so the shadow is set as well; setText then runs the search filter.
		edit.requestFocus();
		shadowOf(s).setCurrentFocus(edit);
		((TextView) edit).setText(t);
	}

	static void submitAndConfirm(SaleRemindSubmitActivity s) {
		s.findViewById(R.id.sale_remind_submit_btn).performClick();
		// The result dialog is found by its tag "dialog". On success it has no cancel row, and its
		// OK button finishes the form.
		assertTrue(AppHost.waitFor(() -> s.getSupportFragmentManager().findFragmentByTag("dialog") != null, 10000));
		DialogFragment d = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(text(d.getDialog().findViewById(R.id.reminddialogfragment_content)).contains("添加成功"));
		assertEquals(View.GONE, d.getDialog().findViewById(R.id.reminddialogfragment_cancelLayout).getVisibility());
		d.getDialog().findViewById(R.id.reminddialogfragment_ok).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void personalTabShowsSubscriptionTogglesPushAndOpensMatchingSale() throws Exception {
		AppHost.signUp("张三", TEL, "123456");
		// The subscription is stored after the tab opens, because the tab's count fetch clears the
		// shared reminder lists.
		openPersonalTab();
		subscribe("2,11", "3");
		SaleRemindActivity r = tapReminders();
		// City ids 2 and 11 show as 福州 and 厦门, and car id 3 shows as 启岳.
		assertEquals("福州;厦门;", chips(r, R.id.sale_remind_groupCity));
		assertEquals("启岳;", chips(r, R.id.sale_remind_groupBrand));
		assertEquals(View.GONE, r.findViewById(R.id.sale_remind_messagelinear).getVisibility());
		View push = r.findViewById(R.id.sale_remind_select);
		assertTrue(push.isSelected());
		ListView sales = (ListView) r.findViewById(R.id.custom_layoutexpand_expandlist);
		assertEquals(1, sales.getAdapter().getCount());
		assertEquals("【启岳】启岳 松风/峰行 福州厦门团购会", text(sales.getChildAt(0).findViewById(R.id.sale_remind_activity_list_content)));
		sales.performItemClick(sales.getChildAt(0), 0, 0);
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(HotSaleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The Guid extra is the name-based UUID of the bytes of "sale1001" in UTF-8, rebuilt here
		// in the same way.
		assertEquals(UUID.nameUUIDFromBytes("sale1001".getBytes(StandardCharsets.UTF_8)).toString(), detail.getStringExtra("Guid"));

		// The first tap turns push off. The second tap fails at Subscribe/setSts, so a toast
		// appears and the toggle stays off.
		push.performClick();
		assertTrue(AppHost.waitFor(() -> !push.isSelected(), 10000));
		StubServer.failNext("Subscribe/setSts");
		push.performClick();
		assertTrue(AppHost.waitFor(() -> "服务器返回出错".equals(toast()), 10000));
		assertFalse(push.isSelected());
		r.onBackPressed();
		assertTrue(r.isFinishing());
		// Destroying the screen and clearing the field makes the next tap build a fresh screen
		// that reads the push state back from the server.
		remind.destroy();
		remind = null;
		r = tapReminders();
		assertFalse(r.findViewById(R.id.sale_remind_select).isSelected()); // the server kept it off
		r.findViewById(R.id.sale_remind_btn).performClick(); // 重新定制: the form starts from the subscription
		SaleRemindSubmitActivity s = openSubmit();
		assertEquals("福州;厦门;添加城市;", chips(s, R.id.sale_remind_submit_groupCity));
		assertEquals("启岳;添加品牌;", chips(s, R.id.sale_remind_submit_groupBrand));
	}

	@Test
	public void noSubscriptionPanelLeadsToSubscribeThenRemindersShowIt() throws Exception {
		AppHost.signUp("张三", TEL, "123456");
		openPersonalTab();
		SaleRemindActivity r = tapReminders();
		// With no subscription, the screen shows the message panel with the count of subscribers
		// instead of chips.
		assertEquals(View.VISIBLE, r.findViewById(R.id.sale_remind_messagelinear).getVisibility());
		assertEquals("全国已有3位小伙伴添加了。", text(r.findViewById(R.id.sale_remind_note_num)));
		r.findViewById(R.id.sale_remind_note_btn).performClick();
		SaleRemindSubmitActivity s = openSubmit();
		// The phone field is prefilled with the signed-up number.
		assertEquals(TEL, text(s.findViewById(R.id.sale_remind_submit_phone)));
		assertEquals("北峦;启岳;云骋;", chips(s, R.id.sale_remind_submit_groupHotBrand));

		// cities: the search panel, filtered by text, then by the letter bar
		tapChip(s, R.id.sale_remind_submit_groupCity, -1);
		ListView list = (ListView) s.findViewById(R.id.sale_remind_submit_search_List);
		// the list shares the service's list, so the count is not enough: the fetch is done when the wait panel hides
		assertTrue(AppHost.waitFor(() -> s.findViewById(R.id.sale_remind_submit_search_wait).getVisibility() == View.GONE
				&& list.getAdapter().getCount() == 8, 10000));
		assertEquals("选择城市", text(s.findViewById(R.id.sale_remind_submit_search_text)));
		// "xm" narrows the eight cities to one, and the letter bar hides while a filter is active.
		type(s, "xm");
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1, 3000));
		assertEquals(View.GONE, s.findViewById(R.id.sale_remind_submit_search_sidebar).getVisibility());
		// Picks the one match, 厦门.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clearing the text brings back all eight rows and the letter bar.
		type(s, "");
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 8, 3000));
		View bar = s.findViewById(R.id.sale_remind_submit_search_sidebar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Aims at the middle of the band that the letter "S" occupies on the bar. For a letter at
		// index 2 of 10 on a 500-pixel bar, y is (2 + 0.5) * 500 / 10 = 125. The 0.5f makes the
		// whole expression float, so the division keeps its fraction.
		float y = (Arrays.asList(SideBar.LETTERS).indexOf("S") + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Touching the letter jumps the list to the first city under "S", at position 6.
		assertEquals(6, list.getSelectedItemPosition());
		assertEquals("上海", ((java.util.Map<?, ?>) list.getItemAtPosition(6)).get("AreaName"));
		list.performItemClick(null, 6, 0);
		// The confirm button closes the search panel and writes the picks into the city chips, in
		// the order they were picked.
		s.findViewById(R.id.sale_remind_submit_search_btn).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.sale_remind_submit_search).getVisibility());
		assertEquals("厦门;上海;添加城市;", chips(s, R.id.sale_remind_submit_groupCity));

		// brands: a hot-brand chip, then the brand list, where it shows as picked
		tapChip(s, R.id.sale_remind_submit_groupHotBrand, 1);
		assertEquals("启岳;添加品牌;", chips(s, R.id.sale_remind_submit_groupBrand));
		tapChip(s, R.id.sale_remind_submit_groupBrand, -1);
		assertTrue(AppHost.waitFor(() -> "选择品牌".equals(text(s.findViewById(R.id.sale_remind_submit_search_text)))
				&& list.getAdapter().getCount() == 5, 10000));
		// Row 2 is 启岳, already picked through its hot chip, so its mark shows as selected.
		assertTrue(list.getChildAt(2).findViewById(R.id.sale_remind_submit_search_list_select).isSelected());
		// Row 0 adds 北峦 after 启岳.
		list.performItemClick(list.getChildAt(0), 0, 0);
		type(s, "");
		s.findViewById(R.id.sale_remind_submit_search_btn).performClick();
		assertEquals("启岳;北峦;添加品牌;", chips(s, R.id.sale_remind_submit_groupBrand));

		submitAndConfirm(s);
		// Under singleTask, the start that follows the submit reaches the reminder screen already
		// open, which then shows the new subscription.
		assertTrue(r == startRemind());
		assertEquals("厦门;上海;", chips(r, R.id.sale_remind_groupCity));
		assertEquals("启岳;北峦;", chips(r, R.id.sale_remind_groupBrand));
		assertEquals(View.GONE, r.findViewById(R.id.sale_remind_messagelinear).getVisibility());
		assertEquals(2, ((ListView) r.findViewById(R.id.custom_layoutexpand_expandlist)).getAdapter().getCount());
	}

	@Test
	public void hotSaleFooterSubscribesLocatedCityAfterItsChecksAndARefusal() throws Exception {
		AppHost.signUp("张三", TEL, "123456");
		// Location is switched on and the network provider enabled, so the app can get a location
		// fix without a GPS provider.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		main = AppHost.open(WisdomCityActivity.class, null);
		ListView sales = (ListView) main.findViewById(R.id.sale_hotsale_list);
		assertTrue(AppHost.waitFor(() -> sales.getAdapter() != null && sales.getAdapter().getCount() > 1, 10000));
		Location xiamen = new Location(LocationManager.NETWORK_PROVIDER);
		xiamen.setLatitude(24.48);
		xiamen.setLongitude(118.09);
		assertTrue(AppHost.waitFor(() -> {
			// The location is simulated again on each poll until the app has stored area id "11",
			// so it still arrives if the listener registers after the first simulation.
			shadowOf(lm).simulateLocation(xiamen);
			return PreferenceManager.getDefaultSharedPreferences(main).getString("Current_areaId", "").equals("11");
		}, 10000));
		// The footer is the last position of the header/footer adapter. getView with a null
		// convertView builds it even if it is off screen.
		View footer = ((HeaderViewListAdapter) sales.getAdapter()).getView(sales.getAdapter().getCount() - 1, null, sales);
		footer.findViewById(R.id.sale_remind_note_btn).performClick();
		SaleRemindSubmitActivity s = openSubmit();
		// The located city is prefilled and preselected, and it appears as a chip.
		assertEquals("厦门", text(s.findViewById(R.id.sale_remind_submit_areaName)));
		View located = s.findViewById(R.id.sale_remind_submit_areaSelect);
		assertTrue(located.isSelected());
		assertEquals("厦门;添加城市;", chips(s, R.id.sale_remind_submit_groupCity));

		View submit = s.findViewById(R.id.sale_remind_submit_btn);
		TextView phone = (TextView) s.findViewById(R.id.sale_remind_submit_phone);
		// Ten digits padded with spaces, so the length check refuses the number.
		phone.setText(" 1380000001 ");
		submit.performClick();
		assertEquals("手机号码必须为11位", toast());
		phone.setText(TEL);
		// Tapping the located area toggles it: the first tap removes the 厦门 chip and the second
		// puts it back. The checks run in this order: phone, city, car.
		s.findViewById(R.id.sale_remind_submit_areaLayout).performClick();
		assertFalse(located.isSelected());
		assertEquals("添加城市;", chips(s, R.id.sale_remind_submit_groupCity));
		submit.performClick();
		assertEquals("请选择订阅的城市", toast());
		s.findViewById(R.id.sale_remind_submit_areaLayout).performClick();
		submit.performClick();
		assertEquals("请选择订阅的车型", toast());
		tapChip(s, R.id.sale_remind_submit_groupHotBrand, 1);
		// The save fails once: a toast appears and no result dialog is added. The next submit
		// succeeds.
		StubServer.failNext("api/saveSubscribe");
		submit.performClick();
		assertTrue(AppHost.waitFor(() -> "服务器返回出错".equals(toast()), 10000));
		assertNull(s.getSupportFragmentManager().findFragmentByTag("dialog"));

		submitAndConfirm(s);
		SaleRemindActivity r = startRemind();
		assertEquals("厦门;", chips(r, R.id.sale_remind_groupCity));
		assertEquals("启岳;", chips(r, R.id.sale_remind_groupBrand));
	}

	@Test
	public void remindersRetryAfterAFailedFetchAndShowTheNoSalePanel() throws Exception {
		AppHost.signUp("张三", TEL, "123456");
		openPersonalTab();
		// City id 3 shows as 广州 and car id 1 as 北峦; no sale matches these, so the no-sale panel is
		// expected.
		subscribe("3", "1");
		// Only the first list fetch fails, so the retry that follows loads normally.
		StubServer.failNext("Subscribe/ajaxGetList");
		SaleRemindActivity r = tapReminders();
		assertEquals("服务器返回出错", toast());
		assertEquals("获取失败，请重新获取", text(r.findViewById(R.id.sale_remind_waitText)));
		View retry = r.findViewById(R.id.sale_remind_waitButton);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		assertTrue(AppHost.waitFor(() -> r.findViewById(R.id.sale_remind_wait).getVisibility() == View.GONE, 10000));
		assertEquals("广州;", chips(r, R.id.sale_remind_groupCity));
		assertEquals("北峦;", chips(r, R.id.sale_remind_groupBrand));
		assertEquals(View.VISIBLE, r.findViewById(R.id.sale_remind_noActivity).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.sale_remind_activity).getVisibility());
	}

	@Test
	public void remindersRefusedForAnUnknownSessionKeepTheRetry() throws Exception {
		AppHost.signUp("张三", TEL, "123456");
		openPersonalTab();
		// A session cookie that the server does not know; the reminder screen keeps its wait panel
		// and retry button instead of showing the no-subscription panel.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("setting_cookie", "SessionId=gone").commit();
		SaleRemindActivity r = tapReminders();
		AppHost.waitFor(() -> false, 300); // every answer the fetch gives has reached the screen
		assertEquals("请先登录", toast());
		assertEquals(View.VISIBLE, r.findViewById(R.id.sale_remind_wait).getVisibility());
		assertEquals("获取失败，请重新获取", text(r.findViewById(R.id.sale_remind_waitText)));
		assertEquals(View.VISIBLE, r.findViewById(R.id.sale_remind_waitButton).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.sale_remind_messagelinear).getVisibility());
	}

	@Test
	public void remindersWithAStaleStoredPasswordOfferTheRetry() throws Exception {
		AppHost.signUp("张三", TEL, "123456");
		openPersonalTab();
		// The cookie is removed and the stored password no longer matches the account, so the
		// fetch cannot log in again. The longer 8000 ms wait leaves room for that attempt.
		PreferenceManager.getDefaultSharedPreferences(main).edit().remove("setting_cookie").putString("setting_password", "654321").commit();
		SaleRemindActivity r = tapReminders();
		assertTrue(AppHost.waitFor(() -> r.findViewById(R.id.sale_remind_waitButton).getVisibility() == View.VISIBLE, 8000));
		assertEquals("获取失败，请重新获取", text(r.findViewById(R.id.sale_remind_waitText)));
	}
}
