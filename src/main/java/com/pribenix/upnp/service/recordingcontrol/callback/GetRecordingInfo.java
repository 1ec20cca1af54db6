/*
 * Invokes GetRecordingInfo for a recorder instance, which defaults to 0. On success it wraps the
 * invocation's output arguments in a RecordingInfo and passes that to the subclass's received
 * method. Subclasses still implement failure themselves.
 */
package com.pribenix.upnp.service.recordingcontrol.callback;

import com.pribenix.upnp.service.recordingcontrol.model.RecordingInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class GetRecordingInfo extends ActionCallback {
	private static final String ACTION_NAME = "GetRecordingInfo";
	
	public GetRecordingInfo(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}
	
	public GetRecordingInfo(UnsignedIntegerFourBytes instanceID, Service service) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
	}

	@Override
	public void success(ActionInvocation invocation) {
		// getOutputMap returns the action's output arguments keyed by name, and the whole map is
		// handed to RecordingInfo.
		RecordingInfo recordingInfo = new RecordingInfo(invocation.getOutputMap());
		received(invocation, recordingInfo);
	}

	/**
	 * Reached only through success, so it is never called for a failed invocation.
	 */
	public abstract void received(ActionInvocation invocation, RecordingInfo recordingInfo);
}
