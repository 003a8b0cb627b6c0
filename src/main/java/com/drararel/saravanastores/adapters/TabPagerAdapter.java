package com.drararel.saravanastores.adapters;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

import com.drararel.saravanastores.fragments.LoyaltyFragment;
import com.drararel.saravanastores.fragments.SecondTabFragment;

public class TabPagerAdapter extends s {
	int pageCount;

	public TabPagerAdapter(n fm, int pages) {
		super(fm);
		pageCount = pages;
	}

	@Override
	public i a(int position) {
		switch (position) {
			case 0:
				return new LoyaltyFragment();
			case 1:
				return new SecondTabFragment();
		}
		return null;
	}

	@Override
	public int b() {
		return pageCount;
	}

}
