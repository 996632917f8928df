/*
 * A Picasso transformation that shrinks images larger than the limits by one factor on both axes
 * and leaves smaller ones as they are. The key carries the limits, so the cache holds separate
 * results for each size.
 */
package in.ac.mimetia.utilities;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales an image down, keeping its proportions, until it fits the given width and height.
 */
public class ResizeTransformation implements Transformation {

    private final int maxWidth;
    private final int maxHeight;

    public ResizeTransformation(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The smaller ratio wins, so both edges fit. For a 400x200 image with limits 100x100, the
        // ratios are 0.25 and 0.5, so the scale is 0.25 and the result is 100x50.
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        // Images already within the limits are never enlarged and are returned unchanged, so
        // Picasso keeps the source as the result.
        if (scale >= 1)
            return source;
        // The (int) cast truncates, and Math.max keeps each edge at least one pixel. For a 1000x1
        // image with limits 100x100, the height would be 0.1, which becomes 0 and then 1.
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)), Math.max(1, (int) (source.getHeight() * scale)), true);
        if (result != source)
            source.recycle();
        return result;
    }

    @Override
    public String key() {
        // For limits 100x100 the key is "resize100x100".
        return "resize" + maxWidth + "x" + maxHeight;
    }
}
