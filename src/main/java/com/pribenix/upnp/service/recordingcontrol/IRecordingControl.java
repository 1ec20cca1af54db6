/*
 * Declares the recording controller that a UPnP RecordingControl service forwards its actions to,
 * together with the LastChange and property-change objects that the service publishes.
 */
package com.pribenix.upnp.service.recordingcontrol;

import com.pribenix.upnp.service.recordingcontrol.model.RecordingInfo;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;

import org.jupnp.support.lastchange.LastChange;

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
