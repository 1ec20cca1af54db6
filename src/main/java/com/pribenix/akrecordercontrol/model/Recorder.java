/*
 * Declares the operations the app uses on one recorder device: registering java.util.Observer
 * callbacks for each category of state, reading the state object for each category, and issuing
 * control actions. The Observer type is the same callback type that LastChangeHelper, an
 * Observable, notifies with its user data. Every setter and transport call takes an
 * ActionCommandListener and returns an ActionCommand, so the caller holds a handle to each action
 * it issues.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.control.action.ActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.DeviceInfo;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;
import com.pribenix.upnp.service.recordermanagement.model.StorageInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderStateInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingMediaInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakHoldInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingTimeInfo;

import java.util.Observer;

public interface Recorder {
	// Event
	public void addGainInfoObserver(Observer observer);
	/**
	 * Observers come in add/remove pairs, one pair for each state category from gain info through
	 * recorder alert info, and each pair has a matching getter below.
	 */
	public void removeGainInfoObserver(Observer observer);
	public void addDeviceInfoObserver(Observer observer);
	public void removeDeviceInfoObserver(Observer observer);
	public void addStorageInfoObserver(Observer observer);
	public void removeStorageInfoObserver(Observer observer);
	public void addSettingsInfoObserver(Observer observer);
	public void removeSettingsInfoObserver(Observer observer);
	public void addRecordingInfoExObserver(Observer observer);
	public void removeRecordingInfoExObserver(Observer observer);
	public void addRecordingPeakInfoObserver(Observer observer);
	public void removeRecordingPeakInfoObserver(Observer observer);
	public void addRecordingPeakHoldInfoObserver(Observer observer);
	public void removeRecordingPeakHoldInfoObserver(Observer observer);
	public void addRecordingTimeInfoObserver(Observer observer);
	public void removeRecordingTimeInfoObserver(Observer observer);
	public void addRecordingMediaInfoObserver(Observer observer);
	public void removeRecordingMediaInfoObserver(Observer observer);
	public void addRecorderStateInfoObserver(Observer observer);
	public void removeRecorderStateInfoObserver(Observer observer);
	public void addRecorderAlertInfoObserver(Observer observer);
	public void removeRecorderAlertInfoObserver(Observer observer);
	// Functions
	public UpnpDevice getDevice();
	public void disconnect();
	/**
	 * removeObservers takes no argument, while removeObserver takes a single Observer and names no
	 * category.
	 */
	public void removeObservers();
	public void removeObserver(Observer observer);
	/**
	 * The getters return one state object per category. GainInfo and DeviceInfo are the types that
	 * GainInfoHelper and DeviceInfoHelper fill from RecorderManagement events.
	 */
	public GainInfo getGainInfo();
	public DeviceInfo getDeviceInfo();
	public StorageInfo getStorageInfo();
	public SettingsInfo getSettingsInfo();
	/**
	 * RecordingInfoEx and RecorderAlertInfo are nested in helper classes of this package, while
	 * the other state types come from the upnp service model packages.
	 */
	public RecordingInfoExHelper.RecordingInfoEx getRecordingInfoEx();
	public RecordingPeakInfo getRecordingPeakInfo();
	public RecordingPeakHoldInfo getRecordingPeakHoldInfo();
	public RecordingTimeInfo getRecordingTimeInfo();
	public RecordingMediaInfo getRecordingMediaInfo();
	public RecorderStateInfo getRecorderStateInfo();
	public RecorderAlertInfoHelper.RecorderAlertInfo getRecorderAlertInfo();
	/**
	 * Each query covers one settings group that also has setters below; for example,
	 * isEnabledLimiterSettings pairs with setLimiter and the threshold, ratio, attack time and
	 * release time setters.
	 */
	public boolean isEnabledLowCutFilterSettings();
	public boolean isEnabledChannelSettings();
	public boolean isEnabledLimiterSettings();
	public boolean isEnabledMonitoringSettings();
	public boolean isEnabledFormatSettings();
	public boolean isEnabledPreRecordingSettings();
	/**
	 * Gains are set one side at a time as ints, with a boolean link setter for volume and another
	 * for pre-amp. These are the same six values that GainInfoHelper reads from events.
	 */
	public ActionCommand setVolumeGainL(int value, ActionCommandListener listener);
	public ActionCommand setVolumeGainR(int value, ActionCommandListener listener);
	public ActionCommand setVolumeGainLink(boolean value, ActionCommandListener listener);
	public ActionCommand setPreAMPGainL(int value, ActionCommandListener listener);
	public ActionCommand setPreAMPGainR(int value, ActionCommandListener listener);
	public ActionCommand setPreAMPGainLink(boolean value, ActionCommandListener listener);
	/**
	 * Input, channel, peak hold and storage take model types rather than raw ints.
	 */
	public ActionCommand setInput(RecordInput value, ActionCommandListener listener);
	public ActionCommand setPhantomPower(boolean value, ActionCommandListener listener);
	public ActionCommand setLowCutFilter(boolean value, ActionCommandListener listener);
	public ActionCommand setLowCutFrequency(int value, ActionCommandListener listener);
	public ActionCommand setLowCutSlope(int value, ActionCommandListener listener);
	public ActionCommand setChannel(RecordChannel value, ActionCommandListener listener);
	public ActionCommand setAES3Format(int value, ActionCommandListener listener);
	public ActionCommand setLimiter(boolean value, ActionCommandListener listener);
	public ActionCommand setLimiterThreshold(int value, ActionCommandListener listener);
	public ActionCommand setLimiterRatio(int value, ActionCommandListener listener);
	public ActionCommand setLimiterAttackTime(int value, ActionCommandListener listener);
	public ActionCommand setLimiterReleaseTime(int value, ActionCommandListener listener);
	public ActionCommand setMonitoring(boolean value, ActionCommandListener listener);
	public ActionCommand setPeakHold(RecordPeakHold value, ActionCommandListener listener);
	public ActionCommand setAutoHold(boolean value, ActionCommandListener listener);
	public ActionCommand setAutoHoldTime(int value, ActionCommandListener listener);
	/**
	 * Takes only a listener, like the transport commands record through divide at the end.
	 */
	public ActionCommand resetPeakData(ActionCommandListener listener);
	/**
	 * Format, bit depth and sample rate are sent together as one action rather than set
	 * separately.
	 */
	public ActionCommand setFormatInfo(RecordFormat format, int bitdepth, int samplerate, ActionCommandListener listener);
	public ActionCommand setRecordStorage(RecordStorage value, ActionCommandListener listener);
	public ActionCommand setPreRecording(boolean value, ActionCommandListener listener);
	public ActionCommand setPreRecordingTime(int value, ActionCommandListener listener);
	/**
	 * Transport commands carry no value, and each call returns its own ActionCommand.
	 */
	public ActionCommand record(ActionCommandListener listener);
	public ActionCommand bookmark(ActionCommandListener listener);
	public ActionCommand pause(ActionCommandListener listener);
	public ActionCommand stop(ActionCommandListener listener);
	public ActionCommand divide(ActionCommandListener listener);
}
