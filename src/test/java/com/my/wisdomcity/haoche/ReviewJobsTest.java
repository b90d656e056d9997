/*
 * Robolectric tests for the past-sales review against a stub server. They cover paging the review
 * list with pull gestures, the area, brand and month filters in a side bar, the review detail
 * opening one of three sale screens by the row's f_type, and the private-sale booking form.
 * Fetched lists and the page size live in static fields of SaleParameter and SaleDetailParameter
 * and outlive one test, so setUp resets them. Helpers read rows as HashMap<String, String> items
 * from the adapters, tap rows through views the adapters build, and wait through AppHost.waitFor.
 */
package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.my.parameter.CarParameter;
import com.my.parameter.SaleDetailParameter;
import com.my.parameter.SaleParameter;

import stubserver.StubServer;

/** The past-sales review: the review tab with its filters, the review detail and the private-sale booking. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		AppHost.bindServices();
		// A new process starts with empty lists: the main screen's onDestroy clears the sales, nothing clears the filter options.
		SaleParameter.clear();
		SaleParameter.ARareaList.clear();
		SaleParameter.ARcarList.clear();
		SaleParameter.ARmonthList.clear();
		// The page size is static, so one test's smaller page would otherwise carry over into the
		// next.
		SaleParameter.activityReviewPageSize = 20;
	}

	private static Activity reviewTab() {
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		// Tab 3 is the review tab; its list must have rows before any helper reads it.
		main.findViewById(R.id.wisdomcity_tab3).performClick();
		ListView list = list(main);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 0, 10000));
		return main;
	}

	private static ListView list(Activity main) {
		return (ListView) main.findViewById(R.id.sale_activityreview_list);
	}

	private static ListView sideList(Activity main) {
		return (ListView) main.findViewById(R.id.custom_listviewsidebar_listview);
	}

	private static View sideBar(Activity main) {
		return main.findViewById(R.id.sale_activityreview_CustomListViewSideBar);
	}

	private static void tap(ListView lv, int pos) {
		// The row view comes from the adapter with a null convertView, so rows not yet laid out
		// can be tapped too; the id passed is the position.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	@SuppressWarnings("unchecked")
	private static String value(ListView lv, int pos, String key) {
		// Casts without a check, so it holds only for adapters whose items are string maps.
		return ((HashMap<String, String>) lv.getAdapter().getItem(pos)).get(key);
	}

	/** Opens a filter tab and waits for its options. */
	private static ListView filter(Activity main, int tab) {
		main.findViewById(tab).findViewById(R.id.custom_imageandtext1_linear).performClick();
		ListView side = sideList(main);
		// More than one row means the summary row plus at least one option. The hidden wait panel
		// marks the fetch as finished.
		assertTrue(AppHost.waitFor(() -> side.getAdapter() != null && side.getAdapter().getCount() > 1
				&& main.findViewById(R.id.custom_listviewsidebar_wait).getVisibility() == View.GONE, 10000));
		return side;
	}

	/** Chooses the option whose key has this value and waits for the reloaded list. */
	private static int choose(Activity main, int tab, String key, String val) {
		ListView side = filter(main, tab);
		for (int i = 0; i < side.getAdapter().getCount(); i++) {
			if (val.equals(value(side, i, key))) {
				tap(side, i);
				View refresh = main.findViewById(R.id.sale_activityreview_refreshview);
				TextView header = (TextView) refresh.findViewById(R.id.custom_pulltorefresh_header_text);
				assertTrue(AppHost.waitFor(() -> header.getText().toString().equals("下拉刷新"), 10000));
				assertEquals(View.GONE, sideBar(main).getVisibility());
				return list(main).getAdapter().getCount();
			}
		}
		throw new AssertionError(val + " not offered");
	}

	/** Pulls the list down past its header (refresh) or up past its footer (more), as a finger does at its top or end. */
	private static void pull(Activity main, boolean up) {
		ListView lv = list(main);
		lv.setSelection(up ? lv.getAdapter().getCount() - 1 : 0);
		// Gives setSelection time to take effect before the drag starts.
		AppHost.waitFor(() -> false, 100);
		View v = main.findViewById(R.id.sale_activityreview_refreshview);
		long t = SystemClock.uptimeMillis();
		// Eight events are sent: DOWN at i 0, MOVE for i 1 to 6, UP at i 7, which reuses the last
		// offset through Math.min. When up is true, the finger goes from y 900 to -100; otherwise
		// it goes from 100 to 1100. Event times advance by 1 ms.
		int[] ys = { 0, 50, 200, 400, 600, 800, 1000 };
		for (int i = 0; i <= ys.length; i++) {
			int y = up ? 900 - ys[Math.min(i, ys.length - 1)] : 100 + ys[Math.min(i, ys.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 100, y, 0));
		}
	}

	@Test
	public void reviewTabPagesAndFiltersByAreaBrandAndMonth() {
		// With a page of 2, the five reviews load as 2, then 4, then 5. Refreshing returns to the
		// first page of 2.
		SaleParameter.activityReviewPageSize = 2;
		Activity main = reviewTab();
		ListView lv = list(main);
		assertEquals(2, lv.getAdapter().getCount());
		pull(main, true);
		assertTrue(AppHost.waitFor(() -> lv.getAdapter().getCount() == 4, 10000));
		pull(main, true);
		assertTrue(AppHost.waitFor(() -> lv.getAdapter().getCount() == 5, 10000));
		// The year-month prefix of row 2 and the number of the five rows that share it are the
		// expected result of the month filter below.
		String month = value(lv, 2, "ActivityTime").substring(0, 7);
		int inMonth = 0;
		for (int k = 0; k < 5; k++) if (value(lv, k, "ActivityTime").startsWith(month)) inMonth++;
		pull(main, false);
		assertTrue(AppHost.waitFor(() -> lv.getAdapter().getCount() == 2, 10000));
		// Set back to 20 so each filter reload brings all its matches on one page.
		SaleParameter.activityReviewPageSize = 20;

		// 福州 (2) had 0901 and the all-area 0903; with brand 北峦 (1) none, then the summary row clears the area.
		assertEquals(2, choose(main, R.id.sale_activityreview_tab1, "AreaName", "福州"));
		assertEquals("福州", ((TextView) main.findViewById(R.id.sale_activityreview_tab1).findViewById(R.id.custom_imageandtext1_text)).getText().toString());
		assertEquals(0, choose(main, R.id.sale_activityreview_tab2, "BrandName", "北峦"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sale_activityreview_messageLinear).getVisibility());
		assertEquals("没有热卖回顾哦!", ((TextView) main.findViewById(R.id.sale_activityreview_messagetext)).getText().toString());
		// The area filter is cleared, but the brand 北峦 still applies, which leaves one row.
		assertEquals(1, choose(main, R.id.sale_activityreview_tab1, "Title", "所有区域"));
		assertEquals(View.GONE, main.findViewById(R.id.sale_activityreview_messageLinear).getVisibility());
		assertEquals(5, choose(main, R.id.sale_activityreview_tab2, "Title", "所有品牌"));
		assertEquals(inMonth, choose(main, R.id.sale_activityreview_tab3, "RegTime", month));
		assertEquals(month, value(lv, 0, "ActivityTime").substring(0, 7));

		// The open tab, tapped again, closes the bar.
		filter(main, R.id.sale_activityreview_tab3);
		assertEquals(View.VISIBLE, sideBar(main).getVisibility());
		main.findViewById(R.id.sale_activityreview_tab3).findViewById(R.id.custom_imageandtext1_linear).performClick();
		assertEquals(View.GONE, sideBar(main).getVisibility());
	}

	@Test
	public void reviewTabErrorsShowPanelsAndRetry() {
		// Only the first list fetch fails: the main screen's first load shows the network panel,
		// and a refresh then loads all five rows.
		StubServer.failNext("/api/getHistoryActivityList");
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.sale_activityreview_messageLinear).getVisibility() == View.VISIBLE, 10000));
		assertEquals("网络不给力哦!", ((TextView) main.findViewById(R.id.sale_activityreview_messagetext)).getText().toString());
		main.findViewById(R.id.wisdomcity_tab3).performClick();
		pull(main, false);
		assertTrue(AppHost.waitFor(() -> list(main).getAdapter().getCount() == 5, 10000));
		assertEquals(View.GONE, main.findViewById(R.id.sale_activityreview_messageLinear).getVisibility());

		// The brand options fail once. The side bar shows its retry, which then loads "所有品牌" plus
		// five brands, six rows in all.
		StubServer.failNext("/api/AdvancedSearch");
		main.findViewById(R.id.sale_activityreview_tab2).findViewById(R.id.custom_imageandtext1_linear).performClick();
		TextView retry = (TextView) main.findViewById(R.id.custom_listviewsidebar_waitButton);
		assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
		assertEquals("获取失败，检测网络配置后，请重新获取!", ((TextView) main.findViewById(R.id.custom_listviewsidebar_waitText)).getText().toString());
		retry.performClick();
		assertTrue(AppHost.waitFor(() -> sideList(main).getAdapter() != null && sideList(main).getAdapter().getCount() == 6, 10000));
		assertEquals("所有品牌", value(sideList(main), 0, "Title"));
	}

	private static Activity detailOfRow(int row) {
		Activity main = reviewTab();
		tap(list(main), row);
		// openNext takes the activity that the tap started.
		Activity detail = AppHost.openNext();
		assertEquals(ActivityReviewDetailActivity.class, detail.getClass());
		return detail;
	}

	private static ListView actdata(Activity detail) {
		return (ListView) detail.findViewById(R.id.sale_activityreviewdetail_actdata).findViewById(R.id.custom_layoutexpand_expandlist);
	}

	/**
	 * Returns the first row whose f_type matches, or throws AssertionError.
	 */
	private static int rowOfType(ListView lv, String type) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (type.equals(value(lv, i, "f_type"))) return i;
		}
		throw new AssertionError("no f_type " + type);
	}

	private static Intent waitStarted(Activity from) {
		// Waits for a start and then consumes it, so each tap in a row of taps reads its own
		// intent.
		assertTrue(AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void reviewDetailShowsSaleAndLeadsOnByType() {
		// Row 1 is 0901, 启岳 松风: its brand runs hot sale 1001 and the series 松风, 峰行, 越岭.
		Activity detail = detailOfRow(1);
		assertTrue(AppHost.waitFor(() -> detail.findViewById(R.id.sale_activityreviewdetail_wait).getVisibility() == View.GONE, 10000));
		assertEquals("启岳 松风 福州团购会", ((TextView) detail.findViewById(R.id.sale_activityreviewdetail_title)).getText().toString());
		ListView act = actdata(detail);
		// The detail's list has seven rows; row 0 ends with the sign-up count.
		assertEquals(7, act.getAdapter().getCount());
		assertTrue(((TextView) act.getAdapter().getView(0, null, act).findViewById(R.id.sale_activityreviewdetail_actdata_list_content2))
				.getText().toString().endsWith("人已报名"));

		int hot = rowOfType(act, "1");
		tap(act, hot);
		Intent i = waitStarted(detail);
		assertEquals(HotSaleDetailActivity.class.getName(), i.getComponent().getClassName());
		// Type 1 opens the hot-sale detail with the row's Guid.
		assertEquals(value(act, hot, "Guid"), i.getStringExtra("Guid"));

		int bargain = rowOfType(act, "2");
		tap(act, bargain);
		i = waitStarted(detail);
		assertEquals(BargainDetailActivity.class.getName(), i.getComponent().getClassName());
		// Type 2 opens the bargain detail with a map extra "data" holding the row's series id.
		assertEquals(value(act, bargain, "CarSeriesID"), ((HashMap<?, ?>) i.getSerializableExtra("data")).get("CarSeriesID"));

		int priv = rowOfType(act, "3");
		tap(act, priv);
		i = waitStarted(detail);
		assertEquals(PrivateSaleDetailActivity.class.getName(), i.getComponent().getClassName());
		// Type 3 passes its data through the static PSDselectMap, not through the intent.
		assertEquals(value(act, priv, "CarSeriesID"), SaleDetailParameter.PSDselectMap.get("CarSeriesID"));
		assertEquals("启岳汽车", SaleDetailParameter.PSDselectMap.get("AllBrandName"));
	}

	@Test
	public void reviewDetailRefusedThenRetried() {
		// Only the first detail fetch fails, so the retry loads the title.
		StubServer.failNext("/api/getHistoryActivityDetail");
		Activity detail = detailOfRow(0);
		TextView retry = (TextView) detail.findViewById(R.id.sale_activityreviewdetail_waitButton);
		assertTrue(AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
		assertEquals("服务器返回出错", ShadowToast.getTextOfLatestToast());
		retry.performClick();
		assertTrue(AppHost.waitFor(() -> detail.findViewById(R.id.sale_activityreviewdetail_wait).getVisibility() == View.GONE, 10000));
		assertFalse(((TextView) detail.findViewById(R.id.sale_activityreviewdetail_title)).getText().toString().isEmpty());
	}

	private static Activity privateSaleFromReview() {
		Activity detail = detailOfRow(1);
		assertTrue(AppHost.waitFor(() -> detail.findViewById(R.id.sale_activityreviewdetail_wait).getVisibility() == View.GONE, 10000));
		ListView act = actdata(detail);
		tap(act, rowOfType(act, "3"));
		assertTrue(AppHost.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000));
		Activity ps = AppHost.openNext();
		// Gives the form's prefill and booking-count fetch time to reach the screen.
		AppHost.waitFor(() -> false, 300);
		return ps;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void privateSaleBookedWithPrefilledNameAndPickedModel() {
		AppHost.signUp("王小明", "13812345678", "abc123");
		Activity ps = privateSaleFromReview();
		// A signed-in user's name and phone are prefilled, and no booking exists yet for the
		// series.
		assertEquals("王小明", text(ps, R.id.sale_privatesaledetail_name));
		assertEquals("13812345678", text(ps, R.id.sale_privatesaledetail_tel));
		assertEquals("启岳汽车", text(ps, R.id.sale_privatesaledetail_brand));
		assertTrue(text(ps, R.id.sale_privatesaledetail_note).contains("已有 0个"));

		// Brand and model picker: 启岳 → its series under their makers.
		ps.findViewById(R.id.sale_privatesaledetail_brandLinear).performClick();
		ListView pick = (ListView) ps.findViewById(R.id.sale_privatesaledetail_selectList);
		assertTrue(AppHost.waitFor(() -> pick.getAdapter().getCount() == 5, 10000));
		int qiyue = -1;
		for (int k = 0; k < 5; k++) if ("启岳".equals(value(pick, k, "name"))) qiyue = k;
		tap(pick, qiyue);
		// Picking a brand clears the model until a series is chosen.
		assertEquals("", text(ps, R.id.sale_privatesaledetail_model));
		assertTrue(AppHost.waitFor(() -> pick.getAdapter().getCount() == 3, 10000));
		// The list switches to that brand's three series, each carrying the name of the maker it
		// belongs to.
		assertEquals("启岳进口", value(pick, 2, "pidName"));
		// Choosing a series closes the picker and fills the model field.
		tap(pick, 0);
		assertEquals(View.GONE, ps.findViewById(R.id.sale_privatesaledetail_select).getVisibility());
		assertEquals("启岳 松风", text(ps, R.id.sale_privatesaledetail_model));

		ps.findViewById(R.id.sale_privatesaledetail_sumbit).performClick();
		assertTrue(AppHost.waitFor(ps::isFinishing, 10000));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The booking counts for 松风 on the next visit.
		assertTrue(text(privateSaleFromReview(), R.id.sale_privatesaledetail_note).contains("已有 1个"));
	}

	@Test
	public void modelPickerWithoutABrandShowsTheCachedBrands() {
		// No brand is selected and the car cache is cleared, so the model tap can only show the
		// brand list again, which still has five rows.
		SaleDetailParameter.PSDselectMap.clear();
		CarParameter.clear(1);
		Activity ps = AppHost.open(PrivateSaleDetailActivity.class, null);
		ps.findViewById(R.id.sale_privatesaledetail_brandLinear).performClick();
		ListView pick = (ListView) ps.findViewById(R.id.sale_privatesaledetail_selectList);
		assertTrue(AppHost.waitFor(() -> pick.getAdapter().getCount() == 5, 10000));
		ps.findViewById(R.id.sale_privatesaledetail_modelLinear).performClick();
		View wait = ps.findViewById(R.id.sale_privatesaledetail_wait);
		assertTrue(AppHost.waitFor(() -> wait.getVisibility() == View.GONE, 5000));
		assertEquals(5, pick.getAdapter().getCount());
	}

	@Test
	public void privateSaleChecksFieldsAndShowsRefusal() {
		Activity ps = privateSaleFromReview();
		// Without a sign-in the name field starts empty. The checks run in this order: empty
		// fields, then an 11-digit phone, then the server's answer.
		assertEquals("", text(ps, R.id.sale_privatesaledetail_name));
		View submit = ps.findViewById(R.id.sale_privatesaledetail_sumbit);
		submit.performClick();
		assertEquals("输入框不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) ps.findViewById(R.id.sale_privatesaledetail_name)).setText("李雷");
		((TextView) ps.findViewById(R.id.sale_privatesaledetail_tel)).setText("1381234567");
		submit.performClick();
		assertEquals("手机号必需11位", ShadowToast.getTextOfLatestToast());
		((TextView) ps.findViewById(R.id.sale_privatesaledetail_tel)).setText("13812345679");

		StubServer.failNext("/CustomerApi/PrivateReg");
		submit.performClick();
		// A failed save shows the error toast and keeps the form open.
		assertTrue(AppHost.waitFor(() -> "服务器返回出错".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(ps.isFinishing());

		// Picking another brand drops the model, so the booking asks for one.
		ps.findViewById(R.id.sale_privatesaledetail_brandLinear).performClick();
		ListView pick = (ListView) ps.findViewById(R.id.sale_privatesaledetail_selectList);
		assertTrue(AppHost.waitFor(() -> pick.getAdapter().getCount() == 5, 10000));
		tap(pick, 0);
		submit.performClick();
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
	}
}
