// Stand-in for Android-PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library):
// the header/footer shown while refreshing, as returned by getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);
}
