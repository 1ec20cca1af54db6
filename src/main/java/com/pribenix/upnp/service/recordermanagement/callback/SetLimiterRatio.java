/*
 * Callback that invokes SetLimiterRatio for one instance. The subclass implements success and
 * failure.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetLimiterRatio extends ActionCallback {
	private static final String ACTION_NAME = "SetLimiterRatio";

	public SetLimiterRatio(Service service, int limiterRatio) {
		this(new UnsignedIntegerFourBytes(0), service, limiterRatio);
	}

	public SetLimiterRatio(UnsignedIntegerFourBytes instanceID, Service service, int limiterRatio) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The ratio is sent as an unsigned four-byte value; a negative int is rejected by that
		// type's constructor.
		getActionInvocation().setInput("LimiterRatio", new UnsignedIntegerFourBytes(limiterRatio));
	}

}
