/*
 * Shows a recorder's settings as a preference list and sends the user's actions back to the device
 * or to detail screens. Row summaries and switch states are filled from the current recorder's
 * SettingsInfo. Tapping a list-type row builds the matching detail fragment and hands it to the
 * delegate's pushSettingsFragment. Toggling a switch stores the wanted value in the inherited
 * mRequestedSettingsInfo and sends it to the recorder at once. updateView later reads the device
 * state but overwrites a switch only once the device agrees with the pending request, so a stale
 * refresh does not flip a toggle back. onChangedRecorderState and the update methods together
 * disable most rows while recording.
 */
package com.pribenix.akrecordercontrol.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.akrecordercontrol.widget.Switch;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * 사운드 설정 화면을 나타내는 Fragment
 * 
 */
public class DeviceSettingsFragment extends BaseSettingsFragment implements SwitchPreference.OnSwitchCheckedChangeListener {

	/**
	 * The delegate is what onPreferenceTreeClick uses to push detail screens; without one, taps on
	 * rows open nothing.
	 */
	public static DeviceSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
		DeviceSettingsFragment fragment =  new DeviceSettingsFragment();
		fragment.setDelegate(delegate);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The keys in this XML ("format", "monitoring", ...) are matched by string in the methods
		// below, so renaming a key there silently stops its handling here.
		addPreferencesFromResource(R.xml.device_settings);
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// With attachToRoot set to true, the inflated list is added to parent and the returned
		// view is parent itself, not the inflated layout.
		return inflater.inflate(R.layout.base_settings_list_layout, parent, true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The back icon is optional in the layout; when it is present it shows the home icon,
		// since DeviceSettingsTopFragment places this fragment at the base of the settings stack.
		ImageView backIcon = (ImageView) view.findViewById(R.id.actionbar_back_icon);
		if (backIcon != null) {
			backIcon.setImageResource(R.drawable.actionbar_home_icon_bg);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LogHelper.d(TAG, "onActivityCreated", "DeviceSettingsFragment Activity is created");
		
		// Registers this fragment as the switch listener on each direct child of the screen that
		// is a SwitchPreference; a switch nested inside a category is not reached by this loop.
		PreferenceScreen prefScreen = getPreferenceScreen();
		int count = prefScreen.getPreferenceCount();
		for (int i = 0 ; i < count ; i++) {
			Preference pref = prefScreen.getPreference(i);
			if (pref instanceof SwitchPreference) {
				SwitchPreference switchPref = (SwitchPreference) pref;
				switchPref.setOnSwitchCheckedChangeListener(this);
			}
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
		// Returns true only when a detail fragment was pushed; an unknown key or a missing
		// delegate returns false, so the default click handling still runs.
		boolean isConsumed = false;
		
		if (mDelegate != null) {
			BaseSettingsFragment fragment = null;
			String key = preference.getKey();
			CharSequence title = preference.getTitle();
			
			// pre_recording, limiter, low_cut_filter and auto_hold are also switches: tapping the
			// row opens a detail screen, while the switch sends its on/off value separately
			// through onSwitchCheckedChanged.
			if ("format".equals(key)) {
				fragment = FormatSettingsFragment.newInstance(mDelegate);
			} else if ("pre_recording".equals(key)) {
				fragment = PreRecordingSettingsFragment.newInstance(mDelegate);
			} else if ("rec_storage".equals(key)) {
				fragment = RecStorageSettingsFragment.newInstance(mDelegate);
			} else if ("limiter".equals(key)) {
				fragment = LimiterSettingsFragment.newInstance(mDelegate);
			} else if ("low_cut_filter".equals(key)) {
				fragment = LowCutFilterSettingsFragment.newInstance(mDelegate);
			} else if ("channel".equals(key)) {
				fragment = ChannelSettingsFragment.newInstance(mDelegate);
			} else if ("aes3_format".equals(key)) {
				fragment = AES3FormatSettingsFragment.newInstance(mDelegate);
			} else if ("peak_hold".equals(key)) {
				fragment = PeakHoldSettingsFragment.newInstance(mDelegate);
			} else if ("auto_hold".equals(key)) {
				fragment = AutoHoldSettingsFragment.newInstance(mDelegate);
			}
			
			if (fragment != null) {
				// The detail screen reuses the tapped row's title, so its heading matches that
				// row.
				fragment.setTitle(title);
				mDelegate.pushSettingsFragment(fragment);
				
				isConsumed = true;
			}
		}
		
        return isConsumed;
    }
	
	@Override
	public void onSwitchCheckedChanged(SwitchPreference preference, Switch swButton, boolean isChecked) {
		// Nothing is stored or sent when there is no current recorder.
		Recorder recorder = getCurrentRecorder();
		if (recorder != null) {
			String key = preference.getKey();
			
			LogHelper.d(TAG, "onSwitchCheckedChanged", String.format(Locale.US, "%s's %s is changed(%s)", Utils.getDeviceName(getActivity(), recorder.getDevice()), key, isChecked ? "On" : "Off"));
			
			// The requested value is stored before the command is sent, so the next updateView
			// keeps the switch as toggled until the device reports the same value; a switch key
			// not listed here changes only the UI.
			if ("monitoring".equals(key)) {
				mRequestedSettingsInfo.setMonitoring(isChecked);
				recorder.setMonitoring(isChecked, null);
			} else if ("pre_recording".equals(key)) {
				mRequestedSettingsInfo.setPreRecording(isChecked);
				recorder.setPreRecording(isChecked, null);
			} else if ("limiter".equals(key)) {
				mRequestedSettingsInfo.setLimiter(isChecked);
				recorder.setLimiter(isChecked, null);
			} else if ("low_cut_filter".equals(key)) {
				mRequestedSettingsInfo.setLowCutFilter(isChecked);
				recorder.setLowCutFilter(isChecked, null);
			} else if ("phantom_power".equals(key)) {
				mRequestedSettingsInfo.setPhantomPow(isChecked);
				recorder.setPhantomPower(isChecked, null);
			} else if ("auto_hold".equals(key)) {
				mRequestedSettingsInfo.setAutoHold(isChecked);
				recorder.setAutoHold(isChecked, null);
			} 
		}
	}
	
	@Override
	protected void updateView() {
		// Refreshing is skipped while the fragment is not resumed; otherwise the title becomes the
		// device name and every direct child row is refreshed.
		if (isResumed()) {
			Recorder recorder = getCurrentRecorder();
			if (recorder != null) {
				setTitle(Utils.getDeviceName(getActivity(), recorder.getDevice()));
				PreferenceScreen prefScreen = getPreferenceScreen();
				
				int count = prefScreen.getPreferenceCount();
				for (int i = 0 ; i < count ; i++) {
					Preference pref = prefScreen.getPreference(i);
					String key = pref.getKey();
					
					// Rows routed to a SwitchPreference method are cast without a check, so those
					// keys must be declared as SwitchPreference in the XML or a ClassCastException
					// follows.
					if ("format".equals(key)) {
						updateFormat(pref, recorder);
					} else if ("input".equals(key)) {
						updateInput(pref, recorder);
					} else if ("monitoring".equals(key)) {
						updateMonitoring((SwitchPreference) pref, recorder);
					} else if ("pre_recording".equals(key)) {
						updatePreRecording((SwitchPreference) pref, recorder);
					} else if ("rec_storage".equals(key)) {
						updateRecStorage(pref, recorder);
					} else if ("limiter".equals(key)) {
						updateLimiter((SwitchPreference) pref, recorder);
					} else if ("low_cut_filter".equals(key)) {
						updateLowCutFilter((SwitchPreference) pref, recorder);
					} else if ("phantom_power".equals(key)) {
						updatePhantomPower((SwitchPreference) pref, recorder);
					} else if ("channel".equals(key)) {
						updateChannel(pref, recorder);
					} else if ("aes3_format".equals(key)) {
						updateAES3Format(pref, recorder);
					} else if ("peak_hold".equals(key)) {
						updatePeakHold(pref, recorder);
					} else if ("auto_hold".equals(key)) {
						updateAutoHold((SwitchPreference) pref, recorder);
					}
				}
			}
		}
	}
	
	@Override
	protected void onChangedRecorderState(Recorder recorder, boolean isRecording) {
		boolean enabled = isRecording == true ? false : true;
		PreferenceScreen prefScreen = getPreferenceScreen();
		int count = prefScreen.getPreferenceCount();
		
		for (int i = 0 ; i < count ; i++) {
			Preference pref = prefScreen.getPreference(i);
			String key = pref.getKey();
			
			// These four rows keep whatever enabled state the update methods gave them, so they
			// stay usable during recording. format, monitoring, pre_recording and channel also
			// need a recorder that allows that setting, so a null recorder disables them. Every
			// other key, such as input or rec_storage, just follows the recording state.
			if ("limiter".equals(key) || 
				"low_cut_filter".equals(key) || 
				"phantom_power".equals(key) || 
				"peak_hold".equals(key)) {
				// ignored
			} else if ("format".equals(key)) {
				pref.setEnabled(recorder != null && recorder.isEnabledFormatSettings() && enabled);
			} else if ("monitoring".equals(key)) {
				pref.setEnabled(recorder != null && recorder.isEnabledMonitoringSettings() && enabled);
			} else if ("pre_recording".equals(key)) {
				pref.setEnabled(recorder != null && recorder.isEnabledPreRecordingSettings() && enabled);
			} else if ("channel".equals(key)) {
				pref.setEnabled(recorder != null && recorder.isEnabledChannelSettings() && enabled);
			} else {
				pref.setEnabled(enabled);
			}
		}
	}
	
	// ====================================================================================
	// PRIVATE METHODS
	// ====================================================================================
	
	private void updateFormat(Preference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			// The summary stays empty when SettingsInfo is missing or when format, bit depth or
			// sample rate is null.
			String summary = "";
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				RecordFormat format = settingsInfo.getFormat();
				UnsignedIntegerTwoBytes bitdepth = settingsInfo.getBitdepth();
				UnsignedIntegerFourBytes samplerate = null;
				
				// The sample rate field depends on format and depth: DSD reads getSamplerateDSD,
				// 32-bit PCM reads getSamplerate32, and any other depth, e.g. 24, reads
				// getSamplerate.
				if (format == RecordFormat.DSD) {
					samplerate = recorder.getSettingsInfo().getSamplerateDSD();
				} else {
					if (bitdepth != null && bitdepth.getValue().intValue() == 32) {
						samplerate = recorder.getSettingsInfo().getSamplerate32();
					} else {
						samplerate = recorder.getSettingsInfo().getSamplerate();
					}
				}
				if (format != null && bitdepth != null && samplerate != null) {
					summary = Utils.getFormatInfoString(getActivity(), format, bitdepth.getValue().intValue(), samplerate.getValue().intValue());
				}
			}
			pref.setSummary(summary);
			// Enabled only when the recorder allows format changes and no recording is running,
			// the same rule that onChangedRecorderState applies.
			pref.setEnabled(recorder.isEnabledFormatSettings() && !isRecording() ? true : false);
		}
	}
	
