/*
 * Callback that invokes SetInput to choose the recording input of one instance. Handling of the
 * result belongs to the subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.RecordInput;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetInput extends ActionCallback {
	private static final String ACTION_NAME = "SetInput";

	public SetInput(Service service, RecordInput input) {
		this(new UnsignedIntegerFourBytes(0), service, input);
	}

	public SetInput(UnsignedIntegerFourBytes instanceID, Service service, RecordInput input) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The device receives the RecordInput constant's Java name as a string. A null input
		// throws NullPointerException before anything is sent.
		getActionInvocation().setInput("Input", input.name());
	}

}
