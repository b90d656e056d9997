package com.ecloud.pulltozoomview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.my.wisdomcity.haoche.R;

/**
 * Stand-in for PullToZoomScrollViewEx of the PullZoomView library, which can't be had here; only
 * what the app calls. A ScrollView over a header (zoomView under headerView) and the
 * scrollContentView, all inflated from the layouts its XML attributes name. Pulling down at the
 * top stretches the header; letting go gives it back its height.
 */
public class PullToZoomScrollViewEx extends ScrollView {
	private LinearLayout root;
	private FrameLayout header;
	private int headerHeight;
	private float downY;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new FrameLayout(context);
		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomScrollViewEx);
		int zoom = ta.getResourceId(R.styleable.PullToZoomScrollViewEx_zoomView, 0);
		int head = ta.getResourceId(R.styleable.PullToZoomScrollViewEx_headerView, 0);
		int content = ta.getResourceId(R.styleable.PullToZoomScrollViewEx_scrollContentView, 0);
		ta.recycle();
		if (zoom != 0)
			header.addView(inflater.inflate(zoom, header, false));
		if (head != 0)
			header.addView(inflater.inflate(head, header, false));
		if (content != 0)
			root.addView(inflater.inflate(content, root, false));
		addView(root, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Sets the header's size; its height is the one a pull stretches from. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams lp) {
		headerHeight = lp.height;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerHeight > 0) {
			int pull = (int) (ev.getY() - downY) / 2;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0 && pull > 0) {
					setHeaderHeight(headerHeight + pull);
					return true;
				}
				setHeaderHeight(headerHeight);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setHeaderHeight(headerHeight);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int h) {
		if (header.getLayoutParams().height != h) {
			header.getLayoutParams().height = h;
			header.requestLayout();
		}
	}
}
