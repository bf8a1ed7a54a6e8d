/*
 * Draws progress as a clockwise arc from the top over a full ring and, unless read-only, sets
 * progress from a touch's angle around the centre.
 */
package com.lantelix.hearingtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a circle: the played part is an arc from the top, clockwise. Unless it is
 * read-only, a touch moves the progress to its angle.
 */
public class CircularSeekBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;
	private boolean readOnly;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (readOnly) {
			return false;
		}
		// With the x offset first and the upward offset second, 0° points straight up and angles
		// grow clockwise: a touch right of centre gives 90°, and a touch left of it gives -90°.
		double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
		// Adding 360 and taking the remainder turns -90 into 270, so with max 100 a touch left of
		// centre sets 75, and the result stays below max.
		setProgress((int) ((angle + 360) % 360 / 360 * max));
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(0xFFBDBDBD);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF43A047);
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
