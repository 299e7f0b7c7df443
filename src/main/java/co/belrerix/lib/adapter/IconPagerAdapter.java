/*
 * Contract for pager adapters that give a page count and an icon resource for each page index.
 */
package co.belrerix.lib.adapter;

public interface IconPagerAdapter {

	int getCount();

	int getIconResId(int index);
}
