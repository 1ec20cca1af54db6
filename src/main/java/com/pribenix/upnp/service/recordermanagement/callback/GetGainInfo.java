/*
 * Control-point callback that invokes GetGainInfo on one instance. When the action succeeds, it
 * builds a GainInfo from the output argument map and passes it to the subclass's received method.
 * Failure handling stays with the subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.GainInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class GetGainInfo extends ActionCallback {
	private static final String ACTION_NAME = "GetGainInfo";

	public GetGainInfo(Service service) {
		// Instance ID defaults to 0 when only the service is given.
		this(new UnsignedIntegerFourBytes(0), service);
	}

	public GetGainInfo(UnsignedIntegerFourBytes instanceID, Service service) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
	}

	@Override
	public void success(ActionInvocation actionInvocation) {
		GainInfo gainInfo = new GainInfo(actionInvocation.getOutputMap());

		received(actionInvocation, gainInfo);
	}

	public abstract void received(ActionInvocation actionInvocation, GainInfo gainInfo);

}