	private void updateInput(Preference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			String summary = "";
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				summary = Utils.getInputString(getActivity(), settingsInfo.getInput());
			}
			pref.setSummary(summary);
		}
	}
	
	private void updateMonitoring(SwitchPreference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			// A missing SettingsInfo or a null monitoring value counts as off.
			boolean isChecked = false;
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				Boolean monitoring = settingsInfo.getMonitoring();
				if (monitoring != null) {
					isChecked = monitoring;
				}
			}
			
			// Apply the device value only when no request is pending or the request has been reflected.
			if (mRequestedSettingsInfo.getMonitoring() == null || mRequestedSettingsInfo.getMonitoring() == isChecked) {
				// Clearing the request ends the pending phase. For example, the user turns the
				// switch on, so the request is true; a refresh still reporting false leaves the
				// switch on, and once the device reports true the request is cleared, so later
				// device changes apply directly.
				mRequestedSettingsInfo.setMonitoring(null);
				
				pref.setChecked(isChecked);
				pref.setEnabled(recorder.isEnabledMonitoringSettings() && !isRecording() ? true : false);
			}
		}
	}
	
	private void updatePreRecording(SwitchPreference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			boolean isChecked = false;
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				Boolean preRecording = settingsInfo.getPreRecording();
				if (preRecording != null) {
					isChecked = preRecording;
				}
			}
			
			// Apply the device value only when no request is pending or the request has been reflected.
			if (mRequestedSettingsInfo.getPreRecording() == null || mRequestedSettingsInfo.getPreRecording() == isChecked) {
				mRequestedSettingsInfo.setPreRecording(null);
				
				pref.setChecked(isChecked);
				// Same enabled rule as format: the recorder must allow the setting and no
				// recording may be running.
				pref.setEnabled(recorder.isEnabledPreRecordingSettings() && !isRecording() ? true : false);
			}
		}
	}
	
	private void updateRecStorage(Preference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			String summary = "";
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				summary = Utils.getRecStorageString(getActivity(), settingsInfo.getRecStorage());
			}
			pref.setSummary(summary);
		}
	}
	
	private void updateLimiter(SwitchPreference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			boolean isChecked = false;
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				Boolean limiter = settingsInfo.getLimiter();
				if (limiter != null) {
					isChecked = limiter;
				}
			}
			
			// Apply the device value only when no request is pending or the request has been reflected.
			if (mRequestedSettingsInfo.getLimiter() == null || mRequestedSettingsInfo.getLimiter() == isChecked) {
				mRequestedSettingsInfo.setLimiter(null);
				
				pref.setChecked(isChecked);
				// Unlike monitoring, the limiter's enabled state ignores recording, which matches
				// its being skipped in onChangedRecorderState.
				pref.setEnabled(recorder.isEnabledLimiterSettings());
			}
		}
	}
	
	private void updateLowCutFilter(SwitchPreference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			boolean isChecked = false;
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				Boolean lowCutFilter = settingsInfo.getLowCutFilter();
				if (lowCutFilter != null) {
					isChecked = lowCutFilter;
				}
			}
			
			// Apply the device value only when no request is pending or the request has been reflected.
			if (mRequestedSettingsInfo.getLowCutFilter() == null || mRequestedSettingsInfo.getLowCutFilter() == isChecked) {
				mRequestedSettingsInfo.setLowCutFilter(null);
				
				pref.setChecked(isChecked);
				// Enabled only from the recorder's capability, regardless of recording, for the
				// same reason as the limiter.
				pref.setEnabled(recorder.isEnabledLowCutFilterSettings());
			}
		}
	}
	
	private void updatePhantomPower(SwitchPreference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			boolean isChecked = false;
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				Boolean phantomPower = settingsInfo.getPhantomPow();
				if (phantomPower != null) {
					isChecked = phantomPower;
				}
			}
			
			// Apply the device value only when no request is pending or the request has been reflected.
			if (mRequestedSettingsInfo.getPhantomPow() == null || mRequestedSettingsInfo.getPhantomPow() == isChecked) {
				mRequestedSettingsInfo.setPhantomPow(null);
				
				// Only the checked state follows the device; nothing in this class changes this
				// row's enabled state, because onChangedRecorderState also skips phantom_power.
				pref.setChecked(isChecked);
			}
		}
	}
	
	private void updateChannel(Preference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			String summary = "";
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				summary = Utils.getChannelString(getActivity(), settingsInfo.getChannel());
			}
			pref.setSummary(summary);
			// Disabled while recording or when the recorder does not allow channel changes.
			pref.setEnabled(recorder.isEnabledChannelSettings() && !isRecording() ? true : false);
		}
	}
	
	private void updateAES3Format(Preference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			String summary = "";
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				UnsignedIntegerFourBytes val = settingsInfo.getAES3Format();
				if (val != null) {
					// The AES3 value is turned into a PCM bit-depth string without a Context,
					// unlike the other summaries.
					summary = Utils.getPCMBitdepthString(val.getValue().intValue());
				}
			}
			pref.setSummary(summary);
		}
	}
	
	private void updatePeakHold(Preference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			String summary = "";
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				summary = Utils.getPeakHoldString(getActivity(), settingsInfo.getPeakHold());
			}
			pref.setSummary(summary);
		}
	}
	
	private void updateAutoHold(SwitchPreference pref, Recorder recorder) {
		if (pref != null && recorder != null) {
			boolean isChecked = false;
			
			SettingsInfo settingsInfo = recorder.getSettingsInfo();
			if (settingsInfo != null) {
				Boolean autoHold = settingsInfo.getAutoHold();
				if (autoHold != null) {
					isChecked = autoHold;
				}
			}
			
			// Apply the device value only when no request is pending or the request has been reflected.
			if (mRequestedSettingsInfo.getAutoHold() == null || mRequestedSettingsInfo.getAutoHold() == isChecked) {
				mRequestedSettingsInfo.setAutoHold(null);
				
				// Only the checked state is set here; the enabled state of auto_hold comes from
				// onChangedRecorderState, where it follows the recording state.
				pref.setChecked(isChecked);
			}
		}
	}
}
