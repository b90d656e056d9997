/*
 * Robolectric tests of the custom views PullToRefreshView, SideBar, HorizontalListView and
 * CustomTabTitle. The views are laid out at fixed pixel sizes by layout and fed synthetic touches
 * by touch. Every listener the tests attach appends what it receives to reported, and each test
 * ends by comparing that list, so the order and number of callbacks are part of what is checked.
 * setUp builds a fully started Activity before every test; it is the context for the views and,
 * when a list must take touches, the window that holds them.
 */
package com.my.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

@RunWith(RobolectricTestRunner.class)
public class CustomViewRulesTest {
	/**
	 * A fresh activity for each test, created and resumed by setUp.
	 */
	private Activity activity;
	/**
	 * JUnit makes a new instance for every test, so this list starts empty in each one.
	 */
	private final ArrayList<Object> reported = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void layout(View v, int w, int h) {
		// EXACTLY specs make the view take w by h pixels whatever its content asks for.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	private static void touch(View v, int action, float x, float y) {
		// The arguments are downTime, eventTime, action, x, y and metaState. Dispatch is
		// synchronous, so the event can go back to the pool straight after.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private PullToRefreshView refreshView() {
		// The view is inflated without a parent, so the layout's root becomes the refresh view's
		// parent. The pull test later uses that root as the activity's content.
		View root = LayoutInflater.from(activity).inflate(R.layout.message, null);
		PullToRefreshView view = (PullToRefreshView) root.findViewById(R.id.message_refreshview);
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView v) {
				// Each refresh the view reports adds the view itself, so reported.size() counts
				// refreshes.
				reported.add(v);
			}
		});
		return view;
	}

	@Test
	public void headerRefreshingCallsTheListenerUntilComplete() {
		PullToRefreshView view = refreshView();
		TextView text = (TextView) view.findViewById(R.id.custom_pulltorefresh_header_text);
		// Starts a refresh with no touch at all. The listener must fire at once, and the header
		// must switch to its refreshing text and spinner.
		view.headerRefreshing();
		assertEquals(1, reported.size());
		assertEquals("正在刷新...", text.getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.custom_pulltorefresh_header_progress).getVisibility());
		// Completing the refresh resets the header text, hides the spinner and shows the given
		// string as the update label.
		view.onHeaderRefreshComplete("更新于：10:30");
		assertEquals("下拉刷新", text.getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.custom_pulltorefresh_header_progress).getVisibility());
		assertEquals("更新于：10:30",
				((TextView) view.findViewById(R.id.custom_pulltorefresh_header_updated)).getText().toString());
	}

	@Test
	public void pullingDownPastTheHeaderRefreshes() {
		PullToRefreshView view = refreshView();
		// a ListView takes touches only while attached to a window
		activity.setContentView((View) view.getParent());
		// A 480 by 800 layout, so the later y of 750 lies near the view's bottom.
		layout(view, 480, 800);
		// Pulls of 50 and then 60 pixels from y 50 must not refresh yet.
		touch(view, MotionEvent.ACTION_DOWN, 240, 50);
		touch(view, MotionEvent.ACTION_MOVE, 240, 100);
		touch(view, MotionEvent.ACTION_MOVE, 240, 110);
		assertTrue(reported.isEmpty());
		// Dragging down to y 750 and releasing there must report exactly one refresh.
		touch(view, MotionEvent.ACTION_MOVE, 240, 750);
		touch(view, MotionEvent.ACTION_UP, 240, 750);
		assertEquals(1, reported.size());
	}

	@Test
	public void sideBarReportsTheLetterTouched() {
		// A null AttributeSet, so the bar uses its defaults.
		SideBar bar = new SideBar(activity, null);
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				reported.add(s);
			}
		});
		// 28 letters, 10 px each: "@", "#", then A to Z
		layout(bar, 30, 280);
		// y 25 is in slot 25 / 10 = 2, which is "A". y 28 is in the same slot, and the expected
		// list has no second "A", so only a change of letter is reported. y 275 gives slot 27,
		// "Z", and after the finger lifts, a new touch at y 15 gives slot 1, "#".
		touch(bar, MotionEvent.ACTION_DOWN, 15, 25);
		touch(bar, MotionEvent.ACTION_MOVE, 15, 28);
		touch(bar, MotionEvent.ACTION_MOVE, 15, 275);
		touch(bar, MotionEvent.ACTION_UP, 15, 275);
		touch(bar, MotionEvent.ACTION_DOWN, 15, 15);
		assertEquals(java.util.Arrays.asList((Object) "A", "Z", "#"), reported);
	}

	@Test
	public void horizontalListViewShowsTheSelectionAndReportsTaps() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			names.add("n" + i);
		}
		HorizontalListView list = new HorizontalListView(activity, null);
		// The resource id is 0 because getView is overridden. Each item is a plain View at least
		// 100 pixels wide, tagged with its position so the test can tell items apart.
		list.setAdapter(new ArrayAdapter<String>(activity, 0, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView != null ? convertView : new View(getContext());
				v.setMinimumWidth(100);
				v.setTag(position);
				return v;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				reported.add(position);
			}
		});
		// A 250-pixel width with 100-pixel items fits items 0 at 0..100, 1 at 100..200 and 2 at
		// 200..250, so three children are laid out.
		layout(list, 250, 50);
		assertEquals(3, list.getChildCount());
		// The selection is applied when the next layout runs.
		list.setSelection(6);
		layout(list, 250, 50);
		View selected = list.getSelectedView();
		assertNotNull(selected);
		assertEquals(6, selected.getTag());
		// The selected item must lie wholly inside the 250-pixel width.
		assertTrue(selected.getLeft() >= 0 && selected.getRight() <= 250);
		// item 6 now spans 150..250 and item 4 spans -50..50
		touch(list, MotionEvent.ACTION_DOWN, 200, 25);
		touch(list, MotionEvent.ACTION_UP, 200, 25);
		touch(list, MotionEvent.ACTION_DOWN, 10, 25);
		touch(list, MotionEvent.ACTION_UP, 10, 25);
		// The listener must get the adapter positions 6 and then 4.
		assertEquals(java.util.Arrays.asList((Object) 6, 4), reported);
	}

	@Test
	public void tabTitleTakesEachLineColourFromItsOwnAttribute() {
		// Two attributes name different colours. Each line view must take its colour from its own
		// attribute, so swapping lineColor1 and lineColor2 fails the test.
		CustomTabTitle tab = new CustomTabTitle(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.lineColor1, "@color/darkblue").addAttribute(R.attr.lineColor2, "@color/red").build());
		assertEquals(activity.getResources().getColor(R.color.darkblue),
				((ColorDrawable) tab.findViewById(R.id.custom_tabtitle_v1).getBackground()).getColor());
		assertEquals(activity.getResources().getColor(R.color.red),
				((ColorDrawable) tab.findViewById(R.id.custom_tabtitle_v2).getBackground()).getColor());
	}
}
