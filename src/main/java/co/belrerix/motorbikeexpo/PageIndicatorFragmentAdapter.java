/*
 * Pages through a list of layout ids, giving each position a new LoginIntroContentFragment for
 * that layout. Page titles are empty and the icon id is -1.
 */
package co.belrerix.motorbikeexpo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.belrerix.motorbikeexpo.adapter.IconPagerAdapter;

import java.util.ArrayList;

class PageIndicatorFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	
	ArrayList<Integer> layoutResources;
	
	public PageIndicatorFragmentAdapter(FragmentManager fm, ArrayList<Integer> _layoutResources) {
		super(fm);
		layoutResources = _layoutResources;
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo wraps positions: with 3 layouts, position 4 maps to index 1. With an empty
		// list, this line throws ArithmeticException.
		return LoginIntroContentFragment.newInstance(layoutResources.get(position % getCount()));
	}

	@Override
	public int getCount() {
		return layoutResources.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	@Override
	public int getIconResId(int index) {
		return -1;
	}
}
