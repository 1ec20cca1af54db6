/*
 * Lists the two peak-hold modes as a radio list and sends the tapped one to the current Recorder.
 * onItemClick records the choice in mRequestedSettingsInfo, sends it and marks the row at once.
 * updateView later moves the mark to the recorder's reported mode, but only after any pending
 * request has been matched and cleared. The adapter maps list positions to modes through a fixed
 * array.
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
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;

public class PeakHoldSettingsFragment extends BaseSettingsFragment
	implements AdapterView.OnItemClickListener
{
	private PeakHoldSettingsAdapter mAdapter = null;
	
	public static PeakHoldSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
		PeakHoldSettingsFragment fragment = new PeakHoldSettingsFragment();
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
		
		// The adapter is created once and reused; mListView comes from the base class, and while
		// it is null the adapter is not attached and no clicks arrive.
		if (this.mAdapter == null) this.mAdapter = new PeakHoldSettingsAdapter(this.getActivity());
		if (this.mListView != null) {
			this.mListView.setAdapter(mAdapter);
			this.mListView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (this.mAdapter == null) return;
		
		final RecordPeakHold selectedPeakHold = this.mAdapter.getPeakHold(position);
		// Positions outside the array give null and are ignored.
		if (selectedPeakHold == null) return;

		final Recorder selectedRecorder = this.getCurrentRecorder();
		if (selectedRecorder != null) {
			this.mRequestedSettingsInfo.setPeakHold(selectedPeakHold);
			selectedRecorder.setPeakHold(selectedPeakHold, null);
		}
		
		// The tapped row is marked straight away, before the recorder confirms; updateView leaves
		// this mark in place while the request is pending.
		if (this.mAdapter != null) {
			this.mAdapter.setSelectedPosition(position);
			this.mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void updateView() {
		final Recorder selectedRecorder = this.getCurrentRecorder();

		if (selectedRecorder == null || selectedRecorder.getSettingsInfo() == null) {
			return;
		}

		RecordPeakHold peakHold = selectedRecorder.getSettingsInfo().getPeakHold();
		// With no reported mode or no adapter, nothing changes and any pending request stays.
		if (peakHold == null || this.mAdapter == null) {
			return;
		}

		// Wait until the recorder reflects the pending request
		if (this.mRequestedSettingsInfo.getPeakHold() != null &&
			this.mRequestedSettingsInfo.getPeakHold() != peakHold) {
			return;
		}
		this.mRequestedSettingsInfo.setPeakHold(null);

		// A mode not found in mPeakHolds leaves the previous selection.
		this.mAdapter.setSelectedPeakHold(peakHold);
		this.mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onChangedRecorderState(Recorder recorder, boolean isRecording) {
	}
	
	private class PeakHoldSettingsAdapter extends BaseSettingsRadioListAdapter {
		/**
		 * Row order: position 0 is AUTO and position 1 is MANUAL. getPeakHold, getItem and
		 * getTitle all index this array.
		 */
		private final RecordPeakHold mPeakHolds[] = {
			RecordPeakHold.AUTO,
			RecordPeakHold.MANUAL
		};

		public PeakHoldSettingsAdapter(Context context) {
			super(context);
		}

		public RecordPeakHold getPeakHold(int position) {
			return (position >= 0 && position < mPeakHolds.length? mPeakHolds[position] : null);
		}

		public void setSelectedPeakHold(RecordPeakHold peakHold) {
			for (int i = 0; i < mPeakHolds.length; ++i) {
				if (mPeakHolds[i] == peakHold) {
					mSelectedPosition = i;
					break;
				}
			}
		}

		@Override
		public int getCount() {
			return mPeakHolds.length;
		}

		@Override
		public Object getItem(int position) {
			return (position >= 0 && position < mPeakHolds.length? mPeakHolds[position] : null);
		}

		@Override
		public String getTitle(int position) {
			// Out-of-range positions get an empty title.
			return (position >= 0 && position < mPeakHolds.length?
				Utils.getPeakHoldString(mContext, mPeakHolds[position]) : "");
		}
	}
}
