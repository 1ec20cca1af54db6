/*
 * View that draws a filled circle centred in its bounds, in a color given through setColor.
 */
package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Template round symbol, drawn as a filled circle.
 */
public class RoundSymbol extends View {

    /**
     * Stays null until setColor is first called, so nothing is drawn before then.
     */
    private Paint mSymbolPaint = null;

    public RoundSymbol(Context context) {
        super(context, null);
    }

    public RoundSymbol(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RoundSymbol(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void setColor(int color) {
        // Created on the first call and reused afterwards, so later calls only change its color.
        if (mSymbolPaint == null) {
            mSymbolPaint = new Paint();
        }
        mSymbolPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing while the view has no size yet.
        if (getWidth() != 0 && getHeight() != 0) {
            if (mSymbolPaint != null) {
                // The radius comes from the width alone, e.g. a 40x40 view gives centre (20,20)
                // and radius 20.
                canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, getWidth() >> 1, mSymbolPaint);
            }
        }
    }
}
