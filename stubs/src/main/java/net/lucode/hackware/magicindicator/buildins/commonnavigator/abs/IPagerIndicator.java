// Stand-in for MagicIndicator's IPagerIndicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs): the mark drawn under the
// selected title, given the titles' bounds after each layout and the selected position.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

	void onPositionDataProvide(List<Rect> titleBounds);

	void onPageSelected(int position);
}
