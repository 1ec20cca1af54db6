/*
 * Callback that invokes SetChannel on one instance, passing the chosen RecordChannel. Success and
 * failure are left abstract.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetChannel extends ActionCallback {
	private static final String ACTION_NAME = "SetChannel";

	public SetChannel(Service service, RecordChannel channel) {
		this(new UnsignedIntegerFourBytes(0), service, channel);
	}

	public SetChannel(UnsignedIntegerFourBytes instanceID, Service service, RecordChannel channel) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// Sends the enum constant's Java name as a string, so renaming a RecordChannel constant
		// changes what the device receives. A null channel throws NullPointerException here.
		getActionInvocation().setInput("Channel", channel.name());
	}

}
