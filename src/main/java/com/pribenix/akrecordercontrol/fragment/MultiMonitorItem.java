/*
 * A tile that shows the live status of one recorder: elapsed or remaining time, file name, audio
 * format, battery levels, device name, a state label and left and right level meters. setRecorder
 * registers seven observers on the Recorder. Each observer callback redraws only its own part of
 * the tile, and the work is posted to the UI thread through the Activity. setActivity must
 * therefore be called before any update can run. pause() sets a flag that makes every update
 * method return without touching views, and resume() clears it and redraws the whole tile.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.akrecordercontrol.widget.LevelMeter;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingMediaInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakHoldInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingTimeInfo;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

public class MultiMonitorItem extends FrameLayout {

	/**
	 * Used only to post view work to the UI thread; while it is null, every *OnUiThread method
	 * does nothing and the tile never redraws.
	 */
	private Activity mActivity = null;
	
	private Recorder mRecorder = null;
	/**
	 * While true, each update method returns at once, so data that changes during a pause is
	 * dropped until resume() redraws everything.
	 */
	private boolean mPaused = false;
	
	// == UI ==
	private View mRecorderContent = null;
	private ImageView mEmptyView = null;
	private TextView mCurrentTimeView = null;
	private TextView mFileNameView = null;
	private TextView mFormatInfoView = null;
	private TextView mDeviceNameView = null;
	private TextView mBatteryInfoView = null;
	private TextView mStateView = null;
	private LevelMeter mLeftLevelMeter = null;
	private LevelMeter mRightLevelMeter = null;
	
	// == Settings Info ==
	private boolean mPreRecording = false;
	
	
    public MultiMonitorItem(Context context) {
        this(context, null);
    }

    public MultiMonitorItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors end here, so the layout is inflated and the view fields are set
     * before any setter can run.
     */
    public MultiMonitorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initView();
    }

    private void initView() {
    	Context context = getContext();
        if( context != null ) {
        	// With attachToRoot true, inflate returns this FrameLayout itself, so the lookups
        	// below search the freshly inflated children.
        	View view = LayoutInflater.from(context).inflate(R.layout.multi_monitor_item, this, true);
        	
    		mRecorderContent = view.findViewById(R.id.recorder_content);
        	mEmptyView = (ImageView)view.findViewById(R.id.empty_view);
        	mCurrentTimeView = (TextView)view.findViewById(R.id.current_time_view);
        	mFileNameView = (TextView)view.findViewById(R.id.file_name_view);
        	mFormatInfoView = (TextView)view.findViewById(R.id.format_info_view);
        	mDeviceNameView = (TextView)view.findViewById(R.id.device_name_view);
        	mBatteryInfoView = (TextView)view.findViewById(R.id.battery_info_view);
        	mStateView = (TextView)view.findViewById(R.id.state_view);
        	mLeftLevelMeter = (LevelMeter)view.findViewById(R.id.left_levelmeter);
        	mRightLevelMeter = (LevelMeter)view.findViewById(R.id.right_levelmeter);
        	
    		// The null checks let initialization finish even if a meter id is not found in the
    		// layout.
    		if( mLeftLevelMeter != null ) {
    			mLeftLevelMeter.setTitleTypeface(TypefaceHelper.getInstance(context).getRobotoLTypeface());
    			mLeftLevelMeter.setValueTypeface(TypefaceHelper.getInstance(context).getRobotoMTypeface());
    			mLeftLevelMeter.setIndicatorTypeface(TypefaceHelper.getInstance(context).getRobotoLTypeface());
    		}
    		if( mRightLevelMeter != null ) {
    			mRightLevelMeter.setTitleTypeface(TypefaceHelper.getInstance(context).getRobotoLTypeface());
    			mRightLevelMeter.setValueTypeface(TypefaceHelper.getInstance(context).getRobotoMTypeface());
    			mRightLevelMeter.setIndicatorTypeface(TypefaceHelper.getInstance(context).getRobotoLTypeface());
    		}
        }
    }
    
    public void setActivity(Activity activity) {
    	mActivity = activity;
    }

	/**
	 * Registers this tile's observers on the new recorder and queues a full redraw; a null
	 * recorder registers nothing and the redraw shows the empty image, and the tile is clickable
	 * only while a recorder is set.
	 */
	public void setRecorder(Recorder recorder) {
		mRecorder = recorder;

		addRecorderObserver();

		updateViewOnUiThread();
		
		setClickable(mRecorder != null);
	}
	
	public Recorder getRecorder() {
		return mRecorder;
	}

	/**
	 * A full redraw is needed because updates that arrived during the pause were discarded.
	 */
	public void resume() {
		mPaused = false;
		updateViewOnUiThread();
	}
	
	public void pause() {
		mPaused = true;
	}
	
	/**
	 * Observers are removed before the field is cleared because removeRecorderObserver reaches the
	 * recorder through mRecorder; the views are not redrawn here.
	 */
	public void dismiss() {
		removeRecorderObserver();
		mRecorder = null;
	}
	
	/**
	 * Views may only be changed on the UI thread; runOnUiThread runs the task at once when already
	 * on that thread and otherwise queues it.
	 */
	private void updateViewOnUiThread(){
		if( mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateView();
				}
			});
		}
	}

	/**
	 * Shows either the recorder content or the empty image, then refreshes every part of the tile
	 * in turn.
	 */
	private void updateView() {
		if( mPaused ) {
			return;
		}
		if( mRecorder != null ) {
			mRecorderContent.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			updateTimeInfoView();
			updateFileNameView();
			updateFormatInfoView();
			updateBatteryInfoView();
			updateDeviceNameView();
			updateStateView();
			updateLevelMeter();
		}
		else {
			mEmptyView.setVisibility(View.VISIBLE);
			mRecorderContent.setVisibility(View.GONE);
		}
	}
	
	private void updateTimeInfoViewOnUiThread(){
		if( mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateTimeInfoView();
				}
			});
		}
	}

	/**
	 * In INITIALIZED the available recording time is shown in the available-time color; in any
	 * other state the total recorded time is shown in the current-time color, so a started
	 * recorder switches both text and color.
	 */
	private void updateTimeInfoView() {
		if( mPaused ) {
			return;
		}
		// Without a known state the shown time is left as it was rather than reset.
		if( mRecorder == null || mRecorder.getRecorderStateInfo() == null ) {
			return;
		}
		RecorderState recorderState = mRecorder.getRecorderStateInfo().getRecorderState();
		if( recorderState == null ) {
			return;
		}
		
		RecordingTimeInfo recordingTimeInfo = mRecorder.getRecordingTimeInfo();
		
		getResources().getString(R.string.default_time);
		String currentTime = null;
		int textColorID = Utils.getResourceColor(getContext(), R.color.available_time_text_color);
		
		if( recorderState == RecorderState.INITIALIZED ) {
			currentTime = Utils.validateTimeString(getContext(), (recordingTimeInfo != null) ? recordingTimeInfo.getAvailableRecTime() : null);
		}
		else {
			currentTime = Utils.validateTimeString(getContext(), (recordingTimeInfo != null) ? recordingTimeInfo.getTotalRecTime() : null);
			textColorID = Utils.getResourceColor(getContext(), R.color.current_time_text_color);
		}
		// If validateTimeString yields null, the previous text and color stay.
		if( mCurrentTimeView != null && currentTime != null ) {
			mCurrentTimeView.setText(currentTime);
			mCurrentTimeView.setTextColor(textColorID);
		}
	}
	
	private void updateFileNameViewOnUiThread(){
		if( mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateFileNameView();
				}
			});
		}
	}

	/**
	 * The real file name appears only once the recorder has left INITIALIZED; before that, or when
	 * media info is missing or the name is empty, the default file name is shown.
	 */
	private void updateFileNameView() {
		if( mPaused ) {
			return;
		}
		if( mFileNameView == null || mRecorder == null || mRecorder.getRecorderStateInfo() == null ) {
			return;
		}

		String defaultFileName = getResources().getString(R.string.default_file_name);
		String currentFileName = defaultFileName;
		
		RecorderState recorderState = mRecorder.getRecorderStateInfo().getRecorderState();
		if( recorderState != null && recorderState != RecorderState.INITIALIZED ) {
			RecordingMediaInfo recordingMediaInfo = mRecorder.getRecordingMediaInfo();
			if( recordingMediaInfo != null ) {
				currentFileName = recordingMediaInfo.getCurrentFileName();
				if( currentFileName == null || currentFileName.isEmpty() ) {
					currentFileName = defaultFileName;
				}
			}
		}
		
		mFileNameView.setText(currentFileName);
	}

	private void updateFormatInfoViewOnUiThread() {
		if( mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateFormatInfoView();
				}
			});
		}
	}
	
	/**
	 * The sample rate is taken from one of three settings: the DSD rate for DSD format, the 32-bit
	 * rate when bit depth is 32, and the plain rate otherwise. For example, PCM at 24 bits reads
	 * getSamplerate(). If format, bit depth or rate is missing, the default format text is shown
	 * instead.
	 */
	private void updateFormatInfoView() {
		if( mPaused ) {
			return;
		}
		if( mFormatInfoView == null || mRecorder == null || mRecorder.getSettingsInfo() == null ) {
			return;
		}
		
		RecordFormat format = mRecorder.getSettingsInfo().getFormat();
		UnsignedIntegerTwoBytes bitdepth = mRecorder.getSettingsInfo().getBitdepth();
		UnsignedIntegerFourBytes samplerate = null;
		if( format == RecordFormat.DSD ) {
			samplerate = mRecorder.getSettingsInfo().getSamplerateDSD();
		}
		else if( bitdepth != null && bitdepth.getValue().intValue() == 32 ) {
			samplerate = mRecorder.getSettingsInfo().getSamplerate32(); 
		}
		else {
			samplerate = mRecorder.getSettingsInfo().getSamplerate();
		}
		
		if( format != null && bitdepth != null && samplerate != null ) {
			String formatInfo = Utils.getFormatInfoString(getContext(), format, bitdepth.getValue().intValue(), samplerate.getValue().intValue());
			mFormatInfoView.setText(formatInfo);
		}
		else {
			String defaultFormatInfo = Utils.getDefaultFormatInfoString(getContext());
			mFormatInfoView.setText(defaultFormatInfo);
		}
	}
	
	private void updateBatteryInfoViewOnUiThread() {
		if( mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateBatteryInfoView();					
				}
			});
		}
	}

	/**
	 * A missing battery level is shown as 0; the recorder level is passed as the first format
	 * argument and the device level as the second, and Locale.US keeps the digits in ASCII form.
	 */
	private void updateBatteryInfoView() {
		if( mPaused ) {
			return;
		}
		if( mBatteryInfoView == null || mRecorder == null || mRecorder.getDeviceInfo() == null ) {
			return;
		}
		int deviceBatteryLevel = 0;
		int recorderBatteryLevel = 0;
		UnsignedIntegerFourBytes batteryLevel = mRecorder.getDeviceInfo().getDeviceBatteryLevel();
		if( batteryLevel != null ) {
			deviceBatteryLevel = batteryLevel.getValue().intValue();
		}
		batteryLevel = mRecorder.getDeviceInfo().getRecorderBatteryLevel();
		if( batteryLevel != null ) {
			recorderBatteryLevel = batteryLevel.getValue().intValue();
		}

		String batteryInfo = String.format(Locale.US, getResources().getString(R.string.battery_info), recorderBatteryLevel, deviceBatteryLevel);
		mBatteryInfoView.setText(batteryInfo);
	}
	
	/**
	 * No recorder gives an empty name; the recorder state is not consulted for this field.
	 */
	private void updateDeviceNameView() {
		if( mPaused ) {
			return;
		}
		if( mDeviceNameView == null ) {
			return;
		}
		String deviceName = "";
		if( mRecorder != null ) {
			deviceName = Utils.getDeviceName(getContext(), mRecorder.getDevice());
		}
		mDeviceNameView.setText(deviceName);
	}
	
	private void updateStateViewOnUiThread() {
		if( mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateStateView();
				}
			});
		}
	}

	/**
	 * Maps the recorder state to a label; only RECORDING uses the recording background, and every
	 * other state keeps the pause background.
	 */
	private void updateStateView() {
		if( mPaused ) {
			return;
		}
		if( mStateView == null || mRecorder == null || mRecorder.getRecorderStateInfo() == null ) {
			return;
		}
		String state = "";
		int backgroundResId = R.drawable.screen_pause_text_bg;
		
		RecorderState recorderState = mRecorder.getRecorderStateInfo().getRecorderState();
		
		// Pre-recording counts only when the setting is true and the format is not DSD. For
		// example, pre-recording on with DSD shows the plain monitoring label.
		boolean preRecording = false;
		if( mRecorder.getSettingsInfo() != null ) {
			Boolean prerecording = mRecorder.getSettingsInfo().getPreRecording();
			RecordFormat format = mRecorder.getSettingsInfo().getFormat();
			if( prerecording != null ) {
				preRecording = (prerecording != false) && (format != RecordFormat.DSD);
			}
		}

		if( recorderState == RecorderState.INITIALIZED ) {
			state = getResources().getString(R.string.state_ready);
		}
		else if( recorderState == RecorderState.READY ) {
			state = getResources().getString(R.string.state_preparing);
		}
		else if( recorderState == RecorderState.MONITORING ) {
			if( preRecording ) {
				state = getResources().getString(R.string.state_pre_recording);
				if( mRecorder.getRecordingTimeInfo() != null ) {
					UnsignedIntegerTwoBytes preRecTime = mRecorder.getRecordingTimeInfo().getCurrentPreRecTime();
					if( preRecTime != null ) {
						// The label gets the current pre-recording time appended after " - ", in
						// the form produced by the unsigned value's toString().
						state += " - " + preRecTime.toString();
						mPreRecording = true;
					}
				}
			}
			else {
				state = getResources().getString(R.string.state_monitoring);
			}
		}
		else if( recorderState == RecorderState.RECORDING ) {
			state = getResources().getString(R.string.state_recording);
			backgroundResId = R.drawable.screen_rec_text_bg;
		}
		else if( recorderState == RecorderState.PAUSED ) {
			state = getResources().getString(R.string.state_paused);
		}
		else if( recorderState == RecorderState.ERROR ) {
			state = getResources().getString(R.string.state_error);
		}
		else if( recorderState == RecorderState.STOPPED ) {
			state = getResources().getString(R.string.state_stopped);
		}
		else if( recorderState != null ) {
			// other states leave the view unchanged
			state = null;	
		}

		// A null state leaves the initial empty string and hides the view; an unlisted non-null
		// state sets null above, which leaves the view untouched.
		if( state != null ) {
			if( state.isEmpty() ) {
				mStateView.setVisibility(View.GONE);
			}
			else {
				mStateView.setText(state);
				mStateView.setBackgroundResource(backgroundResId);
				mStateView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void updateLevelMeterOnUiThread() {
		if( mActivity != null ) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateLevelMeter();
				}
			});
		}
	}
	
	/**
	 * While the state is null or INITIALIZED, all levels stay at 0 and the over flags stay false,
	 * so the meters fall to rest; a missing individual value also defaults to 0 or false.
	 */
	private void updateLevelMeter() {
		if( mPaused ) {
			return;
		}
		if( mRecorder == null || mRecorder.getRecorderStateInfo() == null ) {
			return;
		}
		double amplitude_L = 0.0;
		double amplitude_R = 0.0;
		double amplitudeHold_L = 0.0;
		double amplitudeHold_R = 0.0;
		boolean overHold_L = false;
		boolean overHold_R = false;
		
		RecorderState recorderState = mRecorder.getRecorderStateInfo().getRecorderState();
		if( recorderState != null && recorderState != RecorderState.INITIALIZED ) {
			RecordingPeakInfo recordingPeakInfo = mRecorder.getRecordingPeakInfo();
			RecordingPeakHoldInfo recordingPeakHoldInfo = mRecorder.getRecordingPeakHoldInfo();
			
			if( recordingPeakInfo != null ) {
				if( recordingPeakInfo.getPeakLevelL() != null ) { 
					amplitude_L = recordingPeakInfo.getPeakLevelL().doubleValue();
				}
				if( recordingPeakInfo.getPeakLevelR() != null ) { 
					amplitude_R = recordingPeakInfo.getPeakLevelR().doubleValue();
				}
			}
			if( recordingPeakHoldInfo != null ) {
				if( recordingPeakHoldInfo.getPeakHoldLevelL() != null ) {
					amplitudeHold_L = recordingPeakHoldInfo.getPeakHoldLevelL().doubleValue();
				}
				if( recordingPeakHoldInfo.getPeakHoldLevelR() != null ) {
					amplitudeHold_R = recordingPeakHoldInfo.getPeakHoldLevelR().doubleValue();
				}
				if( recordingPeakHoldInfo.getOverPeakL() != null ) { 
					overHold_L = recordingPeakHoldInfo.getOverPeakL();
				}
				if( recordingPeakHoldInfo.getOverPeakR() != null ) { 
					overHold_R = recordingPeakHoldInfo.getOverPeakR();
				}
			}
		}
		// The live over flag is computed here from the peak reaching 32767.0 (for example, 32767.0
		// gives true and 32766.9 gives false), while the held over flags come from the peak-hold
		// info.
		boolean over_L = (amplitude_L >= 32767.0);
		boolean over_R = (amplitude_R >= 32767.0);
		if( mLeftLevelMeter != null ) {
			mLeftLevelMeter.setPeakAmplitude(amplitude_L, amplitudeHold_L, over_L, overHold_L);
		}
		if( mRightLevelMeter != null ) {
			mRightLevelMeter.setPeakAmplitude(amplitude_R, amplitudeHold_R, over_R, overHold_R);
		}
	}
	
	// == Observer ==
	private void addRecorderObserver() {
		// Seven observers, one per kind of recorder data; removeRecorderObserver removes the same
		// seven, so both lists must change together.
		if( mRecorder != null ) {
			mRecorder.addRecorderStateInfoObserver(mRecorderStateInfoObserver);
			mRecorder.addRecordingMediaInfoObserver(mRecordingMediaInfoObserver);
			mRecorder.addRecordingTimeInfoObserver(mRecordingTimeInfoObserver);
			mRecorder.addRecordingPeakInfoObserver(mRecordingPeakInfoObserver);
			mRecorder.addRecordingPeakHoldInfoObserver(mRecordingPeakHoldInfoObserver);
			mRecorder.addDeviceInfoObserver(mDeviceInfoObserver);
			mRecorder.addSettingsInfoObserver(mSettingsInfoObserver); 
		}
	}
	
	private void removeRecorderObserver() {
		if( mRecorder != null ) {
			mRecorder.removeRecorderStateInfoObserver(mRecorderStateInfoObserver);
			mRecorder.removeRecordingMediaInfoObserver(mRecordingMediaInfoObserver);
			mRecorder.removeRecordingTimeInfoObserver(mRecordingTimeInfoObserver);
			mRecorder.removeRecordingPeakInfoObserver(mRecordingPeakInfoObserver);
			mRecorder.removeRecordingPeakHoldInfoObserver(mRecordingPeakHoldInfoObserver);
			mRecorder.removeDeviceInfoObserver(mDeviceInfoObserver);
			mRecorder.removeSettingsInfoObserver(mSettingsInfoObserver); 
		}
	}
	
	/**
	 * A state change can affect every part of the tile, so the whole view is redrawn.
	 */
	private Observer mRecorderStateInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			updateViewOnUiThread();
		}
	};
	
	/**
	 * Media info changes refresh the file name and also the time display.
	 */
	private Observer mRecordingMediaInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			updateTimeInfoViewOnUiThread();
			updateFileNameViewOnUiThread();
		}
	};
	
	/**
	 * The state view is refreshed too only after pre-recording has shown a counter, keeping that
	 * counter in step with the time.
	 */
	private Observer mRecordingTimeInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			updateTimeInfoViewOnUiThread();
			if( mPreRecording ) {
				updateStateViewOnUiThread();
			}
		}
	};

	/**
	 * Peak and peak-hold changes both feed the single meter update, which reads both values each
	 * time.
	 */
	private Observer mRecordingPeakInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			updateLevelMeterOnUiThread();
		}
	};
	
	private Observer mRecordingPeakHoldInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			updateLevelMeterOnUiThread();
		}
	};
	
	private Observer mDeviceInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			updateBatteryInfoViewOnUiThread();
		}
	};
	
	/**
	 * Settings carry the format, bit depth and rates as well as the pre-recording flag, so both
	 * the format text and the state label can change.
	 */
	private Observer mSettingsInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			updateFormatInfoViewOnUiThread();
			updateStateViewOnUiThread();
		}
	};
	
}
