/*
 * Draws and drives a two-thumb range selector. The selection is held as two fractions of the
 * absolute range. Drawing maps each fraction to an x position inside the padding, and touch maps x
 * back to a fraction. ACTION_DOWN picks a thumb, then MOVE and UP move it through trackTouch, and
 * UP alone converts both fractions for the listener. Changing the absolute bounds leaves the
 * fractions as they are, so the values shown move with the range.
 */
package com.fenvotix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.fenvotix.R;

/**
 * Horizontal bar with two thumbs that select a sub-range [min, max] of an absolute range. The
 * thumbs cannot cross. The listener is told once the user lifts the finger, with the values
 * converted back to the type of the absolute bounds (Integer, Long, Float or Double).
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Which thumb the current gesture moves; THUMB_NONE between gestures, so a MOVE or UP with no
	 * DOWN before it changes nothing.
	 */
	private static final int THUMB_NONE = 0;
	private static final int THUMB_MIN = 1;
	private static final int THUMB_MAX = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Twelve dp; also kept free at each end of the track so a thumb at 0 or 1 is drawn whole
	 * inside the padding.
	 */
	private final float thumbRadius;
	private final float lineHeight;

	private T absoluteMinValue;
	private T absoluteMaxValue;
	/** Selected values as fractions of the absolute range, from 0 to 1. */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private int pressedThumb = THUMB_NONE;

	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		setFocusable(true);
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	/**
	 * The selected values keep their place on the bar; set them again after changing the range.
	 */
	public void setAbsoluteRangeValue(T absoluteMinValue, T absoluteMaxValue) {
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		invalidate();
	}

	public void setSelectedMinValue(T value) {
		normalizedMinValue = valueToNormalized(value);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMaxValue = valueToNormalized(value);
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Example: bounds 10 to 50 and value 30 give (30 - 10) / 40 = 0.5, while 60 is clamped to 1.
	 * Equal bounds map every value to 0 instead of dividing by zero.
	 */
	private double valueToNormalized(T value) {
		double min = absoluteMinValue.doubleValue();
		double range = absoluteMaxValue.doubleValue() - min;
		if (range == 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / range));
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double min = absoluteMinValue.doubleValue();
		double v = min + normalized * (absoluteMaxValue.doubleValue() - min);
		Number n;
		if (absoluteMinValue instanceof Integer) {
			n = Integer.valueOf((int) Math.round(v));
		} else if (absoluteMinValue instanceof Long) {
			n = Long.valueOf(Math.round(v));
		} else if (absoluteMinValue instanceof Float) {
			n = Float.valueOf((float) v);
		} else {
			n = Double.valueOf(v);
		}
		return (T) n;
	}

	/**
	 * Example: width 300, no padding and radius 24 give a track from 24 to 276, so 0.5 maps to 24
	 * + 0.5 * 252 = 150.
	 */
	private float normalizedToScreen(double normalized) {
		return (float) (getPaddingLeft() + thumbRadius + normalized
				* (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius));
	}

	/**
	 * Before layout, or when the view is narrower than two thumbs, the usable width is zero or
	 * less and every x maps to 0.
	 */
	private double screenToNormalized(float x) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
		if (width <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (x - getPaddingLeft() - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 200 px is used only when the parent leaves the width unspecified; an exact or at-most
		// width is taken whole.
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// One thumb diameter plus vertical padding, cut down to the parent's limit when there is
		// one.
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		int selectedColor = getResources().getColor(R.color.main_blue_rdc);

		// whole line, then the selected part over it
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(normalizedToScreen(0d), centerY - lineHeight / 2,
				normalizedToScreen(1d), centerY + lineHeight / 2, paint);
		paint.setColor(selectedColor);
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

		drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN, selectedColor);
		drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX, selectedColor);
	}

	/**
	 * The paint is shared with the line, so its style and colour are set again on every call: a
	 * fill (accent colour while pressed, white otherwise), then an accent outline.
	 */
	private void drawThumb(Canvas canvas, float x, float y, boolean pressed, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed ? color : Color.WHITE);
		canvas.drawCircle(x, y, thumbRadius - 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineHeight / 2);
		paint.setColor(color);
		canvas.drawCircle(x, y, thumbRadius - 1, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken.
			if (Math.abs(x - normalizedToScreen(normalizedMinValue)) < Math.abs(x
					- normalizedToScreen(normalizedMaxValue))) {
				pressedThumb = THUMB_MIN;
			} else {
				pressedThumb = THUMB_MAX;
			}
			setPressed(true);
			// Stops a scrolling parent from taking over the horizontal drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			trackTouch(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != THUMB_NONE) {
				trackTouch(x);
			}
			return true;
		// The last position is applied before the listener is called, so it gets where the finger
		// was lifted.
		case MotionEvent.ACTION_UP:
			if (pressedThumb != THUMB_NONE) {
				trackTouch(x);
				pressedThumb = THUMB_NONE;
				setPressed(false);
				invalidate();
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this,
							normalizedToValue(normalizedMinValue),
							normalizedToValue(normalizedMaxValue));
				}
			}
			return true;
		// Ends the gesture without calling the listener; values already moved by MOVE stay moved.
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = THUMB_NONE;
			setPressed(false);
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Clamps the moving thumb at the other one, so min never exceeds max. When both sit at 0.4, a
	 * finger at 0.3 switches to the min thumb and sets it to 0.3. A finger at 0.5 switches to the
	 * max thumb. Without the switch, a max thumb dragged left would stay stuck at 0.4.
	 */
	private void trackTouch(float x) {
		double value = screenToNormalized(x);
		// Two thumbs on the same spot are pulled apart by whichever follows the finger's way.
		if (normalizedMinValue == normalizedMaxValue && value != normalizedMinValue) {
			pressedThumb = value < normalizedMinValue ? THUMB_MIN : THUMB_MAX;
		}
		if (pressedThumb == THUMB_MIN) {
			normalizedMinValue = Math.min(value, normalizedMaxValue);
		} else if (pressedThumb == THUMB_MAX) {
			normalizedMaxValue = Math.max(value, normalizedMinValue);
		}
		invalidate();
	}
}
