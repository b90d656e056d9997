package com.my.customView;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * An Activity that finishes when a swipe starting at the left edge moves right over a quarter of the
 * screen. Once such a swipe starts, the views under it get a cancel instead of the rest of it.
 */
public class SwipeBackActivity extends Activity {
	private float downX, downY;
	private boolean swiping;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float density = getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && downX < 30 * density && dx > 10 * density && dx > 2 * Math.abs(ev.getY() - downY)) {
				swiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping && ev.getX() - downX > getWindow().getDecorView().getWidth() / 4) {
				finish();
			}
			break;
		}
		return swiping || super.dispatchTouchEvent(ev);
	}
}
