package com.tornero.pai.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A FragmentPagerAdapter whose pages are made by createFragment; adapterId tells one adapter
 * instance from another.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Kept for subclasses; this class never reads it.
	 */
	protected final long adapterId;

	public BaseFragmentPagerAdapter(FragmentManager fm, long adapterId) {
		super(fm);
		this.adapterId = adapterId;
	}

	public abstract Fragment createFragment(int position);

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only for a position it holds no fragment for, so each
		// call needs a new instance.
		return createFragment(position);
	}
}
