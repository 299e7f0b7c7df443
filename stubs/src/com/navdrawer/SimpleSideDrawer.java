/*
 * Replacement for the SimpleSideDrawer library: a side drawer for an activity. It takes the
 * activity's window content into itself and lays a left and a right view behind it; opening a side
 * shows that side's view and slides the content aside, closing hides both views. The behind views
 * stay in the activity's view tree, so Activity.findViewById finds their views. Besides the toggle
 * calls, a swipe in from a screen edge opens that side, and a tap on the slid-aside content closes
 * it. No animation.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer extends FrameLayout {

	private static final float BEHIND_WIDTH = 0.8f;
	private static final int EDGE_DP = 24;
	private static final int CLOSED = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	private final FrameLayout leftBehind;
	private final FrameLayout rightBehind;
	private final FrameLayout above;
	private View leftBehindView;
	private View rightBehindView;
	private int opened = CLOSED;
	private int behindWidth;
	private final float edge;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int swipeSide = CLOSED;

	public SimpleSideDrawer(Activity activity) {
		super(activity);
		edge = EDGE_DP * getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		leftBehind = new FrameLayout(activity);
		rightBehind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		leftBehind.setVisibility(View.GONE);
		rightBehind.setVisibility(View.GONE);
		addView(leftBehind);
		addView(rightBehind);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		above.addView(content);
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates layout as the left behind view, in place of any earlier one, and returns its root. */
	public View setLeftBehindContentView(int layout) {
		leftBehindView = inflateInto(leftBehind, layout);
		return leftBehindView;
	}

	/** Inflates layout as the right behind view, in place of any earlier one, and returns its root. */
	public View setRightBehindContentView(int layout) {
		rightBehindView = inflateInto(rightBehind, layout);
		return rightBehindView;
	}

	public View getLeftBehindView() {
		return leftBehindView;
	}

	public View getRightBehindView() {
		return rightBehindView;
	}

	/** True while neither side is open. */
	public boolean isClosed() {
		return opened == CLOSED;
	}

	/** Opens the left side when both are closed, else closes the open one. */
	public void toggleLeftDrawer() {
		if (isClosed()) {
			open(LEFT);
		} else {
			close();
		}
	}

	/** Opens the right side when both are closed, else closes the open one. */
	public void toggleRightDrawer() {
		if (isClosed()) {
			open(RIGHT);
		} else {
			close();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return track(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !isClosed() && onContent(event.getX())) {
			close();
		}
		return swipeSide != CLOSED || !isClosed();
	}

	/**
	 * Follows a touch: a move away from the edge it started at opens that side. Returns true once
	 * the drawer takes the touch from the content.
	 */
	private boolean track(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			swipeSide = CLOSED;
			if (!isClosed()) {
				return onContent(downX);
			}
			if (downX <= edge && leftBehindView != null) {
				swipeSide = LEFT;
			} else if (downX >= getWidth() - edge && rightBehindView != null) {
				swipeSide = RIGHT;
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && swipeSide != CLOSED) {
			float dx = event.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
					&& (swipeSide == LEFT) == (dx > 0)) {
				open(swipeSide);
				swipeSide = CLOSED;
				return true;
			}
		}
		return false;
	}

	private boolean onContent(float x) {
		return opened == LEFT ? x >= behindWidth : x < getWidth() - behindWidth;
	}

	private View inflateInto(FrameLayout behind, int layout) {
		behind.removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(layout, behind, false);
		behind.addView(view);
		return view;
	}

	private void open(int side) {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		behindWidth = (int) (width * BEHIND_WIDTH);
		FrameLayout shown = side == LEFT ? leftBehind : rightBehind;
		FrameLayout hidden = side == LEFT ? rightBehind : leftBehind;
		shown.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT,
				side == LEFT ? Gravity.LEFT : Gravity.RIGHT));
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.GONE);
		above.setTranslationX(side == LEFT ? behindWidth : -behindWidth);
		opened = side;
	}

	private void close() {
		leftBehind.setVisibility(View.GONE);
		rightBehind.setVisibility(View.GONE);
		above.setTranslationX(0);
		opened = CLOSED;
	}
}
