/*
 * Offers a two-row radio list, internal storage and SD card, for the current recorder's record
 * storage. A click, ignored while recording, selects the row at once, stores the choice as pending
 * in mRequestedSettingsInfo and sends it to the recorder. updateView takes the recorder's reported
 * storage only when nothing is pending or the report matches it, so an older report does not move
 * the selection back. The rows are disabled while recording and, on a state change, also when
 * there is no recorder.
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
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;

/**
 * Radio list that chooses where the current recorder records: its own storage or the SD card.
 */
public class RecStorageSettingsFragment extends BaseSettingsFragment implements AdapterView.OnItemClickListener {

	private RecStorageSettingsAdapter mAdapter = null;

	public static RecStorageSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
		RecStorageSettingsFragment fragment = new RecStorageSettingsFragment();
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

		// Built only once, so a second onActivityCreated keeps the same adapter and its selected
		// row.
		if (mAdapter == null) {
			mAdapter = new RecStorageSettingsAdapter(getActivity());
		}

		if (mListView != null) {
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null && !isRecording()) {
			RecordStorage recStorage = mAdapter.getRecStorage(position);

			if (recStorage != null) {
				Recorder recorder = getCurrentRecorder();

				// Without a recorder nothing is sent or kept pending; only the row changes.
				if (recorder != null) {
					// Kept until the recorder reports the same storage
					mRequestedSettingsInfo.setRecStorage(recStorage);
					recorder.setRecordStorage(recStorage, null);
				}

				mAdapter.setSelectedPosition(position);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void updateView() {
		Recorder recorder = getCurrentRecorder();

		if (recorder != null && recorder.getSettingsInfo() != null && mAdapter != null) {
			RecordStorage recStorage = recorder.getSettingsInfo().getRecStorage();

			if (recStorage != null) {
				// Example: the user picks SDCARD while the recorder still reports INTERNAL, so the
				// row stays on SD card; once the recorder reports SDCARD the pending value is
				// cleared and the row follows the recorder again.
				if (mRequestedSettingsInfo.getRecStorage() == null || mRequestedSettingsInfo.getRecStorage() == recStorage) {
					mRequestedSettingsInfo.setRecStorage(null);
					mAdapter.setSelectedRecStorage(recStorage);
				}
			}

			mAdapter.setEnabled(!isRecording());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onChangedRecorderState(Recorder recorder, boolean recording) {
		if (mAdapter != null) {
			mAdapter.setEnabled(!recording && recorder != null);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class RecStorageSettingsAdapter extends BaseSettingsRadioListAdapter {

		/**
		 * Row order: position 0 is INTERNAL, position 1 is SDCARD.
		 */
		private final RecordStorage[] mRecStorages = new RecordStorage[] {
			RecordStorage.INTERNAL, RecordStorage.SDCARD
		};

		public RecStorageSettingsAdapter(Context context) {
			super(context);
		}

		public RecordStorage getRecStorage(int position) {
			// Out of range gives null, which onItemClick ignores.
			return (0 <= position && position < mRecStorages.length) ? mRecStorages[position] : null;
		}

		public void setSelectedRecStorage(RecordStorage recStorage) {
			// A storage not in the list leaves the selection unchanged.
			for (int i = 0; i < mRecStorages.length; i++) {
				if (mRecStorages[i] == recStorage) {
					mSelectedPosition = i;
					break;
				}
			}
		}

		@Override
		public int getCount() {
			return mRecStorages.length;
		}

		@Override
		public Object getItem(int position) {
			return getRecStorage(position);
		}

		@Override
		public String getTitle(int position) {
			return (0 <= position && position < mRecStorages.length) ? Utils.getRecStorageString(mContext, mRecStorages[position]) : "";
		}
	}
}
