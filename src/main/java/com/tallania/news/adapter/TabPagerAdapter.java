/*
 * Keeps a TabHost and a ViewPager in step: each tab added is one pager page, a fragment made from
 * the given class and arguments. Choosing a tab moves the pager; a page swipe selects the tab and
 * is passed on to the listener.
 */
package com.tallania.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	private final FragmentActivity activity;
	private final TabHost tabHost;
	private final ViewPager pager;
	private final ViewPager.OnPageChangeListener listener;
	private final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
	private final ArrayList<Bundle> args = new ArrayList<Bundle>();

	public TabPagerAdapter(FragmentActivity activity, FragmentManager fm, TabHost tabHost, ViewPager pager,
			ViewPager.OnPageChangeListener listener) {
		super(fm);
		this.activity = activity;
		this.tabHost = tabHost;
		this.pager = pager;
		this.listener = listener;
		tabHost.setOnTabChangedListener(this);
		pager.setAdapter(this);
		pager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec spec, Class<?> cls, Bundle bundle) {
		// The tab's own content is an empty view: the pager shows the page.
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(activity);
			}
		});
		classes.add(cls);
		args.add(bundle);
		// The pager learns of the page before the first tab selects it.
		notifyDataSetChanged();
		tabHost.addTab(spec);
	}

	public void clearTabs() {
		tabHost.clearAllTabs();
		classes.clear();
		args.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(activity, classes.get(position).getName(), args.get(position));
	}

	@Override
	public void onTabChanged(String tabId) {
		pager.setCurrentItem(tabHost.getCurrentTab());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		tabHost.setCurrentTab(position);
		listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		listener.onPageScrollStateChanged(state);
	}
}
