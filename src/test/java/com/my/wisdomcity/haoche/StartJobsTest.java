package com.my.wisdomcity.haoche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;

import stubserver.StubServer;

/** The start and the main screen (jobs J1 to J6), from the launcher as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		AppHost.bindServices();
	}

	@Test
	public void splashOpensGuideOnFirstRunThenMainScreenWithHotSales() {
		Activity welcome = AppHost.open(WelcomeActivity.class, null);
		assertTrue(AppHost.waitFor(welcome::isFinishing, 3000));
		Activity guide = AppHost.openNext();
		assertEquals(NavigateActivity.class, guide.getClass());
		guide.findViewById(R.id.navigate_btn).performClick();
		Activity main = AppHost.openNext();
		assertEquals(WisdomCityActivity.class, main.getClass());
		ListView list = (ListView) main.findViewById(R.id.sale_hotsale_list);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000));

		Activity again = AppHost.open(WelcomeActivity.class, null);
		assertTrue(AppHost.waitFor(again::isFinishing, 3000));
		assertEquals(WisdomCityActivity.class, AppHost.openNext().getClass());
	}
}
