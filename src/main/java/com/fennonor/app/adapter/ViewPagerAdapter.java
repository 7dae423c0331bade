/*
 * FragmentPagerAdapter that serves its pages from a caller-supplied list of fragments.
 */
package com.fennonor.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 卡详情的分页: one page for each fragment of the list, in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list's own instance; FragmentPagerAdapter calls this only when it holds no
		// fragment for the position yet.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
