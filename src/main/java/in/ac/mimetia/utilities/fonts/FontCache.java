/*
 * Loads a typeface from the app's assets on its first request and keeps it in a static map keyed
 * by file name for the life of the process, so each font file is read only once.
 */
package in.ac.mimetia.utilities.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = typefaceCache.get(fontname);

        if(typeface == null) {

            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontname);
            }
            catch (Exception e) {
                // A failed load returns null without caching anything, so a later call tries
                // again.
                return null;
            }

            typefaceCache.put(fontname, typeface);
        }

        return typeface;
    }
}
