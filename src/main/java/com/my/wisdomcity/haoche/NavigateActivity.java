/*
 * Builds one FIT_XY ImageView per drawable in images up front. A PagerAdapter attaches and
 * detaches those same views rather than creating new ones. Page changes toggle the button's
 * visibility, and its click writes the preference, starts WisdomCityActivity and closes this
 * screen.
 */
package com.my.wisdomcity.haoche;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.file.MyApplication;
import com.my.service.MainService;

/**
 * Guide pages shown by WelcomeActivity on first run or a new version. The button on the last
 * page stores navigateVersion and opens the main screen.
 */
public class NavigateActivity extends Activity {
	private ViewPager pager;
	private Button btn;
	/**
	 * Page order and count come from this array; adding an id adds a page and moves the button to
	 * the new last page.
	 */
	private int[] images = { R.drawable.navigate_1, R.drawable.navigate_2, R.drawable.navigate_3 };
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigate);
		pager = (ViewPager) findViewById(R.id.navigate_viewpager);
		btn = (Button) findViewById(R.id.navigate_btn);

		for (int id : images) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(id);
			pages.add(iv);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A view can have only one parent. The shared view is added here and removed in
				// destroyItem when the pager drops that page.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// the button shows only on the last page
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// ViewPager does not call onPageSelected for the page shown first, so the button's
				// starting visibility comes from the layout.
				btn.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WelcomeActivity compares this with getVerCode to skip the guide next time
				PreferenceManager.getDefaultSharedPreferences(NavigateActivity.this).edit()
						.putString("navigateVersion", String.valueOf(MainService.getVerCode(NavigateActivity.this))).commit();
				startActivity(new Intent(NavigateActivity.this, WisdomCityActivity.class));
				// finish() removes the guide from the back stack, so Back from the main screen
				// does not return here.
				finish();
			}
		});
		MyApplication.getInstance().addActivity(this);
	}
}
