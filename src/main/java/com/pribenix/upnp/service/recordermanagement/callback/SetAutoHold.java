/*
 * Callback that invokes SetAutoHold to switch auto hold on or off for one instance. Success and
 * failure are left to the subclass run by the control point.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetAutoHold extends ActionCallback {
	private static final String ACTION_NAME = "SetAutoHold";

	public SetAutoHold(Service service, boolean autoHold) {
		// Without an explicit instance ID the action targets instance 0, as the other callbacks
		// here do.
		this(new UnsignedIntegerFourBytes(0), service, autoHold);
	}

	public SetAutoHold(UnsignedIntegerFourBytes instanceID, Service service, boolean autoHold) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		getActionInvocation().setInput("AutoHold", autoHold);
	}

}
