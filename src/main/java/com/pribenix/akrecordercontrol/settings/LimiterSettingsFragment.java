/*
 * Shows and edits a recorder's limiter settings: an on/off switch in the action bar, a threshold
 * wheel, a ratio wheel, and two four-wheel groups for attack and release time. When the user
 * finishes scrolling a wheel, the new value is stored in mRequestedSettingsInfo and sent to the
 * recorder. updateView copies the recorder's reported values back onto the wheels, but only once
 * each pending request is confirmed or if there was none. Until then, a stale report cannot snap a
 * wheel back. Wheel views are looked up in onViewCreated, then bound to adapters and helpers in
 * onActivityCreated, so updates only reach the wheels after both have run.
 */
package com.pribenix.akrecordercontrol.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.widget.AbstractWheel;
import com.pribenix.akrecordercontrol.widget.MultiNumericWheelHelper;
import com.pribenix.akrecordercontrol.widget.OnWheelScrollListener;
import com.pribenix.akrecordercontrol.widget.Switch;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;
import com.pribenix.akrecordercontrol.widget.adapters.NumericWheelAdapter;

import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Registers itself as the scroll listener of all ten wheels. onScrollingFinished then tells them
 * apart by view id.
 */
public class LimiterSettingsFragment extends BaseSettingsFragment implements OnWheelScrollListener {

    /**
     * Container for every limiter control. updateView hides it while the limiter is off.
     */
    private View        mLimiterSettingsLayout  = null;
    private TextView    mThresholdTitleView     = null;
    private TextView    mRatioTitleView         = null;
    private TextView    mAttackTimeTitleView    = null;
    private TextView    mAttackTimeUnitView     = null;
    private TextView    mReleaseTimeTitleView   = null;
    private TextView    mReleaseTimeUnitView    = null;

    /**
     * The attack and release times each use four wheels, which are read and written as one number
     * through the matching MultiNumericWheelHelper.
     */
    private AbstractWheel   mThresholdWheel     = null;
    private AbstractWheel   mRatioWheel         = null;
    private AbstractWheel   mAttackTimeWheel1   = null;
    private AbstractWheel   mAttackTimeWheel2   = null;
    private AbstractWheel   mAttackTimeWheel3   = null;
    private AbstractWheel   mAttackTimeWheel4   = null;
    private AbstractWheel   mReleaseTimeWheel1  = null;
    private AbstractWheel   mReleaseTimeWheel2  = null;
    private AbstractWheel   mReleaseTimeWheel3  = null;
    private AbstractWheel   mReleaseTimeWheel4  = null;
    
    /**
     * Each time wheel has its own adapter so its enabled state can be set one by one. The
     * threshold and ratio wheels use subclasses that map their own value ranges.
     */
    private ThresholdWheelAdapter   mThresholdWheelAdapter      = null;
    private RatioWheelAdapter       mRatioWheelAdapter          = null;
    private TimeWheelAdapter        mAttackTimeWheelAdapter1    = null;
    private TimeWheelAdapter        mAttackTimeWheelAdapter2    = null;
    private TimeWheelAdapter        mAttackTimeWheelAdapter3    = null;
    private TimeWheelAdapter        mAttackTimeWheelAdapter4    = null;
    private TimeWheelAdapter        mReleaseTimeWheelAdapter1   = null;
    private TimeWheelAdapter        mReleaseTimeWheelAdapter2   = null;
    private TimeWheelAdapter        mReleaseTimeWheelAdapter3   = null;
    private TimeWheelAdapter        mReleaseTimeWheelAdapter4   = null;
    
    /**
     * Built in onActivityCreated. The update and change methods skip time handling while these are
     * still null.
     */
    private MultiNumericWheelHelper mAttackTimeWheelHelper  = null;
    private MultiNumericWheelHelper mReleaseTimeWheelHelper = null;

