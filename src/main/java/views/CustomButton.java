/*
 * A button that, outside layout-editor preview, draws on a software layer and applies a font
 * loaded from the app's assets when its XML attributes name one. Each constructor passes its
 * attribute set, or null, to applyAttributes, which reads the styleable at index 0 and stores the
 * created typeface in font.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button
{
    /**
     * Stays null until a font name is read from the attributes; only applyAttributes assigns it.
     */
    public Typeface font;

    public CustomButton(Context context)
    {
        super(context);
        // With null attributes, no font is applied and only the software layer is set.
        if (!isInEditMode()) applyAttributes(null);
    }

    public CustomButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (!isInEditMode()) applyAttributes(attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (!isInEditMode()) applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs)
    {
        if (!isInEditMode())
        {
            // Draws this view on a software layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, getPaint());

            if (attrs != null)
            {
                TypedArray ta = getContext().obtainStyledAttributes(attrs, ctb.net.R.styleable.GradientTextView);

                // Index 0: name of the font file under assets/fonts
                if (ta.hasValue(0))
                {
                    String typeface = ta.getString(0);
                    if (typeface != null)
                    {
                        // For example, a value of "x.ttf" resolves to the asset path fonts/x.ttf.
                        font = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", typeface));
                        setTypeface(font);
                    }
                }
                // Returns the TypedArray to its pool, so it must not be read after this call.
                ta.recycle();
            }
        }
    }
}
