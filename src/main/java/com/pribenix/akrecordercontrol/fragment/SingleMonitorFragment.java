/*
 * Shows a live monitor screen for a single recorder: elapsed or remaining time, track and file
 * name, format, battery levels, device name, transport state, input-setting indicators and two
 * stereo level meters. It registers with the application's RecorderManager and attaches one
 * Observer per recorder data group to the current recorder. Each observer posts work to the UI
 * thread through a matching *OnUiThread helper, and that helper calls the view-update method for
 * the data that changed. Every update method returns early unless the fragment is resumed and
 * visible, so onResume and onHiddenChanged run a full updateView to catch up. When the tab
 * changes, the observers move from the previous recorder to the new one.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.model.RecorderManagerListener;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.akrecordercontrol.widget.LevelMeter;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingMediaInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakHoldInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingTimeInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

public class SingleMonitorFragment extends Fragment implements RecorderManagerListener, 
	View.OnClickListener{
	
	private final String TAG = LogHelper.makeLogTag(SingleMonitorFragment.class);

	/**
	 * Taken from the application in onActivityCreated and null before that, so getCurrentRecorder
	 * returns null and updates do nothing until the activity exists.
	 */
	private RecorderManager mRecorderManager = null;
	
	private TextView mCurrentTimeTitleView = null;
	private TextView mCurrentTimeView = null;
	private TextView mTotalTimeTitleView = null;
	private TextView mTotalTimeView = null;
	private TextView mSlashView = null;
	private TextView mFileNameView = null;
	private TextView mFormatInfoView = null;
	private TextView mBatteryInfoView = null;
	private TextView mDeviceNameView = null;
	private TextView mStateView = null;
	private TextView mLimiterView = null;
	private TextView mLowCutFilterView = null;
	private TextView mPhantomPowerView = null;
	private LevelMeter mLeftLevelMeter = null;
	private LevelMeter mRightLevelMeter = null;
	private ImageButton mResetPeakButton = null;
	
	/**
	 * Remembers which recorder the observers are attached to, so onDestroy can detach from that
	 * same recorder even if the current recorder list has changed since.
	 */
	private Recorder mObservedRecorder = null;
	
	/**
	 * True only after updateStateView has shown a pre-recording time; while it is set, each
	 * recording-time notification also refreshes the state view so that time stays current.
	 */
	private boolean mPreRecording = false;
	
	/**
	 * Any recorder state change can affect every view (time mode, file name, meters, state label),
	 * so a full refresh is posted.
	 */
	private Observer mRecorderStateInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) 
		{
			updateViewOnUiThread();
		}
	};
	
	/**
	 * Media info carries the current track number and file name, which feed the time title and the
	 * file name view.
	 */
	private Observer mRecordingMediaInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) 
		{
			updateTimeInfoViewOnUiThread();
			updateFileNameViewOnUiThread();
		}
	};
	
	/**
	 * Time ticks refresh the time views every time; the state view is refreshed only while it
	 * shows a pre-recording time, which comes from the same time info.
	 */
	private Observer mRecordingTimeInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) 
		{
			updateTimeInfoViewOnUiThread();
			if (mPreRecording)
			{
				updateStateViewOnUiThread();
			}
		}
	};
	
	/**
	 * Live peak values and held peak values both feed the same level meter refresh, so both
	 * observers post updateLevelMeter.
	 */
	private Observer mRecordingPeakInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) 
		{
			updateLevelMeterOnUiThread();
		}
	};
	
	private Observer mRecordingPeakHoldInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) 
		{
			updateLevelMeterOnUiThread();
		}
	};
	
	/**
	 * Device info is used here only for the two battery levels.
	 */
	private Observer mDeviceInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) 
		{
			updateBatteryInfoViewOnUiThread();
		}
	};
	
	/**
	 * Settings decide the format text, whether monitoring counts as pre-recording, whether the
	 * reset-peak button shows, and the limiter, low-cut and phantom indicators, so all four are
	 * refreshed.
	 */
	private Observer mSettingsInfoObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) 
		{
			updateFormatInfoViewOnUiThread();
			updateStateViewOnUiThread();
			updateResetPeakButtonOnUiThread();
			updateSettingsInfoOnUiThread();
		}
	};
	
	/**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SingleMonitorFragment.
     */
    public static SingleMonitorFragment newInstance() {
        return new SingleMonitorFragment();
    }

    public SingleMonitorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	LogHelper.d(TAG, "onCreateView", "Create SingleMonitorFragment");
    	
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.single_monitor_fragment, container, false);
    }
    
    /**
     * findViewById returns null for ids the inflated layout lacks; every update method checks its
     * view for null, so a layout can leave out any of these widgets.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	super.onViewCreated(view, savedInstanceState);
    	
    	LogHelper.d(TAG, "onViewCreated", "SingleMonitorFragment is created");
    	
		mCurrentTimeTitleView = (TextView)view.findViewById(R.id.current_time_title_view);
		mCurrentTimeView = (TextView)view.findViewById(R.id.current_time_view);
		mTotalTimeTitleView = (TextView)view.findViewById(R.id.total_time_title_view);
		mTotalTimeView = (TextView)view.findViewById(R.id.total_time_view);
		mSlashView = (TextView)view.findViewById(R.id.slash_view);
		mFileNameView = (TextView)view.findViewById(R.id.file_name_view);
		mFormatInfoView = (TextView)view.findViewById(R.id.format_info_view);
		mBatteryInfoView = (TextView)view.findViewById(R.id.battery_info_view);
		mDeviceNameView = (TextView)view.findViewById(R.id.device_name_view);
		mStateView = (TextView)view.findViewById(R.id.state_view);
		mLimiterView = (TextView)view.findViewById(R.id.Limiter_view);
		mLowCutFilterView = (TextView)view.findViewById(R.id.low_cut_filter_view);
		mPhantomPowerView = (TextView)view.findViewById(R.id.phantom_power_view);
		
		mLeftLevelMeter = (LevelMeter)view.findViewById(R.id.left_levelmeter);
		mRightLevelMeter = (LevelMeter)view.findViewById(R.id.right_levelmeter);
		
		mResetPeakButton = (ImageButton)view.findViewById(R.id.reset_peak_button);
		// Only the reset-peak button handles clicks; onClick routes it by id.
		if (mResetPeakButton != null)
		{
			mResetPeakButton.setOnClickListener(this);
		}
		
		// Both meters get the same three typefaces; when there is no activity the meters keep
		// their default typefaces.
		Activity activity = getActivity();
		if (activity != null)
		{
			if (mLeftLevelMeter != null)
			{
				mLeftLevelMeter.setTitleTypeface(
						TypefaceHelper.getInstance(activity).getRobotoLTypeface());
				mLeftLevelMeter.setValueTypeface(
						TypefaceHelper.getInstance(activity).getRobotoMTypeface());
				mLeftLevelMeter.setIndicatorTypeface(
						TypefaceHelper.getInstance(activity).getRobotoLTypeface());
			}
			
			if (mRightLevelMeter != null)
			{
				mRightLevelMeter.setTitleTypeface(
						TypefaceHelper.getInstance(activity).getRobotoLTypeface());
				mRightLevelMeter.setValueTypeface(
						TypefaceHelper.getInstance(activity).getRobotoMTypeface());
				mRightLevelMeter.setIndicatorTypeface(
						TypefaceHelper.getInstance(activity).getRobotoLTypeface());
			}
		}
    }
    
    /**
     * The listener and observers are registered here and removed in onDestroy, not in the view
     * callbacks, so notifications keep arriving while the view is paused or hidden and are dropped
     * by the isResumed/isHidden checks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	LogHelper.d(TAG, "onActivityCreated", "SingleMonitorFragment Activity is created");
    	
    	// The manager must already exist in the application instance, because it is used without a
    	// null check right after.
    	mRecorderManager = RecorderControlApplication.getInstance().getRecorderManager();
    	mRecorderManager.addRecorderManagerListener(this);
    	
    	// Attaches to whichever recorder is current now; if there is not exactly one, nothing is
    	// attached until onChangeTabIndex supplies a recorder.
    	addRecorderObserver();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	LogHelper.d(TAG, "onResume", "SingleMonitorFragment is resumed");
    	
        // Changes that arrived while the fragment was paused were skipped by the update guards, so
        // everything is redrawn on resume.
        updateView();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	LogHelper.d(TAG, "onPause", "SingleMonitorFragment is paused");
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
    	super.onHiddenChanged(hidden);
    	
    	LogHelper.d(TAG, "onHiddenChanged", "SingleMonitorFragment is " + 
    			(hidden ? "hidden" : "shown"));
    	
    	// isHidden() is already false at this point, so updateView passes its guard and redraws
    	// what was skipped while hidden.
    	if (!hidden)
    	{
    		updateView();
    	} 
    }
    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	
    	LogHelper.d(TAG, "onDestroyView", "SingleMonitorFragment view is destroyed");
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	LogHelper.d(TAG, "onDestroy", "SingleMonitorFragment is destroyed");
    	
    	if (mRecorderManager != null)
    	{
    		// Unregisters before the observers are detached, so a late tab change cannot attach
    		// observers to a new recorder after this.
    		mRecorderManager.removeRecorderManagerListener(this);
    	}
    	removeRecorderObserver();
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.reset_peak_button:
			{
				// The button exists only while peak hold is MANUAL (see updateResetPeakButton), so
				// this path runs only in that mode.
				resetPeakData();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onChangeCurrentRecorders(Recorder[] currentRecorders) {
		// Nothing to do
		
	}

	@Override
	public void onChangeSelectedRecorders(Recorder[] selectedRecorders) {
		// Nothing to do
		
	}

	@Override
	public void onChangeTabIndex(int prevIndex, Recorder prevRecorder, 
			int currentIndex, Recorder currentRecorder) 
	{
		// Detaches from the recorder of the previous tab before attaching to the new one, so each
		// recorder's changes reach only the tab that shows it.
		removeRecorderObserver(prevRecorder);
		if (currentRecorder != null)
		{
			addRecorderObserver(currentRecorder);
			// Posted to the UI thread because this listener callback may arrive off it; the new
			// recorder's current data is drawn without waiting for its next notification.
			updateViewOnUiThread();
		}
	}

    private void resetPeakData()
    {
    	// Uses the recorder from the manager's current list, which can differ from
    	// mObservedRecorder; with zero or several current recorders nothing is reset.
    	Recorder recorder = getCurrentRecorder();
    	if (recorder != null)
    	{
    		recorder.resetPeakData(null);
    	}
    }
	
    /**
     * Observers can fire on any thread, so view work is posted to the activity's UI thread; with
     * no activity (fragment detached) the update is dropped.
     */
    private void updateViewOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					
					updateView();
				}
			});
    	}
    }
    
    private void updateView()
    {
    	// The guard here and in each update method keeps a queued runnable that runs after pause
    	// or hide from touching the views.
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	updateTimeInfoView();
    	updateFileNameView();
    	updateFormatInfoView();
    	updateBatteryInfoView();
    	updateDeviceNameView();
    	updateStateView();
    	updateSettingsInfo();
    	updateLevelMeter();
    	updateResetPeakButton();
    }

    private void updateTimeInfoViewOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					updateTimeInfoView();
				}
			});
    	}
    }
    
    /**
     * Has two modes: before recording (INITIALIZED) it shows the remaining recordable time under
     * the "remain" title and hides the total and slash; in any other state it shows the track
     * number, the current recording time and the total time.
     */
    private void updateTimeInfoView()
    {
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	Recorder recorder = getCurrentRecorder();
    	// Without a recorder or its state info the time views keep what they showed last.
    	if (recorder == null || recorder.getRecorderStateInfo() == null)
    	{
    		return;
    	}
    	
    	RecorderState recorderState = recorder.getRecorderStateInfo().getRecorderState();
    	if (recorderState == null)
    	{
    		return;
    	}
    	
		// These defaults cover the INITIALIZED mode; totalTimeTitle and totalTimeString stay null
		// there, which is what hides the total view and slash below.
		String currentTimeTitle = getResources().getString(R.string.remain);
		String currentTimeString = getResources().getString(R.string.default_time);
		String totalTimeTitle = null;
		String totalTimeString = null;
		int textColor = Utils.getResourceColor(
				getActivity(), R.color.available_time_text_color);
		
		Activity activity = getActivity();
    	RecordingMediaInfo recordingMediaInfo = recorder.getRecordingMediaInfo();
		RecordingTimeInfo recordingTimeInfo = recorder.getRecordingTimeInfo();
		
		String trackNumberFormat = getResources().getString(R.string.track_number);
		// Example: INITIALIZED with available time from recordingTimeInfo gives title "remain"
		// plus that time in the available-time colour; with no time info, validateTimeString
		// receives null.
		if (recorderState == RecorderState.INITIALIZED)
		{
			String availableRecordingTimeString = null;
			if (recordingTimeInfo != null)
			{
				availableRecordingTimeString = recordingTimeInfo.getAvailableRecTime();
			}
			currentTimeString = Utils.validateTimeString(
					activity, availableRecordingTimeString);
		}
		else
		{
			if (recordingMediaInfo != null && recordingMediaInfo.getCurrentTrack() != null)
			{
				// The track number fills the localized track_number format string, using Locale.US
				// so digits are always ASCII.
				currentTimeTitle = String.format(Locale.US, 
						trackNumberFormat, 
						recordingMediaInfo.getCurrentTrack().getValue().intValue());
			}
			else
			{
				// With no media info or track yet, track 1 is shown.
				currentTimeTitle = String.format(Locale.US, 
						trackNumberFormat, 1);
			}
			
			String currentRecordingTimeString = null;
			if (recordingTimeInfo != null)
			{
				currentRecordingTimeString = recordingTimeInfo.getCurrentRecTime();
			}
			currentTimeString = Utils.validateTimeString(
					activity, currentRecordingTimeString);
			// The colour switch applies to both current-time views below, so the title and value
			// always share a colour.
			textColor = Utils.getResourceColor(
					getActivity(), R.color.current_time_text_color);
			totalTimeTitle = getResources().getString(R.string.whole);
			
			String totalRecordingTimeString = null;
			if (recordingTimeInfo != null)
			{
				totalRecordingTimeString = recordingTimeInfo.getTotalRecTime();
			}
			totalTimeString = Utils.validateTimeString(
					activity, totalRecordingTimeString);
		}
		
		// In every branch the current title and time are non-null, since getString and the format
		// results are used; the checks only protect against missing views.
		if (mCurrentTimeTitleView != null && currentTimeTitle != null)
		{
			mCurrentTimeTitleView.setText(currentTimeTitle);
			mCurrentTimeTitleView.setTextColor(textColor);
		}
		
		if (mCurrentTimeView != null && currentTimeString != null)
		{
			mCurrentTimeView.setText(currentTimeString);
			mCurrentTimeView.setTextColor(textColor);
		}
		
		// The total title and total time are shown or hidden together with the slash, because all
		// of them are null only in INITIALIZED mode.
		if (mTotalTimeTitleView != null)
		{
			if (totalTimeTitle != null)
			{
				mTotalTimeTitleView.setText(totalTimeTitle);
				mTotalTimeTitleView.setVisibility(View.VISIBLE);
			}
			else
			{
				mTotalTimeTitleView.setVisibility(View.GONE);
			}
		}
		
		if (mTotalTimeView != null)
		{
			if (totalTimeString != null)
			{
				mTotalTimeView.setText(totalTimeString);
				mTotalTimeView.setVisibility(View.VISIBLE);
				
				if (mSlashView != null)
				{
					mSlashView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				mTotalTimeView.setVisibility(View.GONE);
				
				if (mSlashView != null)
				{
					mSlashView.setVisibility(View.GONE);
				}
			}
		}
    }
    
    private void updateFileNameViewOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					updateFileNameView();
				}
			});
    	}
    }

    /**
     * Shows the recorder's current file name only after recording has moved past INITIALIZED;
     * otherwise, or when the name is null or empty, the default_file_name string is shown.
     */
    private void updateFileNameView()
    {
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	if (mFileNameView == null)
    	{
    		return;
    	}
    	
    	Recorder recorder = getCurrentRecorder();
    	// A missing recorder or state info leaves the previous file name on screen instead of
    	// resetting it to the default.
    	if (recorder == null || recorder.getRecorderStateInfo() == null)
    	{
    		return;
    	}
    	
    	String fileNameString = getResources().getString(R.string.default_file_name);
    	
    	RecorderState recorderState = recorder.getRecorderStateInfo().getRecorderState();
    	if (recorderState != null && recorderState != RecorderState.INITIALIZED)
    	{
    		RecordingMediaInfo recordingMediaInfo = recorder.getRecordingMediaInfo();
			if (recordingMediaInfo != null)
			{
				String currentFileNameString = recordingMediaInfo.getCurrentFileName();
				if (currentFileNameString != null && !currentFileNameString.isEmpty())
				{
					fileNameString = currentFileNameString;
				}
			}
    	}
		
		mFileNameView.setText(fileNameString);
    }
    
    private void updateFormatInfoViewOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					
					updateFormatInfoView();
				}
			});
    	}
    }
    
    /**
     * Picks which of three sample-rate fields applies: DSD uses the DSD rate, non-DSD with a
     * 32-bit depth uses the 32-bit rate, and every other case uses the plain rate.
     */
    private void updateFormatInfoView()
    {
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	if (mFormatInfoView == null)
    	{
    		return;
    	}
    	
    	Recorder recorder = getCurrentRecorder();
    	if (recorder == null || recorder.getSettingsInfo() == null)
    	{
    		return;
    	}

    	RecordFormat recordFormat = recorder.getSettingsInfo().getFormat();
    	UnsignedIntegerTwoBytes bitDepth = recorder.getSettingsInfo().getBitdepth();
    	UnsignedIntegerFourBytes sampleRate = null;
    	
    	// Example: format DSD reads getSamplerateDSD whatever the bit depth; PCM with bitDepth 32
    	// reads getSamplerate32; PCM with bitDepth 24 or null reads getSamplerate.
    	if (recordFormat == RecordFormat.DSD)
    	{
    		sampleRate = recorder.getSettingsInfo().getSamplerateDSD();
    	}
    	else
    	{
	    	if (bitDepth != null && 
	    			bitDepth.getValue().intValue() == 32)
	    	{
	    		sampleRate = recorder.getSettingsInfo().getSamplerate32();
	    	}
	    	else
	    	{ 
	    		sampleRate = recorder.getSettingsInfo().getSamplerate();
	    	}
    	}
    	
    	// A null format, bit depth or chosen rate falls back to the default format string instead
    	// of a partial one, which also keeps the getValue calls below from seeing null.
    	if (recordFormat == null || bitDepth == null || sampleRate == null)
    	{
    		mFormatInfoView.setText(
    				Utils.getDefaultFormatInfoString(getActivity()));
    		return;
    	}
    	
    	// The unsigned jUPnP values are narrowed to int for display.
    	String formatInfoString = Utils.getFormatInfoString(
    			getActivity(), 
    			recordFormat, 
    			bitDepth.getValue().intValue(), 
    			sampleRate.getValue().intValue());
		
		mFormatInfoView.setText(formatInfoString);
    }
    
    private void updateBatteryInfoViewOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					updateBatteryInfoView();
				}
			});
    	}
    }

    /**
     * Shows recorder and device battery levels in one formatted string; a level the device has not
     * reported is shown as 0.
     */
    private void updateBatteryInfoView()
    {
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	if (mBatteryInfoView == null)
    	{
    		return;
    	}
    	
    	Recorder recorder = getCurrentRecorder();
    	if (recorder == null || recorder.getDeviceInfo() == null)
    	{
    		return;
    	}
    	
    	UnsignedIntegerFourBytes deviceBatteryLevel = 
    			recorder.getDeviceInfo().getDeviceBatteryLevel();
    	UnsignedIntegerFourBytes recorderBatteryLevel = 
    			recorder.getDeviceInfo().getRecorderBatteryLevel();
    	int deviceBatteryLevelValue = 0;
    	int recorderBatteryLevelValue = 0;

    	if (deviceBatteryLevel != null)
    	{
    		deviceBatteryLevelValue = deviceBatteryLevel.getValue().intValue();
    	}
    	if (recorderBatteryLevel != null)
    	{
    		recorderBatteryLevelValue = recorderBatteryLevel.getValue().intValue();
    	}
    	
    	String batteryLevelInfoFormat = getResources().getString(R.string.battery_info);
    	// The recorder level is the first format argument and the device level the second,
    	// matching the order in the battery_info resource.
    	String batteryLevelInfoString = String.format(
    			Locale.US, batteryLevelInfoFormat, recorderBatteryLevelValue, deviceBatteryLevelValue);
    	
    	mBatteryInfoView.setText(batteryLevelInfoString);
    }

    private void updateDeviceNameView()
    {
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	if (mDeviceNameView == null)
    	{
    		return;
    	}
    	
    	// With no current recorder the name is cleared to an empty string, unlike the other views,
    	// which keep their last text.
    	String deviceName = "";
    	Recorder recorder = getCurrentRecorder();
    	if (recorder != null)
    	{
    		deviceName = Utils.getDeviceName(getActivity(), recorder.getDevice());
    	}
    	
    	mDeviceNameView.setText(deviceName);
    }
    
    private void updateStateViewOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					updateStateView();
				}
			});
    	}
    }

    /**
     * Maps the recorder state to a label and background; in MONITORING it shows a pre-recording
     * label with the current pre-record time when pre-recording is on, and re-arms mPreRecording
     * so time ticks keep that time fresh.
     */
    private void updateStateView()
    {
    	// Cleared before the guards, so if this returns early (paused, hidden, no recorder) time
    	// ticks stop refreshing the state view until the next full or settings-triggered update.
    	mPreRecording = false;
    	
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	if (mStateView == null)
    	{
    		return;
    	}
    	
    	Recorder recorder = getCurrentRecorder();
    	if (recorder == null || recorder.getRecorderStateInfo() == null)
    	{
    		return;
    	}
    	
    	String stateString = "";
    	// Every state uses the pause background except RECORDING.
    	int backgroudResId = R.drawable.screen_pause_text_bg;
    	
    	RecorderState recorderState = recorder.getRecorderStateInfo().getRecorderState();
    	// Pre-recording counts only when the setting is true and the format is not DSD; a null
    	// setting or missing settings info means off.
    	boolean preRecording = false;
		if (recorder.getSettingsInfo() != null)
		{
			Boolean preRecord = recorder.getSettingsInfo().getPreRecording();
			RecordFormat recordFormat = recorder.getSettingsInfo().getFormat();
			
			if (preRecord != null)
			{
				preRecording = (preRecord && recordFormat != RecordFormat.DSD) ? true : false;
			}
		}
		
    	// A null recorderState falls through every branch with stateString still "", which hides
    	// the view below.
    	if (recorderState == RecorderState.INITIALIZED)
    	{
			stateString = getResources().getString(R.string.state_ready);
    	}
		else if (recorderState == RecorderState.READY)
    	{
			stateString = getResources().getString(R.string.state_preparing);
    	}
		else if (recorderState == RecorderState.MONITORING)
    	{
        	// Pre-recording is shown only in MONITORING; in other states the setting does not
        	// change the label.
        	if (preRecording)
        	{
    			stateString = getResources().getString(R.string.state_pre_recording);
    			
    			if (recorder.getRecordingTimeInfo() != null)
    			{
    				UnsignedIntegerTwoBytes preRecordingTime = recorder.getRecordingTimeInfo().getCurrentPreRecTime();
    				if (preRecordingTime != null)
    				{
    					// Example: pre-recording label plus a time value of 5 gives "<label> - 5";
    					// without a time value the plain label is shown and mPreRecording stays
    					// false.
    					stateString += " - " + preRecordingTime.toString();
        				
        				mPreRecording = true;
    				}
    			}
        	}
        	else
        	{
    			stateString = getResources().getString(R.string.state_monitoring);
        	}
    	}
    	else if (recorderState == RecorderState.RECORDING)
    	{
			stateString = getResources().getString(R.string.state_recording);
			backgroudResId = R.drawable.screen_rec_text_bg;
    	}
    	else if (recorderState == RecorderState.PAUSED)
    	{
			stateString = getResources().getString(R.string.state_paused);
    	}
    	else if (recorderState == RecorderState.ERROR)
    	{
			stateString = getResources().getString(R.string.state_error);
    	}
		else if (recorderState == RecorderState.STOPPED)
    	{
			stateString = getResources().getString(R.string.state_stopped);
    	}
    	else if (recorderState != null)
    	{
    		// Unknown state: leave the view unchanged
    		stateString = null;
    	}
    	
		// Three outcomes: null (unrecognised state) leaves the view as it was, empty hides it, and
		// any other text is shown with the chosen background.
		if (stateString != null)
		{
			if (stateString.isEmpty())
			{
				mStateView.setVisibility(View.GONE);
			}
			else
			{
				mStateView.setText(stateString);
				mStateView.setBackgroundResource(backgroudResId);
				mStateView.setVisibility(View.VISIBLE);
			}
		}
    }
    
    private void updateSettingsInfoOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					updateSettingsInfo();
				}
			});
    	}
    }

    /**
     * Each indicator is enabled or disabled to mirror its setting; a null setting leaves that
     * indicator in its previous state.
     */
    private void updateSettingsInfo()
    {
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	Recorder recorder = getCurrentRecorder();
    	if (recorder == null || recorder.getSettingsInfo() == null)
    	{
    		return;
    	}
    	
    	SettingsInfo settingsInfo = recorder.getSettingsInfo();
    	
    	Boolean limiterValue = settingsInfo.getLimiter();
    	Boolean lowCutFilterValue = settingsInfo.getLowCutFilter();
    	Boolean phantomPowerValue = settingsInfo.getPhantomPow();
    	
    	if (limiterValue != null && mLimiterView != null)
    	{
    		// The limiter and low-cut indicators show as enabled only when the setting is on and
    		// the recorder reports that setting as available; phantom power depends on its value
    		// alone.
    		mLimiterView.setEnabled(limiterValue 
    				&& recorder.isEnabledLimiterSettings());
    	}
    	
    	if (lowCutFilterValue != null && mLowCutFilterView != null)
    	{
    		mLowCutFilterView.setEnabled(lowCutFilterValue 
    				&& recorder.isEnabledLowCutFilterSettings());
    	}
    	
    	if (phantomPowerValue != null && mPhantomPowerView != null)
    	{
    		mPhantomPowerView.setEnabled(phantomPowerValue);
    	}
    }
    
    private void updateLevelMeterOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					
					updateLevelMeter();
				}
			});
    	}
    }
    
    /**
     * Drives both meters from the live peak, held peak and the device's over-peak flags; before
     * recording (INITIALIZED) or when data is missing, zeros and false are passed, which resets
     * the meters.
     */
    private void updateLevelMeter()
    {
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	Recorder recorder = getCurrentRecorder();
    	if (recorder == null || recorder.getRecorderStateInfo() == null)
    	{
    		return;
    	}
    	
    	double peakAmplitudeL = 0.0;
    	double peakAmplitudeR = 0.0;
    	double peakHoldAmplitudeL = 0.0;
    	double peakHoldAmplitudeR = 0.0;
    	boolean peakOverL = false;
    	boolean peakOverR = false;
    	
		RecorderState recorderState = recorder.getRecorderStateInfo().getRecorderState();
    	// Only INITIALIZED and a null state skip the peak data; every other state, including
    	// STOPPED and PAUSED, shows the last reported peaks.
    	if (recorderState != null && recorderState != RecorderState.INITIALIZED)
    	{
    		RecordingPeakInfo recordingPeakInfo = recorder.getRecordingPeakInfo();
    		RecordingPeakHoldInfo recordingPeakHoldInfo = recorder.getRecordingPeakHoldInfo();
    		
    		if (recordingPeakInfo != null)
    		{
    			if (recordingPeakInfo.getPeakLevelL() != null)
    			{
        			peakAmplitudeL = recordingPeakInfo.getPeakLevelL();
    			}
    			
    			if (recordingPeakInfo.getPeakLevelR() != null)
    			{
        			peakAmplitudeR = recordingPeakInfo.getPeakLevelR();
    			}
    		}
    		
    		if (recordingPeakHoldInfo != null)
    		{
    			if (recordingPeakHoldInfo.getPeakHoldLevelL() != null)
    			{
    				peakHoldAmplitudeL = recordingPeakHoldInfo.getPeakHoldLevelL();
    			}
    			
    			if (recordingPeakHoldInfo.getPeakHoldLevelR() != null)
    			{
    				peakHoldAmplitudeR = recordingPeakHoldInfo.getPeakHoldLevelR();
    			}
    			
        		if (recordingPeakHoldInfo.getOverPeakL() != null)
        		{
        			peakOverL = recordingPeakHoldInfo.getOverPeakL();
        		}
        		
        		if (recordingPeakHoldInfo.getOverPeakR() != null)
        		{
        			peakOverR = recordingPeakHoldInfo.getOverPeakR();
        		}
    		}
    	}
    	
    	boolean overPeakL = false;
		boolean overPeakR = false;
		
		// Separately from the device's over-peak flags, a live peak at or above Short.MAX_VALUE
		// (32767) marks full scale: a peak of 32767.0 sets overPeakL, while 32766.0 does not.
		if (peakAmplitudeL >= Short.MAX_VALUE)
		{
			overPeakL = true;
		}
		if (peakAmplitudeR >= Short.MAX_VALUE)
		{
			overPeakR = true;
		}
    	
		// The meter receives both the locally computed full-scale flag and the device-reported
		// over flag.
		if (mLeftLevelMeter != null)
		{
			mLeftLevelMeter.setPeakAmplitude(peakAmplitudeL, peakHoldAmplitudeL, overPeakL, peakOverL);
		}
		
		if (mRightLevelMeter != null)
		{
			mRightLevelMeter.setPeakAmplitude(peakAmplitudeR, peakHoldAmplitudeR, overPeakR, peakOverR);
		}
    }
    
    private void updateResetPeakButtonOnUiThread()
    {
    	Activity activity = getActivity();
    	if (activity != null)
    	{
    		activity.runOnUiThread(new Runnable() {
		
				@Override
				public void run() {
					
					updateResetPeakButton();
				}
			});
    	}
    }
    
    /**
     * The button is visible and enabled only in MANUAL peak-hold mode and hidden in any other
     * mode; when settings or the mode are unknown it is disabled, not hidden.
     */
    private void updateResetPeakButton()
    {
    	if (!isResumed() || isHidden())
    	{
    		return;
    	}
    	
    	if (mResetPeakButton == null)
    	{
    		return;
    	}
    	
    	Recorder recorder = getCurrentRecorder();
    	if (recorder == null || recorder.getSettingsInfo() == null)
    	{
    		// The button is disabled only if it is not already GONE, so a button hidden in a
    		// non-manual mode stays hidden while the settings are unknown.
    		if (mResetPeakButton.getVisibility() != View.GONE)
    		{
    			mResetPeakButton.setEnabled(false);
    		}
    		return;
    	}
    	
		RecordPeakHold peakHold = recorder.getSettingsInfo().getPeakHold();
		
		if (peakHold == null)
		{
    		if (mResetPeakButton.getVisibility() != View.GONE)
    		{
    			mResetPeakButton.setEnabled(false);
    		}

		}
		else if (peakHold == RecordPeakHold.MANUAL)
		{
	    	// Both enable and show are needed, because an earlier pass may have disabled or hidden
	    	// the button.
	    	mResetPeakButton.setEnabled(true);
	    	mResetPeakButton.setVisibility(View.VISIBLE);
		}
		else
		{
	    	mResetPeakButton.setVisibility(View.GONE);
		}
    }
    
    /**
     * Returns a recorder only when the manager's current list holds exactly one, since this screen
     * monitors a single device; zero or several current recorders give null, and every update then
     * skips or blanks its view.
     */
    private Recorder getCurrentRecorder()
    {
    	Recorder currentRecorder = null;
    	if (mRecorderManager != null)
    	{
	    	Recorder[] currentRecorders = mRecorderManager.getCurrentRecorders();
	    	if (currentRecorders != null && currentRecorders.length == 1)
	    	{
	    		currentRecorder = currentRecorders[0];
	    	}
    	}
    	
    	return currentRecorder;
    }

    /**
     * Add observer
     */
    private void addRecorderObserver()
    {
    	Recorder recorder = getCurrentRecorder();
    	addRecorderObserver(recorder);
    }
    
    /**
     * Registers all seven observers on one recorder and records it in mObservedRecorder; a null
     * recorder leaves both the observers and the field untouched.
     */
    private void addRecorderObserver(Recorder recorder)
    {
    	if (recorder != null)
    	{
        	mObservedRecorder = recorder;
        	recorder.addRecorderStateInfoObserver(mRecorderStateInfoObserver);
        	recorder.addRecordingMediaInfoObserver(mRecordingMediaInfoObserver);
        	recorder.addRecordingTimeInfoObserver(mRecordingTimeInfoObserver);
        	recorder.addRecordingPeakInfoObserver(mRecordingPeakInfoObserver);
        	recorder.addRecordingPeakHoldInfoObserver(mRecordingPeakHoldInfoObserver);
        	
        	recorder.addDeviceInfoObserver(mDeviceInfoObserver);
        	recorder.addSettingsInfoObserver(mSettingsInfoObserver);
    	}
    }
    
    /**
     * Remove observer
     */
    private void removeRecorderObserver()
    {
    	// Detaches from the recorder that the observers were last attached to.
    	Recorder recorder = mObservedRecorder;
    	// Clearing the field before detaching means a second call finds null and does nothing.
    	mObservedRecorder = null;
    	removeRecorderObserver(recorder);
    }
    
    /**
     * Removes the same seven observer instances that addRecorderObserver attached; a null recorder
     * is ignored.
     */
    private void removeRecorderObserver(Recorder recorder)
    {
    	if (recorder != null)
    	{
        	recorder.removeRecorderStateInfoObserver(mRecorderStateInfoObserver);
        	recorder.removeRecordingMediaInfoObserver(mRecordingMediaInfoObserver);
        	recorder.removeRecordingTimeInfoObserver(mRecordingTimeInfoObserver);
        	recorder.removeRecordingPeakInfoObserver(mRecordingPeakInfoObserver);
        	recorder.removeRecordingPeakHoldInfoObserver(mRecordingPeakHoldInfoObserver);
        	
        	recorder.removeDeviceInfoObserver(mDeviceInfoObserver);
        	recorder.removeSettingsInfoObserver(mSettingsInfoObserver);
    	}
    }
}
