package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.pribenix.akrecordercontrol.R;

/**
 * Switch {@link View}. This widget simulates real switch behavior.
 */
public class Switch extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private final int MIN_PROGRESS_VALUE = 0;
    private final int MAX_PROGRESS_VALUE = 100;
    /**
     * Default threshold separating a tap from a drag, half of the 0..100 progress range.
     */
    private final int DEFAULT_SWITCH_CHANGE_VALUE = 50;

    public final boolean SWITCH_ON = true;
    public final boolean SWITCH_OFF = false;

    protected Drawable mThumbOn = null;
    protected Drawable mThumbOff = null;

    private int mStartProgressValue;
    private int mProgressValue = MIN_PROGRESS_VALUE;

    private int mSwitchChangeValue = DEFAULT_SWITCH_CHANGE_VALUE;
    private boolean mIsChecked = SWITCH_OFF;

    private OnSwitchChangeListener mListener = null;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Thumbs must be loaded before setChecked, which picks one of them; the change listener is
        // attached last, so the initial state is applied without running computeChecked.
        initAttributes(attrs, defStyle);
        setChecked(mIsChecked);
        setOnSeekBarChangeListener(this);
    }

    /**
     * Loads custom defined attributes.
     *
     * @param attrs Attribute set.
     * @param defStyle Default style.
     */
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, 0);

        // Index 0 holds the "on" thumb, index 1 the "off" thumb.
        mThumbOn = attr.getDrawable(0);
        mThumbOff = attr.getDrawable(1);

        attr.recycle();
    }

    /**
     * Registers a callback that will be invoked when the user changes switch
     * state.
     *
     * @param listener The callback that will run.
     */
    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        mListener = listener;
    }

    /**
     * Sets the threshold value of the progress at which the switch knob is set.
     *
     * @param value Threshold value.
     */
    public void setSwitchChangeValue(int value) {
        mSwitchChangeValue = value;
    }

    /**
     * Returns the current threshold value of the progress at which the switch
     * knob is set.
     *
     * @return Threshold value.
     */
    public int getSwitchChangeValue() {
        return mSwitchChangeValue;
    }

    /**
     * Returns the current state of the switch true if the switch is on; false
     * otherwise.
     *
     * @return The boolean state.
     */
    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Sets the state of the switch. States: <code>{@link #SWITCH_ON},
     * {@link #SWITCH_OFF}</code>.
     *
     * @param checked
     *            State value.
     */
    public void setChecked(boolean checked) {
        // setProgress runs before mIsChecked changes, so if the bar reports the move through
        // onProgressChanged, computeChecked still sees the old state and notifies the switch
        // listener.
        if (checked) {
            setProgress(MAX_PROGRESS_VALUE);
            mIsChecked = SWITCH_ON;
        } else {
            setProgress(MIN_PROGRESS_VALUE);
            mIsChecked = SWITCH_OFF;
        }
    }

    /**
     * Toggles the switch state.
     */
    public void toggle() {
        setChecked(!mIsChecked);
    }

    /**
     * Sets the current progress to the specified value.
     *
     * @param progress The new progress.
     */
    @Override
    public synchronized void setProgress(int progress) {
        // Only the two ends are accepted; any other value is ignored, so calls here can only move
        // the bar to off or on.
        if (progress == MIN_PROGRESS_VALUE || progress == MAX_PROGRESS_VALUE) {
            super.setProgress(progress);
            setThumb(progress);
        }
    }

    /**
     * Computes switch state and sets "thumb" image.
     */
    private void computeChecked() {
        // State and thumb change only when the knob reaches an end; positions in between during a
        // drag leave both as they were.
        if (mProgressValue == MIN_PROGRESS_VALUE
                || mProgressValue == MAX_PROGRESS_VALUE) {
            boolean state = SWITCH_OFF;

            if (mProgressValue != MIN_PROGRESS_VALUE) {
                state = SWITCH_ON;
            }

            // The listener fires only on an actual state change, not on repeated arrivals at the
            // same end.
            if (mIsChecked != state) {
                mIsChecked = state;
                setThumb(mProgressValue);

                if (mListener != null) {
                    mListener.onSwitchChanged(this, mIsChecked);
                }
            }
        }
    }

    /**
     * Sets thumbnail image for switch.
     *
     * @param progress Current progress value of switch.
     */
    private void setThumb(int progress) {
        if (progress == MAX_PROGRESS_VALUE) {
            setThumb(mThumbOn);
        } else if (progress == MIN_PROGRESS_VALUE) {
            setThumb(mThumbOff);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mProgressValue = progress;
        // Secondary progress follows the knob, including intermediate drag positions.
        setSecondaryProgress(mProgressValue);
        computeChecked();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Start position, used in onStopTrackingTouch to tell a tap from a drag.
        mStartProgressValue = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int stopProgressValue = seekBar.getProgress();

        // A move shorter than the threshold counts as a tap and toggles. With threshold 50: from 0
        // to 30 toggles on; from 0 to 70 snaps on since 70 > 50; stopping at exactly 50 after a
        // 50-step move snaps off.
        if (Math.abs(mStartProgressValue - stopProgressValue) < mSwitchChangeValue) {
            toggle();
        } else {
            // Decides from the last progress reported to onProgressChanged, not from
            // stopProgressValue.
            if (mProgressValue > mSwitchChangeValue) {
                setProgress(MAX_PROGRESS_VALUE);
                setSecondaryProgress(MAX_PROGRESS_VALUE);
            } else {
                setProgress(MIN_PROGRESS_VALUE);
                setSecondaryProgress(MIN_PROGRESS_VALUE);
            }
        }
    }

    /**
     * Interface definition for a callback to be invoked when the switch state
     * is changed.
     */
    public interface OnSwitchChangeListener {

        /**
         * Called when the switch state has changed.
         *
         * @param view The switch view.
         * @param checked The switch toggle state.
         */
        void onSwitchChanged(Switch view, boolean checked);
    }
}