    /**
     * The delegate is set right after construction, before the fragment is attached. This keeps
     * the constructor free of arguments.
     */
    public static LimiterSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
        LimiterSettingsFragment fragment = new LimiterSettingsFragment();
        fragment.setDelegate(delegate);
        return fragment;
    }

    /**
     * Sets the inherited flag that shows an action bar switch. Toggling that switch is handled in
     * onActionbarSwitchChanged and turns the limiter on or off.
     */
    public LimiterSettingsFragment() {
        mShowActionbarSwitch = true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With attachToRoot true, LayoutInflater adds the layout to container and returns
        // container itself, not the layout's root view.
        return inflater.inflate(R.layout.limiter_settings_layout, container, true);
    }

    /**
     * Only caches views here. Adapters and listeners are attached later in onActivityCreated, once
     * an Activity is available as the adapter Context.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLimiterSettingsLayout  = view.findViewById(R.id.limiter_settings_layout);
        mThresholdTitleView     = (TextView)view.findViewById(R.id.threshold_title_view);
        mRatioTitleView         = (TextView)view.findViewById(R.id.ratio_title_view);
        mAttackTimeTitleView    = (TextView)view.findViewById(R.id.attack_time_title_view);
        mAttackTimeUnitView     = (TextView)view.findViewById(R.id.attack_time_unit_view);
        mReleaseTimeTitleView   = (TextView)view.findViewById(R.id.release_time_title_view);
        mReleaseTimeUnitView    = (TextView)view.findViewById(R.id.release_time_unit_view);
        
        mThresholdWheel = (AbstractWheel)view.findViewById(R.id.threshold_wheel);
        mRatioWheel     = (AbstractWheel)view.findViewById(R.id.ratio_wheel);
        
        mAttackTimeWheel1   = (AbstractWheel)view.findViewById(R.id.attack_time_wheel_1);
        mAttackTimeWheel2   = (AbstractWheel)view.findViewById(R.id.attack_time_wheel_2);
        mAttackTimeWheel3   = (AbstractWheel)view.findViewById(R.id.attack_time_wheel_3);
        mAttackTimeWheel4   = (AbstractWheel)view.findViewById(R.id.attack_time_wheel_4);
        
        mReleaseTimeWheel1  = (AbstractWheel)view.findViewById(R.id.release_time_wheel_1);
        mReleaseTimeWheel2  = (AbstractWheel)view.findViewById(R.id.release_time_wheel_2);
        mReleaseTimeWheel3  = (AbstractWheel)view.findViewById(R.id.release_time_wheel_3);
        mReleaseTimeWheel4  = (AbstractWheel)view.findViewById(R.id.release_time_wheel_4);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        
        // Adapters are created only when null, so they survive a view being rebuilt. Wheels are
        // rebound on each call, and a wheel that findViewById did not find is skipped.
        if (mThresholdWheelAdapter == null) {
            mThresholdWheelAdapter = new ThresholdWheelAdapter(activity);
        }
        if (mThresholdWheel != null) {
            mThresholdWheel.setViewAdapter(mThresholdWheelAdapter);
            mThresholdWheel.addScrollingListener(this);
        }
        if (mRatioWheelAdapter == null) {
            mRatioWheelAdapter = new RatioWheelAdapter(activity);
        }
        if (mRatioWheel != null) {
            mRatioWheel.setViewAdapter(mRatioWheelAdapter);
            mRatioWheel.addScrollingListener(this);
        }
        if (mAttackTimeWheelAdapter1 == null) {
            mAttackTimeWheelAdapter1 = new TimeWheelAdapter(activity);
        }
        if (mAttackTimeWheel1 != null) {
            mAttackTimeWheel1.setViewAdapter(mAttackTimeWheelAdapter1);
            mAttackTimeWheel1.addScrollingListener(this);
        }
        if (mAttackTimeWheelAdapter2 == null) {
            mAttackTimeWheelAdapter2 = new TimeWheelAdapter(activity);
        }
        if (mAttackTimeWheel2 != null) {
            mAttackTimeWheel2.setViewAdapter(mAttackTimeWheelAdapter2);
            mAttackTimeWheel2.addScrollingListener(this);
        }
        if (mAttackTimeWheelAdapter3 == null) {
            mAttackTimeWheelAdapter3 = new TimeWheelAdapter(activity);
        }
        if (mAttackTimeWheel3 != null) {
            mAttackTimeWheel3.setViewAdapter(mAttackTimeWheelAdapter3);
            mAttackTimeWheel3.addScrollingListener(this);
        }
        if (mAttackTimeWheelAdapter4 == null) {
            mAttackTimeWheelAdapter4 = new TimeWheelAdapter(activity);
        }
        if (mAttackTimeWheel4 != null) {
            mAttackTimeWheel4.setViewAdapter(mAttackTimeWheelAdapter4);
            mAttackTimeWheel4.addScrollingListener(this);
        }
        if (mReleaseTimeWheelAdapter1 == null) {
            mReleaseTimeWheelAdapter1 = new TimeWheelAdapter(activity);
        }
        if (mReleaseTimeWheel1 != null) {
            mReleaseTimeWheel1.setViewAdapter(mReleaseTimeWheelAdapter1);
            mReleaseTimeWheel1.addScrollingListener(this);
        }
        if (mReleaseTimeWheelAdapter2 == null) {
            mReleaseTimeWheelAdapter2 = new TimeWheelAdapter(activity);
        }
        if (mReleaseTimeWheel2 != null) {
            mReleaseTimeWheel2.setViewAdapter(mReleaseTimeWheelAdapter2);
            mReleaseTimeWheel2.addScrollingListener(this);
        }
        if (mReleaseTimeWheelAdapter3 == null) {
            mReleaseTimeWheelAdapter3 = new TimeWheelAdapter(activity);
        }
        if (mReleaseTimeWheel3 != null) {
            mReleaseTimeWheel3.setViewAdapter(mReleaseTimeWheelAdapter3);
            mReleaseTimeWheel3.addScrollingListener(this);
        }
        if (mReleaseTimeWheelAdapter4 == null) {
            mReleaseTimeWheelAdapter4 = new TimeWheelAdapter(activity);
        }
        if (mReleaseTimeWheel4 != null) {
            mReleaseTimeWheel4.setViewAdapter(mReleaseTimeWheelAdapter4);
            mReleaseTimeWheel4.addScrollingListener(this);
        }
        
        // Unlike the adapters, the helpers are rebuilt on each call so they point at the current
        // wheel views. adjust runs once all four wheels and adapters are attached.
        mAttackTimeWheelHelper = new MultiNumericWheelHelper(1, 1000);
        mAttackTimeWheelHelper.setWheelView(
                mAttackTimeWheel1, mAttackTimeWheel2, mAttackTimeWheel3, mAttackTimeWheel4);
        mAttackTimeWheelHelper.setWheelAdapter(
                mAttackTimeWheelAdapter1, mAttackTimeWheelAdapter2,
                mAttackTimeWheelAdapter3, mAttackTimeWheelAdapter4);
        mAttackTimeWheelHelper.adjust();
        
        // Same setup as the attack-time helper, but with the arguments 10 and 2000.
        mReleaseTimeWheelHelper = new MultiNumericWheelHelper(10, 2000);
        mReleaseTimeWheelHelper.setWheelView(
                mReleaseTimeWheel1, mReleaseTimeWheel2, mReleaseTimeWheel3, mReleaseTimeWheel4);
        mReleaseTimeWheelHelper.setWheelAdapter(
                mReleaseTimeWheelAdapter1, mReleaseTimeWheelAdapter2,
                mReleaseTimeWheelAdapter3, mReleaseTimeWheelAdapter4);
        mReleaseTimeWheelHelper.adjust();
    }

    /**
     * Nothing to do on a recording-state change. The update methods read the enabled state from
     * isEnabledLimiterSettings on every pass.
     */
    @Override
    protected void onChangedRecorderState(Recorder recorder, boolean bRecording) {
    }

    /**
     * Does nothing when no recorder is current. Otherwise it records the requested state first, so
     * updateView keeps the switch where the user put it until the recorder reports the same value.
     */
    @Override
    public void onActionbarSwitchChanged(Switch v, boolean isChecked) {
        Recorder recorder = getCurrentRecorder();
        if (recorder != null) {
            mRequestedSettingsInfo.setLimiter(isChecked);
            recorder.setLimiter(isChecked, null);
        }
    }

    /**
     * Runs from the base class. It returns early while no recorder or settings info is available.
     */
    @Override
    protected void updateView() {
        Recorder recorder = getCurrentRecorder();
        if (recorder == null || recorder.getSettingsInfo() == null) {
            return;
        }

        boolean isEnabledLimiter = false;

        // A null limiter value from the recorder counts as off.
        Boolean limiter = recorder.getSettingsInfo().getLimiter();
        if (limiter != null) {
            isEnabledLimiter = limiter.booleanValue();
        }

        // Reconciles the requested state with the reported one. With no request, or once the
        // report matches the request, the request is cleared and the view follows the recorder. If
        // a request is still different, the whole block is skipped: the switch, the visibility and
        // the wheels all stay as they are.
        if (mRequestedSettingsInfo.getLimiter() == null
                || mRequestedSettingsInfo.getLimiter().booleanValue() == isEnabledLimiter) {
            mRequestedSettingsInfo.setLimiter(null);
            
            if (mActionbarSwitchView != null) {
                mActionbarSwitchView.setChecked(isEnabledLimiter);
            }
            // Turning the limiter off hides the wheels instead of disabling them.
            if (mLimiterSettingsLayout != null) {
                mLimiterSettingsLayout.setVisibility(isEnabledLimiter?View.VISIBLE:View.GONE);
            }
            // Values are only refreshed while the limiter is on, because the layout is hidden
            // otherwise.
            if (isEnabledLimiter) {
                updateThreshold();
                updateRatio();
                updateAttackTime();
                updateReleaseTime();
            }
        }
    }
    
    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
    }

    /**
     * Only a finished scroll sends a request. Values passed through mid-scroll are never sent to
     * the recorder.
     */
    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        switch (wheel.getId()) {
            case R.id.threshold_wheel: {
                changedThreshold();
                break;
            }
            case R.id.ratio_wheel: {
                changedRatio();
                break;
            }
            // Each of the four attack wheels leads to the same handler, which reads the combined
            // value from the helper. The release wheels work the same way.
            case R.id.attack_time_wheel_1:
            case R.id.attack_time_wheel_2:
            case R.id.attack_time_wheel_3:
            case R.id.attack_time_wheel_4: {
                changedAttackTime();
                break;
            }
            case R.id.release_time_wheel_1:
            case R.id.release_time_wheel_2:
            case R.id.release_time_wheel_3:
            case R.id.release_time_wheel_4: {
                chagnedReleaseTime();
                break;
            }
        }
    }

    /**
     * Both the values and the enabled state come from the recorder, and the enabled state is
     * applied even when the threshold is null.
     */
    private void updateThreshold() {
        Recorder recorder = getCurrentRecorder();
        if (recorder== null || recorder.getSettingsInfo() == null) {
            return;
        }
        
        boolean isEnabled = recorder.isEnabledLimiterSettings();
        if (mThresholdWheel != null && mThresholdWheelAdapter != null) {
            Integer threshold = recorder.getSettingsInfo().getLimiterThresh();
            if (threshold != null) {
                int thr = threshold.intValue();
                // The same pending-request rule as in updateView, applied to the threshold alone.
                // The recorder value is applied only when there is no request or it matches the
                // request, and a match clears the request.
                if (mRequestedSettingsInfo.getLimiterThresh() == null
                        || mRequestedSettingsInfo.getLimiterThresh().intValue() == thr) {
                    mRequestedSettingsInfo.setLimiterThresh(null);
                    // A wheel the user is dragging is not moved under their finger. The report is
                    // applied on a later update.
                    if (!mThresholdWheel.isScrollingPerformed()) {
                        mThresholdWheel.setCurrentItem(mThresholdWheelAdapter.indexOf(thr), false, false);
                    }
                }
            }
            
            // The adapter's flag colours each item view and the wheel's flag blocks input.
            // invalidateItemsLayout runs afterwards so the wheel rebuilds its items with the new
            // flag.
            mThresholdWheelAdapter.setEnabled(isEnabled);
            mThresholdWheel.setEnabled(isEnabled);
            mThresholdWheel.invalidateItemsLayout(false);
        }
        if (mThresholdTitleView != null) {
            mThresholdTitleView.setEnabled(isEnabled);
        }
    }
    
    private void updateRatio() {
        Recorder recorder = getCurrentRecorder();
        if (recorder== null || recorder.getSettingsInfo() == null) {
            return;
        }

        // Same flow as updateThreshold. The ratio arrives as an unsigned four-byte value and is
        // narrowed to an int for the lookup.
        boolean isEnabled = recorder.isEnabledLimiterSettings();
        if (mRatioWheel != null && mRatioWheelAdapter != null) {
            UnsignedIntegerFourBytes ratio = recorder.getSettingsInfo().getLimiterRatio();
            if (ratio != null) {
                // For example, a reported ratio of 4 selects the item for value 4 in the adapter's
                // 2 to 20 range.
                int r = ratio.getValue().intValue();
                if (mRequestedSettingsInfo.getLimiterRatio() == null
                        || mRequestedSettingsInfo.getLimiterRatio().getValue().intValue() == r) {
                    mRequestedSettingsInfo.setLimiterRatio(null);
                    if (!mRatioWheel.isScrollingPerformed()) {
                        mRatioWheel.setCurrentItem(mRatioWheelAdapter.indexOf(r), false, false);
                    }
                }
            }

            mRatioWheelAdapter.setEnabled(isEnabled);
            mRatioWheel.setEnabled(isEnabled);
            mRatioWheel.invalidateItemsLayout(false);
        }
        if (mRatioTitleView != null) {
            mRatioTitleView.setEnabled(isEnabled);
        }
    }
    
    /**
     * Same reconcile-then-enable flow as updateThreshold, but over the four attack wheels through
     * mAttackTimeWheelHelper.
     */
    private void updateAttackTime() {
        Recorder recorder = getCurrentRecorder();
        if (recorder== null || recorder.getSettingsInfo() == null) {
            return;
        }

        boolean isEnabled = recorder.isEnabledLimiterSettings();
        if (mAttackTimeWheelHelper != null) {
            UnsignedIntegerFourBytes attackTime = recorder.getSettingsInfo().getLimiterAttackTime();
            if (attackTime != null) {
                int time = attackTime.getValue().intValue();
                if (mRequestedSettingsInfo.getLimiterAttackTime() == null
                        || mRequestedSettingsInfo.getLimiterAttackTime().getValue().intValue() == time) {
                    mRequestedSettingsInfo.setLimiterAttackTime(null);
                    // The value is written only when none of the four wheels is being scrolled,
                    // since setWheelValue changes all four together.
                    if (!mAttackTimeWheel1.isScrollingPerformed()
                            && !mAttackTimeWheel2.isScrollingPerformed()
                            && !mAttackTimeWheel3.isScrollingPerformed()
                            && !mAttackTimeWheel4.isScrollingPerformed()) {
                        mAttackTimeWheelHelper.setWheelValue(time);
                    }
                }
                
            }

            // Each adapter greys its own items, and the helper's setEnabled covers the wheels as a
            // group.
            if (mAttackTimeWheelAdapter1 != null) mAttackTimeWheelAdapter1.setEnabled(isEnabled);
            if (mAttackTimeWheelAdapter2 != null) mAttackTimeWheelAdapter2.setEnabled(isEnabled);
            if (mAttackTimeWheelAdapter3 != null) mAttackTimeWheelAdapter3.setEnabled(isEnabled);
            if (mAttackTimeWheelAdapter4 != null) mAttackTimeWheelAdapter4.setEnabled(isEnabled);
            mAttackTimeWheelHelper.setEnabled(isEnabled);
        }

        if (mAttackTimeTitleView != null) {
            mAttackTimeTitleView.setEnabled(isEnabled);
        }
        if (mAttackTimeUnitView != null) {
            mAttackTimeUnitView.setEnabled(isEnabled);
        }
    }
    
    /**
     * Mirrors updateAttackTime for the release-time wheels, helper and labels.
     */
    private void updateReleaseTime() {
        Recorder recorder = getCurrentRecorder();
        if (recorder== null || recorder.getSettingsInfo() == null) {
            return;
        }

        boolean isEnabled = recorder.isEnabledLimiterSettings();
        if (mReleaseTimeWheelHelper != null) {
            UnsignedIntegerFourBytes releaseTime = recorder.getSettingsInfo().getLimiterReleaseTime();
            if (releaseTime != null) {
                int time = releaseTime.getValue().intValue();
                if (mRequestedSettingsInfo.getLimiterReleaseTime() == null
                        || mRequestedSettingsInfo.getLimiterReleaseTime().getValue().intValue() == time) {
                    mRequestedSettingsInfo.setLimiterReleaseTime(null);
                    if (!mReleaseTimeWheel1.isScrollingPerformed()
                            && !mReleaseTimeWheel2.isScrollingPerformed()
                            && !mReleaseTimeWheel3.isScrollingPerformed()
                            && !mReleaseTimeWheel4.isScrollingPerformed()) {
                        mReleaseTimeWheelHelper.setWheelValue(time);
                    }
                }
            }
            
            if (mReleaseTimeWheelAdapter1 != null) mReleaseTimeWheelAdapter1.setEnabled(isEnabled);
            if (mReleaseTimeWheelAdapter2 != null) mReleaseTimeWheelAdapter2.setEnabled(isEnabled);
            if (mReleaseTimeWheelAdapter3 != null) mReleaseTimeWheelAdapter3.setEnabled(isEnabled);
            if (mReleaseTimeWheelAdapter4 != null) mReleaseTimeWheelAdapter4.setEnabled(isEnabled);
            mReleaseTimeWheelHelper.setEnabled(isEnabled);
        }

        if (mReleaseTimeTitleView != null) {
            mReleaseTimeTitleView.setEnabled(isEnabled);
        }
        if (mReleaseTimeUnitView != null) {
            mReleaseTimeUnitView.setEnabled(isEnabled);
        }
    }

    /**
     * Reads the selected item and turns it into a recorder threshold, records the request, then
     * sends it with a null callback. The request is kept until updateView sees the recorder report
     * the same value.
     */
    private void changedThreshold() {
        if (mThresholdWheel == null || mThresholdWheelAdapter == null) {
            return;
        }

        Recorder recorder = getCurrentRecorder();
        if (recorder != null) {
            // getThreshold negates the wheel's value, so the item at base value 6 sends -6.
            int record = mThresholdWheelAdapter.getThreshold(mThresholdWheel.getCurrentItem());
            mRequestedSettingsInfo.setLimiterThresh(record);
            recorder.setLimiterThreshold(record, null);
        }
    }
    
    /**
     * The same send-and-record sequence as changedThreshold. The request is stored wrapped in
     * UnsignedIntegerFourBytes to match what the recorder reports.
     */
    private void changedRatio() {
        if (mRatioWheel == null || mRatioWheelAdapter == null) {
            return;
        }

        Recorder recorder = getCurrentRecorder();
        if (recorder != null) {
            int ratio = mRatioWheelAdapter.getValue(mRatioWheel.getCurrentItem());
            mRequestedSettingsInfo.setLimiterRatio(new UnsignedIntegerFourBytes(ratio));
            recorder.setLimiterRatio(ratio, null);
        }
    }

    /**
     * adjust runs on the helper before the combined value is read, as it did during setup. The
     * value is then recorded and sent like the other settings.
     */
    private void changedAttackTime() {
        if (mAttackTimeWheelHelper == null) {
            return;
        }
        
        mAttackTimeWheelHelper.adjust();

        Recorder recorder = getCurrentRecorder();
        if (recorder != null) {
            int time = mAttackTimeWheelHelper.getWheelValue();
            mRequestedSettingsInfo.setLimiterAttackTime(new UnsignedIntegerFourBytes(time));
            recorder.setLimiterAttackTime(time, null);
        }
    }
    
    /**
     * Release-time counterpart of changedAttackTime, reached from any of the four release wheels.
     */
    private void chagnedReleaseTime() {
        if (mReleaseTimeWheelHelper == null) {
            return;
        }
        
        mReleaseTimeWheelHelper.adjust();

        Recorder recorder = getCurrentRecorder();
        if (recorder != null) {
            int time = mReleaseTimeWheelHelper.getWheelValue();
            mRequestedSettingsInfo.setLimiterReleaseTime(new UnsignedIntegerFourBytes(time));
            recorder.setLimiterReleaseTime(time, null);
        }
    }
    
    /**
     * Keeps the thresholds as positive values 0 to 10 and negates them at the edges. The recorder
     * value -4 is looked up as 4, and item text and getThreshold turn 4 back into -4.
     */
    private class ThresholdWheelAdapter extends NumericWheelAdapter {
        
        private boolean mEnabled = true;

        /**
         * These bound the positive values the wheel holds. The thresholds sent to and shown from
         * the recorder are their negatives, so they run from 0 down to -10.
         */
        private static final int MAX_THRESHOLD  = 10;
        private static final int MIN_THRESHOLD  = 0;
        
        protected ThresholdWheelAdapter(Context context) {
            super(context, MIN_THRESHOLD, MAX_THRESHOLD);
            setItemResource(R.layout.limiter_settings_wheel_item);
            setItemTextResource(R.id.text_view);
            
            setTextTypeface(TypefaceHelper.getInstance(context).getRobotoMTypeface());
        }
        
        /**
         * Takes a recorder threshold, which is negative or zero, and looks up its positive
         * counterpart in the base range.
         */
        @Override
        public int indexOf(int threshold) {
            return super.indexOf(-threshold);
        }

        /**
         * If the base adapter's validate rejects the value, it is returned without negating it.
         */
        public int getThreshold(int index) {
            int threshold = super.getValue(index);
            return validate(threshold) ? -threshold : threshold;
        }
        
        public void setEnabled(boolean value) {
            mEnabled = value;
        }
        
        /**
         * Gives null text for a value that validate rejects, instead of a negated number.
         */
        @Override
        public CharSequence getItemText(int index) {
            int threshold = super.getValue(index);
            return validate(threshold) ? String.valueOf(-threshold) : null;
        }
        
        /**
         * The enabled flag is applied to each item view as it is handed out, so it only reaches
         * views built after setEnabled. The update methods therefore invalidate the wheel after
         * changing it.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            if (view != null) {
                view.setEnabled(mEnabled);
            }
            return view;
        }
    }

    /**
     * Shows ratios 2 to 20 with no mapping. The item values are sent to the recorder as they are.
     */
    private class RatioWheelAdapter extends NumericWheelAdapter {

        private boolean mEnabled = true;
        
        public RatioWheelAdapter(Context context) {
            super(context, 2, 20);
            setItemResource(R.layout.limiter_settings_wheel_item);
            setItemTextResource(R.id.text_view);
            setTextTypeface(TypefaceHelper.getInstance(context).getRobotoMTypeface());
        }
        
        public void setEnabled(boolean value) {
            mEnabled = value;
        }
        
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            if (view != null) {
                view.setEnabled(mEnabled);
            }
            return view;
        }
    }
    
    /**
     * Uses the base adapter's default range. The four-wheel helper is given these adapters and
     * sets their range for each wheel.
     */
    private class TimeWheelAdapter extends NumericWheelAdapter {
        
        private boolean mEnabled = true;
        
        public TimeWheelAdapter(Context context) {
            super(context);
            setItemResource(R.layout.limiter_settings_wheel_item);
            setItemTextResource(R.id.text_view);
            setTextTypeface(TypefaceHelper.getInstance(context).getRobotoMTypeface());
        }
        
        public void setEnabled(boolean value) {
            mEnabled = value;
        }
        
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            if (view != null) {
                view.setEnabled(mEnabled);
            }
            return view;
        }
        
    }

}
