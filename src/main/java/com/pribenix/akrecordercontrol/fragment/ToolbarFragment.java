/*
 * Shows a transport toolbar for the recorders that the RecorderManager reports as current, or the
 * selected recorders when there are no current ones. Pressing a transport button sends the same
 * command to each of those recorders. The results come back through ActionCommandListener
 * callbacks, and a failure shows a toast only if its device is still selected. Recorder state
 * changes reach the fragment through RecorderManagerListener and two java.util.Observer objects,
 * which post work to the UI thread. updateView then works out which buttons are enabled and
 * visible from the state shared by the recorders. The observers are attached once the manager has
 * been fetched in onActivityCreated, are re-attached whenever the current recorders change, and
 * are detached in onDestroy.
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
import android.widget.Toast;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.RecorderControlApplication;
import com.pribenix.akrecordercontrol.model.Recorder;
import com.pribenix.akrecordercontrol.model.RecorderManager;
import com.pribenix.akrecordercontrol.model.RecorderManagerListener;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderStateInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class ToolbarFragment extends Fragment implements View.OnClickListener, RecorderManagerListener{

	private final String TAG = LogHelper.makeLogTag(ToolbarFragment.class);
	
	/**
	 * Callbacks implemented by the host to show or hide its panels. Every transport command calls
	 * hideAll before it sends anything. updateSettingButton calls hideDeviceSettings whenever the
	 * settings button is disabled, so an open panel is closed as soon as it no longer applies.
	 */
	public interface ToolbarFragmentDelegate {
		public void toggleDeviceSettings();
		public void hideDeviceSettings();
		public void hideAll();
		public void toggleMenu();
	}
	
	/**
	 * Stays null until onActivityCreated, so every method that uses it checks for null first.
	 */
	private RecorderManager mRecorderManager = null;
	private ToolbarFragmentDelegate mDelegate = null;
	private ImageButton mStopButton = null;
	private ImageButton mRecButton = null;
	private ImageButton mPauseButton = null;
	private ImageButton mBookmarkButton = null;
	private ImageButton mDivideButton = null;
	private ImageButton mSettingButton = null;
	private TextView mBookmarkCountView = null;
	private View mSettingActivatedIcon = null;
	private ImageButton mMenuButton = null;
	/**
	 * Holds the exact array the observers were attached to. Removal uses this array, so it still
	 * detaches correctly after the manager's current list has changed.
	 */
	private Recorder[] mObservedRecorders = null;
	
	/**
	 * A null delegate is allowed; each use of it is guarded.
	 */
	public void setDelegate(ToolbarFragmentDelegate delegate) {
		mDelegate = delegate;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.d(TAG, "onCreateView", "Create ToolbarFragment");
		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.toolbar_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogHelper.d(TAG, "onViewCreated", "ToolbarFragment is created");

		// Initialize the Toolbar UI.
		mStopButton = (ImageButton)view.findViewById(R.id.stop_button);
		// All buttons share this fragment as their click listener, and onClick dispatches on the
		// view id.
		mStopButton.setOnClickListener(this);
		
		mRecButton = (ImageButton)view.findViewById(R.id.rec_button);
		mRecButton.setOnClickListener(this);
		
		mPauseButton = (ImageButton)view.findViewById(R.id.pause_button);
		mPauseButton.setOnClickListener(this);
		
		mBookmarkButton = (ImageButton)view.findViewById(R.id.bookmark_button);
		mBookmarkButton.setOnClickListener(this);
		
		mDivideButton = (ImageButton)view.findViewById(R.id.divide_button);
		mDivideButton.setOnClickListener(this);
		
		mSettingButton = (ImageButton)view.findViewById(R.id.setting_button);
		mSettingButton.setOnClickListener(this);
		
		mBookmarkCountView = (TextView)view.findViewById(R.id.bookmark_count_view);
		// The icon has no click listener. Only setDeviceSettingsActivated changes its visibility.
		mSettingActivatedIcon = view.findViewById(R.id.setting_activated_icon);
		
		mMenuButton = (ImageButton)view.findViewById(R.id.menu_button);
		mMenuButton.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogHelper.d(TAG, "onActivityCreated", "ToolbarFragment Activity is created");
		
		// The manager must be assigned before addRecorderObserver runs, because that method does
		// nothing while the manager is null.
		mRecorderManager = RecorderControlApplication.getInstance().getRecorderManager();
		mRecorderManager.addRecorderManagerListener(this);
		
		addRecorderObserver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogHelper.d(TAG, "onResume", "ToolbarFragment is resumed");

		// Updates that arrive while the fragment is not resumed are dropped by the isResumed
		// checks, so the whole view is rebuilt here.
		updateView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.d(TAG, "onDestroy", "ToolbarFragment is destroyed");
		
		if (mRecorderManager != null) {
			mRecorderManager.removeRecorderManagerListener(this);
		}
		
		// Detaches the observers from the recorders recorded in mObservedRecorders, not from
		// whatever the manager currently reports.
		removeRecorderObserver();
	}
	
	@Override
	public void onChangeCurrentRecorders(final Recorder[] currentRecorders) {
		// Removal comes first because addRecorderObserver leaves mObservedRecorders unchanged when
		// the new list is empty. Without it, the old recorders would stay observed and would never
		// be detached.
		removeRecorderObserver();
		addRecorderObserver();
		updateViewOnUiThread();
	}

	@Override
	public void onChangeSelectedRecorders(final Recorder[] selectedRecorders) {
		// not used here.
	}
	
	@Override
	public void onChangeTabIndex(int prevTabIndex, Recorder prevRecorder,
			int currentTabIndex, Recorder currentRecorder) {
		// not used here.
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop_button:
			stop();
			break;
		case R.id.rec_button:
			record();
			break;
		case R.id.pause_button:
			pause();
			break;
		case R.id.bookmark_button:
			bookmark();
			break;
		case R.id.divide_button:
			divide();
			break;
		case R.id.setting_button:
			if (mDelegate != null) {
				mDelegate.toggleDeviceSettings();
			}
			break;
		case R.id.menu_button:
			if (mDelegate != null) {
				mDelegate.toggleMenu();
			}
			break;
		}
	}
	
	/**
	 * Guarded because the icon is null until onViewCreated has run.
	 */
	public void setDeviceSettingsActivated(boolean activated) {
		if (mSettingActivatedIcon != null) {
			if (activated) {
				mSettingActivatedIcon.setVisibility(View.VISIBLE);
			} else {
				mSettingActivatedIcon.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The command is sent to every recorder. Results arrive asynchronously, and the buttons change
	 * only when the state observer later fires, not here.
	 */
	private void record() {
		if (mDelegate != null) {
			mDelegate.hideAll();
		}

		if (mRecorderManager != null) {
			final Recorder [] currentRecorders = getCurrentRecorders();
			if (currentRecorders != null && currentRecorders.length > 0) {
				for (Recorder aRecorder : currentRecorders) {
					aRecorder.record(mRecordActionListener);
				}
			}
		}
	}
	
	/**
	 * Works like record(); each recorder reports its own result to mPauseActionListener.
	 */
	private void pause() {
		if (mDelegate != null) {
			mDelegate.hideAll();
		}

		if (mRecorderManager != null) {
			final Recorder [] currentRecorders = getCurrentRecorders();
			if (currentRecorders != null && currentRecorders.length > 0) {
				for (Recorder aRecorder : currentRecorders) {
					aRecorder.pause(mPauseActionListener);
				}
			}
		}
	}
	
	/**
	 * Works like record(); failures are reported through mStopActionListener.
	 */
	private void stop() {
		if (mDelegate != null) {
			mDelegate.hideAll();
		}

		if (mRecorderManager != null) {
			final Recorder [] currentRecorders = getCurrentRecorders();
			if (currentRecorders != null && currentRecorders.length > 0) {
				for (Recorder aRecorder : currentRecorders) {
					aRecorder.stop(mStopActionListener);
				}
			}
		}
	}
	
	/**
	 * Works like record(). The button is only enabled for a single recorder, but this loop does
	 * not check that.
	 */
	private void bookmark() {
		if (mDelegate != null) {
			mDelegate.hideAll();
		}

		if (mRecorderManager != null) {
			final Recorder [] currentRecorders = getCurrentRecorders();
			if (currentRecorders != null && currentRecorders.length > 0) {
				for (Recorder aRecorder : currentRecorders) {
					aRecorder.bookmark(mBookmarkActionListener);
				}
			}
		}
	}
	
	/**
	 * Works like record(); each recorder reports its result to mDivideActionListener.
	 */
	private void divide() {
		if (mDelegate != null) {
			mDelegate.hideAll();
		}

		if (mRecorderManager != null) {
			final Recorder [] currentRecorders = getCurrentRecorders();
			if (currentRecorders != null && currentRecorders.length > 0) {
				for (Recorder aRecorder : currentRecorders) {
					aRecorder.divide(mDivideActionListener);
				}
			}
		}
	}
	
	/**
	 * isResumed is checked here when the work is posted, and updateView checks it again when the
	 * runnable actually runs.
	 */
	private void updateViewOnUiThread() {
		if (isResumed()) {
			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateView();
					}
				});
			}
		}
	}

	/**
	 * Derives every button's state from the recorders. A button is enabled only when all recorders
	 * that have state info agree on one RecorderState.
	 */
	private void updateView() {
		if (isResumed() == false || mRecorderManager == null) {
			return;
		}
		
		final Recorder [] currentRecorders = getCurrentRecorders();
		// With no recorders, View.VISIBLE (value 0) keeps the record button shown but disabled,
		// and the pause button is hidden.
		if (currentRecorders == null || currentRecorders.length <= 0) {
			updateStopButton(false);
			updateRecButton(0, false);
			updatePauseButton(View.GONE, false);
			updateBookmarkButton(false);
			updateDivideButton(false);
			updateSettingButton(false);
			return;
		}
		
		final int recorderCount = currentRecorders.length;
		// Stop is enabled if any single recorder is monitoring, recording or paused, even when the
		// recorders disagree.
		boolean bStop = false;
		RecorderState recState = null;
		RecordFormat recFormat = null;
		
		// recState ends as the common state or null. For example, RECORDING, RECORDING, PAUSED
		// sets it to null at i=2, and it stays null. Recorders after the first that have no state
		// info are skipped and do not break agreement. If the first recorder has none, recState
		// stays null.
		for (int i=0; i<recorderCount; i++) {
			final RecorderStateInfo aStateInfo = currentRecorders[i].getRecorderStateInfo();
			if (aStateInfo != null) {
				final RecorderState aRecorderState = aStateInfo.getRecorderState();
				
				if (aRecorderState == RecorderState.MONITORING
						|| aRecorderState == RecorderState.RECORDING
						|| aRecorderState == RecorderState.PAUSED) {
					if (bStop == false) {
						bStop = true;
					}
				}
				
				if (i == 0) {
					recState = aRecorderState;
				} else {
					if (recState != null && recState != aRecorderState) {
						recState = null;
					}
				}
			}
			
			// The format is read from the first recorder only, even when that recorder has no
			// state info.
			if (i == 0) {
				if (currentRecorders[i].getSettingsInfo() != null) {
					recFormat = currentRecorders[i].getSettingsInfo().getFormat();
				}
			}
		}
		
		boolean bSetting = false;
		// Settings are enabled only for exactly one recorder with a known state.
		if (recorderCount == 1 && recState != null) {
			bSetting = true;
		}
		updateSettingButton(bSetting);
		updateStopButton(bStop);
		
		if (recState == RecorderState.INITIALIZED) {
			updateRecButton(View.VISIBLE, true);
			updatePauseButton(View.GONE, false);
			updateBookmarkButton(false);
			updateDivideButton(false);
		} else if (recState == RecorderState.MONITORING) {
			updateRecButton(View.VISIBLE, true);
			updatePauseButton(View.GONE, false);
			updateBookmarkButton(false);
			updateDivideButton(false);
		} else if (recState == RecorderState.RECORDING) {
			// While recording, the pause button replaces the record button in the same place.
			updateRecButton(View.GONE, false);
			updatePauseButton(View.VISIBLE, true);
			updateDivideButton(true);
			
			// Bookmarking needs exactly one recorder whose format is known and is not DSD. A null
			// format disables it.
			if (recorderCount == 1) {
				boolean bBookmark = false;
				if (recFormat != null && recFormat != RecordFormat.DSD) {
					bBookmark = true;
				}
				updateBookmarkButton(bBookmark);
			} else {
				updateBookmarkButton(false);
			}
		} else if (recState == RecorderState.PAUSED) {
			updateRecButton(View.VISIBLE, true);
			updatePauseButton(View.GONE, false);
			updateBookmarkButton(false);
			updateDivideButton(false);
		} else if (recState == RecorderState.ERROR) {
			updateRecButton(View.VISIBLE, false);
			updatePauseButton(View.GONE, false);
			updateBookmarkButton(false);
			updateDivideButton(false);
		} else if (recState == RecorderState.STOPPED) {
			updateRecButton(View.VISIBLE, false);
			updatePauseButton(View.GONE, false);
			updateBookmarkButton(false);
			updateDivideButton(false);
		} else {
			// A value of -1 tells updateRecButton and updatePauseButton to keep the current
			// visibility and only disable the button.
			updateRecButton(-1, false);
			updatePauseButton(-1, false);
			updateBookmarkButton(false);
			updateDivideButton(false);
		}
	}
	
	private void updateStopButton(boolean bEnable) {
		if (mStopButton != null) {
			mStopButton.setEnabled(bEnable);
		}
	}
	
	/**
	 * A negative aVisibility leaves visibility as it is; only the enabled state changes.
	 */
	private void updateRecButton(int aVisibility, boolean bEnable) {
		if (mRecButton != null) {
			if (aVisibility >= 0) {
				mRecButton.setVisibility(aVisibility);
			}
			mRecButton.setEnabled(bEnable);
		}
	}
	
	private void updatePauseButton(int aVisibility, boolean bEnable) {
		if (mPauseButton != null) {
			if (aVisibility >= 0) {
				mPauseButton.setVisibility(aVisibility);
			}
			mPauseButton.setEnabled(bEnable);
		}
	}
	
	/**
	 * The count label depends on whether this button is enabled, so it is refreshed every time the
	 * button's state is set.
	 */
	private void updateBookmarkButton(boolean bEnable) {
		if (mBookmarkButton != null) {
			mBookmarkButton.setEnabled(bEnable);
			updateBookmarkCount();
		}
	}
	
	/**
	 * Unlike updateViewOnUiThread, this checks isResumed inside the runnable, when it actually
	 * runs on the UI thread.
	 */
	private void updateBookmarkCountOnUiThread() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isResumed()) {
						updateBookmarkCount();
					}
				}
			});
		}
	}
	
	/**
	 * A count is shown only when the bookmark button is enabled and there is a single recorder
	 * with recording info. For example, a count of 3 shows "3", while 0 or less clears the label.
	 */
	private void updateBookmarkCount() {
		if (mBookmarkCountView != null) {
			int bookmarkCount = 0;
			
			boolean bEnableBookmark = false;
			if (mBookmarkButton != null && mBookmarkButton.isEnabled()) {
				bEnableBookmark = true;
			}
			
			final Recorder [] currentRecorders = getCurrentRecorders();
			if (bEnableBookmark 
					&& currentRecorders != null && currentRecorders.length == 1
					&& currentRecorders[0].getRecordingInfoEx() != null) {
				bookmarkCount = currentRecorders[0].getRecordingInfoEx().getBookmarkCount();
			}
			
			if (bookmarkCount > 0) {
				mBookmarkCountView.setText(String.valueOf(bookmarkCount));
			} else {
				mBookmarkCountView.setText("");
			}
		}
	}
	
	private void updateDivideButton(boolean bEnable) {
		if (mDivideButton != null) {
			mDivideButton.setEnabled(bEnable);
		}
	}
	
	/**
	 * Disabling the button also asks the delegate to close the device-settings panel.
	 */
	private void updateSettingButton(boolean bEnable) {
		if (mSettingButton != null) {
			mSettingButton.setEnabled(bEnable);
			if (bEnable == false) {
				if (mDelegate != null) {
					mDelegate.hideDeviceSettings();
				}
			}
		}
	}
	
	/**
	 * Falls back to the selected recorders when the current list is null or empty. The result can
	 * still be null or empty, so callers check both.
	 */
	private Recorder[] getCurrentRecorders() {
		Recorder [] currentRecorders = null;
		
		if (mRecorderManager != null) {
			currentRecorders = mRecorderManager.getCurrentRecorders();
			if (currentRecorders == null || currentRecorders.length == 0) {
				currentRecorders = mRecorderManager.getSelectedRecorders();
			}
		}
		
		return currentRecorders;
	}
	
	/**
	 * Both observers are attached to each recorder. The array is stored so that
	 * removeRecorderObserver can detach from exactly the same set.
	 */
	private void addRecorderObserver() {
		if (mRecorderManager != null) {
			final Recorder [] currentRecorders = getCurrentRecorders();
			if (currentRecorders != null && currentRecorders.length > 0) {
				mObservedRecorders = currentRecorders;
				for (Recorder aRecorder : currentRecorders) {
					aRecorder.addRecorderStateInfoObserver(mRecorderStateInfoObserver);
					aRecorder.addRecordingInfoExObserver(mRecordingInfoExObserver);
				}
			}
		}
	}
	
	/**
	 * Detaches both observers from the recorders they were attached to.
	 */
	private void removeRecorderObserver() {
		// The field is cleared before the loop, so a second call finds null and does nothing.
		final Recorder [] observedRecorders = mObservedRecorders;
		mObservedRecorders = null;
		if (observedRecorders != null) {
			for (Recorder aRecorder : observedRecorders) {
				aRecorder.removeRecorderStateInfoObserver(mRecorderStateInfoObserver);
				aRecorder.removeRecordingInfoExObserver(mRecordingInfoExObserver);
			}
		}
	}
	
	// RecorderCommand Listener
	private ActionCommandListener mRecordActionListener = new ActionCommandListener() {
		
		@Override
		public void finished(final UpnpDevice actionDevice, int errCode,
				final String errDescription, Object userData) {
			if (errCode != 0 && errDescription != null) {
				final String msg = String.format(Locale.US, "Record(%s): %s (code: %d)",
						Utils.getDeviceName(getActivity(), actionDevice), errDescription, errCode);
				showToast(actionDevice, msg);
			}
		}
	};
	
	private ActionCommandListener mPauseActionListener = new ActionCommandListener() {
		
		@Override
		public void finished(final UpnpDevice actionDevice, int errCode,
				final String errDescription, Object userData) {
			if (errCode != 0 && errDescription != null) {
			final String msg = String.format(Locale.US, "Pause(%s): %s (code: %d)",
					Utils.getDeviceName(getActivity(), actionDevice), errDescription, errCode);
			showToast(actionDevice, msg);
			}
		}
	};
	
	private ActionCommandListener mStopActionListener = new ActionCommandListener() {
		
		@Override
		public void finished(final UpnpDevice actionDevice, int errCode,
				final String errDescription, Object userData) {
			if (errCode != 0 && errDescription != null) {
			final String msg = String.format(Locale.US, "Stop(%s): %s (code: %d)",
					Utils.getDeviceName(getActivity(), actionDevice), errDescription, errCode);
			showToast(actionDevice, msg);
			}
		}
	};
	
	private ActionCommandListener mBookmarkActionListener = new ActionCommandListener() {
		
		@Override
		public void finished(final UpnpDevice actionDevice, int errCode,
				final String errDescription, Object userData) {
			if (errCode != 0 && errDescription != null) {
			final String msg = String.format(Locale.US, "Bookmark(%s): %s (code: %d)",
					Utils.getDeviceName(getActivity(), actionDevice), errDescription, errCode);
			showToast(actionDevice, msg);
			}
		}
	};
	
	private ActionCommandListener mDivideActionListener = new ActionCommandListener() {
		
		@Override
		public void finished(final UpnpDevice actionDevice, int errCode,
				final String errDescription, Object userData) {
			if (errCode != 0 && errDescription != null) {
			final String msg = String.format(Locale.US, "Record(%s): %s (code: %d)",
					Utils.getDeviceName(getActivity(), actionDevice), errDescription, errCode);
			showToast(actionDevice, msg);
			}
		}
	};
	
	// Recorder Content Observer
	private Observer mRecorderStateInfoObserver = new Observer() {
		
		@Override
		public void update(Observable observable, Object data) {
			updateViewOnUiThread();
		}
	};
	
	/**
	 * Changes to recording info affect only the bookmark label, so only that label is refreshed.
	 */
	private Observer mRecordingInfoExObserver = new Observer() {
		
		@Override
		public void update(Observable observable, Object data) {
			updateBookmarkCountOnUiThread();
		}
	};
	
	/**
	 * The activity is captured before posting. The selection check runs on the UI thread, so a
	 * device that was deselected in the meantime produces no toast.
	 */
	private void showToast(final UpnpDevice actionDevice, final String errMessage) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mRecorderManager != null && mRecorderManager.isSelectedDevice(actionDevice)) {
						Toast.makeText(activity, errMessage, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
