/*
 * Lets the user choose mono or stereo recording for the single current recorder. A tap stores the
 * channel in the pending request and sends it to the recorder. updateView selects the recorder's
 * reported channel once it matches the pending request or no request is pending. The list is
 * enabled only when the recorder allows channel settings and is not recording.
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
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;

/**
 * チャンネル数の設定Fragment
 *
 */
public class ChannelSettingsFragment extends BaseSettingsFragment implements AdapterView.OnItemClickListener {

	// Adapter
	private ChannelSettingsAdapter mAdapter = null;
	
	/**
     * Returns a new instance of this fragment with the given delegate.
     */
    public static ChannelSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
    	ChannelSettingsFragment fragment = new ChannelSettingsFragment();
    	fragment.setDelegate(delegate);
    	
        return fragment;
    }
    
    /**
     * コンストラクタ
     */
    public ChannelSettingsFragment() {
    }
	
    @Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.base_settings_list_layout, container, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Adapter
		if (mAdapter == null) {
			mAdapter = new ChannelSettingsAdapter(getActivity());
		}
		
		// ListView
		if (mListView != null) {
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}
	
	/**
	 * リストをクリックした時の動作
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while recording. When there is no single recorder, isRecording is
		// false, so the tap still changes the selection locally.
		if (mAdapter != null && !isRecording()) {
			RecordChannel channel = mAdapter.getChannel(position);
			
			// getChannel returns null for out-of-range positions, so those taps do nothing.
			if (channel != null) {
				Recorder recorder = getCurrentRecorder();
				
				if (recorder != null) {
					// Stored as pending so that an older channel reported by the recorder does not
					// undo this selection before the recorder applies the change.
					mRequestedSettingsInfo.setChannel(channel);
					recorder.setChannel(channel, null);
				}

				// The selection moves even without a recorder, in which case nothing is sent.
				mAdapter.setSelectedPosition(position);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void updateView() {
		Recorder recorder = getCurrentRecorder();
		
		if (recorder != null && recorder.getSettingsInfo() != null) {
			// The recorder decides whether channel settings can be changed at all; this is
			// combined with the recording check below.
			boolean enabled = recorder.isEnabledChannelSettings();
			RecordChannel channel = recorder.getSettingsInfo().getChannel();
			
			if (mAdapter != null) {
				if (channel != null) {
					// RecordChannel values are compared by identity, as enum constants. A pending
					// STEREO ignores a reported MONO until STEREO is reported.
					if (mRequestedSettingsInfo.getChannel() == null || mRequestedSettingsInfo.getChannel() == channel) {
						mRequestedSettingsInfo.setChannel(null);
						mAdapter.setSelectedChannel(channel);
					}
				}
				
				mAdapter.setEnabled(enabled && !isRecording());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onChangedRecorderState(Recorder recorder, boolean recording) {
		// Unlike the other list screens, a null recorder also disables the list here.
		boolean enabled = !recording && recorder != null && recorder.isEnabledChannelSettings();
		
		if (mAdapter != null) {
			mAdapter.setEnabled(enabled);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * チャンネル設定リスト用Adapter
	 *
	 */
	private class ChannelSettingsAdapter extends BaseSettingsRadioListAdapter {

		// チャンネル
		private final RecordChannel[] mChannels = new RecordChannel[] {
			RecordChannel.MONO	, RecordChannel.STEREO	
		};
		
		/**
		 * コンストラクタ
		 * @param context
		 */
		public ChannelSettingsAdapter(Context context) {
			super(context);
		}
		
		/**
		 * チャンネルの取得
		 * @param position
		 * @return
		 */
		public RecordChannel getChannel(int position) {
			// Positions 0 and 1 map to MONO and STEREO; any other position gives null.
			return (0 <= position && position < mChannels.length) ? mChannels[position] : null;
		}

		/**
		 * 項目の選択状態を設定
		 * @param channel
		 */
		public void setSelectedChannel(RecordChannel channel) {
			// A null or unlisted channel leaves the current selection unchanged.
			if (channel != null) {
				for (int i = 0; i < mChannels.length; i++) {
					if (mChannels[i] == channel) {
						mSelectedPosition = i;
						break;
					}
				}
			}
		}
		
		@Override
		public int getCount() {
			return mChannels.length;
		}

		@Override
		public Object getItem(int position) {
			return (0 <= position && position < mChannels.length) ? mChannels[position] : null;
		}

		@Override
		public String getTitle(int position) {
			// The label comes from Utils.getChannelString; out-of-range positions get an empty
			// title.
			return (0 <= position && position < mChannels.length) ? Utils.getChannelString(mContext, mChannels[position]) : "";
		}
	}

}
