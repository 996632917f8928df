/*
 * A text view that sets the OpenSans-Semibold face from FontCache in each of its constructors. The
 * font is applied after the superclass constructor, so it replaces any typeface set in XML
 * attributes. If the asset cannot be loaded, FontCache returns null, and setTypeface receives that
 * null.
 */
package in.ac.mimetia.utilities.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomBoldTextView extends AppCompatTextView {
    public CustomBoldTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface customFont = FontCache.getTypeface("OpenSans-Semibold.ttf", context);

        setTypeface(customFont);
    }
}
