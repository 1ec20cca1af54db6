package com.pribenix.akrecordercontrol.widget.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    /** The default max value */
    private static final int DEFAULT_MAX_VALUE = 9;

    /** Default step value */
    private static final int DEFAULT_STEP = 1;

    /** Default invalid value */
    private static final int DEFAULT_INVALID_VALUE = Integer.MAX_VALUE;

    // Values
    protected int minValue;
    protected int maxValue;
    protected int invalidValue;
    protected int step;

    /**
     * Passed to String.format with the value as its single argument, e.g. "%02d" turns 7 into
     * "07"; null means plain Integer.toString.
     */
    protected String format;

    /**
     * Constructor
     *
     * @param context
     *            the current context
     */
    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     *
     * @param context
     *            the current context
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, DEFAULT_STEP);
    }

    /**
     * Constructor
     *
     * @param context
     *            the current context
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     * @param step
     *            the wheel step
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step) {
        this(context, minValue, maxValue, step, DEFAULT_INVALID_VALUE);
    }

    /**
     * Constructor
     *
     * @param context
     *            the current context
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     * @param step
     *            the wheel step
     * @param invalidValue
     *            the wheel invalid value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step, int invalidValue) {
        this(context, minValue, maxValue, step, invalidValue, null);
    }

    /**
     * Constructor
     *
     * @param context
     *            the current context
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     * @param step
     *            the wheel step
     * @param invalidValue
     *            the wheel invalid value
     * @param format
     *            the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step, int invalidValue, String format) {
        super(context);

        // The range is stored as given, with no check that minValue <= maxValue; the setters below
        // behave the same way.
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.invalidValue = invalidValue;
        // Step is kept at least 1 so indexOf and getItemsCount never divide by zero; zero or
        // negative steps become 1.
        this.step = Math.max(1, step);
        this.format = format;
    }

    /**
     * Returns min value.
     *
     * @return min value.
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * Returns max value.
     *
     * @return max value.
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Sets min value. Invalidates the wheel automatically.
     *
     * @param minValue
     *            the new min value
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        notifyDataInvalidatedEvent();
    }

    /**
     * Sets max value. Invalidates automatically.
     *
     * @param maxValue
     *            the new max value
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        notifyDataInvalidatedEvent();
    }

    /**
     * Sets wheel range. Invalidates automatically.
     *
     * @param minValue
     *            the new min value
     * @param maxValue
     *            the new max value
     */
    public void setRange(int minValue, int maxValue) {
        setRange(minValue, maxValue, true);
    }

    /**
     * Sets wheel range. Invalidates automatically; the flag is not used.
     *
     * @param minValue
     *            the new min value
     * @param maxValue
     *            the new max value
     * @param invalidate Whether to invalidate wheel
     */
    public void setRange(int minValue, int maxValue, boolean invalidate) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        notifyDataInvalidatedEvent();
    }

    /**
     * Gets item index
     *
     * @param value the item value
     * @return index for given value, or -1 if the value is invalid
     */
    public int indexOf(int value) {
        // Values between steps round down to the lower item: min 0, step 5, value 7 gives index 1,
        // which holds 5. validate checks only the bounds, not alignment to the step.
        return validate(value) ? (value - minValue) / step : -1;
    }

    /**
     * Gets index value
     *
     * @param index the item index
     * @return value for given index, or the invalid value if index is out of range
     */
    public int getValue(int index) {
        // Out-of-range indexes return invalidValue; its default, Integer.MAX_VALUE, fails validate
        // unless maxValue is Integer.MAX_VALUE itself.
        return index >= 0 && index < getItemsCount() ? minValue + (step * index) : invalidValue;
    }

    /**
     * Validates value.
     *
     * @param value the value to validate
     * @return true if value is valid, false otherwise
     */
    public boolean validate(int value) {
        return value >= minValue && value <= maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = getValue(index);
        // Returning null for out-of-range indexes relies on invalidValue lying outside [minValue,
        // maxValue]; one inside the range is shown as an ordinary item.
        return validate(value) ?
                (format != null ? String.format(format, value) : Integer.toString(value)) : null;
    }

    @Override
    public int getItemsCount() {
        // The last item may fall short of maxValue: min 0, max 10, step 3 gives 4 items, 0 to 9.
        // maxValue one below minValue gives 0 items, and the subtraction overflows for ranges
        // wider than Integer.MAX_VALUE.
        return (maxValue - minValue) / step + 1;
    }
}
