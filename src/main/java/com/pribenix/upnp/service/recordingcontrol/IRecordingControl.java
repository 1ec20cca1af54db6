package com.pribenix.upnp.service.recordingcontrol;

import com.pribenix.upnp.service.recordingcontrol.model.RecordingInfo;

import java.beans.PropertyChangeSupport;

import org.fourthline.cling.support.lastchange.LastChange;

/**
 * Backend driven by RecordingControlService; its LastChange and PropertyChangeSupport are fetched
 * once, at service construction.
 */
public interface IRecordingControl {
	public LastChange getRecordingControlLastChange();

	public PropertyChangeSupport getRecordingControlPropertyChangeSupport();

	public RecordingInfo getRecordingInfo();

	public void record();

	public void pause();

	public void stop();

	public void bookmark();

	public void divide();

	public void resetPeakData();
}
