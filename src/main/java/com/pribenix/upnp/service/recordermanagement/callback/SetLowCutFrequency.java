/*
 * Callback that invokes SetLowCutFrequency for one instance, with success and failure supplied by
 * the subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetLowCutFrequency extends ActionCallback {
	private static final String ACTION_NAME = "SetLowCutFrequency";

	public SetLowCutFrequency(Service service, int lowCutFreq) {
		this(new UnsignedIntegerFourBytes(0), service, lowCutFreq);
	}

	public SetLowCutFrequency(UnsignedIntegerFourBytes instanceID, Service service, int lowCutFreq) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The frequency is wrapped as an unsigned four-byte value, so a negative int is rejected
		// while the callback is being built.
		getActionInvocation().setInput("LowCutFreq", new UnsignedIntegerFourBytes(lowCutFreq));
	}

}
