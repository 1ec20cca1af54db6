/*
 * Invokes the service's Bookmark action for one recorder instance, which defaults to 0. Subclasses
 * supply jupnp's success and failure handlers.
 */
package com.pribenix.upnp.service.recordingcontrol.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class Bookmark extends ActionCallback {
	private static final String ACTION_NAME = "Bookmark";
	
	public Bookmark(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}
	
	/**
	 * Protected, so only subclasses or classes in this package can target an instance other than
	 * 0.
	 */
	protected Bookmark(UnsignedIntegerFourBytes instanceID, Service service) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
	}
}
