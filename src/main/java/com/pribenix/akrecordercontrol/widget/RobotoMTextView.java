/*
 * Text view that overrides getTypefaceAssetPath to return the Roboto Medium asset path from
 * TypefaceHelper; each of its three constructors passes its arguments straight to the matching
 * CustomTextView constructor.
 */
package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RobotoMTextView extends CustomTextView {

    public RobotoMTextView(Context context) {
        super(context);
    }

    public RobotoMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getTypefaceAssetPath() {
        return TypefaceHelper.TYPEFACE_ROBOTO_MEDIUM;
    }
}
