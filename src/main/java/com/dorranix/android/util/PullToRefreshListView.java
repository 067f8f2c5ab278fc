/*
 * Adds pull-to-refresh to a list. An inflated header bar sits above the rows, hidden by a negative
 * top padding equal to its measured height. onTouchEvent turns the downward drag distance into a
 * smaller negative padding, so the bar slides into view. setState moves through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and each state sets the bar's label, arrow
 * and spinner. A release past the bar's height calls onRefresh, which pins the bar open and
 * notifies the listener; the owner must then call onRefreshComplete to hide it again.
 */
package com.dorranix.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorranix.android.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView whose only header is the pull-to-refresh bar. The bar stays hidden above the first row;
 * pulling the list down past the bar's height and letting go starts a refresh.
 */
public class PullToRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private View headerView;
	private TextView textView;
	private TextView updatedAtView;
	private ImageView arrowView;
	private ProgressBar progressBar;
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	/**
	 * Full measured height of the bar; it is also the pull distance needed to reach
	 * RELEASE_TO_REFRESH.
	 */
	private int headerHeight;
	/**
	 * The layout's own top padding. The bar is hidden at headerTopPadding - headerHeight and fully
	 * shown at headerTopPadding.
	 */
	private int headerTopPadding;
	private int state = DONE;
	/**
	 * True while the current gesture started at, or has reached, the top of the list; moves change
	 * the bar only then.
	 */
	private boolean isRecording;
	private float startY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		flipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);

		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		textView = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		updatedAtView = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		arrowView = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);

		// Read before measureHeader and the hiding below change the padding, so it keeps the
		// layout's value.
		headerTopPadding = headerView.getPaddingTop();
		measureHeader();
		setHeaderTopPadding(headerTopPadding - headerHeight);
		// Not selectable, so a tap on the bar never reaches the item click listeners.
		addHeaderView(headerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRecording = getFirstVisiblePosition() == 0;
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For a drag that began lower in the list, counting starts where the top row came into
			// view, so the bar does not jump by the distance already scrolled.
			if (!isRecording && getFirstVisiblePosition() == 0) {
				isRecording = true;
				startY = event.getY();
			}
			// While refreshing, the bar stays pinned open and moves leave it alone.
			if (isRecording && state != REFRESHING) {
				// Example with headerHeight 60 and headerTopPadding 10: the bar starts at -50. A
				// 30 px pull gives padding -20, half shown, in PULL_TO_REFRESH. A 70 px pull gives
				// 20 and RELEASE_TO_REFRESH.
				int pulled = (int) (event.getY() - startY);
				if (pulled > 0) {
					setHeaderTopPadding(headerTopPadding - headerHeight + pulled);
					setState(pulled > headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				} else if (state != DONE) {
					resetHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			// Only a release past the bar's height refreshes; a shorter pull snaps the bar back.
			if (state == RELEASE_TO_REFRESH) {
				onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				resetHeader();
			}
			break;
		}
		// The event is always passed on, so the list still scrolls and handles clicks during a
		// pull.
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the refreshing bar, then calls the listener, which may call onRefreshComplete before
	 * this returns.
	 */
	public void onRefresh() {
		setState(REFRESHING);
		setHeaderTopPadding(headerTopPadding);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * Hides the bar again. Harmless when no refresh is running.
	 */
	public void onRefreshComplete() {
		// The time is written only when a refresh really ran. The bar is measured again because
		// its now visible second line changes its height.
		if (state == REFRESHING) {
			updatedAtView.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			updatedAtView.setVisibility(View.VISIBLE);
			measureHeader();
		}
		resetHeader();
	}

	private void resetHeader() {
		setState(DONE);
		setHeaderTopPadding(headerTopPadding - headerHeight);
	}

	private void measureHeader() {
		// The padding is set to the base value before measuring, so the height is that of the
		// whole bar and not of the hidden one. Callers hide it again afterwards.
		setHeaderTopPadding(headerTopPadding);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
	}

	private void setHeaderTopPadding(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
	}

	private void setState(int newState) {
		// Same-state calls return early, so move events do not restart the flip animation.
		if (newState == state) {
			return;
		}
		switch (newState) {
		case PULL_TO_REFRESH:
			textView.setText(R.string.pull_to_refresh_pull_label);
			progressBar.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			// The arrow flips back only when leaving RELEASE_TO_REFRESH; coming from DONE it
			// simply appears.
			if (state == RELEASE_TO_REFRESH) {
				arrowView.startAnimation(reverseFlipAnimation);
			}
			break;
		case RELEASE_TO_REFRESH:
			textView.setText(R.string.pull_to_refresh_release_label);
			arrowView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.startAnimation(flipAnimation);
			break;
		case REFRESHING:
			textView.setText(R.string.pull_to_refresh_refreshing_label);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			textView.setText(R.string.pull_to_refresh_tap_label);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			break;
		}
		state = newState;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
