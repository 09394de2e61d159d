/*
 * Pages through a caller-supplied list of Fragment instances; getItem returns the ready-built
 * fragment at each index. Because getItemPosition returns POSITION_NONE, every page is rebuilt
 * whenever the adapter is notified of a change.
 */
package com.tallania.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tallania.news.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private List<ChannelItem> channels = new ArrayList<ChannelItem>();

	public ChannelPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Delegates unchanged, so FragmentStatePagerAdapter still saves the fragment's state when
		// it removes the page.
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the caller must change the list first and then notify
		// the adapter.
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * Let all indexes rebuild by set this state.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = null;
		// If the superclass call throws, the failure reaches the pager's caller: the pager cannot
		// use a null page.
		try {
			fragment = (Fragment) super.instantiateItem(container, position);
		} catch (Exception e) {
			throw new IllegalStateException("page " + position, e);
		}
		return fragment;
	}
}
