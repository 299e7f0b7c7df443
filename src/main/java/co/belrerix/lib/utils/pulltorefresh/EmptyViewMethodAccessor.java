package co.belrerix.lib.utils.pulltorefresh;

import android.view.View;

/**
 * 
 * Gives access to both the public and the internal setEmptyView
 * of a pull-to-refresh view.
 *
 */
public interface EmptyViewMethodAccessor {
	
	/**
	 * Sets the view that is displayed when there is no content.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the internal View setEmptyView method.
	 */
	public void setEmptyViewInternal(View emptyView);
}
