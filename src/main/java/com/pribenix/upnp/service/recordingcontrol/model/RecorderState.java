/*
 * Lists the recorder states and parses a state name, turning a null or unmatched name into STOPPED
 * instead of throwing, after printing the caught exception's stack trace.
 */
package com.pribenix.upnp.service.recordingcontrol.model;

/**
 * 레코더 상태 
 * 
 */
public enum RecorderState {
	INITIALIZED,
	READY,
	MONITORING,
	RECORDING,
	PAUSED,
	ERROR,
	STOPPED;
	

	public static RecorderState valueOrStoppedOf(String state) {
		RecorderState recorderState = null;
		
		try {
			recorderState = RecorderState.valueOf(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (recorderState == null)
			recorderState = STOPPED;
		
		return recorderState;
	}
}
