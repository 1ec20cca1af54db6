/*
 * Carries a volume range's minimum, maximum and step exactly as passed to the constructor, exposed
 * through getters.
 */
package com.pribenix.upnp.model.types;

public class VolumeRange {

    private int mMinVolume = 0;
    private int mMaxVolume = 0;
    private int mStep = 1;

    public VolumeRange(int min, int max, int step) {
        mMinVolume = min;
        mMaxVolume = max;
        mStep = step;
    }

    public int getMinVolume() {
        return mMinVolume;
    }

    public int getMaxVolume() {
        return mMaxVolume;
    }

    public int getStep() {
        return mStep;
    }

}
