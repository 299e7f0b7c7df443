package co.belrerix.lib.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a scrollable view between a header and a footer that are hidden above and below it. A
 * pull past the header's (or footer's) height while the view is scrolled to its start (or end)
 * starts a refresh: the loading view stays shown and the listener's onRefresh runs until
 * onRefreshComplete. Children written inside this view in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A pull moves the loading view by half the finger's travel. */
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int touchSlop;

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean pulling;
	private boolean refreshing;
	private float initialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context, "\u2193", "\u2191");
		footer = new LoadingLayout(context, "\u2191", "\u2193");
		refreshableView = createRefreshableView(context, attrs);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateLoadingViews();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first content, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last content, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(refreshableView instanceof ViewGroup)) {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final void setMode(Mode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			updateLoadingViews();
		}
	}

	/** Hides the loading view after a refresh; does nothing when no refresh is running. */
	public final void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			reset();
		}
	}

	private void updateLoadingViews() {
		header.setVisibility(mode.permitsPullFromStart() ? VISIBLE : GONE);
		footer.setVisibility(mode.permitsPullFromEnd() ? VISIBLE : GONE);
		if (!refreshing) {
			currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		}
		// Each loading view sits just outside the visible area until a pull scrolls it in.
		setPadding(getPaddingLeft(), -loadingHeight(header), getPaddingRight(), -loadingHeight(footer));
	}

	private static int loadingHeight(LoadingLayout view) {
		if (view.getVisibility() == GONE) {
			return 0;
		}
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialY = event.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - initialY;
				if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
					startPull(Mode.PULL_FROM_START, event.getY());
				} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
					startPull(Mode.PULL_FROM_END, event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				break;
		}
		return pulling;
	}

	private void startPull(Mode direction, float y) {
		pulling = true;
		currentMode = direction;
		initialY = y;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch that no child takes may still start a pull.
				initialY = event.getY();
				return mode.permitsPullFromStart() && isReadyForPullStart()
						|| mode.permitsPullFromEnd() && isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (!pulling) {
					onInterceptTouchEvent(event);
				}
				if (pulling) {
					pullTo(event.getY());
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (pulling) {
					pulling = false;
					if (loadingView().isReleaseState()) {
						startRefresh();
					} else {
						reset();
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					reset();
				}
				return true;
		}
		return false;
	}

	private LoadingLayout loadingView() {
		return currentMode == Mode.PULL_FROM_END ? footer : header;
	}

	private void pullTo(float y) {
		float distance = (y - initialY) / FRICTION;
		int scroll;
		if (currentMode == Mode.PULL_FROM_END) {
			scroll = Math.round(Math.max(0, -distance));
		} else {
			scroll = -Math.round(Math.max(0, distance));
		}
		scrollTo(0, scroll);
		LoadingLayout view = loadingView();
		view.setReleaseState(Math.abs(scroll) >= view.getHeight());
	}

	private void startRefresh() {
		refreshing = true;
		LoadingLayout view = loadingView();
		view.setRefreshing();
		scrollTo(0, currentMode == Mode.PULL_FROM_END ? view.getHeight() : -view.getHeight());
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	private void reset() {
		header.reset();
		footer.reset();
		scrollTo(0, 0);
	}

	/**
	 * The header or footer: an arrow that tells whether releasing will refresh, then a spinner while
	 * the refresh runs.
	 */
	private static class LoadingLayout extends LinearLayout {
		private final ProgressBar progress;
		private final TextView label;
		private final CharSequence pullLabel;
		private final CharSequence releaseLabel;
		private boolean releaseState;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
			super(context);
			this.pullLabel = pullLabel;
			this.releaseLabel = releaseLabel;
			setGravity(Gravity.CENTER);
			int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			label = new TextView(context);
			addView(progress);
			addView(label);
			reset();
		}

		boolean isReleaseState() {
			return releaseState;
		}

		void setReleaseState(boolean release) {
			releaseState = release;
			label.setText(release ? releaseLabel : pullLabel);
		}

		void setRefreshing() {
			progress.setVisibility(VISIBLE);
			label.setText("");
		}

		void reset() {
			progress.setVisibility(INVISIBLE);
			setReleaseState(false);
		}
	}
}
