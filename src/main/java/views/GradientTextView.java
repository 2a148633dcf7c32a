package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Single-line text filled with a vertical gradient from startColor to endColor, with an optional
 * drop shadow drawn in a separate pass.
 */
public class GradientTextView extends DecoratedTextView
{
    /**
     * Opaque white by default, so without attributes the gradient is plain white.
     */
    public int startColor = 0xffffffff;
    public int endColor = 0xffffffff;
    public int shadowColor = 0x00000000;
    public int shadowDx = 0;
    public int shadowDy = 0;
    public int shadowRadius = 0;
    Path path = new Path();

    public GradientTextView(Context context)
    {
        super(context);
        this.setSingleLine();
        this.setEllipsize(null);
        this.setVisibility(View.VISIBLE);
        if (!isInEditMode()) applyAttributes(null);
    }

    public GradientTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setSingleLine();
        this.setEllipsize(null);
        this.setVisibility(View.VISIBLE);
        if (!isInEditMode()) applyAttributes(attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setSingleLine();
        this.setEllipsize(null);
        this.setVisibility(View.VISIBLE);
        if (!isInEditMode()) applyAttributes(attrs);
    }

	private void applyAttributes(AttributeSet attrs)
    {
        // Uses the same styleable as the parent class, which already reads indexes 0 and 7.
        if (!isInEditMode () && attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, ctb.net.R.styleable.GradientTextView);

            if (ta.hasValue(1)) {
                startColor = ta.getColor(1, getCurrentTextColor());
            }

            if (ta.hasValue(2)) {
                endColor = ta.getColor(2, getCurrentTextColor());
            }

            if (ta.hasValue(3)) {
                shadowColor = ta.getColor(3, 0x00000000);
            }

            if (ta.hasValue(4)) {
                shadowDx = ta.getInt(4, 0);
            }

            if (ta.hasValue(5)) {
                shadowDy = ta.getInt(5, 0);
            }

            if (ta.hasValue(6)) {
                shadowRadius = ta.getInt(6, 0);
            }

            ta.recycle();
        }
    }

    /**
     * Each draw builds a new gradient from y=0 to getHeight(): in a 40 px view, startColor sits at
     * y=0 and endColor at y=40, and CLAMP holds the end colors past them.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Normally the super::onDraw() method draws the text with a color defined by getPaint().setColor().
        // However, getPaint().setShader() makes it ignore getPaint().setColor()'s color.
        // So we must define a new shadow layer to every text draw and clear it before the gradient text fill
        // (to avoid the shadow overlay appearing on the text).

        // if we have a shadow layer to draw
        if (shadowColor != 0x00000000 && shadowRadius != 0 && (shadowDx != 0 || shadowDy != 0)) {
            // Runs only if color, radius and at least one offset are all nonzero; a shadow with
            // zero offset is skipped.
            getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            // Cleared so the shadow pass uses the paint color rather than the gradient left from
            // the previous draw.
            getPaint().setShader(null);

            // draw the layer
            super.onDraw(canvas);
        }

        // ensure no shadows
        getPaint().clearShadowLayer();
        // add AA to make it nice and smooth
        getPaint().setAntiAlias(true);
        // paint the shader gradient
        getPaint().setShader(new LinearGradient(0, 0, 0, this.getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        // draw the text
        super.onDraw(canvas);
    }
}
