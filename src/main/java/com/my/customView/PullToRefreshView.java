/*
 * Drives pull-to-refresh by changing one value, the header's top margin, which in a vertical
 * LinearLayout shifts the header, the content and the footer together. onInterceptTouchEvent
 * claims a move once isRefreshViewScroll sees the content at its top or end and sets mPullState.
 * onTouchEvent then moves the margin by a third of each finger move and updates the labels; on
 * release it either starts a refresh or snaps back to -mHeaderViewHeight. While a header or footer
 * refresh runs no new pull is claimed, until the matching onHeaderRefreshComplete or
 * onFooterRefreshComplete resets that state.
 */
package com.my.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

/**
 * Vertical layout around one AdapterView or ScrollView child, with a header above it and a footer
 * below it, both hidden through the header's negative top margin. Pulling down at the top past the
 * header's height refreshes through OnHeaderRefreshListener; pulling up at the end past the footer
 * loads more through OnFooterRefreshListener while setEnablePullLoadMoreDataStatus(true).
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Header and footer states: short of the trigger, past the trigger, and the running refresh
	 * that blocks new pulls.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Values for mPullState, which only isRefreshViewScroll sets; the field starts at 0, which is
	 * PULL_UP_STATE.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private View mHeaderView, mFooterView;
	private ImageView mHeaderArrow, mFooterArrow;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mHeaderUpdated, mFooterText;
	/**
	 * Natural heights measured once in the constructor; every margin threshold below is built from
	 * them.
	 */
	private int mHeaderViewHeight, mFooterViewHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	/**
	 * mLastMotionY is a raw screen y shared by the intercept and touch handlers.
	 */
	private int mLastMotionY, mTouchSlop;
	private int mPullState;
	private int mHeaderState = PULL_TO_REFRESH, mFooterState = PULL_TO_REFRESH;
	/**
	 * When false, isRefreshViewScroll never claims an upward pull.
	 */
	private boolean mEnablePullLoadMore = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Not attached here; addView below attaches it with its own params.
		mHeaderView = inflater.inflate(R.layout.custom_pulltorefresh_header, this, false);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.custom_pulltorefresh_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.custom_pulltorefresh_header_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.custom_pulltorefresh_header_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.custom_pulltorefresh_header_updated);
		// Measured before attaching so the margin can hide exactly this height.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative margin equal to the height hides the header above the top edge; e.g. a 60 px
		// header gets -60.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
		mFooterView = inflater.inflate(R.layout.custom_pulltorefresh_footer, this, false);
		mFooterArrow = (ImageView) mFooterView.findViewById(R.id.custom_pulltorefresh_footer_arrow);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.custom_pulltorefresh_footer_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.custom_pulltorefresh_footer_text);
		// The footer is attached later, in onFinishInflate, after the declared child.
		mFooterViewHeight = measureHeight(mFooterView);
	}

	/**
	 * Both specs UNSPECIFIED, so the result is the height the inflated layout asks for with no
	 * limit.
	 */
	private static int measureHeight(View v) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		return v.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes after the content child the layout declared (child 1, after the header).
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// Index 1 is the declared content because the header was added first; if it is neither an
		// AdapterView nor a ScrollView, both fields stay null and no pull is ever claimed.
		View content = getChildAt(1);
		if (content instanceof AdapterView) {
			mAdapterView = (AdapterView<?>) content;
		} else if (content instanceof ScrollView) {
			mScrollView = (ScrollView) content;
		}
	}

	/**
	 * Children keep the touch until a move counts as a pull; returning true then sends the rest of
	 * the gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reset so the distance spent getting past the slop does not move the header.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down.
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			// A move too small to shift the header is kept for the next one.
			if (deltaY / 3 != 0) {
				mLastMotionY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: a 60 px header reaches margin 0 only after about 180 px of downward drag,
			// since the margin moves a third of the drag.
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE && mHeaderState != REFRESHING) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE && mFooterState != REFRESHING) {
				// Example: with a 60 px header and a 50 px footer the margin must reach -110 or
				// less, about 150 px of upward drag.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** True when the move pulls the header out at the top or the footer out at the end. */
	private boolean isRefreshViewScroll(int deltaY) {
		// Nothing is claimed during any refresh, or for moves under the system touch slop, so taps
		// and small jitters reach the content.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				View child = mAdapterView.getChildAt(0);
				// An empty list (no child) counts as being at the top; otherwise the first
				// position must be showing and not scrolled under the top padding.
				if (child == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (mEnablePullLoadMore) {
				View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				// The last adapter position must be on screen, with its bottom inside the bottom
				// padding.
				if (last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// For a ScrollView the top is scrollY 0, and the end is when the child's height fits
			// within the visible height plus scrollY.
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && mEnablePullLoadMore && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	/**
	 * Text and arrow change only when the margin crosses 0, checked against mHeaderState, so
	 * repeated moves on one side do not reset them.
	 */
	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderText.setText("松开刷新");
			mHeaderArrow.setImageResource(R.drawable.arrow_gray_top);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderText.setText("下拉刷新");
			mHeaderArrow.setImageResource(R.drawable.arrow_gray_down);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Same crossing logic against the threshold mHeaderViewHeight + mFooterViewHeight,
		// compared by absolute value because pulling up makes the margin more negative.
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterText.setText("松开加载更多");
			mFooterArrow.setImageResource(R.drawable.arrow_gray_down);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterText.setText("上拉加载更多");
			mFooterArrow.setImageResource(R.drawable.arrow_gray_top);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/** Moves the header by a third of the finger's move, never back past its hidden place. */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Integer division truncates toward zero, so moves of -2 to 2 px change nothing; e.g.
		// deltaY 9 adds 3.
		int newTopMargin = params.topMargin + deltaY / 3;
		// Pulling down never drops below the hidden position and pulling up never rises above it,
		// so each direction stays on its own side.
		if (mPullState == PULL_DOWN_STATE) {
			newTopMargin = Math.max(newTopMargin, -mHeaderViewHeight);
		} else {
			newTopMargin = Math.min(newTopMargin, -mHeaderViewHeight);
		}
		setHeaderTopMargin(newTopMargin);
		return newTopMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again triggers a new layout, so the shifted children are placed
		// again.
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/** Shows the header in its refreshing state and calls the header listener. */
	public void headerRefreshing() {
		// Marked REFRESHING first, so isRefreshViewScroll rejects new pulls before the listener
		// runs.
		mHeaderState = REFRESHING;
		// Margin 0 keeps the whole header in view during the refresh.
		setHeaderTopMargin(0);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			// Runs on the caller's thread; the owner must later call onHeaderRefreshComplete, or
			// pulls stay blocked.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Keeps the content shifted up by the footer's height, so the footer stays in view while
		// loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterArrow.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/** Hides the header and returns it to its pull state. */
	public void onHeaderRefreshComplete() {
		// Back to the hidden margin the constructor used.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderArrow.setImageResource(R.drawable.arrow_gray_down);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		mHeaderState = PULL_TO_REFRESH;
	}

	/** As onHeaderRefreshComplete(), and shows lastUpdated under the header's text. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mHeaderUpdated.setText(lastUpdated);
		mHeaderUpdated.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	/** Hides the footer and returns it to its pull state. */
	public void onFooterRefreshComplete() {
		// Pulling up moved the header margin, not the footer, so that margin is the one reset
		// here.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterArrow.setImageResource(R.drawable.arrow_gray_top);
		mFooterArrow.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
		mFooterState = PULL_TO_REFRESH;
	}

	/** Turns pulling up to load more on or off. */
	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		// Read only in isRefreshViewScroll, so turning it off during a footer refresh does not end
		// that refresh.
		mEnablePullLoadMore = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
