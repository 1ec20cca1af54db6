/*
 * Declares the recorder management service as seen from the device side. Four getters return model
 * snapshots for device, gain, settings and storage. Two more expose the LastChange accumulator and
 * the PropertyChangeSupport used for eventing. Each setter changes one recorder setting and may
 * throw RecorderManagementException. That exception is an ActionException, so an implementation
 * can refuse a value and report it as a UPnP action error carrying a code from
 * RecorderManagementErrorCode.
 */
package com.pribenix.upnp.service.recordermanagement;

import com.pribenix.upnp.service.recordermanagement.model.DeviceInfo;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;
import com.pribenix.upnp.service.recordermanagement.model.StorageInfo;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;

public interface IRecorderManagement {

	public DeviceInfo getDeviceInfo();

	public GainInfo getGainInfo();

	/**
	 * Exposes the jupnp LastChange object, which gathers changed state variables so they can be
	 * published together as one LastChange event.
	 */
	public LastChange getRecorderManagementLastChange();

	/**
	 * Exposes the PropertyChangeSupport through which this service fires property changes to its
	 * registered listeners.
	 */
	public PropertyChangeSupport getRecorderManagementPropertyChangeSupport();

	public SettingsInfo getSettingsInfo();

	public StorageInfo getStorageInfo();

	/**
	 * Takes only the AES3 bit depth, whereas setFormatInfo sets format, bit depth and sample rate
	 * together in a single call.
	 */
	public void setAES3Format(UnsignedIntegerFourBytes bitdepth) throws RecorderManagementException;

	public void setAutoHold(Boolean autoHold) throws RecorderManagementException;

	public void setAutoHoldTime(UnsignedIntegerFourBytes autoHoldTime) throws RecorderManagementException;

	public void setChannel(RecordChannel channel) throws RecorderManagementException;

	/**
	 * Bit depth uses the two-byte unsigned type (0 to 65535) and sample rate the four-byte one,
	 * the same types SetFormatInfo sends for its Bitdepth and Samplerate arguments.
	 */
	public void setFormatInfo(RecordFormat format, UnsignedIntegerTwoBytes bitdepth, UnsignedIntegerFourBytes samplerate) throws RecorderManagementException;

	public void setInput(RecordInput input) throws RecorderManagementException;

	public void setLimiter(Boolean limiter) throws RecorderManagementException;

	public void setLimiterAttackTime(UnsignedIntegerFourBytes limiterAttackTime) throws RecorderManagementException;

	public void setLimiterRatio(UnsignedIntegerFourBytes limiterRatio) throws RecorderManagementException;

	public void setLimiterReleaseTime(UnsignedIntegerFourBytes limiterReleaseTime) throws RecorderManagementException;

	/**
	 * The threshold is a signed Integer, unlike the other limiter parameters, which take unsigned
	 * four-byte values, so negative thresholds can be expressed.
	 */
	public void setLimiterThreshold(Integer limiterThresh) throws RecorderManagementException;

	public void setLowCutFilter(Boolean lowCutFilter) throws RecorderManagementException;

	public void setLowCutFrequency(UnsignedIntegerFourBytes lowCutFreq) throws RecorderManagementException;

	public void setLowCutSlope(UnsignedIntegerFourBytes slope) throws RecorderManagementException;

	public void setMonitoring(Boolean monitoring) throws RecorderManagementException;

	public void setPeakHold(RecordPeakHold peakHold) throws RecorderManagementException;

	public void setPhantomPower(Boolean phantomPower) throws RecorderManagementException;

	public void setPreAMPGainL(UnsignedIntegerTwoBytes preAMPGainL) throws RecorderManagementException;

	/**
	 * Linking is its own boolean setting rather than an argument of setPreAMPGainL or
	 * setPreAMPGainR; the volume gain setters below follow the same split.
	 */
	public void setPreAMPGainLink(Boolean preAMPGainLink) throws RecorderManagementException;

	public void setPreAMPGainR(UnsignedIntegerTwoBytes preAMPGainR) throws RecorderManagementException;

	public void setPreRecording(Boolean preRecording) throws RecorderManagementException;

	public void setPreRecordingTime(UnsignedIntegerTwoBytes preRecordingTime) throws RecorderManagementException;

	public void setRecordStorage(RecordStorage recStorage) throws RecorderManagementException;

	public void setVolumeGainL(UnsignedIntegerTwoBytes volumeGainL) throws RecorderManagementException;

	public void setVolumeGainLink(Boolean isLinked) throws RecorderManagementException;

	public void setVolumeGainR(UnsignedIntegerTwoBytes volumeGainR) throws RecorderManagementException;

}
