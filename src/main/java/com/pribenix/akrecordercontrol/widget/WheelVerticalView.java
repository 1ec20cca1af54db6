/*
 * Lays a vertical wheel out: the height splits into mVisibleItems equal rows, the current item is
 * centred, and onDraw measures, places and draws each item view shifted by the scroll offset.
 */
package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical wheel: visibleItems items stacked in its height, the current one in the middle.
 */
public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemDimension() {
        // Integer division: a 301-pixel view with 3 items gives 100-pixel rows.
        return getHeight() / mVisibleItems;
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected int getVelocity(float velocityX, float velocityY) {
        return (int) velocityY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int itemHeight = getItemDimension();
        if (mViewAdapter == null || itemHeight <= 0) {
            return;
        }

        // Items above and below the current one, plus one that the scroll brings in
        final int half = mVisibleItems / 2 + 1;
        // Example: height 300 and rows of 100 put the current item's top at 100; an offset of 30
        // moves it, and every other row, down to 130.
        final int currentTop = (getHeight() - itemHeight) / 2 + mScrollingOffset;
        final int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        final int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        // With 3 visible items half is 2, so items current-2 to current+2 are drawn into slots 0
        // to 4.
        for (int i = -half; i <= half; i++) {
            View item = getItemView(i + half, mCurrentItem + i);
            item.measure(widthSpec, heightSpec);
            item.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            canvas.translate(0, currentTop + i * itemHeight);
            item.draw(canvas);
            canvas.restore();
        }
    }
}
