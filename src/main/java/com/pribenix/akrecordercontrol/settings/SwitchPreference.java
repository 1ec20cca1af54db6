package com.pribenix.akrecordercontrol.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.widget.Switch;

/**
 * Settings row with a {@link Switch} at its end. Tapping the row still opens its screen; turning
 * the switch is reported to the listener.
 */
public class SwitchPreference extends Preference {

	public interface OnSwitchCheckedChangeListener {
		void onSwitchCheckedChanged(SwitchPreference preference, Switch swButton, boolean isChecked);
	}

	private boolean mChecked = false;
	private OnSwitchCheckedChangeListener mListener = null;

	public SwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.base_settings_switch_layout);
	}

	public void setOnSwitchCheckedChangeListener(OnSwitchCheckedChangeListener listener) {
		mListener = listener;
	}

	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			notifyChanged();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		Switch switchView = (Switch) view.findViewById(R.id.switch_view);
		if (switchView != null) {
			// Switch.setChecked tells its listener, so the listener is set after it
			switchView.setOnSwitchChangeListener(null);
			switchView.setChecked(mChecked);
			switchView.setOnSwitchChangeListener(new Switch.OnSwitchChangeListener() {
				@Override
				public void onSwitchChanged(Switch swButton, boolean checked) {
					mChecked = checked;
					if (mListener != null) {
						mListener.onSwitchCheckedChanged(SwitchPreference.this, swButton, checked);
					}
				}
			});
		}
	}
}
