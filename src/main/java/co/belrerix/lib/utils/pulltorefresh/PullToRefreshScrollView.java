/*
 * Gives the base class a plain ScrollView and the two scroll-position tests it checks before a
 * pull may begin.
 */
package co.belrerix.lib.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull to refresh around a ScrollView; the content written inside it in XML goes into the
 * ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView view = getRefreshableView();
		View content = view.getChildAt(0);
		// This compares the scroll offset with how far the content overflows the view. A 1000 px
		// child in a 400 px ScrollView is at its end from scrollY 600. With no child, or with
		// content shorter than the view, a pull up may always start.
		return content == null || view.getScrollY() >= content.getHeight() - view.getHeight();
	}
}
