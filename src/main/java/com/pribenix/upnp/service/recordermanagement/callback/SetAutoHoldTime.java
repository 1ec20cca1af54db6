package com.pribenix.upnp.service.recordermanagement.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Sends SetAutoHoldTime for instance 0 unless another instance is given.
 */
public abstract class SetAutoHoldTime extends ActionCallback {
	private static final String ACTION_NAME = "SetAutoHoldTime";

	public SetAutoHoldTime(Service service, int autoHoldTime) {
		this(new UnsignedIntegerFourBytes(0), service, autoHoldTime);
	}

	public SetAutoHoldTime(UnsignedIntegerFourBytes instanceID, Service service, int autoHoldTime) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The unsigned wrapper rejects a negative time here, before any request is sent.
		getActionInvocation().setInput("AutoHoldTime", new UnsignedIntegerFourBytes(autoHoldTime));
	}

}
