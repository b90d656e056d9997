/*
 * Draws LETTERS as an evenly spaced column and turns touch positions into letter picks.
 * dispatchTouchEvent maps the touch y to a slot and stores it in choose for onDraw to highlight.
 * It calls the listener only when the slot changes. Up or cancel clears the pick and the
 * background.
 */
package com.my.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index: "@" (current city), "#" (hot group) and A to Z. Touching or sliding over
 * a letter reports it once to OnTouchingLetterChangedListener.
 */
public class SideBar extends View {
	public static final String[] LETTERS = { "@", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private int choose = -1;
	private Paint paint = new Paint();
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFFE53935 : Color.GRAY);
			// The baseline is the bottom of slot i raised by the descent, so each letter sits
			// inside its slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - paint.descent(), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: height 560 with 28 letters gives 20 px slots; y 100 maps to index 5, "D".
		int letterIndex = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			// A y outside the column gives an index out of range and leaves the pick unchanged.
			if (letterIndex != choose && letterIndex >= 0 && letterIndex < LETTERS.length) {
				choose = letterIndex;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[letterIndex]);
				}
				invalidate();
			}
			break;
		}
		// Returning true keeps the whole gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String letter);
	}
}
