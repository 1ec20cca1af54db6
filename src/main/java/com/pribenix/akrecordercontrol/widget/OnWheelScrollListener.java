package com.pribenix.akrecordercontrol.widget;

/**
 * Callback pair for when a wheel starts scrolling and when it finishes.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);
    void onScrollingFinished(AbstractWheel wheel);
}
