/*
 * Serves two fixed tabs to a FragmentStatePagerAdapter: a LoyaltyFragment at position 0 and a
 * ClaimedFragment at position 1.
 */
package com.drararel.saravanastores.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drararel.saravanastores.fragments.LoyaltyFragment;
import com.drararel.saravanastores.fragments.ClaimedFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
	int pageCount;

	public TabPagerAdapter(FragmentManager fm, int pages) {
		super(fm);
		pageCount = pages;
	}

	/**
	 * Positions other than 0 and 1 return null, so the page count given to the constructor should
	 * not exceed 2.
	 */
	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new LoyaltyFragment();
			case 1:
				return new ClaimedFragment();
		}
		return null;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
