/*
 * Carries recorder errors as jupnp ActionExceptions so they return to the caller as UPnP action
 * errors, built from either a jupnp ErrorCode or a RecorderManagementErrorCode.
 */
package com.pribenix.upnp.service.recordermanagement;

import org.jupnp.model.action.ActionException;
import org.jupnp.model.types.ErrorCode;

public class RecorderManagementException extends ActionException {
	private static final long serialVersionUID = -8976961808928194395L;

	public RecorderManagementException(ErrorCode errorCode) {
		super(errorCode);
	}

	public RecorderManagementException(ErrorCode errorCode, String message) {
		super(errorCode, message);
	}

	public RecorderManagementException(RecorderManagementErrorCode errorCode) {
		super(errorCode.getCode(), errorCode.getDescription());
	}

	public RecorderManagementException(RecorderManagementErrorCode errorCode, String message) {
		// Joins description and detail with periods, e.g. INVALID_RECORD_FORMAT with "mp4" gives
		// "The specified format is not a valid record format. mp4.".
		super(errorCode.getCode(), errorCode.getDescription() + ". " + message + ".");
	}
}
