// Stand-in for Android-PullToRefresh's PullToRefreshAdapterViewBase (com.handmark.pulltorefresh.library):
// a PullToRefreshBase around a list or grid. It is at its top when the first row shows from its
// top edge; when the last item becomes visible (the list's scroll listener, which the list also
// calls on each layout) it reports the end reached, once until the list leaves its end or grows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	private View emptyView;
	/** Item count at which the end was last reported, -1 while the end is not visible. */
	private int endReachedCount = -1;

	public PullToRefreshAdapterViewBase(Context context) {
		this(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** Shows newEmptyView over the list while its adapter is empty. */
	public final void setEmptyView(View newEmptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (emptyView != null) {
			wrapper.removeView(emptyView);
		}
		if (newEmptyView != null) {
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			wrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		getRefreshableView().setEmptyView(newEmptyView);
		emptyView = newEmptyView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		ListAdapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		ListAdapter adapter = view.getAdapter();
		boolean lastItemVisible = adapter != null && !adapter.isEmpty() && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!lastItemVisible) {
			endReachedCount = -1;
			return;
		}
		if (totalItemCount == endReachedCount) {
			return;
		}
		endReachedCount = totalItemCount;
		// Reported after the current layout pass, as a pull-up gesture would be, unless the list
		// changed in between (e.g. a new adapter arrived).
		post(new Runnable() {
			@Override
			public void run() {
				if (endReachedCount == getRefreshableView().getCount()) {
					pullUpReached();
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
