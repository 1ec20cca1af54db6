package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the asset font that its subclass names.
 */
public abstract class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        initTypeface();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface();
    }

    /**
     * Asset path of the font, e.g. {@link TypefaceHelper#TYPEFACE_ROBOTO_LIGHT}.
     */
    protected abstract String getTypefaceAssetPath();

    private void initTypeface() {
        setTypeface(TypefaceHelper.getInstance(getContext()).getTypeface(getTypefaceAssetPath()));
    }
}
