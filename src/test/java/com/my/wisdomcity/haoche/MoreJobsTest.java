/*
 * Drives the update check, splash, about page, a callback activity, two custom views and the
 * product-page service under Robolectric, against a local stub server. setUp starts and resets the
 * stub before every test, so a newer version or a queued failure set by one test never reaches the
 * next. Screens are reached from the personal tab, or built directly where the test needs no route
 * to them. Started intents are drained from the application's queue to find a download link. Time
 * in the countdown test moves only when the main looper is idled by a set number of milliseconds.
 */
package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.customView.CustomDoublelist;
import com.my.customView.CustomTextCountdown;
import com.my.parameter.ProductParameter;
import com.my.service.ProductService;
import com.my.wisdomcity.haoche.wxapi.WXEntryActivity;

import stubserver.StubServer;

/** Update check, about page, WeChat callback and the rules of the views that no screen opens yet. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Resetting after start gives each test the stub's default state; the first test relies on
		// it, since it expects no newer version.
		StubServer.reset();
		AppHost.bindServices();
	}

	/** The personal tab of the main screen, then the row with this id, which opens its screen. */
	private static Activity fromPersonalTab(int row) {
		Activity main = AppHost.open(WisdomCityActivity.class, null);
		main.findViewById(R.id.wisdomcity_tab4).performClick();
		// The click only queues an intent; AppHost.openNext returns the screen that this click
		// started.
		main.findViewById(row).performClick();
		return AppHost.openNext();
	}

	/** The started activity with this action, or null when none was started within ms. */
	private static Intent started(final String action, long ms) {
		// A one-slot array lets the lambda store its result, because locals that a lambda captures
		// must be effectively final.
		final Intent[] found = new Intent[1];
		AppHost.waitFor(() -> {
			// Each poll drains every queued intent and keeps the last one whose action matches;
			// non-matching intents are thrown away. For example, a queue holding a main intent and
			// then a view intent leaves found[0] set to the view intent and the queue empty.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (action.equals(i.getAction())) found[0] = i;
			}
			return found[0] != null;
		}, ms);
		// Stays null when the wait times out without a match.
		return found[0];
	}

	private static Dialog checkOnce(Activity screen) {
		screen.findViewById(R.id.check_update_btn).performClick();
		// Read straight after the click, because a later dialog would replace it as the latest
		// one.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog closing is taken as the sign that the request has finished; the
		// result is checked after that.
		assertTrue(AppHost.waitFor(() -> !progress.isShowing(), 10000));
		return progress;
	}

	@Test
	public void checkUpdateShowsVersionAndAsksTheServer() {
		Activity screen = fromPersonalTab(R.id.my_haocheVerson);
		assertEquals(CheckUpdateActivity.class, screen.getClass());
		assertEquals("v1.0", ((TextView) screen.findViewById(R.id.check_update_verson)).getText().toString());
		checkOnce(screen);
		// With the stub's default version, the check reports through a toast that the app is up to
		// date.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// The stub now offers version code 2, named 1.1, which is newer than the v1.0 shown above.
		// The same check then opens the download link in a view intent instead of showing a toast.
		StubServer.setLatestVersion(2, "1.1");
		// Cleared so that the null check below proves this second check raised no toast.
		ShadowToast.reset();
		checkOnce(screen);
		Intent download = started(Intent.ACTION_VIEW, 1000);
		assertEquals("http://m.carsite.example/download/haoche.apk", download.getDataString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckReportsAServerFault() {
		Activity screen = fromPersonalTab(R.id.my_haocheVerson);
		// Only the next request to this path fails; later requests succeed again.
		StubServer.failNext("/api/getVersion");
		checkOnce(screen);
		assertEquals("服务器返回出错", ShadowToast.getTextOfLatestToast());
		// A short wait is enough, because the progress dialog has already closed by this point.
		assertNull(started(Intent.ACTION_VIEW, 100));
	}

	@Test
	public void splashChecksQuietlyForANewerVersion() {
		Activity welcome = AppHost.open(WelcomeActivity.class, null);
		// The splash finishes itself within 3 s; with no newer version, no download intent
		// follows.
		assertTrue(AppHost.waitFor(welcome::isFinishing, 3000));
		assertNull(started(Intent.ACTION_VIEW, 1500));

		StubServer.setLatestVersion(3, "1.2");
		welcome = AppHost.open(WelcomeActivity.class, null);
		assertTrue(AppHost.waitFor(welcome::isFinishing, 3000));
		// No dialog marks the end of this check, so the test waits up to 5 s for the download
		// intent after the splash has finished.
		assertEquals("http://m.carsite.example/download/haoche.apk", started(Intent.ACTION_VIEW, 5000).getDataString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutPageShowsTheServersPageWithoutHeaderAndFirstSmall() {
		Activity screen = fromPersonalTab(R.id.my_haoche);
		assertEquals(HaoCheAboutActivity.class, screen.getClass());
		WebView view = (WebView) screen.findViewById(R.id.haocheabout_web);
		ShadowWebView web = shadowOf(view);
		// The page is fetched first and only then loaded with a base URL, so the test polls until
		// Robolectric has recorded that load.
		assertTrue(AppHost.waitFor(() -> web.getLastLoadDataWithBaseURL() != null, 10000));
		String html = web.getLastLoadDataWithBaseURL().data;
		assertEquals("http://m.autosite.example/Customer/main/about", web.getLastLoadDataWithBaseURL().baseUrl);
		// The html is passed as the message, so a failure prints the whole page. The page keeps
		// its h2 section and its phone number.
		assertTrue(html, html.contains("<h2>") && html.contains("400-000-0000"));
		// The header, the h1, small tags and the version text must all have been removed from the
		// server's page before loading.
		assertFalse(html, html.contains("<header>") || html.contains("<h1>") || html.contains("<small>") || html.contains("v1.0"));
		assertTrue(view.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void weChatCallbackFinishesAndAnalyticsCallsRun() {
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
		// Pausing and resuming runs the lifecycle hooks; the test passes when none of them throws
		// and the screen stays open.
		Activity main = Robolectric.buildActivity(WisdomCityActivity.class).setup().pause().resume().get();
		assertFalse(main.isFinishing());
	}

	@Test
	public void countdownTicksEverySecondBorrowingAndStopsAtZero() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CustomTextCountdown view = new CustomTextCountdown(host, Robolectric.buildAttributeSet().build());
		host.setContentView(view);
		// The four fields count down from one day with zero hours, minutes and seconds. The first
		// second borrows across every field: 1 day 0:0:0 becomes 23:59:59.
		view.setTimes(new long[] { 1, 0, 0, 0 });
		// The view is itself a Runnable; posting it starts the ticks on the main looper.
		view.post(view);
		// Idling for zero time runs the post that is already due, which shows the first
		// decremented value.
		tick(0);
		assertEquals("23时 59分 59秒", view.getText().toString());
		tick(1000);
		assertEquals("23时 59分 58秒", view.getText().toString());
		// 62000 ms is 1 minute 2 seconds, so one tick shows 1 minute 1 second; zero-hour parts are
		// omitted from the text.
		view.setTimes(62000);
		tick(1000);
		assertEquals("1分 1秒", view.getText().toString());
		// Two more seconds take 61 s down to 59 s, and the minute part disappears.
		tick(2000);
		assertEquals("59秒", view.getText().toString());
		view.setTimes(2000);
		// 2 s of time with 3 s of ticks ends at 0 and never goes negative.
		tick(3000);
		assertEquals("0秒", view.getText().toString());
		// After reaching zero, a new time with further ticks leaves the text at zero, so the
		// ticking has ended.
		view.setTimes(9000);
		tick(2000);
		assertEquals("stopped at zero", "0秒", view.getText().toString());
	}

	private static void tick(long ms) {
		// Advances the paused main looper's clock, running every task that falls due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * A row map uses the view's own id and name keys, which are the keys its adapters read.
	 */
	private static HashMap<String, String> row(String id, String name) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put(CustomDoublelist.ADDRESS_ID, id);
		m.put(CustomDoublelist.ADDRESS_NAME, name);
		return m;
	}

	@Test
	public void doubleListShowsTheChildrenOfTheChosenParent() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDoublelist view = new CustomDoublelist(host, Robolectric.buildAttributeSet().build());
		host.setContentView(view);
		// The third parent has no entry in the children map.
		ArrayList<HashMap<String, String>> provinces = new ArrayList<HashMap<String, String>>(
				Arrays.asList(row("35", "福建"), row("44", "广东"), row("99", "台湾")));
		HashMap<String, ArrayList<HashMap<String, String>>> cities = new HashMap<String, ArrayList<HashMap<String, String>>>();
		cities.put("35", new ArrayList<HashMap<String, String>>(Arrays.asList(row("2", "福州"), row("11", "厦门"))));
		cities.put("44", new ArrayList<HashMap<String, String>>(Arrays.asList(row("3", "广州"))));
		final ArrayList<HashMap<String, String>> chosen = new ArrayList<HashMap<String, String>>();
		view.setonClick(new CustomDoublelist.ICoallBack() {
			public void onSelectAddress(HashMap<String, String> address) {
				chosen.add(address);
			}
		});
		// The first parent starts out selected, so the right list shows its two children.
		view.setAdapter(provinces, cities);
		ListView left = (ListView) view.findViewById(R.id.custom_doublelist_list1);
		ListView right = (ListView) view.findViewById(R.id.custom_doublelist_list2);
		assertEquals(3, left.getAdapter().getCount());
		assertTrue(left.getAdapter().getView(0, null, left).findViewById(R.id.custom_doublelist_list_text).isSelected());
		assertEquals(2, right.getAdapter().getCount());
		assertEquals("厦门", text(right, 1));

		// Choosing the second parent swaps the right list to that parent's one child and moves the
		// selected mark off the first row.
		left.performItemClick(null, 1, 0);
		assertEquals(1, right.getAdapter().getCount());
		assertEquals("广州", text(right, 0));
		assertFalse(left.getAdapter().getView(0, null, left).findViewById(R.id.custom_doublelist_list_text).isSelected());
		// A child click passes that child's map to the callback and marks the child as selected.
		right.performItemClick(null, 0, 0);
		assertEquals("3", chosen.get(0).get(CustomDoublelist.ADDRESS_ID));
		assertTrue(right.getAdapter().getView(0, null, right).findViewById(R.id.custom_doublelist_list_text).isSelected());

		final int[] told = new int[1];
		// Registered before the change, so the test can count the invalidation it causes.
		right.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onInvalidated() {
				told[0]++;
			}
		});
		left.performItemClick(null, 2, 0);
		assertEquals("a parent without children empties the right list", 0, right.getAdapter().getCount());
		assertTrue("and the list is told", told[0] > 0);
	}

	@Test
	public void productServiceLoadsAPageOffTheMainThread() {
		// The product list is a static that is shared across tests; clearing it lets the counts
		// below start from zero.
		ProductParameter.getProduct().productList.clear();
		ProductService service = Robolectric.buildService(ProductService.class).create().get();
		long start = System.currentTimeMillis();
		service.onStart(new Intent().putExtra("operate", 1), 1);
		// A start that returns within 2 s shows the page is loaded off the calling thread.
		assertTrue("the start returns at once", System.currentTimeMillis() - start < 2000);
		// the next page starts only once the loading thread of this one has ended
		assertTrue(AppHost.waitFor(() -> ProductParameter.getProduct().productList.size() == 5
				&& !ReflectionHelpers.<Thread>getField(service, "moreRunner").isAlive(), 10000));
		// Start id 2 asks for the next page, and each page adds five products, so the total
		// reaches ten.
		service.onStart(new Intent().putExtra("operate", 1), 2);
		assertTrue("and again for the next page", AppHost.waitFor(() -> ProductParameter.getProduct().productList.size() == 10, 10000));
	}

	private static String text(ListView list, int i) {
		// A null convertView builds a fresh row from the adapter's current data.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.custom_doublelist_list_text)).getText().toString();
	}
}
