package com.pribenix.upnp.service.recordermanagement.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Sends SetAutoHold for instance 0 unless another instance is given.
 */
public abstract class SetAutoHold extends ActionCallback {
	private static final String ACTION_NAME = "SetAutoHold";

	public SetAutoHold(Service service, boolean autoHold) {
		this(new UnsignedIntegerFourBytes(0), service, autoHold);
	}

	public SetAutoHold(UnsignedIntegerFourBytes instanceID, Service service, boolean autoHold) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The boolean is passed as is, with no unsigned wrapper.
		getActionInvocation().setInput("AutoHold", autoHold);
	}

}
