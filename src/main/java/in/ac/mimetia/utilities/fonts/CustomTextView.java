/*
 * An AppCompatTextView that, in each constructor, replaces its typeface with aller_rg-webfont.ttf
 * from FontCache once the superclass has read its attributes. All instances share the one Typeface
 * cached for that name.
 */
package in.ac.mimetia.utilities.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface customFont = FontCache.getTypeface("aller_rg-webfont.ttf", context);

        setTypeface(customFont);
    }
}
