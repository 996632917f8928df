/*
 * Draws one line of text as a Drawable in the OpenSans-Semibold face from FontCache, centred
 * horizontally and placed vertically by a VerticalAlignment. The constructor measures the text and
 * uses that size as the initial bounds. onStateChange picks the colour from a ColorStateList. draw
 * moves the canvas to the bounds origin, then runs drawBackground, the text and drawForeground in
 * that order, so subclasses can paint under and over the text.
 */
package in.ac.mimetia.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import in.ac.mimetia.utilities.fonts.FontCache;

/**
 * A drawable that draws text on canvas. Similar to {@link android.graphics.drawable.ShapeDrawable}
 * Does not support multiline text with styled spans.
 */
public class TextDrawable extends Drawable {
    protected final Paint paint = new Paint();
    protected String text;
    protected int textWidth, textHeight;
    protected int initialWidth, initialHeight;
    protected ColorStateList textColor;
    /**
     * Distance from the baseline up to the text top, kept positive because Paint.ascent is
     * negative.
     */
    private float ascent;
    private VerticalAlignment alignment;
    Context context;
    protected boolean stateful;
    public enum VerticalAlignment {
        TOP, BOTTOM, BASELINE
    }

    /**
     * Creates a drawable from text with specified color, size and vertical alignment.
     * The initial bounds are the measured size of the text.
     */
    public TextDrawable(Context context, String text, ColorStateList textColor, float textSize, VerticalAlignment alignment) {
        // Measured in the typeface it is drawn with, so the initial bounds fit the drawn text.
        this.text = text;
        this.context = context;
        initPaint();
        paint.setTextSize(textSize);
        paint.setTypeface(FontCache.getTypeface("OpenSans-Semibold.ttf", this.context));
        measure();
        setBounds(0, 0, textWidth, textHeight);
        this.textColor = textColor;
        // textColor must be non-null here, since its default colour is read at once.
        paint.setColor(textColor.getDefaultColor());
        this.alignment = alignment;
    }

    @Override
    public boolean isStateful() {
        return stateful;
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest value: a measured width of 41.6 becomes
     * 42. The height spans ascent plus descent. Both values are also saved as the initial size.
     */
    protected void measure() {
        ascent = -paint.ascent();
        textWidth = (int) (paint.measureText(text) + 0.5f);
        textHeight = (int) (0.5f + paint.descent() + ascent);
        initialWidth = textWidth;
        initialHeight = textHeight;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // A null colour list gives 0; returning true only on a real change makes the framework
        // redraw.
        int newColor = (textColor != null) ? textColor.getColorForState(state, 0) : 0;
        if (paint.getColor() != newColor) {
            paint.setColor(newColor);
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if ((text == null) || text.isEmpty()) {
            return;
        }

        Rect bounds = getBounds();

        // Restoring to this count undoes the translate and anything the hooks change before the
        // canvas goes back to the caller.
        int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        drawBackground(canvas, bounds);
        if ((text != null) && !text.isEmpty()) {
            // With Paint.Align.CENTER, textX is the text's centre; for bounds narrower than the
            // text, half the text width puts its left edge at the translated origin.
            float textX = (bounds.width() >= textWidth) ? bounds.centerX() : (textWidth * .5f);
            float textY = 0;
            // textY is the baseline. BASELINE centres the text box: height 60, text height 40 and
            // ascent 30 give (60 - 40) * 0.5 + 30 = 40. TOP sets the text top at 0, and BOTTOM
            // sets the baseline on the bottom edge, with descenders below it.
            switch (alignment) {
                case BASELINE:
                    textY = ((bounds.height() - textHeight) * .5f) + ascent;
                    break;
                case TOP:
                    textY = ascent;
                    break;
                case BOTTOM:
                    textY = bounds.height();
                    break;
            }
            canvas.drawText(text, textX, textY, paint);
        }
        drawForeground(canvas, bounds);
        canvas.restoreToCount(count);
    }

    protected void drawBackground(Canvas canvas, Rect bounds) {
    }

    protected void drawForeground(Canvas canvas, Rect bounds) {
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // While no filter is set, any call sets one and invalidates, even a call with null.
        if ((paint.getColorFilter() == null) || !paint.getColorFilter().equals(cf)) {
            paint.setColorFilter(cf);
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        // semi-transparent by default
        return PixelFormat.TRANSLUCENT;
    }
}
