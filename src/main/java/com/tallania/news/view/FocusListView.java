/*
 * The grid's banner (NewsGridFragment): the focus items in the endless, auto-advancing pager that
 * FocusPagerAdapter draws, with an "n/N" counter; a tap on a page opens its item. The view is
 * hidden while there are no focus items.
 */
package com.tallania.news.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallania.news.adapter.FocusPagerAdapter;
import com.tallania.news.adapter.NewsExpandableAdapter.NewsClickListener;
import com.tallania.news.fengjie.R;
import com.tallania.news.fragment.NewsListFragment2;
import com.tallania.news.model.News;

import java.util.ArrayList;

public class FocusListView extends FrameLayout implements FocusPagerAdapter.OnFocusIndexListener,
		NewsClickListener {

	private ViewPager pager;
	private TextView indexText;
	private ArrayList<News> focusList = new ArrayList<News>();
	private FocusPagerAdapter adapter;

	public FocusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.list_item_subject_focus, this, true);
		pager = (ViewPager) findViewById(R.id.image_pager);
		indexText = (TextView) findViewById(R.id.itemcount);
		setVisibility(GONE);
	}

	public void setFocusList(ArrayList<News> focusList) {
		this.focusList = focusList;
		if (adapter != null) {
			adapter.stopAutoScroll();
		}
		adapter = new FocusPagerAdapter(focusList, LayoutInflater.from(getContext()), this, pager, this);
		pager.setAdapter(adapter);
		if (focusList.size() > 1) {
			// Starts near the middle on a page that maps to index 0, so both directions are endless.
			pager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % focusList.size());
		}
		onIndexSelected(0);
		adapter.startAutoScroll();
		setVisibility(focusList.size() > 0 ? VISIBLE : GONE);
	}

	@Override
	public void onIndexSelected(int focusIndex) {
		indexText.setText((focusIndex + 1) + "/" + focusList.size());
	}

	@Override
	public void onNewsClick(News news) {
		NewsListFragment2.openNews((FragmentActivity) getContext(), news, null, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null) {
			adapter.stopAutoScroll();
		}
	}
}
