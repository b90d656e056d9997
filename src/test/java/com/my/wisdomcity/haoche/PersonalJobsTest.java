/*
 * Walks the personal tab and the screens it opens: login state, orders with their tabs, payment
 * and refund, and the balance ledger with its withdrawal forms. Each test signs up on the stub
 * server as needed, then drives real screens and the app's own services. Those services create
 * orders and pay them, and their effects are checked through the stub's balances and through the
 * rows each list shows after reloading. Pausing and resuming a kept ActivityController triggers
 * each screen's reload. The shared static parameter classes and the stored preference keys for
 * tel, cookie and password carry the login and list state between screens, so setUp clears the
 * statics first.
 */
package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.file.MyCookie;
import com.my.customView.PullToRefreshView;
import com.my.dialog.GetCodeDialogActivity;
import com.my.parameter.AccountParameter;
import com.my.parameter.MyParameter;
import com.my.parameter.OrderParameter;
import com.my.service.HotSaleRegService;
import com.my.service.PaymentService;

import stubserver.StubServer;

/** Personal centre, orders and money (with the withdrawal records), from the personal tab as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
	/**
	 * A single account is shared by every test; AppHost.signUp registers it on the stub when a
	 * test needs it.
	 */
	static final String NAME = "王小明", TEL = "13800000010", PWD = "abc123";

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		AppHost.bindServices();
		MyParameter.clear(); // as logout does, and as the list screens do on leaving
		// Order and account lists are static, so rows left by an earlier test would otherwise
		// appear in this one.
		OrderParameter.clear();
		AccountParameter.clear();
	}

	static SharedPreferences prefs() {
		// These preferences hold the stored login under setting_tel, setting_cookie and
		// setting_password, which the tests edit and check directly.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The main screen, on its personal tab. */
	static ActivityController<WisdomCityActivity> personalTab() {
		// setup runs the screen through create, start and resume; the tab click then switches to
		// the personal page.
		ActivityController<WisdomCityActivity> c = Robolectric.buildActivity(WisdomCityActivity.class).setup();
		c.get().findViewById(R.id.wisdomcity_tab4).performClick();
		return c;
	}

	/** Taps the view and opens the screen it starts, keeping its controller for pause and resume. */
	static ActivityController<? extends Activity> tapOpen(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// Builds the started class with the very same intent, so its extras reach the new screen.
		// It throws when the click started nothing, because the intent is then null.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	static String nextScreen() {
		// Consumes the next queued intent, so repeated calls read the screens in the order they
		// were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searches the whole window through its decor view.
		return text(a.getWindow().getDecorView(), id);
	}

	static boolean shows(Activity a, int id, String s) {
		// Polls for up to 10 s, because screens fill in their text only after the server replies.
		return AppHost.waitFor(() -> s.equals(text(a, id)), 10000);
	}

	static boolean toast(String s) {
		return AppHost.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	static boolean rows(ListView list, int n) {
		// The adapter is null until the first load completes, so that case counts as not ready
		// yet.
		return AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n, 10000);
	}

	static View row(ListView list, int i) {
		// Builds a fresh row view each time, so it reflects the adapter's current data and not a
		// recycled view.
		return list.getAdapter().getView(i, null, list);
	}

	/** Waits until the first row's view shows the text. */
	static boolean firstRow(ListView list, int id, String s) {
		return AppHost.waitFor(() -> list.getAdapter().getCount() > 0 && s.equals(text(row(list, 0), id)), 10000);
	}

	/** Scrolls the list to its end and pulls it up past the footer, as a finger does. */
	static void pullUp(Activity a, int refreshId, ListView list) {
		// The pull-up only loads more once the list has reached its end, so the list is scrolled
		// to its last row first.
		list.setSelection(list.getCount() - 1);
		// Idling lets layout run, so the height read next and the scroll position are up to date.
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.findViewById(refreshId);
		// The gesture starts 10 px above the bottom edge, moves 60 px up, then 3000 px up, far
		// past any footer, and lifts there.
		int y = v.getHeight() - 10;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 60 },
				{ MotionEvent.ACTION_MOVE, y - 3000 }, { MotionEvent.ACTION_UP, y - 3000 } }) {
			MotionEvent m = MotionEvent.obtain(0, 0, e[0], 100, e[1], 0);
			v.dispatchTouchEvent(m);
			// Each event goes back to the pool once it has been dispatched.
			m.recycle();
		}
	}

	/** Registers the logged-in account for a sale through the app's own service; the order key. */
	static String order(String sale) {
		HotSaleRegService s = Robolectric.buildService(HotSaleRegService.class).create().get();
		final String[] key = { null };
		s.setOnBackListener(new HotSaleRegService.ICallBack() {
			public void onGetCar(boolean ok, String msg) {
			}

			public void onHotSaleReg(boolean ok, String msg, String orderid) {
				key[0] = orderid;
			}

			public void onGetCode(boolean ok, String msg) {
			}
		});
		// The key is read straight after this call, so the helper returns null unless the callback
		// has already run by then.
		s.hotSaleReg(prefs(), MyCookie.getCookie(prefs()), sale, NAME, TEL, "3111", "启岳 松风", null);
		return key[0];
	}

	/** Pays an order from the balance through the app's PaymentService. */
	static void pay(String key) {
		// Pays the whole order from the balance; the stub's balance shows the result.
		Robolectric.buildService(PaymentService.class).create().get().balancePay(prefs(), key, 0, null);
	}

	// ---- personal tab

	@Test
	public void personalTabShowsTheAccountOpensEachRowAndLogsOut() throws Exception {
		ActivityController<WisdomCityActivity> mc = personalTab();
		WisdomCityActivity main = mc.get();
		// While logged out, the note row with the not-logged-in message replaces the account data.
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_noteLinear).getVisibility());
		assertEquals("您还没有登录", text(main, R.id.my_noteMessage));
		main.findViewById(R.id.my_noteLogin).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextScreen());

		AppHost.signUp(NAME, TEL, PWD);
		StubServer.credit(TEL, 12.5);
		StubServer.postMessage(TEL, "通知", "您有一条新消息");
		// Pausing and resuming makes the tab reload, which picks up the new account, the credit
		// and the message.
		mc.pause().resume();
		assertTrue(shows(main, R.id.my_name, NAME));
		assertEquals("账户余额:12.5元", text(main, R.id.my_balance));
		// The unread badge sits on the message row; one posted message shows as 1.
		View badge = main.findViewById(R.id.my_message).findViewById(R.id.custom_tabbuttom_texttop);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", ((TextView) badge).getText().toString());
		assertEquals("已绑定手机号  " + TEL, text(main, R.id.my_changeBindContent));
		assertEquals(View.GONE, main.findViewById(R.id.my_noteLinear).getVisibility());
		// The sale-note text comes from a separate request, so the test waits for it.
		assertTrue(AppHost.waitFor(() -> text(main, R.id.my_salenoteText).contains("点击定制"), 10000));

		// ids and screens are parallel arrays: a click on ids[i] must start screens[i]. nextScreen
		// consumes each intent, so every iteration reads its own click.
		int[] ids = { R.id.my_order, R.id.my_bargainOrder, R.id.my_salenote, R.id.my_info, R.id.my_haoche, R.id.my_changePwd,
				R.id.my_changeBind, R.id.my_haocheVerson, R.id.my_message };
		Class<?>[] screens = { OrderActivity.class, OrderBargainActivity.class, SaleRemindActivity.class, AccountDetailActivity.class,
				HaoCheAboutActivity.class, UserChangePswActivity.class, ChangBindActivity.class, CheckUpdateActivity.class,
				MessageActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen());
		}
		main.findViewById(R.id.my_haochePhone).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone row opens the dialler with a fixed number and does not place the call.
		assertEquals("tel:4000000000", dial.getDataString());

		// Logging out removes the stored tel and cookie, empties the account map and shows the
		// note row again.
		main.findViewById(R.id.my_userexit).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_noteLinear).getVisibility());
		assertEquals("您还没有登录", text(main, R.id.my_noteMessage));
		assertFalse(prefs().contains("setting_tel"));
		assertFalse(prefs().contains("setting_cookie"));
		assertTrue(MyParameter.infoMap.isEmpty());
	}

	@Test
	public void personalTabLogsInAgainWithTheStoredPasswordAndDropsAChangedOne() {
		AppHost.signUp(NAME, TEL, PWD);
		// With no cookie, opening the tab has to log in again with the stored tel and password.
		prefs().edit().remove("setting_cookie").commit();
		ActivityController<WisdomCityActivity> mc = personalTab();
		WisdomCityActivity main = mc.get();
		assertTrue(shows(main, R.id.my_name, NAME));
		// The re-login stores a new cookie.
		assertTrue(MyCookie.isCookie(prefs()));

		// the server refuses the account data: the tab logs in again and shows it
		String cookie = MyCookie.getCookie(prefs());
		StubServer.failNext("/api/myInfo");
		// The forced failure of the account data shows the fault toast; the tab then logs in
		// again, which replaces the saved cookie.
		mc.pause().resume();
		assertTrue(toast("服务器返回出错"));
		assertTrue(AppHost.waitFor(() -> !cookie.equals(MyCookie.getCookie(prefs())), 10000));

		// the password was changed elsewhere: the stored account is dropped with its message
		prefs().edit().putString("setting_password", "old123").remove("setting_cookie").commit();
		// The stored password no longer matches the server's, so the login fails and the stored
		// account is removed.
		mc.pause().resume();
		assertTrue(shows(main, R.id.my_noteMessage, "错误的用户名和密码，请重登"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_noteLinear).getVisibility());
		assertFalse(prefs().contains("setting_tel"));
		assertTrue(MyParameter.infoMap.isEmpty());
	}

	// ---- orders

	@Test
	public void ordersPageByTabAndPayFromTheBalance() throws Exception {
		AppHost.signUp(NAME, TEL, PWD);
		// Three orders on three sales, all of them still unpaid.
		order("1001");
		order("1002");
		order("1005");
		StubServer.credit(TEL, 500);
		// With a page size of 2, the first load shows two rows and the pull-up adds the third. The
		// finally block restores 20, because the value is a static shared with other tests.
		OrderParameter.orderPageSize = 2; // three orders over two pages
		try {
			ActivityController<? extends Activity> oc = tapOpen(personalTab().get(), R.id.my_order);
			Activity orders = oc.get();
			ListView list = (ListView) orders.findViewById(R.id.order_list);
			assertTrue(rows(list, 2));
			pullUp(orders, R.id.order_refreshview, list);
			assertTrue(rows(list, 3));
			View first = row(list, 0);
			assertEquals("未支付", text(first, R.id.order_list1_status));
			assertEquals("立即支付", text(first, R.id.order_list1_opear));
			assertEquals("星槎 海阔 广州杭州团购", text(first, R.id.order_list1_title));

			// Tab 3 lists paid orders and is empty; tab 2 lists the unpaid ones and shows all
			// three.
			orders.findViewById(R.id.order_tab3).performClick();
			assertTrue(rows(list, 0));
			orders.findViewById(R.id.order_tab2).performClick();
			assertTrue(rows(list, 3));

			// The pay button on an unpaid row opens the payment screen for that order.
			row(list, 0).findViewById(R.id.order_list1_opear).performClick();
			Activity pay = AppHost.openNext();
			assertEquals(PaymentActivity.class, pay.getClass());
			pay.findViewById(R.id.payment_balancepay).performClick();
			assertTrue(AppHost.waitFor(() -> pay.findViewById(R.id.payment_result).getVisibility() == View.VISIBLE, 10000));
			// The balance falls from 500 to 301.00, so this order cost 199.
			assertEquals("301.00", StubServer.balance(TEL));

			// back on the unpaid tab, the reload shows page 1 without the paid order
			oc.pause().resume();
			assertTrue(rows(list, 1));
			assertEquals("澜舟 E5/E7 新能源全国特卖", text(row(list, 0), R.id.order_list1_title));
			// The paid tab now holds the one paid order, with its voucher code still unused.
			orders.findViewById(R.id.order_tab3).performClick();
			assertTrue(firstRow(list, R.id.order_list1_status, "已支付"));
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("验证码-(未使用)", text(row(list, 0), R.id.order_list1_codeused));
		} finally {
			// Runs even when an assertion fails, so later tests see the default page size.
			OrderParameter.orderPageSize = 20;
		}
	}

	@Test
	public void refundApplicationInItsWindowWithReasonChecksAndRefusal() throws Exception {
		AppHost.signUp(NAME, TEL, PWD);
		String key = order("1001");
		StubServer.credit(TEL, 99);
		// The 99 credited covers the order exactly, which the apply screen later shows as 99 in
		// cash.
		pay(key);
		// The sale ends 1 day back from the stub's point of view; 16 days and 4 days are tried
		// below.
		StubServer.endSale("1001", 1);
		ActivityController<? extends Activity> oc = tapOpen(personalTab().get(), R.id.my_order);
		Activity orders = oc.get();
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		assertTrue(rows(list, 1));
		// inside 72 hours after the sale, and after 15 days: the voucher, no refund
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.order_list1_opear).getVisibility());
		// The row's activity time is remembered, so the test can tell when the reload after the
		// change of end date has arrived.
		String before = text(row(list, 0), R.id.order_list1_activitytime);
		StubServer.endSale("1001", 16);
		oc.pause().resume();
		assertTrue(AppHost.waitFor(() -> !before.equals(text(row(list, 0), R.id.order_list1_activitytime)), 10000));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.order_list1_opear).getVisibility());
		// Four days after the sale falls inside the refund window, so the row offers the
		// unsubscribe button.
		StubServer.endSale("1001", 4);
		oc.pause().resume();
		assertTrue(firstRow(list, R.id.order_list1_opear, "退订"));

		row(list, 0).findViewById(R.id.order_list1_opear).performClick();
		Activity apply = AppHost.openNext();
		assertEquals("启岳 松风/峰行 福州厦门团购会", text(apply, R.id.orderapply_cancel_saleName));
		assertEquals("现金:99元", text(apply, R.id.orderapply_cancel_price));
		View submit = apply.findViewById(R.id.orderapply_cancel_sumbit);
		submit.performClick();
		// A submit with no reason chosen is refused locally, with a toast.
		assertEquals("请填写退订原因", ShadowToast.getTextOfLatestToast());
		// Choosing the "other" reason shows its text field, and that field must not be empty.
		apply.findViewById(R.id.orderapply_cancel_tdreason3).performClick();
		TextView other = (TextView) apply.findViewById(R.id.orderapply_cancel_tdreason3content);
		assertEquals(View.VISIBLE, other.getVisibility());
		submit.performClick();
		assertEquals("退订原因'其它':不能为空", ShadowToast.getTextOfLatestToast());
		other.setText("改买别的车");
		// The two refund options are exclusive: selecting the second clears the first.
		apply.findViewById(R.id.orderapply_cancel_tdRelativeSelect2).performClick();
		assertTrue(apply.findViewById(R.id.orderapply_cancel_tdselect2).isSelected());
		assertFalse(apply.findViewById(R.id.orderapply_cancel_tdselect1).isSelected());

		// One forced server failure keeps the screen open, and the next submit then succeeds and
		// finishes it.
		StubServer.failNext("/Customer/order/setorder");
		submit.performClick();
		assertTrue(toast("服务器返回出错"));
		assertFalse(apply.isFinishing());
		submit.performClick();
		assertTrue(AppHost.waitFor(apply::isFinishing, 10000));
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());

		oc.pause().resume();
		assertTrue(firstRow(list, R.id.order_list1_opear, "退订中"));
		// The stub approves the refund, and the next reload shows the order as refunded.
		assertTrue(StubServer.approveRefund(key));
		oc.pause().resume();
		assertTrue(firstRow(list, R.id.order_list1_opear, "已退款"));
		assertEquals("0.00", StubServer.balance(TEL)); // back to the original account, not the balance
	}

	// ---- ledger and withdrawal

	@Test
	public void ledgerPagesAndAWithdrawalLowersTheBalance() throws Exception {
		AppHost.signUp(NAME, TEL, PWD);
		// Twenty-one credits of 1 give 21 ledger rows; the first page shows 20 and the pull-up
		// adds the 21st.
		for (int i = 0; i < 21; i++) {
			StubServer.credit(TEL, 1);
		}
		ActivityController<? extends Activity> lc = tapOpen(personalTab().get(), R.id.my_info);
		Activity ledger = lc.get();
		ListView list = (ListView) ledger.findViewById(R.id.accountdetail_list);
		assertTrue(shows(ledger, R.id.accountdetail_balance, "当前余额共计:21元"));
		assertEquals(20, list.getAdapter().getCount());
		Calendar now = Calendar.getInstance();
		View first = row(list, 0);
		// The first row of a month carries a year-month header. The next row is in the same month,
		// so its header is hidden.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(first, R.id.accountdetail_list_top));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.accountdetail_list_top).getVisibility());
		assertEquals("账户充值", text(first, R.id.accountdetail_list_title));
		assertEquals("1", text(first, R.id.accountdetail_list_price));
		// The trailing space belongs to the text the screen shows.
		assertEquals("交易成功 ", text(first, R.id.accountdetail_list_opeartext));
		pullUp(ledger, R.id.accountdetail_refreshview, list);
		assertTrue(rows(list, 21));

		ledger.findViewById(R.id.accountdetail_sumbit).performClick();
		Activity out = AppHost.openNext();
		assertEquals(AccountTakeOutActivity1.class, out.getClass());
		// The form shows the balance and fills the amount in with the full 21.
		assertEquals("可提现金额:21元", text(out, R.id.accounttakeout1_balance));
		assertEquals("21", text(out, R.id.accounttakeout1_price));
		// the phone had a code minutes ago (sign-up), so the server asks for the picture code first
		out.findViewById(R.id.accounttakeout1_getCaptcha).performClick();
		// A one-slot array lets the lambda keep the intent it takes from the queue.
		Intent[] asked = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		Intent ask = asked[0];
		assertEquals(GetCodeDialogActivity.class.getName(), ask.getComponent().getClassName());
		GetCodeDialogActivity dialog = Robolectric.buildActivity(GetCodeDialogActivity.class, ask).setup().get();
		// The dialog fetches its session first; the stub maps that session to the picture code
		// that is typed in next.
		assertTrue(AppHost.waitFor(() -> ((String) ReflectionHelpers.getField(dialog, "cookieSession")).length() > 0, 10000));
		((TextView) dialog.findViewById(R.id.getcode_dialog_code))
				.setText(StubServer.captchaFor(ReflectionHelpers.getField(dialog, "cookieSession")));
		dialog.findViewById(R.id.getcode_dialog_ok).performClick();
		// The dialog was built on its own, so its result is handed to the withdrawal screen by
		// hand, just as returning from it would.
		shadowOf(out).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		assertTrue(toast("获取验证码成功"));
		// The code button stays disabled once a code has been sent.
		assertFalse(out.findViewById(R.id.accounttakeout1_getCaptcha).isClickable());

		((TextView) out.findViewById(R.id.accounttakeout1_price)).setText("5.5");
		((TextView) out.findViewById(R.id.accounttakeout1_Captcha)).setText(StubServer.lastCode(TEL));
		out.findViewById(R.id.accounttakeout1_sumbit).performClick();
		assertTrue(AppHost.waitFor(out::isFinishing, 10000));
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("15.50", StubServer.balance(TEL));

		lc.pause().resume();
		assertTrue(shows(ledger, R.id.accountdetail_balance, "当前余额共计:15.5元"));
		// After the reload, page one shows 20 rows again, with the new withdrawal first: a
		// negative amount that is still being processed.
		assertTrue(rows(list, 20));
		assertEquals("提现", text(row(list, 0), R.id.accountdetail_list_title));
		assertEquals("-5.5", text(row(list, 0), R.id.accountdetail_list_price));
		assertEquals("系统处理中", text(row(list, 0), R.id.accountdetail_list_opeartext));
	}

	@Test
	public void withdrawalRefusalsChecksAndAWrongCode() throws Exception {
		// logged out: no account data
		Activity ledger = tapOpen(personalTab().get(), R.id.my_info).get();
		// Without a login, loading the ledger reports an expired session, and submit refuses
		// because there is no user info.
		assertTrue(toast("登录失效，请重新登录"));
		ledger.findViewById(R.id.accountdetail_sumbit).performClick();
		assertEquals("用户信息不存在，不可提现", ShadowToast.getTextOfLatestToast());

		// no money yet; then the server refuses the ledger
		AppHost.signUp(NAME, TEL, PWD);
		// The forced failure leaves the balance at 0, and the withdrawal button refuses an empty
		// balance.
		StubServer.failNext("/api/myMoneyList");
		ActivityController<? extends Activity> lc = tapOpen(personalTab().get(), R.id.my_info);
		Activity ledger2 = lc.get();
		assertTrue(toast("服务器返回出错"));
		assertEquals("当前余额共计:0元", text(ledger2, R.id.accountdetail_balance));
		ledger2.findViewById(R.id.accountdetail_sumbit).performClick();
		assertEquals("余额为0，不可提现", ShadowToast.getTextOfLatestToast());

		StubServer.credit(TEL, 10);
		lc.pause().resume();
		assertTrue(shows(ledger2, R.id.accountdetail_balance, "当前余额共计:10元"));
		ledger2.findViewById(R.id.accountdetail_sumbit).performClick();
		Activity out = AppHost.openNext();
		TextView price = (TextView) out.findViewById(R.id.accounttakeout1_price), code = (TextView) out.findViewById(R.id.accounttakeout1_Captcha);
		View submit = out.findViewById(R.id.accounttakeout1_sumbit);
		// An empty amount or an empty code is refused before any range check.
		submit.performClick();
		assertEquals("提现金额与验证码不能为空!", ShadowToast.getTextOfLatestToast());
		code.setText("x1");
		// 10.01 is above the balance of 10, so it is out of range. 10 itself is in range, and the
		// wrong code then makes the server refuse it, leaving the balance at 10.00.
		price.setText("10.01");
		submit.performClick();
		assertEquals("提现金额不在有效范围内", ShadowToast.getTextOfLatestToast());
		price.setText("10");
		submit.performClick();
		assertTrue(toast("验证码错误"));
		assertFalse(out.isFinishing());
		assertEquals("10.00", StubServer.balance(TEL));
		// A bare dot is not a number and gets the same out-of-range toast.
		price.setText(".");
		submit.performClick();
		assertEquals("提现金额不在有效范围内", ShadowToast.getTextOfLatestToast());
		// no balance stored: every amount is out of range
		MyParameter.infoMap.remove("CurrentBalance");
		price.setText("1");
		// The toast text repeats the previous one, so it is cleared to prove this click raised it.
		ShadowToast.reset();
		submit.performClick();
		assertEquals("提现金额不在有效范围内", ShadowToast.getTextOfLatestToast());
	}

	// ---- withdrawal records (started, as nothing opens it yet)

	@Test
	public void withdrawalRecordsTabsOpenTheAlipayAndBankCardForms() {
		AppHost.signUp(NAME, TEL, PWD);
		StubServer.credit(TEL, 10);
		personalTab(); // loads the account, with its balance, as the form reads it
		assertTrue(AppHost.waitFor(() -> "10.00".equals(MyParameter.infoMap.get("CurrentBalance")), 10000));
		// Built directly, since no screen opens it.
		ActivityController<AccountTakeOutActivity> c = Robolectric.buildActivity(AccountTakeOutActivity.class).setup();
		Activity records = c.get();
		View alipay = records.findViewById(R.id.accounttakeout_btn1), card = records.findViewById(R.id.accounttakeout_btn2);
		assertEquals("支付宝", text(alipay, R.id.custom_tabbuttom_textbottom));
		assertEquals("银行卡", text(card, R.id.custom_tabbuttom_textbottom));

		alipay.performClick();
		// AppHost.dialog returns the form dialog that this tab's click shows.
		View form = AppHost.dialog(records).getView();
		assertEquals("提现到支付宝", text(form, R.id.accounttakeout_dialog_title));
		// The first tab's form has no bank-name field.
		assertEquals(View.GONE, form.findViewById(R.id.accounttakeout_dialog_bankName).getVisibility());
		((TextView) form.findViewById(R.id.accounttakeout_dialog_card)).setText("pay@example.com");
		((TextView) form.findViewById(R.id.accounttakeout_dialog_name)).setText(NAME);
		((TextView) form.findViewById(R.id.accounttakeout_dialog_price)).setText("4");
		((TextView) form.findViewById(R.id.accounttakeout_dialog_Captcha)).setText(StubServer.lastCode(TEL));
		// With the balance removed from the account map, even 4 is out of range. Once it is put
		// back, the same form submits, and 10 less 4 leaves 6.00.
		String balance = MyParameter.infoMap.remove("CurrentBalance");
		form.findViewById(R.id.accounttakeout_dialog_sumbit).performClick();
		assertEquals("no balance stored", "提现金额不在有效范围内", ShadowToast.getTextOfLatestToast());
		MyParameter.infoMap.put("CurrentBalance", balance);
		form.findViewById(R.id.accounttakeout_dialog_sumbit).performClick();
		assertTrue(toast("提交成功"));
		assertEquals("6.00", StubServer.balance(TEL));

		ListView list = (ListView) records.findViewById(R.id.accounttakeout_list);
		((PullToRefreshView) records.findViewById(R.id.accounttakeout_refreshview)).headerRefreshing();
		assertTrue(firstRow(list, R.id.accounttakeout_list_content, "pay@example.com"));

		card.performClick();
		form = AppHost.dialog(records).getView();
		assertEquals("提现到银行卡", text(form, R.id.accounttakeout_dialog_title));
		assertEquals(View.VISIBLE, form.findViewById(R.id.accounttakeout_dialog_bankName).getVisibility());
		// The bank-card form shows the bank-name field. Every field is filled, so only the amount
		// check can fail.
		for (int id : new int[] { R.id.accounttakeout_dialog_bankName, R.id.accounttakeout_dialog_card, R.id.accounttakeout_dialog_name,
				R.id.accounttakeout_dialog_Captcha }) {
			((TextView) form.findViewById(id)).setText("1");
		}
		((TextView) form.findViewById(R.id.accounttakeout_dialog_price)).setText(".");
		ShadowToast.reset();
		form.findViewById(R.id.accounttakeout_dialog_sumbit).performClick();
		assertEquals("提现金额不在有效范围内", ShadowToast.getTextOfLatestToast());
		MyParameter.infoMap.remove("CurrentBalance");
		((TextView) form.findViewById(R.id.accounttakeout_dialog_price)).setText("1");
		ShadowToast.reset();
		form.findViewById(R.id.accounttakeout_dialog_sumbit).performClick();
		assertEquals("no balance stored", "提现金额不在有效范围内", ShadowToast.getTextOfLatestToast());

		// a stale stored password: the failed re-login still ends the refresh
		prefs().edit().remove("setting_cookie").putString("setting_password", "wrong1").commit();
		PullToRefreshView refresh = (PullToRefreshView) records.findViewById(R.id.accounttakeout_refreshview);
		refresh.headerRefreshing();
		// The private header-state field is read by reflection and polled for up to 8 s, which
		// leaves time for the failed login round trip.
		assertTrue(AppHost.waitFor(() -> (int) ReflectionHelpers.getField(refresh, "mHeaderState") == 2, 8000));
	}
}
