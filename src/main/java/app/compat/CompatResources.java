/*
 * Resolves a color state list by resource id across platform versions. From API 23 the platform
 * call answers directly. Older versions inflate the XML with the compat inflater and cache the
 * result per Context and id, together with the configuration it was built under, guarded by one
 * shared lock. A cached entry is reused only while the context's configuration still equals the
 * stored one. Plain color values and failed inflation fall through to the Resources call.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;


@SuppressLint({"RestrictedAPI"})
public final class CompatResources {

    // One TypedValue per thread, reused so that resolving an id allocates nothing after the first
    // call on that thread.
    public static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();

    // Weak keys let a context's entries go once that Context is no longer strongly reachable.
    public static final WeakHashMap<Context, SparseArray<CacheEntry>> colorStateListCache;

    public static final Object cacheLock = new Object();

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }

        ColorStateList fromCache = null;
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                CacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // A configuration change, such as a new orientation, invalidates the entry
                    // because the same id may then resolve to other colors.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        fromCache = entry.colorStateList;
                    } else {
                        // Remove the out-dated entry
                        entries.remove(resId);
                    }
                }
            }
        }
        if (fromCache != null) {
            return fromCache;
        }

        final Resources resources = context.getResources();
        TypedValue value = typedValueHolder.get();
        if (value == null) {
            value = new TypedValue();
            typedValueHolder.set(value);
        }

        // The true argument resolves references, so an id pointing at another resource reports the
        // final value's type.
        resources.getValue(resId, value, true);

        ColorStateList csl = null;
        boolean isColorInt = value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;

        // Only non-color values are parsed as XML; a color int has no XML to read.
        if (!isColorInt) {
            XmlResourceParser parser = resources.getXml(resId);
            // Any parse exception is swallowed and leaves csl null, which sends the call to the
            // Resources fallback below; the parser is closed either way.
            try {
                csl = ColorStateListInflaterCompat.createFromXml(resources, parser, context.getTheme());
            } catch (Exception ignore) {
            } finally {
                parser.close();
            }
        }

        if (csl != null) {
            // Inflation runs outside the lock, so two threads can build the same id; the later
            // insert replaces the earlier one in the SparseArray.
            synchronized (cacheLock) {
                SparseArray<CacheEntry> entries = colorStateListCache.get(context);
                if (entries == null) {
                    entries = new SparseArray<>();
                    colorStateListCache.put(context, entries);
                }
                entries.append(resId, new CacheEntry(csl, context.getResources().getConfiguration()));
            }
            return csl;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getColorStateList(resId);
        return context.getResources().getColorStateList(resId);
    }

    public static Drawable getDrawable(Context c, int resId) {
        return ContextCompat.getDrawable(c, resId);
    }

    public static class CacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public CacheEntry(ColorStateList csl, Configuration config) {
            this.colorStateList = csl;
            this.configuration = config;
        }
    }

    static {
        colorStateListCache = new WeakHashMap<>(0);
    }
}
