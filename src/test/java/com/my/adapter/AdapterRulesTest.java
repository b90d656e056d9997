/*
 * Robolectric tests that build the app's list adapters and CarParameter lists straight from string
 * maps made by row and rows, with no screen around them. recycled draws row 0 and then row 1 into
 * the same view, so a field that row 0 set and row 1 failed to reset shows up as a failed
 * assertion on row 1. The filter test waits through AppHost.waitFor because a Filter computes off
 * the main thread and publishes its result later. The CarParameter test fills static lists, so it
 * clears them at its end.
 */
package com.my.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.parameter.CarParameter;
import com.my.wisdomcity.haoche.AppHost;
import com.my.wisdomcity.haoche.R;

/** Row rules of the lists' adapters: a recycled row shows only its own data, and a row lacking a field is drawn. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
	/**
	 * The Robolectric application, used as the context of every adapter built here.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads the arguments as key, value pairs in order: row("Num", "3") gives {Num=3}. An odd
	 * count throws ArrayIndexOutOfBoundsException when it reads the value of the last key.
	 */
	private static HashMap<String, String> row(String... keysAndValues) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/**
	 * Copies into a new ArrayList, because Arrays.asList alone gives a fixed-size list.
	 */
	@SafeVarargs
	private static ArrayList<HashMap<String, String>> rows(HashMap<String, String>... r) {
		return new ArrayList<HashMap<String, String>>(Arrays.asList(r));
	}

	/** Draws row 0, then row 1 into the recycled view, and returns that view. */
	private static View recycled(BaseAdapter adapter) {
		// The inner call passes a null convertView, so row 0 gets a fresh view. That view is then
		// handed back as convertView for row 1, which is the recycling path. The parent is null in
		// both calls.
		return adapter.getView(1, adapter.getView(0, null, null), null);
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void recycledRowsShowTheirOwnTimeCountAndAccount() {
		// Row 0's time is not a date and row 1's is, so row 1's time view must be visible even
		// after row 0 was drawn into the view. The 700 is passed through as the adapter's third
		// argument.
		View review = recycled(new ActivityReviewAdapter(context,
				rows(row("Title", "甲", "ActivityTime", "无效"), row("Title", "乙", "ActivityTime", "2026-03-01 10:00:00")), 700));
		assertEquals(View.VISIBLE, text(review, R.id.sale_activityreview_list_time).getVisibility());

		// Row 0 has only a Title, and row 1 has an area and a count, so the second content line
		// must show row 1's count of 3.
		View search = recycled(new ActivityReviewSearchAdapter(context, rows(row("Title", "全部"), row("AreaName", "福州", "Num", "3"))));
		assertEquals(View.VISIBLE, text(search, R.id.sale_activityreview_search_list_content2).getVisibility());
		assertEquals("共3场回顾", text(search, R.id.sale_activityreview_search_list_content2).getText().toString());

		// Row 0 is a TypeID 0 bank account and row 1 a TypeID 2 account with a phone number. The
		// content line must show row 1's number, not row 0's card.
		View account = recycled(new AccountTakeoutAdapter(context, rows(row("TypeID", "0", "BankName", "工行", "AccountNo", "6222"),
				row("TypeID", "2", "AccountNo", "13800000000", "TrueName", "张三"))));
		assertEquals("13800000000", text(account, R.id.accounttakeout_list_content).getText().toString());
	}

	@Test
	public void rowsWithoutCountOrSeriesIdAreDrawn() {
		// BargainDataAdapter takes a list of groups, each a list of rows. Here there is one group
		// holding a row with only a series name.
		ArrayList<ArrayList<HashMap<String, String>>> groups = new ArrayList<ArrayList<HashMap<String, String>>>();
		groups.add(rows(row("SeriesName", "海阔")));
		// A null convertView and parent, so the adapter inflates the row itself.
		View bargain = new BargainDataAdapter(context, groups).getView(0, null, null);
		assertTrue(text(bargain, R.id.sale_bargain_datalist_cns).getText().toString().startsWith("0"));

		View privateSale = new PrivateSaleAdapter(context, rows(row("SeriesName", "海阔"))).getView(0, null, null);
		assertEquals("0", text(privateSale, R.id.sale_privatesale_list_person).getText().toString());
	}

	@Test
	public void paidFilterKeepsTheRowsDrawnAsPaid() {
		// Only one row has PaySts Y, yet filtering by "Y" must keep two rows and "N" one. So the
		// filter does not split on PaySts alone.
		OrderAdapter1 adapter = new OrderAdapter1(context, rows(row("PaySts", "N", "OrderSts", "N"),
				row("PaySts", "N", "OrderSts", "B"), row("PaySts", "Y", "OrderSts", "Y")));
		adapter.getFilter().filter("Y");
		// Polls for up to 5 s, since filter results reach the adapter asynchronously.
		assertTrue(AppHost.waitFor(() -> adapter.getCount() == 2, 5000));
		adapter.getFilter().filter("N");
		assertTrue(AppHost.waitFor(() -> adapter.getCount() == 1, 5000));
	}

	@Test
	public void aBrandWithoutChildrenKeepsTheNextBrandsModels() {
		HashMap<String, ArrayList<HashMap<String, String>>> children = new HashMap<String, ArrayList<HashMap<String, String>>>();
		// Children are keyed by parent id, and only brand "2" has a model.
		children.put("2", rows(row("id", "21", "name", "海阔")));
		CarParameter.setCarList(2, rows(row("id", "1", "name", "甲"), row("id", "2", "name", "乙")), children);
		// The models list must hold only brand 2's model, named under parent 乙. So brand 1, which
		// has no children, adds no row and does not shift brand 2's models onto itself.
		assertEquals(1, CarParameter.carListtwo.size());
		assertEquals("乙", CarParameter.carListtwo.get(0).get(CarParameter.CAR_pidName));
		CarParameter.clear(1); // the screens reuse a filled list
	}
}
