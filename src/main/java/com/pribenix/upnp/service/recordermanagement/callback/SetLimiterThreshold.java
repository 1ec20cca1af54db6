/*
 * Callback that invokes SetLimiterThreshold for one instance, leaving result handling to the
 * subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetLimiterThreshold extends ActionCallback {
	private static final String ACTION_NAME = "SetLimiterThreshold";

	public SetLimiterThreshold(Service service, int limiterThresh) {
		this(new UnsignedIntegerFourBytes(0), service, limiterThresh);
	}

	public SetLimiterThreshold(UnsignedIntegerFourBytes instanceID, Service service, int limiterThresh) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The int is passed as is, not wrapped in an unsigned type, so negative thresholds reach
		// the invocation; this matches the signed Integer in IRecorderManagement.
		getActionInvocation().setInput("LimiterThresh", limiterThresh);
	}

}
