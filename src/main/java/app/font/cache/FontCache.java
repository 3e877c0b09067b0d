/*
 * Loads a typeface from the app's assets for a numeric font type and keeps it in a shared static
 * cache keyed by asset path. Entries hold the typeface only through a weak reference, so once it
 * has been collected the next request loads it again.
 */
package app.font.cache;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;

import support.app.LruCache;

public class FontCache {

    public static LruCache<String, WeakReference<Typeface>> cache = new LruCache<String, WeakReference<Typeface>>();

    public static Typeface getTypeface(Context context , int type){
        WeakReference<Typeface> reference;
        String fontPath = getFontPath(type);
        // A missing key, a null reference or a cleared reference all give null here, and each of
        // these leads to a fresh load below.
        Typeface typeface = cache.containsKey(fontPath)?((reference = cache.get(fontPath))!=null?reference.get():null):null;

        if(typeface==null){
            typeface = Typeface.createFromAsset(context.getAssets(),fontPath);
            reference = new WeakReference<>(typeface);
            cache.put(fontPath,reference);
        }

        return typeface;
    }

    /**
     * Only type 1 maps to an asset path; every other type returns null.
     */
    public static String getFontPath(int type){
        switch (type){
            case 1:
                return "fonts/D-DIN-Bold.ttf";
            default:
                return null;
        }
    }
}
