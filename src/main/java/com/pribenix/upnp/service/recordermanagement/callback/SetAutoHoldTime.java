/*
 * Callback that invokes SetAutoHoldTime for one instance. The subclass decides how success and
 * failure are handled.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetAutoHoldTime extends ActionCallback {
	private static final String ACTION_NAME = "SetAutoHoldTime";

	public SetAutoHoldTime(Service service, int autoHoldTime) {
		this(new UnsignedIntegerFourBytes(0), service, autoHoldTime);
	}

	public SetAutoHoldTime(UnsignedIntegerFourBytes instanceID, Service service, int autoHoldTime) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The int becomes an unsigned four-byte value; a negative time is rejected by that
		// constructor, so the callback cannot be created with one.
		getActionInvocation().setInput("AutoHoldTime", new UnsignedIntegerFourBytes(autoHoldTime));
	}

}
