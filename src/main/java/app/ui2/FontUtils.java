/*
 * Loads typefaces from app assets through a process-wide cache and applies one to every TextView
 * in a view tree. Each fixed-path helper loads its font and passes it to the recursive applier.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.log.AppLog;

import java.util.Hashtable;

public class FontUtils {

    public static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String fontPathinAssets) {
        // The check, load and store all run under the cache lock, so two threads cannot both
        // create the same typeface.
        synchronized (cache) {
            if (!cache.containsKey(fontPathinAssets)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), fontPathinAssets);
                    cache.put(fontPathinAssets, t);
                } catch (Exception e) {
                    AppLog.debug("Could not get typeface '" + fontPathinAssets + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(fontPathinAssets);
        }
    }

    public static void applyBryantFont(Context context, View v) {
        final Typeface bryant = FontUtils.loadTypeface(context, "fonts/BryantWebMedium.ttf");
        // If loading failed, the null typeface is passed on and set on every TextView.
        applyTypeface(v, bryant);
    }

    public static void applyCycloneFont(Context context, View v) {
        final Typeface cyclone = FontUtils.loadTypeface(context, "fonts/Cyclone-Background.otf");
        applyTypeface(v, cyclone);
    }

    public static void applyTypeface(View v, Typeface typeface) {
        // Walks ViewGroups depth first. Any TextView subclass also receives the typeface, and
        // other leaf views are skipped.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View view = ((ViewGroup) v).getChildAt(i);
                applyTypeface(view, typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }
}
