/*
 * Callback that invokes SetLimiterAttackTime for one instance, with result handling left to the
 * subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetLimiterAttackTime extends ActionCallback {
	private static final String ACTION_NAME = "SetLimiterAttackTime";

	public SetLimiterAttackTime(Service service, int limiterAttackTime) {
		this(new UnsignedIntegerFourBytes(0), service, limiterAttackTime);
	}

	public SetLimiterAttackTime(UnsignedIntegerFourBytes instanceID, Service service, int limiterAttackTime) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// Wrapping as an unsigned four-byte value means a negative attack time is rejected when
		// the callback is constructed, not by the device.
		getActionInvocation().setInput("LimiterAttackTime", new UnsignedIntegerFourBytes(limiterAttackTime));
	}

}
