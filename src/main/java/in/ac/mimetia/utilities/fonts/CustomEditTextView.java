/*
 * A TextInputEditText that sets the aller_rg-webfont.ttf face from FontCache in every constructor.
 * This runs after the superclass has applied the XML attributes, so this face replaces any
 * typeface given there. All instances share one cached Typeface.
 */
package in.ac.mimetia.utilities.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class CustomEditTextView extends TextInputEditText {
    public CustomEditTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface customFont = FontCache.getTypeface("aller_rg-webfont.ttf", context);

        setTypeface(customFont);
    }
}
