/*
 * Drives the bargain screens end to end under Robolectric against StubServer. Each test opens
 * WisdomCityActivity, or builds a service directly, through AppHost. It taps views and follows
 * each started screen with AppHost.openNext, then checks the shown text, the latest toast and the
 * account balances StubServer keeps. The static helpers build on one another: registration chains
 * bargainTab, tap and next, and pick, submit and confirmDialog act on the screen it returns. setUp
 * restarts and resets StubServer and empties the static lists in SaleDetailParameter, CarParameter
 * and OrderParameter, so no test sees rows an earlier one left.
 */
package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.customView.SideBar;
import com.my.parameter.CarParameter;
import com.my.parameter.OrderParameter;
import com.my.parameter.SaleDetailParameter;
import com.my.parameter.SaleParameter;
import com.my.service.PrivateSaleDetailService;

import stubserver.StubServer;

/** The bargain group, car select, bargain registration and bargain orders, from the main screen as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class BargainJobsTest {
	/**
	 * TEL has the 11 digits the registration screen requires. It also keys StubServer's account
	 * for credit and balance, so the same value must go to signUp and to those calls.
	 */
	static final String TEL = "13812345678", PWD = "secret1";

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Resetting after start puts StubServer back to its starting data. That way the balances
		// asserted below count only this test's credits and payments, such as 150 credited − 99
		// paid = 51.00.
		StubServer.reset();
		AppHost.bindServices();
		// What the screens' onDestroy does (CarSelect, BargainDetailReg, OrderBargain): Robolectric leaves finished screens undestroyed.
		SaleDetailParameter.PSDlist.clear();
		CarParameter.clear(1);
		OrderParameter.clear();
	}

	/** The main screen on its bargain tab, once the groups are shown. */
	static Activity bargainTab() {
		// Each call opens a fresh main screen, so the tab click and the wait are repeated every
		// time and no screen state from the caller is reused.
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		main.findViewById(R.id.wisdomcity_tab2).performClick();
		AdapterView<?> names = main.findViewById(R.id.sale_bargain_content_horizontallistview);
		// Four names is the full group list; asserting on the wait makes a slow or failed load
		// fail here with a false result instead of later on an empty grid.
		assertTrue(AppHost.waitFor(() -> names.getAdapter().getCount() == 4, 10000));
		return main;
	}

	static Activity next(Class<?> cls) {
		// openNext gives the last screen the app started, or null when none was. Mapping null to
		// null turns a missing screen into a plain assertEquals failure rather than a
		// NullPointerException.
		Activity a = AppHost.openNext();
		assertEquals(cls, a == null ? null : a.getClass());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View tap(AdapterView<?> list, int position) {
		// The row is built from the adapter rather than taken from the laid-out children, so any
		// position works even if it is off screen. performItemClick then runs the list's item
		// listener with that row and id 0.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
		return row;
	}

	static boolean toast(String s) {
		// Polls because the toast is shown from a callback after the server answers. Only the
		// latest toast is compared, so a later toast hides an earlier match.
		return AppHost.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Bargain tab, car at position in group 0, its detail, and the registration screen. */
	static Activity registration(int position) {
		Activity main = bargainTab();
		tap(main.findViewById(R.id.sale_bargain_content_myGridView), position);
		// Every step asserts the class of the screen it lands on, so a break in the chain main
		// screen → detail → registration fails inside this helper and names the screen that
		// differs.
		next(BargainDetailActivity.class).findViewById(R.id.sale_bargain_detail_btn).performClick();
		return next(BargainDetailRegActivity.class);
	}

	/** Picks the list row in the registration screen's model (1) or purchase-mode (2) panel, and gives the row. */
	static View pick(Activity reg, int panel, int row) {
		// The model and purchase-mode panels fill the same selectList, so each pick must wait for
		// that list again. The two rows waited for match both lists these tests use.
		reg.findViewById(panel == 1 ? R.id.sale_bargain_detail_reg_modelLinear : R.id.sale_bargain_detail_reg_buyLinear).performClick();
		ListView list = reg.findViewById(R.id.sale_bargain_detail_reg_selectList);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
		return tap(list, row);
	}

	static void submit(Activity reg) {
		reg.findViewById(R.id.sale_bargain_detail_reg_sumbit).performClick();
	}

	/** Taps the confirm button of the screen's RemindDialogFragment, after checking its text. */
	static void confirmDialog(Activity a, String content) {
		View dialog = AppHost.dialog(a).getView();
		// Checking the text first keeps the test from confirming a different dialog than the one
		// the case expects.
		assertEquals(content, ((TextView) dialog.findViewById(R.id.reminddialogfragment_content)).getText().toString());
		dialog.findViewById(R.id.reminddialogfragment_ok).performClick();
	}

	@Test
	public void bargainTabShowsGroupsSelectsOneAndOpensDetailAndCarSelect() {
		Activity main = bargainTab();
		AdapterView<?> names = main.findViewById(R.id.sale_bargain_content_horizontallistview);
		AdapterView<?> cars = main.findViewById(R.id.sale_bargain_content_myGridView);
		assertEquals("SUV", names.getAdapter().getItem(1));
		// Tapping group 1 recolors its name to 0xFFFFFFFF, opaque white in ARGB, and refills the
		// car grid with that group's 4 cars. That is why the grid is read only after the tap.
		tap(names, 1);
		TextView selected = names.getAdapter().getView(1, null, names).findViewById(R.id.sale_bargain_namelist_name);
		assertEquals(0xFFFFFFFF, selected.getCurrentTextColor());
		assertEquals(4, cars.getAdapter().getCount());
		assertEquals("北峦 远山", ((Map<?, ?>) cars.getAdapter().getItem(0)).get("SeriesName"));

		tap(cars, 0);
		Activity detail = next(BargainDetailActivity.class);
		assertEquals("北峦 远山", text(detail, R.id.sale_bargain_detail_carname));
		assertEquals("13.58-15.88万", text(detail, R.id.sale_bargain_detail_price));
		assertEquals("27人", text(detail, R.id.sale_bargain_detail_person));

		// The head button opens CarSelectActivity straight from the main screen, without passing
		// through a detail screen.
		main.findViewById(R.id.sale_bargain_head_btn).performClick();
		next(CarSelectActivity.class);
	}

	@Test
	public void emptyAnswerClearsGroupsAndFailureShowsRetryPanel() {
		bargainTab();
		// SaleService's call on an empty answer: no old group may stay.
		SaleParameter.setbargainlist(null, null);
		assertTrue(SaleParameter.bargainNameList.isEmpty());
		assertTrue(SaleParameter.bargainDatalist.isEmpty());

		// Only the next call to that path fails, so the tap on the retry button gets a normal
		// answer. The panel turning GONE with 4 names shown proves the retry reloads the groups.
		StubServer.failNext("/api/Bargain");
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		View retry = main.findViewById(R.id.sale_bargain_content_waitButton);
		assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
		assertEquals("砍价团信息获取失败！", text(main, R.id.sale_bargain_content_waitText));
		retry.performClick();
		View panel = main.findViewById(R.id.sale_bargain_content_waitLinear);
		assertTrue(AppHost.waitFor(() -> panel.getVisibility() == View.GONE, 10000));
		assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.sale_bargain_content_horizontallistview)).getAdapter().getCount());
	}

	@Test
	public void carSelectBrandThenSeriesOpensBargainDetail() {
		bargainTab().findViewById(R.id.sale_bargain_head_btn).performClick();
		Activity select = next(CarSelectActivity.class);
		ListView list = select.findViewById(R.id.carselect_List);
		View wait = select.findViewById(R.id.carselect_wait);
		assertTrue(AppHost.waitFor(() -> wait.getVisibility() == View.GONE && list.getAdapter().getCount() == 5, 10000));
		SideBar bar = select.findViewById(R.id.carselect_sidebar);
		// SideBar spreads LETTERS evenly over its height, so a letter's band runs from i/n to
		// (i+1)/n of it and the extra .5 aims at the band's middle. For example, with 540 px and
		// 27 letters, y = 540 × 18.5 / 27 = 370.
		float y = bar.getHeight() * (18.5f / SideBar.LETTERS.length); // "Q"
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The letter maps to row 2 of the brand list, and the touch alone must scroll the list so
		// that row is selected.
		assertEquals(2, ((CarSelectActivity) select).getPositionBySidebar("Q"));
		assertEquals(2, list.getSelectedItemPosition());

		tap(list, 2); // 启岳: its makers' series
		// Tapping a brand refills the same list with that brand's makers' series (3 rows), changes
		// the note and hides the sidebar, since letters apply only to brands.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
		assertEquals("请选择意向车型", text(select, R.id.carselect_Note));
		assertEquals(View.GONE, bar.getVisibility());
		tap(list, 1);
		// Picking a series finishes CarSelectActivity before the detail opens, so the selection
		// screen does not stay on the back stack.
		assertTrue(AppHost.waitFor(select::isFinishing, 10000));
		Activity detail = next(BargainDetailActivity.class);
		assertEquals("启岳 峰行", text(detail, R.id.sale_bargain_detail_carname));
		assertEquals("31人", text(detail, R.id.sale_bargain_detail_person));
	}

	@Test
	public void registrationMakesUnpaidOrderPaidFromBalanceAndRepeatIsRefused() {
		AppHost.signUp("张三", TEL, PWD);
		// 150 covers the 99 deposit shown on the payment screen: 150 − 99 = 51.00, the balance
		// asserted after paying.
		StubServer.credit(TEL, 150);
		Activity reg = registration(0);
		assertEquals("张三", text(reg, R.id.sale_bargain_detail_reg_name));
		assertEquals(TEL, text(reg, R.id.sale_bargain_detail_reg_tel));
		View model = pick(reg, 1, 0);
		assertEquals("9.98万", ((TextView) model.findViewById(R.id.sale_bargain_detail_reg_list_price)).getText().toString());
		assertEquals("2024款 1.5L 自动舒适型", text(reg, R.id.sale_bargain_detail_reg_model));
		pick(reg, 2, 1);
		assertEquals("贷款", text(reg, R.id.sale_bargain_detail_reg_buy));
		submit(reg);
		// A successful submit finishes the registration screen and then starts PaymentActivity,
		// which next() picks up.
		assertTrue(AppHost.waitFor(reg::isFinishing, 10000));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		Activity pay = next(PaymentActivity.class);
		assertTrue(text(pay, R.id.payment_price).contains("￥99"));
		// The balance arrives from the server after the screen opens, so the test waits before
		// paying.
		assertTrue(AppHost.waitFor(() -> text(pay, R.id.payment_balance).contains("150"), 10000));
		pay.findViewById(R.id.payment_balancepay).performClick();
		assertTrue(AppHost.waitFor(pay::isFinishing, 10000));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("51.00", StubServer.balance(TEL));

		// A second registration into the same group, even with other model and mode picks, is
		// refused by the server. The screen stays open, showing only the toast.
		Activity again = registration(0);
		pick(again, 1, 1);
		pick(again, 2, 0);
		submit(again);
		assertTrue(toast("您已加入该砍价团，无需重复报名,请查看【我的】-【我的砍价团】"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void registrationChecksLoginEachFieldAndServerRefusal() {
		// Submitting with nobody logged in shows a dialog, and its OK starts UserLoginActivity for
		// a result.
		Activity reg = registration(1);
		submit(reg);
		confirmDialog(reg, "当前还没有用户登陆，请登陆");
		Intent login = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		AppHost.signUp("李四", TEL, PWD); // what the login screen leaves behind
		// receiveResult delivers the RESULT_OK the login screen would send. The registration
		// screen then refills the phone field from the saved login, which the wait checks.
		shadowOf(reg).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(AppHost.waitFor(() -> text(reg, R.id.sale_bargain_detail_reg_tel).equals(TEL), 10000));

		((TextView) reg.findViewById(R.id.sale_bargain_detail_reg_name)).setText("");
		// Each submit stops at the first failing check, in the order name and phone not empty,
		// phone length, model, purchase mode. The fields are therefore corrected one at a time in
		// that order.
		submit(reg);
		assertEquals("姓名和手机号不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) reg.findViewById(R.id.sale_bargain_detail_reg_name)).setText("李四");
		((TextView) reg.findViewById(R.id.sale_bargain_detail_reg_tel)).setText("1381234567");
		submit(reg);
		assertEquals("手机号必需11位", ShadowToast.getTextOfLatestToast());
		((TextView) reg.findViewById(R.id.sale_bargain_detail_reg_tel)).setText(TEL);
		submit(reg);
		assertEquals("请选择意向车型", ShadowToast.getTextOfLatestToast());
		pick(reg, 1, 0);
		submit(reg);
		assertEquals("请选择购买方式", ShadowToast.getTextOfLatestToast());
		pick(reg, 2, 0);
		StubServer.failNext("/CustomerApi/PrivateReg");
		// A server failure on submit keeps the screen open with the filled fields, so the user can
		// submit again.
		submit(reg);
		assertTrue(toast("服务器返回出错"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void failedReloginLogsOutOnTheScreensOwnEditor() {
		AppHost.signUp("王五", TEL, PWD);
		Activity reg = registration(0);
		pick(reg, 1, 0);
		pick(reg, 2, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(reg);
		// Meanwhile the password was changed elsewhere and the session ran out.
		prefs.edit().putString("setting_password", "changed9").putLong("setting_lastCookieTime", 0).commit();
		submit(reg);
		confirmDialog(reg, "错误的用户名和密码,密码或在其它地方被修改，请重新登陆");
		// The screen cleared the phone and password in the same default SharedPreferences the test
		// reads, and then starts the login screen for a result.
		assertEquals("", prefs.getString("setting_tel", ""));
		assertEquals("", prefs.getString("setting_password", ""));
		assertEquals(UserLoginActivity.class.getName(), shadowOf(reg).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Registers a bargain group for the logged-in account as the registration screen does. */
	static void register(String modelId) {
		// Registers without any screen by building the service and calling bargainReg itself. Only
		// onBargainReg matters; its message goes into a one-slot array because an anonymous class
		// can capture only effectively final locals.
		PrivateSaleDetailService s = Robolectric.buildService(PrivateSaleDetailService.class).create().get();
		final String[] msg = { null };
		s.setOnBackListener(new PrivateSaleDetailService.ICallBack() {
			public void onGetCar(boolean b, String m) {
			}

			public void onBargainReg(boolean b, String m, String orderid) {
				msg[0] = m;
			}

			public void onPrivateReg(boolean b, String m) {
			}

			public void onGetBargainSeriesData(boolean b, String m) {
			}
		});
		s.bargainReg(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), "赵六", TEL, modelId, "N");
		// Asserting right after the call relies on bargainReg reporting back before it returns.
		assertEquals("提交成功", msg[0]);
	}

	@Test
	public void bargainOrdersPagePayRefundAndOtherGroups() {
		AppHost.signUp("赵六", TEL, PWD);
		StubServer.credit(TEL, 100);
		register("1111");
		register("1121");
		// With the page size set to 2, the first page holds 2111 and 1121, and pulling up loads
		// page 2 with 1111. That gives 3 rows and orderBargainPageIndex 2.
		register("2111"); // newest first: 2111, 1121, 1111
		// The page size is a static shared with every later test, so the old value is saved here
		// and restored in finally.
		int size = OrderParameter.orderBargainPageSize;
		OrderParameter.orderBargainPageSize = 2;
		try {
			Activity main = AppHost.open(WisdomCityActivity.class, null);
			main.findViewById(R.id.wisdomcity_tab4).performClick();
			main.findViewById(R.id.my_bargainOrder).performClick();
			// The click only records the started intent, so the test builds OrderBargainActivity
			// from that same intent and keeps the controller to pause and resume the screen later.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(OrderBargainActivity.class.getName(), intent.getComponent().getClassName());
			ActivityController<OrderBargainActivity> c = Robolectric.buildActivity(OrderBargainActivity.class, intent).setup();
			Activity orders = c.get();
			ListView list = orders.findViewById(R.id.order_bargain_list);
			assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
			list.setSelection(1);
			// The pull-up counts as pulling past the end only once the last row's bottom fits
			// inside the list, so the test waits for that layout before pulling.
			assertTrue(AppHost.waitFor(() -> list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight(), 2000));
			pullUp(orders.findViewById(R.id.order_bargain_refreshview));
			assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
			assertEquals(2, OrderParameter.orderBargainPageIndex);

			View row = list.getAdapter().getView(0, null, list);
			assertEquals("未支付", ((TextView) row.findViewById(R.id.order_bargain_list_status)).getText().toString());
			row.findViewById(R.id.order_bargain_list_opeartext2).performClick();
			Activity pay = next(PaymentActivity.class);
			pay.findViewById(R.id.payment_balancepay).performClick();
			assertTrue(AppHost.waitFor(pay::isFinishing, 10000));
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
			// Row 0 is the newest unpaid order: paying its 99 from the 100 credited leaves 1.00.
			// That is then too little for row 1, whose payment is refused with the screen left
			// open.
			assertEquals("1.00", StubServer.balance(TEL));
			list.getAdapter().getView(1, null, list).findViewById(R.id.order_bargain_list_opeartext2).performClick();
			Activity refused = next(PaymentActivity.class);
			refused.findViewById(R.id.payment_balancepay).performClick();
			assertTrue(toast("账户余额不足"));
			assertFalse(refused.isFinishing());

			// Pausing and resuming makes the screen fetch its orders again, and row 0 then shows
			// PaySts Y for the paid order.
			c.pause().resume();
			assertTrue(AppHost.waitFor(() -> "Y".equals(first(list).get("PaySts")), 10000));
			list.getAdapter().getView(0, null, list).findViewById(R.id.order_bargain_list_opeartext1).performClick();
			Activity apply = next(OrderApplyCancelActivity.class);
			apply.findViewById(R.id.orderapply_cancel_sumbit).performClick();
			// A refund request needs a reason; choosing the first reason lets the same submit
			// succeed and finish the screen.
			assertEquals("请填写退订原因", ShadowToast.getTextOfLatestToast());
			apply.findViewById(R.id.orderapply_cancel_tdreason1).performClick();
			apply.findViewById(R.id.orderapply_cancel_sumbit).performClick();
			assertTrue(AppHost.waitFor(apply::isFinishing, 10000));
			assertEquals("申请成功", ShadowToast.getTextOfLatestToast());

			// Approving the refund returns the 99 (1.00 + 99 = 100.00). After the next reload the
			// row shows PaySts B, and its second button leads to other groups: it finishes the
			// orders screen and opens CarSelectActivity.
			assertTrue(StubServer.approveRefund((String) first(list).get("PrivateSignUpID")));
			assertEquals("100.00", StubServer.balance(TEL));
			c.pause().resume();
			assertTrue(AppHost.waitFor(() -> "B".equals(first(list).get("PaySts")), 10000));
			row = list.getAdapter().getView(0, null, list);
			assertEquals("其它砍价团", ((TextView) row.findViewById(R.id.order_bargain_list_opeartext2)).getText().toString());
			row.findViewById(R.id.order_bargain_list_opeartext2).performClick();
			assertTrue(orders.isFinishing());
			next(CarSelectActivity.class);
		} finally {
			OrderParameter.orderBargainPageSize = size;
		}
	}

	static Map<?, ?> first(ListView list) {
		return (Map<?, ?>) list.getAdapter().getItem(0);
	}

	/** A finger pulling the list up past its end. */
	static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px above the bottom edge and moves up 60 px every 10 ms for 10
		// steps, 600 px in all, then lifts at y − 600. One start time t ties the events into a
		// single gesture.
		int x = v.getWidth() / 2, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}
}
