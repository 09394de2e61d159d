// Stand-in for MagicIndicator's LinePagerIndicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators): a line of the first
// colour along the bottom of the selected title, as wide as the title (every mode draws it so).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Rect> titleBounds = new ArrayList<Rect>();
	private int mode;
	private float lineHeight;
	private int selected;

	public LinePagerIndicator(Context context) {
		super(context);
		lineHeight = 3 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The mode is stored but onDraw never reads it, unlike MagicIndicator, where it sets whether
	 * the line spans the title's edges, its content or a fixed width.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setColors(Integer... colors) {
		if (colors.length > 0) {
			paint.setColor(colors[0]);
		}
		invalidate();
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
		invalidate();
	}

	@Override
	public void onPositionDataProvide(List<Rect> bounds) {
		titleBounds.clear();
		titleBounds.addAll(bounds);
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		selected = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (selected < 0 || selected >= titleBounds.size()) {
			return;
		}
		Rect title = titleBounds.get(selected);
		canvas.drawRect(title.left, getHeight() - lineHeight, title.right, getHeight(), paint);
	}
}
