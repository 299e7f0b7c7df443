package co.belrerix.motorbikeexpo.adapter;

/**
 * Provides the icon to show for each item in a view pager.
 * This is needed to provide {@link android.support.v4.app.FragmentPagerAdapter} or
 * {@link android.support.v4.app.FragmentStatePagerAdapter} with an icon to be shown
 * next to the text title.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Page count; valid indices for getIconResId run from 0 to getCount() - 1.
     */
    int getCount();
}
