/*
 * Drives the hot-sale screens end to end under Robolectric against StubServer. It covers the main
 * screen's paged list and its pulls, the sale detail, the registration form with its phone and
 * picture codes, PaymentActivity and the web screens. Each test opens screens through AppHost, and
 * next waits until a screen has been started before opening it, since most screens start after a
 * server answer. setUp resets StubServer and clears the static SaleParameter, MyParameter and
 * PaymentParameter data, so pages, picks and order ids do not carry from one test to the next.
 */
package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.file.MyCookie;
import com.my.dialog.GetCodeDialogActivity;
import com.my.dialogFragment.RemindDialogFragment;
import com.my.parameter.MyParameter;
import com.my.parameter.PaymentParameter;
import com.my.parameter.SaleParameter;

import stubserver.StubServer;

/** Hot sales: the tab, the detail, registration, payment and the web pages, as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class HotSaleJobsTest {
	/**
	 * The exact address the no-data panel's link must load into HaoCheWebActivity's WebView.
	 */
	static final String WECHAT = "http://mp.weixin.qq.com/s?__biz=MzAwMzA3NTAyNA==&mid=203027747&idx=1&sn=65380d8efd80d02a73e5d28319eb4e83#rd";

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		AppHost.bindServices();
		SaleParameter.clear(); // as the main screen does when it closes
		// These statics outlive the screens that fill them, so they are cleared for the same
		// reason as SaleParameter.
		MyParameter.clear();
		PaymentParameter.clear();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static boolean shows(Activity a, int id, String s) {
		// Matches on the start because several fields end with a changing part, such as a
		// countdown after 剩余: or 距开始:.
		return AppHost.waitFor(() -> text(a, id).startsWith(s), 10000);
	}

	static boolean toast(String s) {
		return AppHost.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Rows of a list, footers left out. */
	static int rows(ListView list) {
		// Returns −1 until an adapter is set, so a wait for any count n ≥ 0 stays false until the
		// list is bound. Footers are subtracted because a wrapped list's adapter counts its footer
		// views as rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static boolean rows(ListView list, int n) {
		return AppHost.waitFor(() -> rows(list) == n, 10000);
	}

	static Object title(ListView list, int i) {
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get("Title");
	}

	static void tap(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	/** Waits for the screen the app starts next and opens it. */
	static Activity next(Class<?> cls) {
		// Waits for a start first because registration and payment screens are started from server
		// callbacks. The wait's result is not checked; the class assert decides.
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		Activity a = AppHost.openNext();
		assertEquals(cls, a.getClass());
		return a;
	}

	/** A finger pulling the list down at its top, or up at its end. */
	static void pull(Activity a, ListView list, boolean up) {
		// Selecting the first or last row and idling the main looper lays the list out at that end
		// before the drag.
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		View v = a.findViewById(R.id.sale_hotsale_refreshview);
		// The drag goes DOWN at y, MOVE by d/50 = ±60 px, MOVE by the full ±3000 px, then UP
		// there. For a pull down this gives y = 10, 70, 3010, 3010; each event is recycled after
		// dispatch.
		int y = up ? v.getHeight() - 10 : 10, d = up ? -3000 : 3000;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y + d / 50 },
				{ MotionEvent.ACTION_MOVE, y + d }, { MotionEvent.ACTION_UP, y + d } }) {
			MotionEvent m = MotionEvent.obtain(0, 0, e[0], 100, e[1], 0);
			v.dispatchTouchEvent(m);
			m.recycle();
		}
	}

	/** Opens the sale of a hot-sale row and waits for it. */
	static Activity detail(ListView list, int i) {
		tap(list, i);
		Activity d = next(HotSaleDetailActivity.class);
		// The detail fills in after its own request; the wait panel turning GONE marks that it
		// loaded, so callers can read the fields at once.
		assertTrue(AppHost.waitFor(() -> d.findViewById(R.id.sale_hotsaledetail_wait).getVisibility() == View.GONE, 10000));
		return d;
	}

	/** Opens the picker's row (brand or model) and waits for its list. */
	static ListView picker(Activity r, int row) {
		r.findViewById(row).performClick();
		ListView l = (ListView) r.findViewById(R.id.sale_hotsalereg_selectList);
		// Both conditions are needed because the list may still hold old rows while the spinner
		// shows.
		assertTrue(AppHost.waitFor(() -> r.findViewById(R.id.sale_hotsalereg_wait).getVisibility() == View.GONE && l.getAdapter().getCount() > 0, 10000));
		return l;
	}

	static void pickModel(Activity r) {
		ListView l = picker(r, R.id.sale_hotsalereg_modellinear);
		tap(l, 0);
	}

	static RemindDialogFragment dialog(Activity a) {
		return (RemindDialogFragment) AppHost.dialog(a);
	}

	static String page(WebView web) {
		// The web screens load HTML with loadDataWithBaseURL. Html.fromHtml drops the tags, so
		// checks match the visible text, and the empty string before any load keeps contains
		// checks false instead of throwing.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : Html.fromHtml(shadowOf(web).getLastLoadDataWithBaseURL().data).toString();
	}

	@Test
	public void hotSaleTabPagesOnlineThenRestRefreshesAndLeadsOn() {
		// Online sales come first, 2 per page: page 2 holds only the third and last online sale.
		// The next pull then adds the 2 upcoming and closed sales together, giving 5.
		SaleParameter.hotSalePageSize = 2; // five current sales over several pages
		try {
			Activity main = AppHost.open(WisdomCityActivity.class, null);
			ListView list = (ListView) main.findViewById(R.id.sale_hotsale_list);
			assertTrue(rows(list, 2));
			assertEquals("星槎 海阔 广州杭州团购", title(list, 0));
			assertTrue(shows(main, R.id.sale_remind_note_num, "全国已有3位小伙伴添加了。"));
			// The count line sits inside a parent row, which must itself be shown for the line to
			// be seen.
			assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.sale_remind_note_num).getParent()).getVisibility());
			pull(main, list, true);
			assertTrue(rows(list, 3)); // the last online sale
			assertEquals("启岳 松风/峰行 福州厦门团购会", title(list, 2));
			pull(main, list, true);
			assertTrue(rows(list, 5)); // then the rest: upcoming and closed
			assertEquals("北峦 远山 北京上海品鉴团购", title(list, 3));
			assertEquals("云骋 驰野 试驾团购", title(list, 4));

			// a row opens its sale; this one's sign-up has not begun
			Activity d = detail(list, 3);
			assertEquals("北峦 远山 北京上海品鉴团购", text(d, R.id.sale_hotsaledetail_title));
			assertTrue(text(d, R.id.sale_hotsaledetail_signup).startsWith("距开始:"));
			// A sale whose sign-up has not begun shows a countdown to its start and keeps the
			// sign-up button disabled.
			assertFalse(d.findViewById(R.id.sale_hotsaledetail_btn).isEnabled());

			// a refused refresh keeps the rows; the next one starts again at page 1
			StubServer.failNext("/api/getActivityList");
			pull(main, list, false);
			// The failed refresh shows the server's code in the toast and leaves all 5 rows; the
			// following pull asks for page 1 again and shows 2 rows.
			assertTrue(toast("服务器返回出错500"));
			assertEquals(5, rows(list));
			pull(main, list, false);
			assertTrue(rows(list, 2));

			main.findViewById(R.id.sale_remind_note_btn).performClick();
			next(SaleRemindSubmitActivity.class);
		} finally {
			SaleParameter.hotSalePageSize = 20;
		}
	}

	@Test
	public void emptyAreaShowsErrorThenNoDataPanelWhoseLinkOpensTheArticle() {
		StubServer.endSale("1002", 1); // 南京 had only this sale
		// The area is written to the preferences before the main screen opens, so its first
		// request is for that area, and StubServer fails that request.
		prefs().edit().putString("setting_areaId", "7").putString("setting_areaName", "南京").commit();
		StubServer.failNext("/api/getActivityList");
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		View panel = main.findViewById(R.id.sale_hotsale_messageLinear), link = main.findViewById(R.id.sale_hotsale_messageurl);
		assertTrue(AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE, 10000));
		assertEquals("网络不给力哦!", text(main, R.id.sale_hotsale_messagetext));
		assertEquals(View.GONE, link.getVisibility());

		ListView list = (ListView) main.findViewById(R.id.sale_hotsale_list);
		pull(main, list, false);
		// After a successful but empty answer, the same panel shows the no-data message and also
		// reveals the link, with 0 rows in the list.
		assertTrue(shows(main, R.id.sale_hotsale_messagetext, "本地最新特卖正在启动中"));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, link.getVisibility());
		assertEquals(0, rows(list));
		link.performClick();
		Activity w = next(HaoCheWebActivity.class);
		assertEquals(WECHAT, shadowOf((WebView) w.findViewById(R.id.haocheweb_web)).getLastLoadedUrl());
	}

	@Test
	public void detailFromAReminderRowAfterARefusalThenOnToRegistration() {
		// The detail is reached from the account's reminder list, which needs a login to load the
		// 1 subscribed sale.
		AppHost.signUp("孙七", "13900000001", "abc123"); // this phone subscribed to 启岳 in 福州
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		main.findViewById(R.id.wisdomcity_tab4).performClick();
		main.findViewById(R.id.my_salenote).performClick();
		Activity remind = next(SaleRemindActivity.class);
		ListView acts = (ListView) remind.findViewById(R.id.custom_layoutexpand_expandlist);
		assertTrue(AppHost.waitFor(() -> acts.getAdapter() != null && acts.getAdapter().getCount() == 1, 10000));

		StubServer.failNext("/api/getActivityDetail");
		tap(acts, 0);
		Activity d = next(HotSaleDetailActivity.class);
		// The detail's own error toast adds a colon before the code, and the button stays disabled
		// until the retry loads the sale.
		assertTrue(toast("服务器返回出错:500"));
		assertEquals("获取失败，请重新获取", text(d, R.id.sale_hotsaledetail_waitText));
		assertFalse(d.findViewById(R.id.sale_hotsaledetail_btn).isEnabled());
		d.findViewById(R.id.sale_hotsaledetail_waitButton).performClick();
		assertTrue(shows(d, R.id.sale_hotsaledetail_title, "启岳 松风/峰行 福州厦门团购会"));
		// The period line joins the sale's round number, sign-up count and limit with four spaces
		// each.
		assertEquals("全国第21场    18人报名    限60人", text(d, R.id.sale_hotsaledetail_period));
		assertEquals("保证金:￥99", text(d, R.id.sale_hotsaledetail_price));
		assertTrue(text(d, R.id.sale_hotsaledetail_info).startsWith("品牌:启岳"));
		assertTrue(text(d, R.id.sale_hotsaledetail_signup).startsWith("剩余:"));
		assertTrue(d.findViewById(R.id.sale_hotsaledetail_btn).isEnabled());

		d.findViewById(R.id.sale_hotsaledetail_btn).performClick();
		Activity r = next(HotSaleRegActivity.class);
		assertEquals("启岳 松风/峰行 福州厦门团购会", text(r, R.id.sale_hotsalereg_title));
		assertEquals("需支付保证金:￥99", text(r, R.id.sale_hotsalereg_note));
	}

	@Test
	public void guestRegistrationChecksCaptchaLogsInAndOnlinePayStaysUnpaid() {
		String tel = "13800000061";
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.sale_hotsale_list);
		assertTrue(rows(list, 5));
		Activity d = detail(list, 0);
		d.findViewById(R.id.sale_hotsaledetail_btn).performClick();
		Activity r = next(HotSaleRegActivity.class);
		assertEquals(View.VISIBLE, r.findViewById(R.id.sale_hotsalereg_captchalinear).getVisibility());
		View submit = r.findViewById(R.id.sale_hotsalereg_sumbit), getCode = r.findViewById(R.id.sale_hotsalereg_getCaptcha);

		submit.performClick();
		// The checks run in the order fields empty, phone length, model, code. The code button has
		// its own phone check, so a 10-digit phone draws a different toast from it than from
		// submit.
		assertEquals("输入框不能为空!", ShadowToast.getTextOfLatestToast());
		type(r, R.id.sale_hotsalereg_name, "周八");
		type(r, R.id.sale_hotsalereg_tel, "1380000006");
		getCode.performClick();
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		submit.performClick();
		assertEquals("手机号必需11位", ShadowToast.getTextOfLatestToast());
		type(r, R.id.sale_hotsalereg_tel, tel);
		submit.performClick();
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
		// two levels: the sale's brand, then its series
		ListView pick = picker(r, R.id.sale_hotsalereg_brandlinear);
		assertEquals(1, pick.getAdapter().getCount());
		tap(pick, 0);
		// Tapping the one brand reloads the same list with that brand's series and changes the
		// note. The test waits for the note and the spinner before tapping row 0 again, this time
		// as a model.
		assertTrue(AppHost.waitFor(() -> text(r, R.id.sale_hotsalereg_selectNote).equals("品牌【星槎】 > 型号")
				&& r.findViewById(R.id.sale_hotsalereg_wait).getVisibility() == View.GONE, 10000));
		tap(pick, 0);
		assertEquals("星槎 海阔", text(r, R.id.sale_hotsalereg_model));
		submit.performClick();
		assertTrue(toast("验证码不能为空"));
		getCode.performClick();
		assertTrue(toast("获取验证码成功"));
		// After a code is sent, the code button stops taking clicks.
		assertFalse(getCode.isClickable());
		// Types a code sure to differ from the one sent: 111111 if the sent code is 000000, else
		// 000000.
		type(r, R.id.sale_hotsalereg_captcha, StubServer.lastCode(tel).equals("000000") ? "111111" : "000000");
		submit.performClick();
		assertTrue(toast("验证码错误"));
		r.finish();

		// a second code within minutes needs the picture code
		d.findViewById(R.id.sale_hotsaledetail_btn).performClick();
		Activity r2 = next(HotSaleRegActivity.class);
		type(r2, R.id.sale_hotsalereg_name, "周八");
		type(r2, R.id.sale_hotsalereg_tel, tel);
		r2.findViewById(R.id.sale_hotsalereg_getCaptcha).performClick();
		Activity g = next(GetCodeDialogActivity.class);
		// The picture-code screen fills cookieSession after its own request. Its answer is read
		// from StubServer for that session once the field is no longer empty.
		assertTrue(AppHost.waitFor(() -> !"".equals(ReflectionHelpers.getField(g, "cookieSession")), 10000));
		type(g, R.id.getcode_dialog_code, StubServer.captchaFor(ReflectionHelpers.getField(g, "cookieSession")));
		g.findViewById(R.id.getcode_dialog_ok).performClick();
		String first = StubServer.lastCode(tel);
		// The earlier success toast is still the latest one, so it is reset; only a new toast from
		// the delivered result can then pass the check.
		ShadowToast.reset();
		// Robolectric does not pass a finished screen's result back by itself, so the code
		// screen's result code and intent are handed to the registration screen by hand.
		shadowOf(r2).receiveResult(g.getIntent(), shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		assertTrue(toast("获取验证码成功"));
		assertFalse(first.equals(StubServer.lastCode(tel)));
		pick = picker(r2, R.id.sale_hotsalereg_brandlinear);
		tap(pick, 0);
		pickModel(r2);
		type(r2, R.id.sale_hotsalereg_captcha, StubServer.lastCode(tel));
		r2.findViewById(R.id.sale_hotsalereg_sumbit).performClick();
		assertTrue(AppHost.waitFor(r2::isFinishing, 10000));

		// the guest is now logged in, with the phone's last six digits as password
		assertEquals(tel, prefs().getString("setting_tel", ""));
		// The password is the phone's last six digits: 13800000061 → 000061. A saved cookie shows
		// the login also took place.
		assertEquals("000061", prefs().getString("setting_password", ""));
		assertTrue(MyCookie.isCookie(prefs()));
		Activity pay = next(PaymentActivity.class);
		assertEquals("星槎 海阔 广州杭州团购", text(pay, R.id.payment_name));
		assertEquals("需支付保证金:￥199元", text(pay, R.id.payment_price));
		assertTrue(shows(pay, R.id.payment_balance, "当前余额:0元"));

		pay.findViewById(R.id.payment_onlinepay).performClick();
		Activity web = next(PaymentWebActivity.class);
		WebView view = (WebView) web.findViewById(R.id.paymentweb_web);
		assertTrue(AppHost.waitFor(() -> page(view).contains("状态：未支付"), 10000));
		// The page's online-pay link is found in the loaded HTML and handed to the WebViewClient
		// the way a tap on it would be. The page then reports online pay as unavailable while the
		// status stays unpaid.
		Matcher m = Pattern.compile("href=\"([^\"]*/online/[^\"]*)\"").matcher(shadowOf(view).getLastLoadDataWithBaseURL().data);
		assertTrue(m.find());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1));
		assertTrue(AppHost.waitFor(() -> page(view).contains("在线支付暂未开通"), 10000));
		assertTrue(page(view).contains("状态：未支付"));
	}

	@Test
	public void accountRegistrationPaysFromBalanceAndAnswersAlreadyRegistered() throws Exception {
		String tel = "13800000062";
		AppHost.signUp("赵六", tel, "abc123");
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.sale_hotsale_list);
		assertTrue(rows(list, 5));
		Activity d = detail(list, 1);
		d.findViewById(R.id.sale_hotsaledetail_btn).performClick();
		Activity r = next(HotSaleRegActivity.class);
		assertEquals("赵六", text(r, R.id.sale_hotsalereg_name));
		assertEquals(tel, text(r, R.id.sale_hotsalereg_tel));
		assertEquals(View.GONE, r.findViewById(R.id.sale_hotsalereg_captchalinear).getVisibility());
		// A logged-in account gets its name and phone filled in, no code row, and a note naming
		// the account.
		assertTrue(text(r, R.id.sale_hotsalereg_note1).contains(tel + "(赵六)"));
		// model only: this sale names a maker, not a brand
		assertEquals(View.GONE, r.findViewById(R.id.sale_hotsalereg_brandlinear).getVisibility());
		ListView pick = picker(r, R.id.sale_hotsalereg_modellinear);
		assertEquals("型号", text(r, R.id.sale_hotsalereg_selectNote));
		assertEquals(2, pick.getAdapter().getCount());
		tap(pick, 0);
		assertEquals("澜舟 E5", text(r, R.id.sale_hotsalereg_model));
		r.findViewById(R.id.sale_hotsalereg_sumbit).performClick();
		assertTrue(AppHost.waitFor(r::isFinishing, 10000));
		Activity pay = next(PaymentActivity.class);
		// The order id of the first registration is kept, to show that the later payment uses the
		// same order.
		String key = PaymentParameter.paymap.get("orderid");
		assertTrue(shows(pay, R.id.payment_balance, "当前余额:0元"));
		pay.findViewById(R.id.payment_balancepay).performClick();
		assertTrue(toast("账户余额不足"));
		pay.finish();

		// registered and unpaid: the dialog leads to payment of the same order
		d.findViewById(R.id.sale_hotsaledetail_btn).performClick();
		Activity r2 = next(HotSaleRegActivity.class);
		pickModel(r2);
		r2.findViewById(R.id.sale_hotsalereg_sumbit).performClick();
		// A phone that has registered but not paid gets a dialog; its OK opens payment for the
		// same order id, not a new one.
		RemindDialogFragment f = dialog(r2);
		assertEquals("该手机号已经报过名，请进入后台付款", text(f.getView(), R.id.reminddialogfragment_content));
		f.getView().findViewById(R.id.reminddialogfragment_ok).performClick();
		next(PaymentActivity.class).finish();
		assertEquals(key, PaymentParameter.paymap.get("orderid"));

		// the unpaid order in the account's list, paid from the balance staff credited
		main.findViewById(R.id.wisdomcity_tab4).performClick();
		main.findViewById(R.id.my_order).performClick();
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The tab click only records the intent, so OrderActivity is built from it and its
		// controller is kept to reload the list later.
		ActivityController<OrderActivity> oc = Robolectric.buildActivity(OrderActivity.class, in).setup();
		ListView orders = (ListView) oc.get().findViewById(R.id.order_list);
		assertTrue(rows(orders, 1));
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("未支付", text(row, R.id.order_list1_status));
		row.findViewById(R.id.order_list1_opear).performClick();
		Activity pay2 = next(PaymentActivity.class);
		assertTrue(text(pay2, R.id.payment_content).contains("姓名: 赵六"));
		// Crediting 300 covers the 199 deposit: 300 − 199 = 101.00. The result line then shows
		// success with a code.
		StubServer.credit(tel, 300);
		pay2.findViewById(R.id.payment_balancepay).performClick();
		assertTrue(AppHost.waitFor(() -> pay2.findViewById(R.id.payment_result).getVisibility() == View.VISIBLE, 10000));
		assertTrue(text(pay2, R.id.payment_result).startsWith("支付成功\n验证码: "));
		assertEquals("101.00", StubServer.balance(tel));
		oc.pause().resume();
		// Pause and resume refetch the orders, after which the row reads paid.
		assertTrue(AppHost.waitFor(() -> text(orders.getAdapter().getView(0, null, orders), R.id.order_list1_status).equals("已支付"), 10000));

		// the order row opens its sale, whose registration now answers "no need"
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.order_list1_titleLinear).performClick();
		Activity d2 = next(HotSaleDetailActivity.class);
		assertTrue(shows(d2, R.id.sale_hotsaledetail_title, "澜舟 E5/E7 新能源全国特卖"));
		d2.findViewById(R.id.sale_hotsaledetail_btn).performClick();
		Activity r3 = next(HotSaleRegActivity.class);
		pickModel(r3);
		r3.findViewById(R.id.sale_hotsalereg_sumbit).performClick();
		f = dialog(r3);
		// Once paid, registering again gives a "no need" dialog whose OK finishes the screen. The
		// balance still at 101.00 shows nothing was charged twice.
		assertEquals("该手机号已经报过名过该活动，无需重复报名", text(f.getView(), R.id.reminddialogfragment_content));
		f.getView().findViewById(R.id.reminddialogfragment_ok).performClick();
		assertTrue(r3.isFinishing());
		assertEquals("101.00", StubServer.balance(tel));
	}
}
