package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can set a font from assets and draw an underline (mode 0) or a strike line (mode
 * 1) in a fixed red stroke.
 */
public class DecoratedTextView extends TextView {

	private final int modeUnderline = 0;
	private final int modeStrike = 1;

	/**
	 * -1 means no decoration. It stays -1 in edit mode and without attributes, which keeps onDraw
	 * from using the unset paint and bounds.
	 */
	private int decorationMode = -1;
	private Typeface fontStyle;
	private Paint paint;
	private Rect bounds;

	public DecoratedTextView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public DecoratedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public DecoratedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (!isInEditMode()) {

			if (attrs != null) {
				TypedArray ta = getContext().obtainStyledAttributes(attrs, ctb.net.R.styleable.GradientTextView);

				String typeface = ta.getString(0);

				if (typeface != null && !isInEditMode()) {
					fontStyle = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", typeface));
					setTypeface(fontStyle);
				}

				decorationMode = ta.getInteger(7, -1);
				ta.recycle();
			}

			bounds = new Rect();
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xffd21400);
			getPaint().setAntiAlias(true);
		}
	}

	public Typeface getFontStyle() {
		return fontStyle;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		switch (decorationMode) {
		// Decide which type of decoration we going to apply.
		case modeUnderline: {
			int lineCount = getLineCount();

			for (int i = 0; i < lineCount; i++) {
				// getLineBounds fills bounds and returns the baseline; the underline sits 1 px below
				// it.
				int baseline = getLineBounds(i, bounds);

				int offs = 1;

				canvas.drawLine(bounds.left, baseline + offs, bounds.right, baseline + offs, paint);
			}
			break;
		}

		case modeStrike: {
			int lineCount = getLineCount();

			for (int i = 0; i < lineCount; i++) {
				getLineBounds(i, bounds);

				// The width of this line's own text, so a wrapped text gets a line per row.
				float lineWidth = getLayout().getLineWidth(i);

				// Centered in the line bounds and extending 8 px past that width on each side.
				canvas.drawLine(bounds.exactCenterX() - (lineWidth / 2) - 8, bounds.exactCenterY(), bounds.exactCenterX() + (lineWidth / 2) + 8, bounds.exactCenterY(), paint);
			}

			break;
		}

		default: break;
		}
	}
	
    /**
     * Swaps the typeface and requests a relayout, since a new font can change the measured text
     * size.
     */
    public void setFontStyle(Typeface tf)
    {
        fontStyle = tf;
        setTypeface(fontStyle);
        invalidate();
        requestLayout();
    }
}
