/*
 * Callback that invokes SetLimiterReleaseTime on one instance. Success and failure handling stay
 * with the subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetLimiterReleaseTime extends ActionCallback {
	private static final String ACTION_NAME = "SetLimiterReleaseTime";

	public SetLimiterReleaseTime(Service service, int limiterReleaseTime) {
		this(new UnsignedIntegerFourBytes(0), service, limiterReleaseTime);
	}

	public SetLimiterReleaseTime(UnsignedIntegerFourBytes instanceID, Service service, int limiterReleaseTime) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// Converting to the unsigned four-byte type means a negative release time is rejected on
		// construction, just as for the attack time.
		getActionInvocation().setInput("LimiterReleaseTime", new UnsignedIntegerFourBytes(limiterReleaseTime));
	}

}
