/*
 * Splits a bounded integer across several digit wheels, one decimal digit per wheel with the most
 * significant first. It keeps each wheel's digit range such that the combined number stays within
 * the configured minimum and maximum. The caller supplies matching arrays of wheels and adapters.
 * adjust and both value accessors first check that these are set, equal in length and long enough
 * for the maximum's digit count. setWheelValue writes digits from the left and calls adjust after
 * each one, so the next wheel's range is updated before its digit is looked up in its adapter.
 */
package com.pribenix.akrecordercontrol.widget;

import com.pribenix.akrecordercontrol.widget.adapters.NumericWheelAdapter;

public class MultiNumericWheelHelper {
    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mMinLength = 1;
    private int mMaxLength = 1;
    private AbstractWheel[] mWheelViews = null;
    private NumericWheelAdapter[] mWheelAdapters = null;

    public MultiNumericWheelHelper(int minValue, int maxValue) {
        setRange(minValue, maxValue);
    }

    public void setRange(int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mMinLength = String.valueOf(mMinValue).length();
        mMaxLength = String.valueOf(mMaxValue).length();
    }

    /**
     * A null entry anywhere rejects the whole call, and the previous wheels are kept.
     */
    public void setWheelView(AbstractWheel... wheelViews) {
        for (AbstractWheel wheelView : wheelViews) {
            if (wheelView == null) return;
        }

        mWheelViews = wheelViews;
    }

    public void setWheelAdapter(NumericWheelAdapter... wheelAdapters) {
        for (NumericWheelAdapter wheelAdapter : wheelAdapters) {
            if (wheelAdapter == null) return;
        }

        mWheelAdapters = wheelAdapters;
    }

    public void setEnabled(boolean enabled) {
        if (mWheelViews == null) return;
        if (mWheelViews.length <= 0) return;

        for (AbstractWheel wheelView : mWheelViews) {
            if (wheelView == null) continue;
            wheelView.setEnabled(enabled);
            wheelView.invalidateItemsLayout(false);
        }
    }

    /**
     * A wheel is bounded by the minimum's digit only while every wheel to its left sits at its own
     * lower bound, and the same holds for the maximum. For example, with range 120 to 345 and
     * wheels reading 3,4, the three ranges are 1..3, 0..4 and 0..5. A leading 2 frees both later
     * wheels to 0..9.
     */
    public void adjust() {
        if (!validate()) return;

        final int len = mWheelViews.length;
        boolean isMin = true;
        boolean isMax = true;
        for (int i = 0; i < len; ++i) {
            final int wheelMinValue;
            if (isMin) {
                wheelMinValue = getMinValue(i);
            }
            else {
                wheelMinValue = 0;
            }

            final int wheelMaxValue;
            if (isMax) {
                wheelMaxValue = getMaxValue(i);
            }
            else {
                wheelMaxValue = 9;
            }

            int wheelValue = getWheelValue(i);

            // The current digit is clamped only when the range actually changed; otherwise it is
            // used as read.
            if (setWheelRange(i, wheelMinValue, wheelMaxValue)) {
                wheelValue = Math.max(wheelMinValue, Math.min(wheelValue, wheelMaxValue));
                setWheelValue(i, wheelValue);
            }

            if (wheelValue > wheelMinValue) isMin = false;
            if (wheelValue < wheelMaxValue) isMax = false;
        }
    }

    /**
     * Returns the minimum's digit at this wheel's place value; for example, index 0 of three
     * wheels on 120 gives 120 / 100 % 10 = 1.
     */
    private int getMinValue(int index) {
        if ((index < 0) || (index >= mWheelViews.length)) return 0;

        final int div = mWheelViews.length - index - 1;
        return ((mMinValue / (int) Math.pow(10, div)) % 10);
    }

    private int getMaxValue(int index) {
        if ((index < 0) || (index >= mWheelViews.length)) return 0;

        final int div = mWheelViews.length - index - 1;
        return ((mMaxValue / (int) Math.pow(10, div)) % 10);
    }

    /**
     * Recombines the digits by place value, so wheels 3,4,5 give 345; it returns 0 when validation
     * fails.
     */
    public int getWheelValue() {
        int result = 0;

        if (validate()) {
            final int len = mWheelViews.length;
            for (int i = 0; i < len; ++i) {
                result += (getWheelValue(i) * (int) Math.pow(10, len - i - 1));
            }
        }

        return result;
    }

    public void setWheelValue(int value) {
        if (!validate()) return;

        value = Math.max(mMinValue, Math.min(value, mMaxValue));

        // Only the rightmost mMaxLength wheels are written here; for example, 207 on three wheels
        // sets 2, then 0, then 7.
        for (int i = mMaxLength; i > 0; --i) {
            final int index = mWheelViews.length - i;
            final int num = (value / (int) Math.pow(10, i - 1)) % 10;

            setWheelValue(index, num);

            adjust();
        }
    }

    private int getWheelValue(int index) {
        // Wheels hold item positions, and the adapter maps those positions to and from digit
        // values.
        return mWheelAdapters[index].getValue(mWheelViews[index].getCurrentItem());
    }

    private void setWheelValue(int index, int value) {
        mWheelViews[index].setCurrentItem(mWheelAdapters[index].indexOf(value), false, false);
    }

    private boolean setWheelRange(int index, int minValue, int maxValue) {
        boolean result = false;

        // A range is rewritten only when it differs, and the return value reports whether that
        // happened.
        if ((mWheelAdapters[index].getMinValue() != minValue) ||
                (mWheelAdapters[index].getMaxValue() != maxValue)) {
            mWheelAdapters[index].setRange(minValue, maxValue, false);
            result = true;
        }

        return result;
    }

    private boolean validate() {
        return ((mWheelViews != null)
                && (mWheelAdapters != null)
                && (mWheelViews.length == mWheelAdapters.length)
                && (mMinLength > 0)
                && (mMaxLength > 0)
                && (mWheelViews.length >= mMaxLength));
    }
}
