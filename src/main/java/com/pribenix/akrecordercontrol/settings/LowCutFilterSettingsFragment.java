/*
 * Shows the recorder's low-cut filter as an action-bar switch plus two scroll wheels, one for
 * slope and one for frequency, and sends user changes to the current Recorder. The switch goes
 * through onActionbarSwitchChanged, and the wheels go through onScrollingFinished, which
 * dispatches by view id to changedSlope or changedFrequency. Each change is written both to
 * mRequestedSettingsInfo and to the recorder. updateView, with updateSlope and updateFrequency,
 * holds back redrawing a value until the recorder reports what was requested, then clears that
 * request. Views are looked up in onViewCreated, and the wheels get their adapters and scroll
 * listener only later, in onActivityCreated.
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
import com.pribenix.akrecordercontrol.widget.OnWheelScrollListener;
import com.pribenix.akrecordercontrol.widget.Switch;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;
import com.pribenix.akrecordercontrol.widget.adapters.NumericWheelAdapter;

import org.jupnp.model.types.UnsignedIntegerFourBytes;

public class LowCutFilterSettingsFragment extends BaseSettingsFragment
	implements OnWheelScrollListener
{
	/**
	 * Holds the slope and frequency controls; updateView shows it only while the filter is on and
	 * sets it to GONE otherwise.
	 */
	private View mLowCutFilterSettingsLayout = null;
	private TextView mSlopeTitleView = null;
	private TextView mSlopeUnitView = null;
	private TextView mFrequencyTitleView = null;
	private TextView mFrequencyUnitView = null;
	private AbstractWheel mSlopeWheel = null;
	private AbstractWheel mFrequencyWheel = null;
	/**
	 * Both adapters are created once in onActivityCreated and kept on later calls because of the
	 * null checks there; their enabled flag is set by updateSlope and updateFrequency.
	 */
	private SlopeWheelAdapter mSlopeWheelAdapter = null;
	private FrequencyWheelAdapter mFrequencyWheelAdapter = null;

	public LowCutFilterSettingsFragment() {
		super();
		// Turns on the inherited action-bar switch; its changes arrive in onActionbarSwitchChanged
		// and its checked state is set from updateView.
		mShowActionbarSwitch = true;
	}

	public static LowCutFilterSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
		LowCutFilterSettingsFragment fragment = new LowCutFilterSettingsFragment();
		fragment.setDelegate(delegate);
		return fragment;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot true, LayoutInflater adds the layout to container and returns
		// container rather than the inflated layout's root.
		return inflater.inflate(R.layout.low_cut_filter_settings_layout, container, true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A lookup yields null if the layout lacks the id, which is why every later use checks the
		// field first.
		mLowCutFilterSettingsLayout = view.findViewById(R.id.low_cut_filter_settings_layout);
		mSlopeTitleView = (TextView)view.findViewById(R.id.slope_title_view);
		mSlopeUnitView = (TextView)view.findViewById(R.id.slope_unit_view);
		mFrequencyTitleView = (TextView)view.findViewById(R.id.frequency_title_view);
		mFrequencyUnitView = (TextView)view.findViewById(R.id.frequency_unit_view);
		mSlopeWheel = (AbstractWheel)view.findViewById(R.id.slope_wheel);
		mFrequencyWheel = (AbstractWheel)view.findViewById(R.id.frequency_wheel);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity activity = this.getActivity();
		
		// This fragment listens to both wheels, so onScrollingFinished must tell them apart by id.
		if (mSlopeWheelAdapter == null) mSlopeWheelAdapter = new SlopeWheelAdapter(activity);
		if (mSlopeWheel != null) {
			mSlopeWheel.setViewAdapter(mSlopeWheelAdapter);
			mSlopeWheel.addScrollingListener(this);
		}

		if (mFrequencyWheelAdapter == null) mFrequencyWheelAdapter = new FrequencyWheelAdapter(activity);
		if (mFrequencyWheel != null) {
			mFrequencyWheel.setViewAdapter(mFrequencyWheelAdapter);
			mFrequencyWheel.addScrollingListener(this);
		}
	}

	@Override
	public void onActionbarSwitchChanged(Switch switchView, boolean checked) {
		final Recorder selectedRecorder = this.getCurrentRecorder();
		if (selectedRecorder != null) {
			// The request is stored before the call so that a recorder update still carrying the
			// old state makes updateView return early instead of flipping the switch back.
			this.mRequestedSettingsInfo.setLowCutFilter(checked);
			selectedRecorder.setLowCutFilter(checked, null);
		}
	}

	@Override
	public void onScrollingStarted(AbstractWheel wheel) {
	}

	@Override
	public void onScrollingFinished(AbstractWheel wheel) {
		// Values are sent only when a scroll ends, not while the wheel moves; ids other than the
		// two wheels are ignored.
		switch (wheel.getId()) {
		case R.id.slope_wheel:
			changedSlope();
			break;
		case R.id.frequency_wheel:
			changedFrequency();
			break;
		}
	}

	@Override
	protected void updateView() {
		final Recorder selectedRecorder = this.getCurrentRecorder();

		if (selectedRecorder == null || selectedRecorder.getSettingsInfo() == null) {
			return;
		}

		Boolean lowCutFilter = selectedRecorder.getSettingsInfo().getLowCutFilter();
		// A missing value counts as off, so the controls stay hidden until the recorder reports
		// true.
		boolean enabledLowCutFilter = (lowCutFilter == null ? false : lowCutFilter);

		// Wait until the recorder reflects the pending request
		if (this.mRequestedSettingsInfo.getLowCutFilter() != null &&
			this.mRequestedSettingsInfo.getLowCutFilter() != enabledLowCutFilter) {
			return;
		}
		// Reached only when no request is pending or the recorder now matches it: after turning
		// the switch on, reports of false are skipped until one reports true, and then the request
		// is cleared.
		this.mRequestedSettingsInfo.setLowCutFilter(null);

		if (mActionbarSwitchView != null) {
			mActionbarSwitchView.setChecked(enabledLowCutFilter);
		}

		if (mLowCutFilterSettingsLayout != null) {
			mLowCutFilterSettingsLayout.setVisibility(enabledLowCutFilter ?
					View.VISIBLE : View.GONE);
		}

		// Wheel values are refreshed only while the filter is on; when it is off they keep their
		// last positions inside the hidden layout.
		if (enabledLowCutFilter) {
			updateSlope();
			updateFrequency();
		}
	}

	@Override
	protected void onChangedRecorderState(Recorder recorder, boolean isRecording) {
	}

	private void updateSlope() {
		final Recorder selectedRecorder = this.getCurrentRecorder();
		
		if (selectedRecorder == null || selectedRecorder.getSettingsInfo() == null) {
			return;
		}

		// The enabled state is applied to the wheel, adapter and labels even when the recorder
		// reports no slope.
		final boolean enabled = selectedRecorder.isEnabledLowCutFilterSettings();

		if (this.mSlopeWheel != null && this.mSlopeWheelAdapter != null) {
			UnsignedIntegerFourBytes lowCutSlope = selectedRecorder.getSettingsInfo().getLowCutSlope();
			if (lowCutSlope != null) {
				int selectedSlope = lowCutSlope.getValue().intValue();

				// A pending slope request blocks moving the wheel. If the user scrolled to 18 and
				// the recorder still reports 12, the wheel stays at 18. Once 18 is reported, the
				// request is cleared and the wheel is set from the recorder, unless the user is
				// scrolling at that moment.
				if (this.mRequestedSettingsInfo.getLowCutSlope() == null ||
					this.mRequestedSettingsInfo.getLowCutSlope().getValue().intValue() == selectedSlope) {
					this.mRequestedSettingsInfo.setLowCutSlope(null);

					if (!this.mSlopeWheel.isScrollingPerformed())
						this.mSlopeWheel.setCurrentItem(this.mSlopeWheelAdapter.indexOf(selectedSlope),
							false, false);
				}
			}

			// The adapter flag is set first so that its getItem applies it to each row view; then
			// the wheel itself is enabled or disabled and its item layout invalidated.
			this.mSlopeWheelAdapter.setEnabled(enabled);

			this.mSlopeWheel.setEnabled(enabled);
			this.mSlopeWheel.invalidateItemsLayout(false);
		}

		if (this.mSlopeTitleView != null) {
			this.mSlopeTitleView.setEnabled(enabled);
		}
		if (this.mSlopeUnitView != null) {
			this.mSlopeUnitView.setEnabled(enabled);
		}
	}

	private void updateFrequency() {
		final Recorder selectedRecorder = this.getCurrentRecorder();
		
		if (selectedRecorder == null || selectedRecorder.getSettingsInfo() == null) {
			return;
		}

		// Mirrors updateSlope for the frequency wheel, with the same rule for pending requests and
		// for a wheel being scrolled.
		final boolean enabled = selectedRecorder.isEnabledLowCutFilterSettings();

		if (this.mFrequencyWheel != null && this.mFrequencyWheelAdapter != null) {
			UnsignedIntegerFourBytes lowCutFreq = selectedRecorder.getSettingsInfo().getLowCutFrequency();
			if (lowCutFreq != null) {
				int selectedFrequency = lowCutFreq.getValue().intValue();
				
				// A different requested frequency leaves the wheel where the user put it until the
				// recorder reports that value.
				if (this.mRequestedSettingsInfo.getLowCutFrequency() == null ||
					this.mRequestedSettingsInfo.getLowCutFrequency().getValue().intValue() == selectedFrequency) {
					this.mRequestedSettingsInfo.setLowCutFrequency(null);
				
					if (!this.mFrequencyWheel.isScrollingPerformed())
						this.mFrequencyWheel.setCurrentItem(this.mFrequencyWheelAdapter.indexOf(selectedFrequency),
							false, false);
				}
			}
			
			this.mFrequencyWheelAdapter.setEnabled(enabled);
			
			this.mFrequencyWheel.setEnabled(enabled);
			this.mFrequencyWheel.invalidateItemsLayout(false);
		}

		if (this.mFrequencyTitleView != null) {
			this.mFrequencyTitleView.setEnabled(enabled);
		}
		if (this.mFrequencyUnitView != null) {
			this.mFrequencyUnitView.setEnabled(enabled);
		}
	}

	private void changedSlope() {
		if (this.mSlopeWheel != null && this.mSlopeWheelAdapter != null) {
			final Recorder selectedRecorder = this.getCurrentRecorder();
			
			if (selectedRecorder != null) {
				// The adapter turns the wheel row back into a recorder value. The same value goes
				// into mRequestedSettingsInfo so that updateSlope does not reset the wheel before
				// the recorder reports it.
				int slopeValue = this.mSlopeWheelAdapter.getValue(this.mSlopeWheel.getCurrentItem());
				this.mRequestedSettingsInfo.setLowCutSlope(new UnsignedIntegerFourBytes(slopeValue));
				selectedRecorder.setLowCutSlope(slopeValue, null);
			}
		}
	}

	private void changedFrequency() {
		if (this.mFrequencyWheel != null && this.mFrequencyWheelAdapter != null) {
			final Recorder selectedRecorder = this.getCurrentRecorder();
			
			if (selectedRecorder != null) {
				// As in changedSlope, the row's value is recorded as pending and then sent.
				int frequencyValue = this.mFrequencyWheelAdapter.getValue(this.mFrequencyWheel.getCurrentItem());
				this.mRequestedSettingsInfo.setLowCutFrequency(new UnsignedIntegerFourBytes(frequencyValue));
				selectedRecorder.setLowCutFrequency(frequencyValue, null);
			}
		}
	}

	/**
	 * Wheel adapter built from the numbers 6, 24 and 6 given to NumericWheelAdapter, with an added
	 * enabled flag that getItem copies to each row view.
	 */
	private class SlopeWheelAdapter extends NumericWheelAdapter {
		private boolean mEnabled = true;

		public SlopeWheelAdapter(Context context) {
			super(context, 6, 24, 6);
			this.setItemResource(R.layout.low_cut_filter_settings_wheel_item);
			this.setItemTextResource(R.id.text_view);
			this.setTextTypeface(TypefaceHelper.getInstance(context).getRobotoMTypeface());
		}

		public void setEnabled(boolean enabled) {
			this.mEnabled = enabled;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			final View v = super.getItem(index, cachedView, parent);
			// The flag is set on every returned view, including reused cachedView ones, so rows
			// follow the latest setEnabled call.
			if (v != null) v.setEnabled(this.mEnabled);
			return v;
		}
	}

	/**
	 * Same as SlopeWheelAdapter, but built from 40, 240 and 10 for the frequency wheel.
	 */
	private class FrequencyWheelAdapter extends NumericWheelAdapter {
		private boolean mEnabled = true;
		
		public FrequencyWheelAdapter(Context context) {
			super(context, 40, 240, 10);
			this.setItemResource(R.layout.low_cut_filter_settings_wheel_item);
			this.setItemTextResource(R.id.text_view);
			this.setTextTypeface(TypefaceHelper.getInstance(context).getRobotoMTypeface());
		}

		public void setEnabled(boolean enabled) {
			this.mEnabled = enabled;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			final View v = super.getItem(index, cachedView, parent);
			if (v != null) v.setEnabled(this.mEnabled);
			return v;
		}
	}
}
