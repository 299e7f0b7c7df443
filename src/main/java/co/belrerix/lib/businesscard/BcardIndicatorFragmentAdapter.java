package co.belrerix.lib.businesscard;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a card wizard. getItem returns the given instances themselves, so the host can hand
 * data to a page it takes from here.
 */
public class BcardIndicatorFragmentAdapter extends FragmentPagerAdapter {

	ArrayList<BCardGenericFragment> fragments;

	public BcardIndicatorFragmentAdapter(FragmentManager fm, ArrayList<BCardGenericFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public BCardGenericFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
