/*
 * Invokes the service's Pause action for one recorder instance, which defaults to 0. Subclasses
 * supply jupnp's success and failure handlers.
 */
package com.pribenix.upnp.service.recordingcontrol.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class Pause extends ActionCallback {
	private static final String ACTION_NAME = "Pause";
	
	public Pause(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}
	
	/**
	 * Only InstanceID is set; the action is found on the service by its name.
	 */
	public Pause(UnsignedIntegerFourBytes instanceID, Service service) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
	}
}
