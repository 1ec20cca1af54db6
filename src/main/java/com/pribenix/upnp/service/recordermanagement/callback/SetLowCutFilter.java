/*
 * Callback that invokes SetLowCutFilter to turn the low-cut filter on or off for one instance.
 * Success and failure are left to the subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetLowCutFilter extends ActionCallback {
	private static final String ACTION_TIME = "SetLowCutFilter";

	public SetLowCutFilter(Service service, boolean lowCutFilter) {
		this(new UnsignedIntegerFourBytes(0), service, lowCutFilter);
	}

	public SetLowCutFilter(UnsignedIntegerFourBytes instanceID, Service service, boolean lowCutFilter) {
		// ACTION_TIME holds the action name that is looked up on the service.
		super(new ActionInvocation(service.getAction(ACTION_TIME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		getActionInvocation().setInput("LowCutFilter", lowCutFilter);
	}

}
