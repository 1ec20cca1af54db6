/*
 * A UPnP action failure thrown by RecordingControl actions, carrying a standard UPnP error code
 * and an optional message.
 */
package com.pribenix.upnp.service.recordingcontrol;

import org.jupnp.model.action.ActionException;
import org.jupnp.model.types.ErrorCode;

public class RecordingControlException extends ActionException {

	private static final long serialVersionUID = -4058744832885583462L;

	public RecordingControlException(ErrorCode errorCode) {
		super(errorCode);
	}

	public RecordingControlException(ErrorCode errorCode, String message) {
		super(errorCode, message);
	}
}
