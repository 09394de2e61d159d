// Stand-in for Android-PullToRefresh's PullToRefreshGridView (com.handmark.pulltorefresh.library):
// the pull-to-refresh wrapper around a GridView built from the same XML attributes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// Its own id, so that its saved state does not clash with this wrapper's.
		gridView.setId(View.generateViewId());
		return gridView;
	}
}
