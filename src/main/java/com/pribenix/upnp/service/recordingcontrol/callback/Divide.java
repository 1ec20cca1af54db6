package com.pribenix.upnp.service.recordingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Invokes the device's "Divide" action. Subclasses supply the success and failure handling.
 */
public abstract class Divide extends ActionCallback {
	private static final String ACTION_NAME = "Divide";
	
	/**
	 * With no instance given, the action is sent to instance 0.
	 */
	public Divide(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}
	
	public Divide(UnsignedIntegerFourBytes instanceID, Service service) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
	}
}
