package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple wrapper for {@link Typeface}, when system or framework Typeface is not
 * available. Also stores configured instances of Typeface for optimization
 * purpose.
 */
public class TypefaceHelper {

    /**
     * Roboto Light typeface path.
     */
    public static final String TYPEFACE_ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";

    /**
     * Roboto Medium typeface path.
     */
    public static final String TYPEFACE_ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";

    /**
     * Roboto Bold typeface path.
     */
    public static final String TYPEFACE_ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";

    /**
     * Static cache keyed by asset path, shared by all callers and never cleared, so each font file
     * is created from assets once and then reused.
     */
    private static Map<String, Typeface> mTypefaces = null;
    private static TypefaceHelper mInstance = null;
    private Context mContext = null;

    private TypefaceHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns {@link TypefaceHelper} instance.
     *
     * @param context
     *            Activity context.
     * @return Instance of {@link TypefaceHelper}
     */
    public synchronized static TypefaceHelper getInstance(Context context) {
        // Only the first caller's application context is kept; later calls return the same instance
        // and ignore their argument, so all asset loading uses that application context.
        if (mInstance == null) {
            mInstance = new TypefaceHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Gets the Roboto Light typeface.
     *
     * @return Configured Roboto Light typeface.
     */
    public Typeface getRobotoLTypeface() {
        return getTypeface(TYPEFACE_ROBOTO_LIGHT);
    }

    /**
     * Gets the Roboto Medium typeface.
     *
     * @return Configured Roboto Medium typeface.
     */
    public Typeface getRobotoMTypeface() {
        return getTypeface(TYPEFACE_ROBOTO_MEDIUM);
    }

    /**
     * Gets the Roboto Bold typeface.
     *
     * @return Configured Roboto Bold typeface.
     */
    public Typeface getRobotoBTypeface() {
        return getTypeface(TYPEFACE_ROBOTO_BOLD);
    }

    /**
     * Gets configured typeface.
     *
     * @param typefaceAssetPath
     *            Typeface path.
     * @return Configured typeface.
     */
    public Typeface getTypeface(String typefaceAssetPath) {
        Typeface typeface = null;

        if (mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
        }

        // A null or empty path returns null without touching the cache or the assets.
        if (typefaceAssetPath != null && !typefaceAssetPath.isEmpty()) {
            if (mTypefaces.containsKey(typefaceAssetPath)) {
                typeface = mTypefaces.get(typefaceAssetPath);
            } else {
                AssetManager assets = mContext.getAssets();
                // The cache entry is written only after createFromAsset returns, so a failure
                // leaves nothing cached and the next call tries again.
                typeface = Typeface.createFromAsset(assets, typefaceAssetPath);

                mTypefaces.put(typefaceAssetPath, typeface);
            }
        }

        return typeface;
    }
}
