package com.pribenix.upnp.device.recorder;

import com.pribenix.upnp.service.recordermanagement.IRecorderManagement;
import com.pribenix.upnp.service.recordingcontrol.IRecordingControl;

public interface IRecorderController extends IRecordingControl, IRecorderManagement {
	/**
	 * Start the recorder controller
	 */
	public void startController();
	
	/**
	 * Stop the recorder controller
	 */
	public void stopController();
}
