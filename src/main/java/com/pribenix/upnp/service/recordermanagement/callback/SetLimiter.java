/*
 * Callback that invokes SetLimiter to enable or disable the limiter on one instance. Success and
 * failure are left to the subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetLimiter extends ActionCallback {
	private static final String ACTION_NAME = "SetLimiter";

	public SetLimiter(Service service, boolean limiter) {
		this(new UnsignedIntegerFourBytes(0), service, limiter);
	}

	public SetLimiter(UnsignedIntegerFourBytes instanceID, Service service, boolean limiter) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The primitive boolean is autoboxed to Boolean for the invocation, so it can never be
		// null.
		getActionInvocation().setInput("Limiter", limiter);
	}

}
