package com.my.wisdomcity.haoche;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import stubserver.StubServer;

/**
 * The README's start command: runs the app from its launcher through AppHost with the server stand-in up,
 * and prints what the main screen shows. Not one of the tests (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		AppHost.bindServices();
		Activity screen = AppHost.open(WelcomeActivity.class, null);
		AppHost.waitFor(screen::isFinishing, 3000);
		screen = AppHost.openNext();
		if (screen instanceof NavigateActivity) {
			System.out.println("Guide shown; 立即体验 pressed");
			screen.findViewById(R.id.navigate_btn).performClick();
			screen = AppHost.openNext();
		}
		ListView list = (ListView) screen.findViewById(R.id.sale_hotsale_list);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
		TextView title = (TextView) screen.findViewById(R.id.custom_titlebar_text);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: "
				+ (title.getVisibility() == View.VISIBLE ? title.getText() : "(logo image)"));
		int[] tabs = { R.id.wisdomcity_tab1, R.id.wisdomcity_tab2, R.id.wisdomcity_tab3, R.id.wisdomcity_tab4 };
		StringBuilder names = new StringBuilder("Tabs:");
		for (int tab : tabs) {
			names.append(' ').append(((TextView) screen.findViewById(tab).findViewById(R.id.custom_tabbuttom_textbottom)).getText());
		}
		System.out.println(names);
		System.out.println("Hot sales:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Map) {
				Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
				System.out.println("  " + row.get("Title") + " | " + row.get("SalesTitle") + " | 保证金 " + row.get("Price"));
			}
		}
	}
}
