/*
 * Renders the app's custom text views into bitmaps with Robolectric's native graphics and reads
 * pixels to check what their attributes make them draw. The first test builds views from attribute
 * sets and draws them at 60 sp into a 400 px wide bitmap through draw and layOut. It then uses
 * redRows to find decoration lines by colour. The second test lays out ScrollTextViews and steps
 * the main looper with frame to follow their horizontal scroll. Text is drawn black, so only
 * decorations count as red.
 */
package ctb.net.classicmusicformommies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import objects.ScrollTextView;
import views.CustomButton;
import views.DecoratedTextView;
import views.GradientTextView;

/** The text views that draw from their own attributes, measured and drawn with native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextViewsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gradientFontAndDecorationsFollowTheirAttributes() {
		GradientTextView gradient = new GradientTextView(app, Robolectric.buildAttributeSet()
				.addAttribute(ctb.net.R.attr.fontFile, "HelveticaNeueBold.ttf")
				.addAttribute(ctb.net.R.attr.startColor, "#ffff0000")
				.addAttribute(ctb.net.R.attr.endColor, "#ff0000ff").build());
		assertNotNull(gradient.getFontStyle());
		// The font loaded from fontFile is the typeface actually set on the view.
		assertSame(gradient.getFontStyle(), gradient.getTypeface());
		CustomButton button = new CustomButton(app, Robolectric.buildAttributeSet()
				.addAttribute(ctb.net.R.attr.fontFile, "HelveticaNeueBold.ttf").build());
		assertSame(button.font, button.getTypeface());
		Bitmap text = draw(gradient, "HHH");
		// upper holds the first fully opaque pixel met scanning top-down; lower holds the leftmost
		// opaque pixel of the lowest opaque row.
		int upper = 0, lower = 0, top = -1, bottom = -1;
		for (int y = 0; y < text.getHeight(); y++) {
			for (int x = 0; x < text.getWidth(); x++) {
				if (Color.alpha(text.getPixel(x, y)) == 255) {
					upper = top < 0 ? text.getPixel(x, y) : upper;
					top = top < 0 ? y : top;
					lower = bottom < y ? text.getPixel(x, y) : lower;
					bottom = y;
				}
			}
		}
		// More than 20 rows between the top and bottom opaque pixels shows that glyphs were drawn
		// at this size.
		assertTrue("text drawn", top >= 0 && bottom > top + 20);
		// The top is red-dominant and the bottom blue-dominant, so the startColor-to-endColor
		// gradient replaces the black text colour from top to bottom.
		assertTrue(Color.red(upper) > Color.blue(upper) && Color.blue(lower) > Color.red(lower));
		assertTrue(Color.red(upper) > Color.red(lower));

		// Mode 0 underlines the whole line one pixel below the baseline; mode 1 draws a line as wide
		// as the text plus 8 px each side, centred in the line's bounds.
		DecoratedTextView underline = decorated(0);
		Bitmap under = draw(underline, "Hi");
		Rect line = new Rect();
		int baseline = underline.getLineBounds(0, line);
		List<Integer> underRows = redRows(under, 300);
		// Columns 300 and 200 show the same rows, so the underline reaches past the short text.
		assertEquals(underRows, redRows(under, 200));
		// Rows must lie on the baseline or one below it, since anti-aliasing can spread the line
		// over both.
		assertTrue("" + underRows, !underRows.isEmpty() && underRows.get(0) >= baseline
				&& underRows.get(underRows.size() - 1) <= baseline + 1);
		Bitmap strike = draw(decorated(1), "Hi");
		// Column 300 lies beyond the text plus 8 px, so the strike must not reach it.
		assertEquals(List.of(), redRows(strike, 300));
		List<Integer> struck = redRows(strike, 200);
		assertTrue("" + struck, !struck.isEmpty() && struck.get(0) >= line.exactCenterY() - 1
				&& struck.get(struck.size() - 1) <= line.exactCenterY());
		// Wrapped text: the short last line's strike ends 8 px past that line's own text.
		DecoratedTextView wrapped = decorated(1);
		Bitmap lines = draw(wrapped, "Hi Hi Hi Hi Hi Hi Hi Hi Hi Hi Hi");
		int last = wrapped.getLineCount() - 1;
		// The right end of the last line's strike, taking the line as centred on x = 200 in the
		// 400 px view, plus the 8 px margin.
		int end = (int) (200 + wrapped.getLayout().getLineWidth(last) / 2 + 8);
		wrapped.getLineBounds(last, line);
		// The text must wrap, and the end must fall inside the view, or the two probe columns
		// would prove nothing.
		assertTrue("" + end, last > 0 && end < 360);
		List<Integer> within = redRows(lines, end - 4), beyond = redRows(lines, end + 4);
		// Earlier, longer lines strike past end too, so only rows from the last line's top
		// downward count.
		within.removeIf(y -> y < line.top);
		beyond.removeIf(y -> y < line.top);
		// 4 px inside the end still shows red, and 4 px past it shows none.
		assertTrue(!within.isEmpty() && beyond.isEmpty());
	}

	@Test
	public void scrollTextScrollsOnlyWhatOverflowsAndStartsANewPass() {
		AttributeSet none = Robolectric.buildAttributeSet().build();
		ScrollTextView fits = new ScrollTextView(app, none);
		// At 20 sp the text fits in 200 px, so startScroll must leave scrollX at 0 even after a
		// second.
		layOut(fits, "Short", 20, 200);
		fits.startScroll();
		frame(fits, 1000);
		assertEquals(0, fits.getScrollX());

		ScrollTextView wide = new ScrollTextView(app, none);
		layOut(wide, "A title far wider than the two hundred pixels of its view", 20, 200);
		wide.setRndDuration(2000);
		wide.startScroll();
		frame(wide, 500);
		int scrolled = wide.getScrollX();
		assertTrue("scrolled " + scrolled, scrolled > 0);
		frame(wide, 500);
		// scrollX keeps growing from frame to frame, so the text moves steadily rather than
		// jumping once.
		assertTrue(wide.getScrollX() > scrolled);
		// The pass ends; the next frame starts a new one from just past the right edge.
		frame(wide, 2000);
		frame(wide, 10);
		assertTrue("new pass " + wide.getScrollX(), wide.getScrollX() < 0);
	}

	private DecoratedTextView decorated(int mode) {
		return new DecoratedTextView(app, Robolectric.buildAttributeSet()
				.addAttribute(ctb.net.R.attr.decorationMode, "" + mode).build());
	}

	private static void layOut(TextView view, String text, int size, int width) {
		view.setText(text);
		view.setTextSize(size);
		// An exact width with an unspecified height lets the view pick its height for wrapped
		// text.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}

	private static Bitmap draw(TextView view, String text) {
		view.setTextColor(Color.BLACK);
		layOut(view, text, 60, 400);
		// The bitmap takes the laid-out view height, so every line fits inside it.
		Bitmap bitmap = Bitmap.createBitmap(400, view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The rows of column x in the decorations' red, anti-aliased lines included. */
	private static List<Integer> redRows(Bitmap bitmap, int x) {
		List<Integer> rows = new ArrayList<Integer>();
		for (int y = 0; y < bitmap.getHeight(); y++) {
			int c = bitmap.getPixel(x, y);
			// Matches bright red with low green and blue; alpha above 64 keeps faint anti-aliased
			// edges, and black text never matches.
			if (Color.alpha(c) > 64 && Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) < 100) {
				rows.add(y);
			}
		}
		return rows;
	}

	private static void frame(View view, long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Scroll updates happen in computeScroll, which normally runs while drawing; these views
		// are never attached, so each frame calls it after advancing the clock.
		view.computeScroll();
	}
}
