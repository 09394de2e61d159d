/*
 * Shows news items as a banner that cycles endlessly. With two or more items, getCount reports
 * Integer.MAX_VALUE and each pager position is mapped to a list index by modulo, so swiping never
 * reaches an end. Once startAutoScroll is called, a Handler advances the pager one page every 4000
 * ms and re-posts itself after each step; stopAutoScroll clears every pending message. The first
 * constructor registers the adapter as the pager's page change listener, so onPageSelected can
 * report the wrapped index to an OnFocusIndexListener. Tapping a page's image passes that page's
 * News to the NewsClickListener.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tallania.news.adapter.NewsExpandableAdapter.NewsClickListener;
import com.tallania.news.fengjie.R;
import com.tallania.news.model.News;

import java.util.ArrayList;

public class FocusPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private ArrayList<News> newsList;
	private Context context;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private NewsClickListener clickListener;

	public static interface OnFocusIndexListener {
		public void onIndexSelected(int focusIndex);
	}

	private OnFocusIndexListener pageListener;

	/**
	 * This constructor takes the context from the inflater for the loading chain in
	 * instantiateItem.
	 */
	public FocusPagerAdapter(ArrayList<News> newsList, LayoutInflater inflater,
			NewsClickListener clickListener, ViewPager viewPager, OnFocusIndexListener pageListener) {
		this.newsList = newsList;
		this.inflater = inflater;
		this.context = inflater.getContext();
		this.viewPager = viewPager;
		this.clickListener = clickListener;
		// setOnPageChangeListener keeps a single listener, so this replaces any listener already
		// set on the pager.
		viewPager.setOnPageChangeListener(this);
		this.pageListener = pageListener;
	}

	/**
	 * This constructor leaves viewPager and pageListener unset. The auto-scroll handler checks
	 * viewPager for null and skips the page step when it is unset.
	 */
	public FocusPagerAdapter(ArrayList<News> newsList, Context context, LayoutInflater inflater,
			NewsClickListener clickListener) {
		this.newsList = newsList;
		this.inflater = inflater;
		this.context = context;
		this.clickListener = clickListener;
	}

	/**
	 * Any message, whatever its code, moves the pager forward one page. The handler then clears
	 * the queue and posts a new message, so at most one tick is ever pending.
	 */
	private Handler autoScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (viewPager != null) {
				int currentItem = viewPager.getCurrentItem();
				viewPager.setCurrentItem(currentItem + 1);
			}
			// Clearing the queue first drops any message that startAutoScroll posted during this
			// step, so ticks do not pile up.
			stopAutoScroll();
			autoScrollHandler.sendEmptyMessageDelayed(1, 4000);
		}
	};

	public void startAutoScroll() {
		// A null list, an empty list or a single item never scrolls.
		if (newsList == null || newsList.size() < 2) {
			return;
		}
		// Clearing first means repeated calls do not stack timers. Each call restarts the full
		// 4000 ms wait.
		stopAutoScroll();
		autoScrollHandler.sendEmptyMessageDelayed(1, 4000);
	}

	public void stopAutoScroll() {
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// With one item the count is 1 and no wrapping takes place; an empty list gives 0.
		return newsList.size() > 1 ? Integer.MAX_VALUE : newsList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager destroy and rebuild every page on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View wrapView = inflater.inflate(R.layout.focus_pager_item, null, false);
		ImageView imageView = (ImageView) wrapView.findViewById(R.id.image);
		// With 3 items and position 1073741823, 1073741823 % 3 is 0, so the page shows the first
		// item.
		final int newPosition = position % newsList.size();
		// resolve that the pagerPosition could be minus
		final int actualPosition = newPosition < 0 ? newPosition + newsList.size() : newPosition;

		final News news = newsList.get(actualPosition);

		String picUrl = news.getPicurl();

		// Only the page for list index 0 gets this anonymous implementation. Its first callback
		// asks the container to lay out again and returns false; the other callback just returns
		// false.
		RequestListener<String, GlideDrawable> listener = (actualPosition == 0) ? new RequestListener<String, GlideDrawable>() {

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model,
					Target<GlideDrawable> target, boolean isFromMemoryCache,
					boolean isFirstResource) {

				container.requestLayout();
				return false;
			}

			@Override
			public boolean onException(Exception e, String model,
					Target<GlideDrawable> target, boolean isFirstResource) {
				return false;
			}
		} : null;

		Glide.with(context)
				.load(picUrl)
				.placeholder(R.drawable.image_placeholder)
				.error(R.drawable.image_placeholder)
				.listener(listener)
				.into(imageView);

		ViewParent parent = wrapView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(wrapView);
		}

		container.addView(wrapView, 0);

		TextView titleText = (TextView) wrapView.findViewById(R.id.text_title);
		titleText.setText(news.getTitle());

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The News captured when the page was built is forwarded, so a click reports the
				// item that page shows.
				clickListener.onNewsClick(news);
			}
		});

		return wrapView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps the raw pager position to a list index; with 3 items, position 7 reports index 1.
		// pageListener must be set, which only the first constructor does.
		pageListener.onIndexSelected(position % newsList.size());
	}

	@Override
	public void startUpdate(View container) {

	}

}
