package com.pribenix.akrecordercontrol.widget;

/**
 * Callback that receives a wheel and the index of its clicked item.
 */
public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
