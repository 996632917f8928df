/*
 * A span that applies a given Typeface, plus a size, both when drawing and when measuring, so that
 * measured widths match the drawn glyphs.
 */
package in.ac.mimetia.utilities.fonts;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;
    private final float textSize;

    public CustomTypefaceSpan(String family, Typeface type, float size) {
        super(family);
        typeface = type;
        textSize = size;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyStyle(ds, typeface, textSize);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint, typeface, textSize);
    }

    private static void applyStyle(Paint paint, Typeface tf, float size) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();


        // Styles the old face has but tf lacks are faked. For example, an old BOLD_ITALIC face
        // with a NORMAL tf gives fake = 3, so fake bold and a -0.25 skew are both applied. tf must
        // be non-null.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        // A size of zero or less keeps the paint's current size.
        if (size > 0) {
            paint.setTextSize(size);
        }

        paint.setTypeface(tf);
    }
}
