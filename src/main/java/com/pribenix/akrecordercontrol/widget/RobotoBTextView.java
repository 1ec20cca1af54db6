/*
 * Text view whose only difference from CustomTextView is the typeface asset path it returns. That
 * path names the Roboto Medium font file in the assets fonts folder, and each constructor passes
 * its arguments straight through.
 */
package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RobotoBTextView extends CustomTextView {
    public RobotoBTextView(Context context) {
        super(context);
    }

    public RobotoBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoBTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getTypefaceAssetPath() {
        return "fonts/Roboto-Medium.ttf";
    }
}
