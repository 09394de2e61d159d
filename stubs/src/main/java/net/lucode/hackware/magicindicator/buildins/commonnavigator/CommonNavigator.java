// Stand-in for MagicIndicator's CommonNavigator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator): a horizontally scrolling strip
// of the adapter's title views with the adapter's indicator over it. The selected title is told
// onSelected, the others onDeselected; a tap on a title runs the title's own click listener.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {
	private final HorizontalScrollView scrollView;
	private final FrameLayout content;
	private final LinearLayout titleContainer;
	private final List<IPagerTitleView> titles = new ArrayList<IPagerTitleView>();
	private CommonNavigatorAdapter adapter;
	private IPagerIndicator indicator;
	private int selected;
	/** A selection made before the strip was laid out, to scroll to after layout. */
	private boolean pendingScroll;

	public CommonNavigator(Context context) {
		super(context);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setFillViewport(true);
		content = new FrameLayout(context);
		titleContainer = new LinearLayout(context);
		titleContainer.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(CommonNavigatorAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	/** Builds the titles and the indicator again from the adapter, keeping the selection. */
	public void notifyDataSetChanged() {
		titleContainer.removeAllViews();
		titles.clear();
		if (indicator instanceof View) {
			content.removeView((View) indicator);
		}
		indicator = null;
		if (adapter == null) {
			return;
		}
		Context context = getContext();
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			IPagerTitleView title = adapter.getTitleView(context, i);
			titles.add(title);
			if (title instanceof View) {
				titleContainer.addView((View) title, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		indicator = adapter.getIndicator(context);
		if (indicator instanceof View) {
			content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		if (selected >= titles.size()) {
			selected = Math.max(0, titles.size() - 1);
		}
		onPageSelected(selected);
	}

	/**
	 * This stub moves the selection only in whole pages: the library's CommonNavigator also takes
	 * onPageScrolled offsets and passes enter and leave fractions to the titles and to the
	 * indicator during a swipe, while here a title and the indicator change only when
	 * onPageSelected arrives.
	 */
	public void onPageSelected(int position) {
		selected = position;
		int count = titles.size();
		for (int i = 0; i < count; i++) {
			if (i == position) {
				titles.get(i).onSelected(i, count);
			} else {
				titles.get(i).onDeselected(i, count);
			}
		}
		if (indicator != null) {
			indicator.onPageSelected(position);
		}
		if (scrollView.getWidth() > 0) {
			scrollToSelected();
		} else {
			pendingScroll = true;
		}
	}

	/** Scrolls the strip so that the selected title sits in its middle where possible. */
	private void scrollToSelected() {
		if (selected < 0 || selected >= titleContainer.getChildCount()) {
			return;
		}
		View title = titleContainer.getChildAt(selected);
		int x = title.getLeft() - (scrollView.getWidth() - title.getWidth()) / 2;
		scrollView.smoothScrollTo(Math.max(0, x), 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (indicator != null) {
			List<Rect> bounds = new ArrayList<Rect>();
			for (int i = 0; i < titleContainer.getChildCount(); i++) {
				View title = titleContainer.getChildAt(i);
				bounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
			}
			indicator.onPositionDataProvide(bounds);
		}
		if (pendingScroll) {
			pendingScroll = false;
			scrollToSelected();
		}
	}
}
