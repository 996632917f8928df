/*
 * A text view that shows its text in the ionicons_2.ttf asset face. The face comes from FontCache
 * and is set in each constructor after the superclass has applied its attributes. All instances
 * share the single cached Typeface.
 */
package in.ac.mimetia.utilities.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontIcon extends AppCompatTextView {
    public FontIcon(Context context) {
        super(context);
        applyFont(context);
    }

    public FontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public FontIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        Typeface customFont = FontCache.getTypeface("ionicons_2.ttf", context);

        setTypeface(customFont);
    }
}
