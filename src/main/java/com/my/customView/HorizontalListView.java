/*
 * Lays out adapter items left to right in a single row scrolled by mCurrentX, the row offset in
 * pixels at the view's left edge. When the data, size or position changes, onLayout measures every
 * item and records cumulative left edges in mLefts. Each layout then uses those edges to find the
 * items in view, move the others into mRemovedViews for reuse, add the missing ones and place
 * them. Drags change mCurrentX directly; a fling runs a Scroller that onLayout reads, re-posting
 * itself until the fling ends.
 */
package com.my.customView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out left to right and scrolls sideways by drag or fling. Only the
 * items in view are children; the others' views are kept for reuse. A tap reports the item under
 * it to the OnItemClickListener; setSelection scrolls the item into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mCurrentX;
	/**
	 * mLefts[i] is item i's left edge in the row and mLefts[count] the row's width; the single 0
	 * stands for an empty row before the first layout.
	 */
	private int[] mLefts = new int[1];
	/**
	 * Adapter position of child 0; children hold consecutive positions.
	 */
	private int mFirstPosition;
	private int mSelectedPosition = INVALID_POSITION;
	private boolean mDataChanged, mScrollToSelected;
	/**
	 * Spare views, handed back to the adapter as convertView.
	 */
	private LinkedList<View> mRemovedViews = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Either callback makes the next layout measure all items again.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	/**
	 * Posted from onLayout so a running fling gets another layout on the next frame.
	 */
	private Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which reveals later items;
				// onLayout clamps the result.
				mCurrentX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling, with negative velocity, must raise
				// mCurrentX; the result is bounded by 0 and getMaxX.
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, getMaxX(), 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Child index plus mFirstPosition gives the adapter position.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mRemovedViews.clear();
		removeAllViewsInLayout();
		mCurrentX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		int index = mSelectedPosition - mFirstPosition;
		// Null when nothing is selected or the selected item is off screen.
		return mSelectedPosition >= 0 && index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/** Marks the item selected and scrolls it fully into view at the next layout. */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		mScrollToSelected = true;
		mScroller.forceFinished(true);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first, but the gesture detector still sees every event.
		return mGesture.onTouchEvent(ev) || handled;
	}

	private int childHeightSpec() {
		return MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
	}

	private int getMaxX() {
		// A row 1000 px wide in a 400 px inner width gives 600; a row narrower than the view gives
		// 0.
		return Math.max(0, mLefts[mLefts.length - 1] - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the list is as high as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// Measuring borrows a spare view and puts it back for reuse.
			View child = mAdapter.getView(0, mRemovedViews.poll(), this);
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(spec, spec);
			mRemovedViews.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged || changed) {
			// Measures every item once to know where each one starts.
			while (getChildCount() > 0) {
				mRemovedViews.offer(getChildAt(0));
				removeViewInLayout(getChildAt(0));
			}
			int count = mAdapter.getCount();
			mLefts = new int[count + 1];
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, mRemovedViews.poll(), this);
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec());
				mRemovedViews.offer(child);
				mLefts[i + 1] = mLefts[i] + child.getMeasuredWidth();
			}
			mDataChanged = false;
		}
		int count = mLefts.length - 1;
		int width = right - left - getPaddingLeft() - getPaddingRight();
		if (mScrollToSelected && mSelectedPosition >= 0 && mSelectedPosition < count) {
			if (mLefts[mSelectedPosition] < mCurrentX) {
				mCurrentX = mLefts[mSelectedPosition];
			} else if (mLefts[mSelectedPosition + 1] > mCurrentX + width) {
				// With width 400 and mCurrentX 0, an item spanning 500 to 600 gives mCurrentX 200,
				// aligning its right edge with the view's.
				mCurrentX = mLefts[mSelectedPosition + 1] - width;
			}
		}
		mScrollToSelected = false;
		// A running fling overrides drags and selection scrolling.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		// Clamping at an edge also ends the fling there.
		if (mCurrentX <= 0 || mCurrentX >= getMaxX()) {
			mCurrentX = Math.max(0, Math.min(mCurrentX, getMaxX()));
			mScroller.forceFinished(true);
		}
		if (count == 0) {
			return;
		}
		// The items in view run from first to last.
		int first = 0;
		// Edges 0, 100, 250, 400 with mCurrentX 120 give first = 1.
		while (first < count - 1 && mLefts[first + 1] <= mCurrentX) {
			first++;
		}
		int last = first;
		// With width 200 the view ends at 320; edge 250 is before it, so last = 2.
		while (last < count - 1 && mLefts[last + 1] < mCurrentX + width) {
			last++;
		}
		// Walks backwards so removing a child does not shift the indexes still to be visited.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			int position = mFirstPosition + i;
			if (position < first || position > last) {
				mRemovedViews.offer(getChildAt(i));
				removeViewInLayout(getChildAt(i));
			}
		}
		// Remaining children form a contiguous range starting no earlier than first; if none
		// remain, the range restarts at first.
		mFirstPosition = getChildCount() > 0 ? Math.max(mFirstPosition, first) : first;
		while (mFirstPosition > first) {
			mFirstPosition--;
			// Missing items on the left are inserted at index 0, one position at a time.
			addItem(mFirstPosition, 0);
		}
		while (mFirstPosition + getChildCount() - 1 < last) {
			addItem(mFirstPosition + getChildCount(), -1);
		}
		for (int i = 0; i < getChildCount(); i++) {
			int position = mFirstPosition + i;
			// Row position minus the scroll offset gives the on-screen left edge.
			int childLeft = getPaddingLeft() + mLefts[position] - mCurrentX;
			getChildAt(i).layout(childLeft, getPaddingTop(), childLeft + mLefts[position + 1] - mLefts[position],
					bottom - top - getPaddingBottom());
		}
		// Keeps layouts coming while a fling runs.
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	private void addItem(int position, int index) {
		View child = mAdapter.getView(position, mRemovedViews.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		// Index 0 inserts before other children and -1 appends.
		addViewInLayout(child, index, params, true);
		// The width is fixed to the one recorded in mLefts, so item widths match the positions
		// computed from it.
		child.measure(MeasureSpec.makeMeasureSpec(mLefts[position + 1] - mLefts[position], MeasureSpec.EXACTLY),
				childHeightSpec());
	}
}
