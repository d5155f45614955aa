/*
 * Wraps a scrollable view in a vertical layout with a pull-down header above it and, optionally, a
 * floating view that is revealed through the header container's top padding. The header is hidden
 * by a negative top margin. dispatchTouchEvent tracks vertical drags once the content is at its
 * top and moves that margin with resistance. It also steps a three-state machine from pull, to
 * release, to refreshing. Entering the refreshing state calls the listener, and the caller ends it
 * with an onRefreshComplete method, which bounces the header back out of view; a fast fling hides
 * or shows the floating view.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.R;

public class PullToRefreshWrap extends LinearLayout {

	/**
	 * Downward drag distance is divided by this, so a 17 px finger move adds 10 px of header
	 * margin.
	 */
	private static final float PULL_RESISTANCE = 1.7f;

	private static final int BOUNCE_ANIMATION_DURATION = 700;
	private static final float BOUNCE_OVERSHOOT_TENSION = 1.4f;
	private static final int ROTATE_ARROW_ANIMATION_DURATION = 250;

	private static enum State {
		PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * Current step of the pull state machine; REFRESHING also decides whether bounceBackHeader
	 * keeps the header shown or hides it.
	 */
	private State state = State.PULL_TO_REFRESH;
	private float firstX;
	private float firstY;
	/**
	 * Y of the last handled touch event, or -1 when the drag began away from the content's top and
	 * should not move the header.
	 */
	private float previousY;
	private float previousX;
	/**
	 * Last top margin given to the header: minus the header height when fully hidden, above zero
	 * once pulled past the release point.
	 */
	private int headerPadding;
	private RelativeLayout header;
	private ImageView image;
	private ProgressBar spinner;
	private TextView text;
	private TextView mRefreshViewLastUpdated;
	private OnRefreshListener onRefreshListener;
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	private int initialHeight;
	/**
	 * Static, so the height measured by the first layout is shared by every instance and used to
	 * hide a header that has no height yet.
	 */
	private static int measuredHeaderHeight;
	private boolean lockScrollWhileRefreshing;
	private boolean scrollbarEnabled;
	private LinearLayout headerContainer;
	private View mScrollableView;
	private int mTouchSlop;

	private View mEmptyView;

	/**
	 * Content height cached by setHeaderPadding while the header container still has no height.
	 */
	int scrollableViewHeight;

	public PullToRefreshWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshWrap(Context context, View emptyView, View list) {
		super(context);
		setContent(emptyView, list);

	}

	/**
	 * Rebuilds the children in order: header container, optional empty view, then the scrollable
	 * view filling the rest. init creates the header here, and the attribute constructor does not
	 * call this, so it must run before any touch or refresh method.
	 */
	public void setContent(View emptyView, View list) {
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		mScrollableView = list;
		mEmptyView = emptyView;
		setClickable(true);
		init();
		super.addView(headerContainer);
		if (mEmptyView != null) {
			super.addView(mEmptyView);
		}
		super.addView(mScrollableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mScrollableView.setVerticalFadingEdgeEnabled(false);
		scrollbarEnabled = mScrollableView.isVerticalScrollBarEnabled();
	}

	public View getScrollableView() {
		return mScrollableView;
	}

	/**
	 * Animates the header's top margin from its value when the animation is built toward the
	 * target. Field initializers run before the constructor body, so initialPadding is read first.
	 * Example: from 40 to target -60 gives delta -100, and interpolated time 0.5 sets margin -10;
	 * overshoot times above 1 push past the target.
	 */
	private class BounceAnimation extends Animation {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
		int initialPadding = layoutParams.topMargin;
		int delta;

		public BounceAnimation(int target) {
			delta = target - initialPadding;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			setHeaderPadding((int) (initialPadding + delta * interpolatedTime));
			super.applyTransformation(interpolatedTime, t);
		}
	}

	private void bounceBackHeader() {
		// While refreshing the target is 0, which keeps the whole header and its spinner shown;
		// otherwise minus the header height, which hides it. The overshoot tension makes it dip
		// past and then settle.
		Animation bounceAnimation = new BounceAnimation(state == State.REFRESHING ? 0 : -header.getHeight());
		bounceAnimation.setDuration(BOUNCE_ANIMATION_DURATION);
		bounceAnimation.setInterpolator(new OvershootInterpolator(BOUNCE_OVERSHOOT_TENSION));
		startAnimation(bounceAnimation);
	}

	public boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	/**
	 * The state is assigned before resetHeader so the bounce targets minus the header height
	 * instead of 0.
	 */
	public void onRefreshComplete() {
		state = State.PULL_TO_REFRESH;
		resetHeader();
	}

	/**
	 * Reports whether the content is at its top, so a downward drag should move the header. For a
	 * ViewPager it looks up the page tagged "ViewPager#" plus the current index; a page that isn't
	 * an AdapterView, or isn't found, counts as at top. An AdapterView is at top when position 0
	 * is first visible and that child's top is 0 or there are no children; any other view counts
	 * as at top. On a true result it also shows the header and records the wrapper height.
	 */
	private boolean isScrollViewReachTop() {
		boolean rs = false;
		if (mScrollableView instanceof ViewPager) {
			ViewPager vp = (ViewPager) mScrollableView;
			View current = vp.findViewWithTag("ViewPager#" + vp.getCurrentItem());
			if (current instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) current;
				int position = list.getFirstVisiblePosition();
				if (position == 0) {
					View v = list.getChildAt(position);
					if (v == null || v.getTop() == 0) {
						if (header.getVisibility() != View.VISIBLE) {
							header.setVisibility(View.VISIBLE);
						}
						initialHeight = getHeight();
						rs = true;
					}
				}
			} else {
				if (header.getVisibility() != View.VISIBLE) {
					header.setVisibility(View.VISIBLE);
				}
				initialHeight = getHeight();
				rs = true;
			}
		} else if (mScrollableView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mScrollableView;
			int position = list.getFirstVisiblePosition();
			if (position == 0) {
				View v = list.getChildAt(position);
				if (v == null || v.getTop() == 0) {
					if (header.getVisibility() != View.VISIBLE) {
						header.setVisibility(View.VISIBLE);
					}
					initialHeight = getHeight();
					rs = true;
				}
			}
		} else {
			if (header.getVisibility() != View.VISIBLE) {
				header.setVisibility(View.VISIBLE);
			}
			initialHeight = getHeight();
			rs = true;
		}
		return rs;
	}

	/**
	 *mRefreshViewLastUpdated刷新结束触发
	 * 
	 * @param lastUpdated 显示表头的值
	 */
	public void onRefreshComplete(CharSequence lastUpdated) {
		// A null text hides the last-updated line before the header is reset.
		setLastUpdated(lastUpdated);
		onRefreshComplete();
	}

	/**
	 *mRefreshViewLastUpdated刷新结束触发
	 *显示当前时间
	 */
	public void onRefreshCompleteCurrent() {
		// Prefixes the current time from TimeHelper with a fixed label and passes it on.
		String str = "上次更新: " + TimeHelper.getCurrentTime_b();
		onRefreshComplete(str);
	}

	private void resetHeader() {
		if (header.getHeight() == 0) {
			// The header hasn't been laid out yet and its height is 0,
			// so hide it using the last measured height
			setHeaderPadding(-measuredHeaderHeight - 20);
		} else {
			setState(State.PULL_TO_REFRESH);
			image.clearAnimation();
			// Bounce the header back unless an animation is still running
			if (getAnimation() == null || getAnimation().hasEnded())
				bounceBackHeader();
			else
				// otherwise we directly reset the header padding
				setHeaderPadding(-header.getHeight());
		}
	}

	/**
	 * Moves the header by its top margin, not its padding: minus its height places it fully above
	 * the container, and 0 shows it whole. headerPadding mirrors the margin and is what the touch
	 * code compares against.
	 */
	private void setHeaderPadding(int padding) {
		// we will need this value later, so let's cache it
		if (headerContainer.getHeight() == 0) {
			scrollableViewHeight = mScrollableView.getHeight();
		}
		this.headerPadding = padding;
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
		mlp.setMargins(0, padding, 0, 0);
		header.setLayoutParams(mlp);
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
			mRefreshViewLastUpdated.setText(lastUpdated);
		} else {
			mRefreshViewLastUpdated.setVisibility(View.GONE);
		}
	}

	public void setLockScrollWhileRefreshing(boolean lockScrollWhileRefreshing) {
		this.lockScrollWhileRefreshing = lockScrollWhileRefreshing;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Shows the refreshing header without calling the listener, because it sets the state directly
	 * instead of going through setState.
	 */
	public void setRefreshing() {
		state = State.REFRESHING;
		scrollTo(0, 0);
		// init leaves the header invisible until a touch shows it
		header.setVisibility(View.VISIBLE);
		setUiRefreshing();
		setHeaderPadding(0);
	}

	/**
	 * Updates the header's spinner, arrow and label for the new state. Entering REFRESHING calls
	 * the listener; with no listener it falls straight back to PULL_TO_REFRESH, so a release never
	 * stays refreshing.
	 */
	private void setState(State state) {
		this.state = state;
		switch (state) {
		case PULL_TO_REFRESH:
			spinner.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);
			text.setText("继续下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			spinner.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);
			text.setText("松开刷新");
			break;
		case REFRESHING:
			setUiRefreshing();
			if (onRefreshListener == null) {
				setState(State.PULL_TO_REFRESH);
			} else {
				onRefreshListener.onRefresh();
			}
			break;
		}
	}

	private void setUiRefreshing() {
		spinner.setVisibility(View.VISIBLE);
		image.clearAnimation();
		image.setVisibility(View.INVISIBLE);
		text.setText("加载中...");
	}

	private void init() {
		// gestureListener is a field initializer, so it already exists when the constructor
		// reaches setContent and this call.
		gestureDetector = new GestureDetector(getContext(), gestureListener);

		// The header starts invisible; isScrollViewReachTop or setRefreshing shows it later.
		headerContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header, null);
		header = (RelativeLayout) headerContainer.findViewById(R.id.pull_to_refresh_header);
		header.setVisibility(View.INVISIBLE);
		text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		image = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		spinner = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);

		// Add an animation to the arrow (that shows the pull/release state) to
		// make it rotate
		flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
		// Keeps the arrow at its rotated angle after the animation ends instead of snapping back.
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
		reverseFlipAnimation.setFillAfter(true);

		setState(State.PULL_TO_REFRESH);

		ViewTreeObserver vto = header.getViewTreeObserver();
		// A one-shot listener measures the header after layout and hides it.
		vto.addOnGlobalLayoutListener(new PTROnGlobalLayoutListener());

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public void addView(View v) {
		super.addView(v);
	}

	/**
	 * Runs after a layout pass: stores the header height and, unless refreshing, hides the header
	 * with a margin of minus the height minus 20. It removes itself even when the height is still
	 * 0, so it measures only once.
	 */
	private class PTROnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			int initialHeaderHeight = header.getHeight();
			if (initialHeaderHeight > 0) {
				measuredHeaderHeight = initialHeaderHeight;
				if (measuredHeaderHeight > 0 && state != State.REFRESHING) {
					setHeaderPadding(-measuredHeaderHeight - 20);
				}
			}
			header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

	}

	/**
	 * Called from setState when a release enters REFRESHING; the implementer should call
	 * onRefreshComplete when its work is done.
	 */
	public static interface OnRefreshListener {
		public void onRefresh();
	}

	GestureDetector gestureDetector;
	/**
	 * Only onFling acts, and every callback returns false; the detector is fed only while a
	 * floating view is set.
	 */
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocities are in pixels per second. A fast upward fling hides the floating view and
			// removes the padding that made room for it; a fast downward one shows it again.
			if (velocityY < -1200) {
				floatingView.setVisibility(View.GONE);
				headerContainer.setPadding(0, 0, 0, 0);
			}
			if (velocityY > 1200) {
				showFloatingView();
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return false;
		}

	};

	/**
	 * True when touches go to the content normally; false while a drag is moving the header or
	 * floating view.
	 */
	private boolean mScrollingList = true;

	/**
	 * Pads the header container by the given height so the floating view starts shown; the padding
	 * and the view's negative top margin both range over 0 to this height.
	 */
	public void setFloatingView(View v, int height) {
		floatingView = v;
		floatingViewHeight = height;
		headerContainer.setPadding(0, floatingViewHeight, 0, 0);
	}

	private int floatingViewHeight;
	private View floatingView;

	/**
	 * Handles each touch before the children see it. DOWN records the start point and whether the
	 * content is at its top; MOVE drags the floating view first, then the header; UP and CANCEL
	 * either hide the header or start a refresh.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (lockScrollWhileRefreshing && state == State.REFRESHING) {
			return super.onInterceptTouchEvent(event);
		}
		if (floatingView != null) {
			gestureDetector.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScrollingList = true;
			if (isScrollViewReachTop()) {
				previousY = event.getY();
			} else {
				previousY = -1;
			}
			firstY = event.getY();
			firstX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release is handled if the drag began at the top and either passed the release
			// point or the content is still at its top, or whenever the touches went to the
			// content.
			if ((previousY != -1 && (state == State.RELEASE_TO_REFRESH || isScrollViewReachTop())) || mScrollingList) {
				switch (state) {
				case PULL_TO_REFRESH:
					resetHeader();
					break;
				case RELEASE_TO_REFRESH:
					setState(State.REFRESHING);
					// setState runs first, so the state is now REFRESHING and the bounce targets
					// margin 0, keeping the spinner shown.
					bounceBackHeader();
					break;
				case REFRESHING:
					break;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (previousY != -1) {
				float y = event.getY();
				float diff = y - previousY;

				// With the header hidden, a sideways move beyond twice the slop hands the gesture
				// to the content, for example for ViewPager paging.
				if (headerPadding == -header.getHeight() && Math.abs(event.getX() - firstX) > mTouchSlop * 2) {
					mScrollingList = true;
					break;
				}
				// Ignores moves within the slop of the starting Y so that taps don't nudge the
				// header.
				if (Math.abs(y - firstY) < mTouchSlop) {
					break;
				}
				int topPad = headerContainer.getPaddingTop();

				// While the header is hidden, vertical moves first change the container padding,
				// clamped to 0..floatingViewHeight. Example: height 120, padding 100, diff +30
				// gives 130, clamped to 120.
				if (floatingView != null && headerPadding == -header.getHeight()) {

					if ((diff > 0 && topPad == floatingViewHeight) || (topPad == 0 && diff < 0)) {
						// the floating view is already at its limit; move the header instead
					} else {
						topPad += diff;
						topPad = Math.max(0, topPad);
						topPad = Math.min(floatingViewHeight, topPad);
						headerContainer.setPadding(0, topPad, 0, 0);
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatingView.getLayoutParams();
						mScrollingList = false;
						previousY = y;
						floatingView.setVisibility(View.VISIBLE);

						// The floating view's margin follows the padding as -height + padding, so
						// -120 + 50 gives -70 and it slides with the container. If it is already
						// fully shown and the drag is downward, the margin is left alone.
						if (lp.topMargin != 0 || diff <= 0) {
							lp.topMargin = -floatingViewHeight + topPad;
							floatingView.setLayoutParams(lp);
						}
						break;
					}

				}
				// apply the friction
				if (diff > 0)
					diff /= PULL_RESISTANCE;
				previousY = y;
				// Clamps so an upward drag can't push the header past fully hidden. Example:
				// header height 80 at margin -80, and a downward diff of 34 becomes 20 after
				// resistance, giving margin -60.
				int newHeaderPadding = Math.max(headerPadding + Math.round(diff), -header.getHeight());

				// don't allow pulling the header further down while refreshing
				if (!lockScrollWhileRefreshing && state == State.REFRESHING && newHeaderPadding > 0)
					newHeaderPadding = 0;

				setHeaderPadding(newHeaderPadding);

				// Passing margin 0 downward arms the refresh and flips the arrow; going back below
				// 0 disarms it and flips the arrow back.
				if (state == State.PULL_TO_REFRESH && headerPadding > 0) { // pull
																			// down
					setState(State.RELEASE_TO_REFRESH);
					image.clearAnimation();
					image.startAnimation(flipAnimation);
				} else if (state == State.RELEASE_TO_REFRESH && headerPadding < 0) { // release
																						// pull
																						// down
					setState(State.PULL_TO_REFRESH);
					image.clearAnimation();
					image.startAnimation(reverseFlipAnimation);
				}

				// if the header and floating view are fully hidden,
				// hand scrolling back to the list
				mScrollingList = headerPadding == -header.getHeight() && headerContainer.getPaddingTop() == 0;
				if (mScrollingList)
					previousY = -1;
			} else if (isScrollViewReachTop()) {
				previousY = event.getY();
			}
			break;
		}
		// While this widget drags, children don't get the event, and any pressed highlight is
		// cleared so a row doesn't stay pressed.
		if (!mScrollingList) {
			clearPressedState(this);
			return false;
		} else {
			return super.dispatchTouchEvent(event);

		}
	}

	/**
	 * Shows the floating view fully, with margin 0 and container padding equal to its height;
	 * without a floating view it does nothing.
	 */
	public void showFloatingView() {
		if (floatingView != null) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatingView.getLayoutParams();
			lp.topMargin = 0;
			floatingView.setLayoutParams(lp);
			floatingView.setVisibility(View.VISIBLE);
			headerContainer.setPadding(0, floatingViewHeight, 0, 0);
		}
	}

	/**
	 * Depth-first search that un-presses the first pressed view it finds, checking the parent
	 * first, and stops there. Returns whether one was found.
	 */
	private static boolean clearPressedState(ViewGroup parent) {
		if (!parent.isPressed()) {
			int count = parent.getChildCount();
			for (int i = 0; i < count; ++i) {
				View v = parent.getChildAt(i);
				if (v.isPressed()) {
					v.setPressed(false);
					return true;
				} else if (v instanceof ViewGroup) {
					if (clearPressedState((ViewGroup) v)) {
						return true;
					}
				}
			}
			return false;
		} else {
			parent.setPressed(false);
			return true;
		}
	}
}
