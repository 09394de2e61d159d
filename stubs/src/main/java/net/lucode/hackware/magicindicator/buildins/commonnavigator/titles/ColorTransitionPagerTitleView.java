// Stand-in for MagicIndicator's ColorTransitionPagerTitleView
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.titles): the real one blends the
// two colours while the pager scrolls; here it switches on selection like SimplePagerTitleView.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

	public ColorTransitionPagerTitleView(Context context) {
		super(context);
	}
}
