package com.pribenix.akrecordercontrol.widget;

/**
 * Callback that receives a wheel along with its old and new values.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldvalue, int newvalue);
}
