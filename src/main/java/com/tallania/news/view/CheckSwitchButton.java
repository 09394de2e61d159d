/*
 * Draws an on/off switch to the right of the CompoundButton's usual text, taking its look from the
 * inherited checked state, so toggling and listener calls come from CompoundButton itself.
 */
package com.tallania.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * A CompoundButton drawn as an on/off switch at the right of its text; a tap toggles it and
 * reports to the OnCheckedChangeListener.
 */
public class CheckSwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes are in dp scaled by density. At density 2, the track is 88 by 48 pixels and ends
		// 32 pixels inside the right padding.
		float d = getResources().getDisplayMetrics().density;
		float h = 24 * d, w = 44 * d;
		float right = getWidth() - getPaddingRight() - 16 * d;
		float top = (getHeight() - h) / 2;
		// The track is centred vertically in the view's height.
		track.set(right - w, top, right, top + h);
		paint.setColor(isChecked() ? 0xFFD32F2F : 0xFFBDBDBD);
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob sits at the right end when checked and at the left end when not. Its radius is
		// 2dp less than half the track height, leaving a rim of track colour around it.
		float cx = isChecked() ? right - h / 2 : right - w + h / 2;
		canvas.drawCircle(cx, top + h / 2, h / 2 - 2 * d, paint);
	}
}
