/*
 * Lets the user pick the AES3 output word length of the single current recorder from a two-row
 * radio list offering 16 and 24 bits. A tap sends the value to the recorder and also stores it in
 * the shared pending request. updateView runs on resume and whenever the recorder's settings
 * change. It moves the selection to the recorder's reported value only when that value matches the
 * pending request or no request is pending. While the base class reports recording, taps are
 * ignored and the list is disabled.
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

import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * ビット深度設定Fragment
 *
 */
public class AES3FormatSettingsFragment extends BaseSettingsFragment implements AdapterView.OnItemClickListener {

	// Adapter
	private AES3FormatSettingsAdapter mAdapter = null;
	
	/**
     * Returns a new instance of this fragment with the given delegate.
     */
    public static AES3FormatSettingsFragment newInstance(SettingsFragmentDelegate delegate) {
    	AES3FormatSettingsFragment fragment = new AES3FormatSettingsFragment();
    	fragment.setDelegate(delegate);
    	
        return fragment;
    }
    
    /**
     * コンストラクタ
     */
    public AES3FormatSettingsFragment() {
    }
	
    @Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Attaching to the container places the list layout inside the base layout's content area.
		// The base onCreateView discards this return value and returns its own outer layout
		// instead.
		return inflater.inflate(R.layout.base_settings_list_layout, container, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super runs first so that mRecorderManager is set and the recorder observers are attached
		// before this screen uses getCurrentRecorder.
		super.onActivityCreated(savedInstanceState);
		
		// Adapter
		if (mAdapter == null) {
			// The adapter is created here because it needs the Activity as its context. The null
			// check keeps an existing adapter if this method runs again on the same instance.
			mAdapter = new AES3FormatSettingsAdapter(getActivity());
		}
		
		// ListView
		if (mListView != null) {
			// mListView was looked up in the base onViewCreated, which runs before
			// onActivityCreated.
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}
	
	/**
	 * リストをクリックした時の動作
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// isRecording is false when there is not exactly one current recorder, so taps still
		// change the selection in that case.
		if (mAdapter != null && !isRecording()) {
			int aes3Format = mAdapter.getAES3Format(position);
			
			// getAES3Format returns 0 for a position outside the list, so 0 means "no valid row".
			if (aes3Format != 0) {
				Recorder recorder = getCurrentRecorder();
				
				if (recorder != null) {
					// The pending request is set before sending so that updateView does not revert
					// the selection. For example, after a tap on 24 while the recorder still
					// reports 16, the row for 24 stays selected until the recorder reports 24.
					mRequestedSettingsInfo.setAES3Format(new UnsignedIntegerFourBytes(aes3Format));
					recorder.setAES3Format(aes3Format, null);
				}

				// The selection moves even when no recorder is available, in which case nothing is
				// sent.
				mAdapter.setSelectedPosition(position);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void updateView() {
		Recorder recorder = getCurrentRecorder();
		
		if (recorder != null && recorder.getSettingsInfo() != null) {
			UnsignedIntegerFourBytes aes3Format = recorder.getSettingsInfo().getAES3Format();
			
			if (mAdapter != null) {
				if (aes3Format != null) {
					int aes3FormatValue = aes3Format.getValue().intValue();
					
					// Example: the pending request is 24 and the recorder reports 16, so nothing
					// changes. Once the recorder reports 24, the request is cleared and row 1 is
					// selected.
					if (mRequestedSettingsInfo.getAES3Format() == null || mRequestedSettingsInfo.getAES3Format().getValue().intValue() == aes3FormatValue) {
						mRequestedSettingsInfo.setAES3Format(null);
						mAdapter.setSelectedAES3Format(aes3FormatValue);
					}
				}
				
				// The enabled state is refreshed here as well as in onChangedRecorderState,
				// because updateView also runs on resume.
				mAdapter.setEnabled(!isRecording());
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onChangedRecorderState(Recorder recorder, boolean recording) {
		boolean enabled = !recording;
		
		if (mAdapter != null) {
			mAdapter.setEnabled(enabled);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * AES/EBU設定リスト用Adapter
	 *
	 */
	private class AES3FormatSettingsAdapter extends BaseSettingsRadioListAdapter {

		// 項目
		private final int[] mAES3Formats = new int[] {
			16, 24	
		};
		
		/**
		 * コンストラクタ
		 * @param context
		 */
		public AES3FormatSettingsAdapter(Context context) {
			super(context);
		}
		
		/**
		 * AES3 format の取得
		 * @param position
		 * @return
		 */
		public int getAES3Format(int position) {
			// Returns 0 for any out-of-range position, such as -1 or 2; onItemClick checks for
			// this value.
			return (0 <= position && position < mAES3Formats.length) ? mAES3Formats[position] : 0;
		}

		/**
		 * 項目の選択状態を設定
		 * @param aes3Format
		 */
		public void setSelectedAES3Format(int aes3Format) {
			// A value that is not in the list, such as 20, leaves the previous selection
			// unchanged.
			for (int i = 0; i < mAES3Formats.length; i++) {
				if (mAES3Formats[i] == aes3Format) {
					mSelectedPosition = i;
					break;
				}
			}
		}
		
		@Override
		public int getCount() {
			return mAES3Formats.length;
		}

		@Override
		public Object getItem(int position) {
			return (0 <= position && position < mAES3Formats.length) ? mAES3Formats[position] : null;
		}

		@Override
		public String getTitle(int position) {
			// The label text comes from Utils.getPCMBitdepthString; out-of-range positions get an
			// empty title.
			return (0 <= position && position < mAES3Formats.length) ? Utils.getPCMBitdepthString(mAES3Formats[position]): "";
		}
	}
}
