/*
 * Edits the current recorder's auto-hold setting: the action-bar switch turns it on or off, and a
 * radio list picks its time in seconds from six choices between 30 and 600. A user change is
 * stored in mRequestedSettingsInfo and sent to the recorder. updateView copies the recorder's
 * reported values back into the controls only when they match that request or no request is
 * pending. The list shows no rows while auto-hold is off. Both the switch and the list are
 * disabled while recording.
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

import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * AutoHoldの設定Fragment
 *
 */
public class AutoHoldSettingsFragment extends BaseSettingsFragment implements AdapterView.OnItemClickListener {

	// Adapter
	private AutoHoldSettingsAdapter mAdapter = null;	// 設定情報のリストのAdapter
	
	/**
     * Returns a new instance of this fragment with the given delegate.
     */
    public static AutoHoldSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
    	AutoHoldSettingsFragment fragment = new AutoHoldSettingsFragment();
    	fragment.setDelegate(delegate);
    	
        return fragment;
    }
    
    /**
     * コンストラクタ
     */
    public AutoHoldSettingsFragment() {
    	// Set in the constructor so that the base onViewCreated already sees it and makes the
    	// action-bar switch visible.
    	mShowActionbarSwitch = true;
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
			mAdapter = new AutoHoldSettingsAdapter(getActivity());
		}
		
		// ListView
		if (mListView != null) {
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}
    
	@Override
	public void onActionbarSwitchChanged(Switch switchView, boolean on) {
		// Without exactly one current recorder nothing is sent, and the switch simply keeps its
		// toggled position.
		Recorder recorder = getCurrentRecorder();
		
		if (recorder != null) {
			// Stored as pending so that updateView does not flip the switch back while the
			// recorder still reports the old state.
			mRequestedSettingsInfo.setAutoHold(on);
			recorder.setAutoHold(on, null);
		}
	}
	
	/**
	 * リストをクリックした時の動作
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null && !isRecording()) {
			int time = mAdapter.getAutoHoldTime(position);
			
			// getAutoHoldTime returns 0 for out-of-range positions, so only real list entries pass
			// this check.
			if (time > 0) {
				Recorder recorder = getCurrentRecorder();
				
				if (recorder != null) {
					mRequestedSettingsInfo.setAutoHoldTime(new UnsignedIntegerFourBytes(time));
					recorder.setAutoHoldTime(time, null);
				}

				// Selecting by value gives the same row as selecting by position, because the time
				// was read from that position.
				mAdapter.setSelectedAutoHoldTime(time);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void updateView() {
		Recorder recorder = getCurrentRecorder();
		
		if (recorder != null && recorder.getSettingsInfo() != null) {
			// Missing values default to off and 0. A time of 0 matches no list entry, so the
			// current selection is kept.
			boolean on = false;
			Boolean autoHoldOn = recorder.getSettingsInfo().getAutoHold();
			if (autoHoldOn != null) {
				on = autoHoldOn.booleanValue();
			}
			
			int time = 0;
			UnsignedIntegerFourBytes autoHoldTime = recorder.getSettingsInfo().getAutoHoldTime();
			if (autoHoldTime != null) {
				time = autoHoldTime.getValue().intValue();
			}
			
			// All control updates depend on the on/off value matching. For example, while a switch
			// change to on is pending and the recorder still reports off, neither the switch nor
			// the list (selection or visibility) is refreshed.
			if (mRequestedSettingsInfo.getAutoHold() == null || mRequestedSettingsInfo.getAutoHold().booleanValue() == on) {
				mRequestedSettingsInfo.setAutoHold(null);
				
				if (mActionbarSwitchView != null) {
					mActionbarSwitchView.setChecked(on);
				}

				if (mAdapter != null) {
					// The time has its own pending check. A tapped time stays selected until the
					// recorder reports that same time.
					if (mRequestedSettingsInfo.getAutoHoldTime() == null || mRequestedSettingsInfo.getAutoHoldTime().getValue().intValue() == time) {
						mRequestedSettingsInfo.setAutoHoldTime(null);
						mAdapter.setSelectedAutoHoldTime(time);
					}
					
					// When auto-hold is off, show(false) makes getCount return 0, so the list
					// shows no rows.
					mAdapter.show(on);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onChangedRecorderState(Recorder recorder, boolean recording) {
		// The switch and list are disabled together so that neither setting can be changed while
		// recording.
		boolean enabled = !recording ? true : false;
		
		if (mActionbarSwitchView != null) {
			mActionbarSwitchView.setEnabled(enabled);
		}
		
		if (mAdapter != null) {
			mAdapter.setEnabled(enabled);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * AutoHoldの時間設定リスト用Adapter
	 *
	 */
	private class AutoHoldSettingsAdapter extends BaseSettingsRadioListAdapter {

		// 項目
		private final int[] mAutoHoldTimes = new int[] {
			30, 60, 120, 180, 300, 600	
		};
		
		// 表示フラグ
		private boolean mShow = true;
		
		/**
		 * コンストラクタ
		 * @param context
		 */
		public AutoHoldSettingsAdapter(Context context) {
			super(context);
		}
		
		/**
		 * AutoHold 時間の取得
		 * @param position
		 * @return
		 */
		public int getAutoHoldTime(int position) {
			return (0 <= position && position < mAutoHoldTimes.length) ? mAutoHoldTimes[position] : 0;
		}

		/**
		 * 項目の選択状態を設定
		 * @param time AutoHold時間(秒）
		 */
		public void setSelectedAutoHoldTime(int time) {
			for (int i = 0; i < mAutoHoldTimes.length; i++) {
				if (mAutoHoldTimes[i] == time) {
					mSelectedPosition = i;
					break;
				}
			}
		}
		
		/**
		 * 表示フラグのセット
		 * @param show
		 */
		public void show(boolean show) {
			mShow = show;
		}
		
		@Override
		public int getCount() {
			// Only the row count depends on mShow; getItem and getTitle still answer by index.
			return mShow ? mAutoHoldTimes.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return (0 <= position && position < mAutoHoldTimes.length) ? mAutoHoldTimes[position] : null;
		}

		@Override
		public String getTitle(int position) {
			// Unlike the bit-depth labels, the time label also uses the context, passed to
			// Utils.getTimeSettingsString.
			return (0 <= position && position < mAutoHoldTimes.length) ? Utils.getTimeSettingsString(mContext, mAutoHoldTimes[position]) : "";
		}
	}
}
