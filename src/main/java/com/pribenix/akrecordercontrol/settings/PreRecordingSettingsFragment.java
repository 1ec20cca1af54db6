/*
 * Lets the user turn pre-recording on or off with the action-bar switch and pick a pre-recording
 * time from a fixed radio list, sending each change to the current Recorder. Switch and list
 * changes are stored in mRequestedSettingsInfo before being sent. updateView redraws only when
 * canUpdateView finds both the on/off request and the time request matched by the recorder. The
 * controls are disabled while recording, from both updateView and onChangedRecorderState, and the
 * list shows no rows while pre-recording is off.
 */
package com.pribenix.akrecordercontrol.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.akrecordercontrol.widget.Switch;

import org.jupnp.model.types.UnsignedIntegerTwoBytes;

public class PreRecordingSettingsFragment extends BaseSettingsFragment
	implements AdapterView.OnItemClickListener
{
	private PreRecordingSettingsAdapter mAdapter = null;
	
	public PreRecordingSettingsFragment() {
		super();
		// Turns on the inherited action-bar switch, whose changes are handled in
		// onActionbarSwitchChanged.
		this.mShowActionbarSwitch = true;
	}

	public static PreRecordingSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
		PreRecordingSettingsFragment fragment = new PreRecordingSettingsFragment();
		fragment.setDelegate(delegate);
		return fragment;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_settings_list_layout, container, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (this.mAdapter == null) this.mAdapter = new PreRecordingSettingsAdapter(this.getActivity());
		if (this.mListView != null) {
			this.mListView.setAdapter(this.mAdapter);
			this.mListView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onActionbarSwitchChanged(Switch switchView, boolean checked) {
		final Recorder selectedRecorder = this.getCurrentRecorder();
		if (selectedRecorder != null) {
			this.mRequestedSettingsInfo.setPreRecording(checked);
			selectedRecorder.setPreRecording(checked, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.mAdapter == null) return;
		
		// Changes are not allowed while recording
		if (this.isRecording()) return;
		
		// Maps the row to seconds, for example position 2 to 5; out-of-range positions give 0,
		// which the next check rejects.
		final int preRecordingTime = this.mAdapter.getPreRecordingTime(position);
		if (preRecordingTime <= 0) return;

		final Recorder selectedRecorder = this.getCurrentRecorder();
		if (selectedRecorder != null) {
			this.mRequestedSettingsInfo.setPreRecTime(new UnsignedIntegerTwoBytes(preRecordingTime));
			selectedRecorder.setPreRecordingTime(preRecordingTime, null);
		}
		
		// The row is marked at once; updateView keeps this mark until the recorder reports the
		// requested time.
		this.mAdapter.setSelectedPosition(position);
		this.mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void updateView() {
		final Recorder selectedRecorder = this.getCurrentRecorder();

		if (selectedRecorder == null || selectedRecorder.getSettingsInfo() == null) {
			return;
		}

		boolean enabled = selectedRecorder.isEnabledPreRecordingSettings();
		Boolean preRecording = selectedRecorder.getSettingsInfo().getPreRecording();
		UnsignedIntegerTwoBytes preRecTime = selectedRecorder.getSettingsInfo().getPreRecTime();
		
		// Missing values become off and 0 seconds. Since 0 matches no list entry,
		// setSelectedPreRecordingTime then leaves the selection as it was.
		boolean enabledPreRec = (preRecording == null? false : preRecording);
		int preRecTimeValue = (preRecTime == null? 0 : preRecTime.getValue().intValue());

		if (!this.canUpdateView(enabledPreRec, preRecTimeValue)) {
			return;
		}

		if (this.mActionbarSwitchView != null) {
			this.mActionbarSwitchView.setChecked(enabledPreRec);
			// The checked state follows the recorder, but the switch can be used only when the
			// recorder allows these settings and is not recording.
			this.mActionbarSwitchView.setEnabled(enabled && !this.isRecording());
		}

		if (this.mAdapter != null) {
			this.mAdapter.setSelectedPreRecordingTime(preRecTimeValue);
			// Hides all rows while pre-recording is off, since getCount then returns 0.
			this.mAdapter.show(enabledPreRec);
			this.mAdapter.setEnabled(enabled && !this.isRecording());
			this.mAdapter.notifyDataSetChanged();
		}
	}
	
	// Clears pending requests the recorder has applied; false while any is still pending
	private boolean canUpdateView(boolean enabledPreRec, int preRecTime) {
		// Both requests are checked even after one fails, so a matched one is still cleared. With
		// requests of on and 5 and a report of on and 3, the on/off request is cleared, the time
		// request stays pending and false is returned.
		boolean result = true;
		
		Boolean requestedPreRecording = this.mRequestedSettingsInfo.getPreRecording();
		UnsignedIntegerTwoBytes requestedPreRecTime = this.mRequestedSettingsInfo.getPreRecTime();

		if (requestedPreRecording != null) {
			if (requestedPreRecording != enabledPreRec) {
				result = false;
			} else {
				this.mRequestedSettingsInfo.setPreRecording(null);
			}
		}

		if (requestedPreRecTime != null) {
			if (requestedPreRecTime.getValue().intValue() != preRecTime) {
				result = false;
			} else {
				this.mRequestedSettingsInfo.setPreRecTime(null);
			}
		}

		return result;
	}

	@Override
	protected void onChangedRecorderState(Recorder recorder, boolean isRecording) {
		// A null recorder or an active recording disables the controls; the checked state and the
		// selection are left unchanged.
		boolean enabled = (!isRecording &&
			recorder != null && recorder.isEnabledPreRecordingSettings());

		if (this.mActionbarSwitchView != null) {
			this.mActionbarSwitchView.setEnabled(enabled);
		}

		if (this.mAdapter != null) {
			this.mAdapter.setEnabled(enabled);
			this.mAdapter.notifyDataSetChanged();
		}
	}

	private class PreRecordingSettingsAdapter extends BaseSettingsRadioListAdapter {
		private final int mPreRecordingTimes[] = {
			2, 3, 5, 10
		};
		private boolean mShow = true;

		public PreRecordingSettingsAdapter(Context context) {
			super(context);
		}

		public int getPreRecordingTime(int position) {
			return (position >= 0 && position < mPreRecordingTimes.length?
				mPreRecordingTimes[position] : 0);
		}

		public void setSelectedPreRecordingTime(int sec) {
			for (int i = 0; i < mPreRecordingTimes.length; ++i) {
				if (mPreRecordingTimes[i] == sec) {
					mSelectedPosition = i;
					break;
				}
			}
		}
		
		public void show(boolean show) {
			this.mShow = show;
		}

		@Override
		public int getCount() {
			// Only the row count depends on mShow; getItem and getTitle still answer for every
			// array position.
			return (this.mShow? mPreRecordingTimes.length : 0);
		}

		@Override
		public Object getItem(int position) {
			return (position >= 0 && position < mPreRecordingTimes.length?
				Integer.valueOf(mPreRecordingTimes[position]) : null);
		}

		@Override
		public String getTitle(int position) {
			return (position >= 0 && position < mPreRecordingTimes.length? 
				Utils.getTimeSettingsString(mContext, mPreRecordingTimes[position]) : "");
		}
	}
}
