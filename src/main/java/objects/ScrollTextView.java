/*
 * Single-line TextView that scrolls its text horizontally in a loop when the text is wider than
 * the view. startScroll measures the text and starts a linear Scroller. computeScroll notices when
 * that scroll finishes and calls restartScroll, which starts again from just inside the right
 * edge. stopScroll aborts the scroll and resets to the start position.
 */
package objects;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollTextView extends TextView {

	private Scroller scroller;
	private int rndDuration = 10000;
	private int scrollX = 0;
	private boolean reset = true;
	private boolean overflow = false;

	public ScrollTextView(Context context) {
		this(context, null);
		this.setSingleLine();
		this.setEllipsize(null);
		this.setVisibility(View.VISIBLE);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
		this.setSingleLine();
		this.setEllipsize(null);
		this.setVisibility(View.VISIBLE);
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setSingleLine();
		this.setEllipsize(null);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns text width plus view width, which is the distance the text needs to pass fully
	 * across. It also records whether the text overflows the view.
	 */
	private int measureWidth() {
		TextPaint textPaint = getPaint();
		Rect bounds = new Rect();
		String text = getText().toString();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int paintWidth = bounds.width();

		if (paintWidth > getWidth()) {
			overflow = true;
		} else {
			overflow = false;
		}
		return paintWidth + getWidth();
	}

	public void restartScroll() {

		if (reset) {
			startScroll();
		} else {

			if (scroller != null && scroller.isFinished()) {
				// Places the text start one pixel inside the right edge; with a width of 200,
				// scrollX becomes -199.
				scrollX = 1 - getWidth();
				reset = true;
				startScroll();
			}
		}
	}

	public void startScroll() {
		if (reset) {
			setHorizontallyScrolling(true);

			scroller = new Scroller(getContext(), new LinearInterpolator());
			setScroller(scroller);

			int scrollWidth = measureWidth();
			// Example: a 200-wide view and 500-wide text give a scrollWidth of 700. From scrollX 0
			// the distance is 500 over 7142 ms, and after a restart from -199 it is 699 over 9985
			// ms, so the speed stays the same.
			int distance = scrollWidth - (getWidth() + scrollX);
			int duration = (int) (rndDuration * distance * 1.0 / scrollWidth);
			setVisibility(View.VISIBLE);
			if (overflow) {

				scroller.startScroll(scrollX, 0, distance, 0, duration);
			}
			// Marks a scroll as in progress, so further startScroll calls do nothing until
			// stopScroll or a finished scroll sets reset again.
			reset = false;
		}
	}

	public void stopScroll() {
		if (scroller != null) {
			reset = true;
			scrollX = 0;
			scroller.abortAnimation();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller != null && scroller.isFinished() && !reset) {
			restartScroll();
		}
	}

	public int getRndDuration() {
		return rndDuration;
	}

	public void setRndDuration(int rndDuration) {
		this.rndDuration = rndDuration;
	}
}
