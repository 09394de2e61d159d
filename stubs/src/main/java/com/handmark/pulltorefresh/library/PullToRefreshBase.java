// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library):
// a vertical LinearLayout holding a loading header, the refreshable view and a loading footer.
// A touch drag down while the refreshable view is at its top calls onRefresh/onPullDownToRefresh;
// subclasses report reaching the end (pullUpReached) for onRefresh/onPullUpToRefresh.
// onRefreshComplete ends the refreshing state and hides the loading layouts.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this != PULL_FROM_END;
		}

		boolean permitsPullFromEnd() {
			return this != PULL_FROM_START;
		}
	}

	/** Called for a refresh from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the end the refresh came from. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (dp) a drag down must go before its release starts a refresh. */
	private static final int PULL_DISTANCE_DP = 64;

	private final T refreshableView;
	private final FrameLayout refreshableViewWrapper;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final int touchSlop;
	private final int pullDistance;

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private float initialY;
	private boolean beingDragged;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density + 0.5f);

		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		// The XML attributes (divider, numColumns, ...) are meant for the list itself.
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setVisibility(VISIBLE);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when a drag down should pull the header (the view shows its first row from the top). */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	/** The end the current (or last) refresh came from: PULL_FROM_START or PULL_FROM_END. */
	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerLayout.setVisibility(GONE);
		footerLayout.setVisibility(GONE);
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.layouts.add(headerLayout);
		}
		if (includeEnd) {
			proxy.layouts.add(footerLayout);
		}
		return proxy;
	}

	/** Called by subclasses when the end of the content has been reached. */
	protected final void pullUpReached() {
		if (isEnabled() && mode.permitsPullFromEnd() && !refreshing) {
			startRefreshing(false);
		}
	}

	private void startRefreshing(boolean fromStart) {
		refreshing = true;
		currentMode = fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
		(fromStart ? headerLayout : footerLayout).setVisibility(VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private boolean canPullFromStart() {
		return isEnabled() && mode.permitsPullFromStart() && !refreshing && isReadyForPullStart();
	}

	/** Starts the drag once the finger moved down past the touch slop from a list at its top. */
	private void checkDragStart(MotionEvent event) {
		if (!beingDragged && event.getY() - initialY > touchSlop && canPullFromStart()) {
			beingDragged = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch (e.g. an empty list): keep the gesture if it
			// may become a pull.
			initialY = event.getY();
			beingDragged = false;
			return canPullFromStart();
		case MotionEvent.ACTION_MOVE:
			checkDragStart(event);
			return beingDragged;
		case MotionEvent.ACTION_UP:
			if (beingDragged) {
				beingDragged = false;
				if (event.getY() - initialY >= pullDistance && canPullFromStart()) {
					startRefreshing(true);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return false;
	}

	/** The header or footer shown while a refresh from that end runs. */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final ImageView loadingImage;
		private final TextView lastUpdatedText;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(android.view.Gravity.CENTER);
			loadingImage = new ImageView(context);
			lastUpdatedText = new TextView(context);
			addView(loadingImage);
			addView(lastUpdatedText);
			setVisibility(GONE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedText.setText(label);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			loadingImage.setImageDrawable(drawable);
		}
	}

	/** Applies each call to every loading layout it was built with. */
	private static class LoadingLayoutProxy implements ILoadingLayout {
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.setLastUpdatedLabel(label);
			}
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			for (LoadingLayout layout : layouts) {
				layout.setLoadingDrawable(drawable);
			}
		}
	}
}
