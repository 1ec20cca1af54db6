/*
 * Control-point callback that invokes GetDeviceInfo for one instance and turns the reply into a
 * DeviceInfo. A caller subclasses it, implements received and jupnp's failure method, and runs it
 * through the control point. On success the output argument map is turned into the model first,
 * and only then is received called.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.DeviceInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class GetDeviceInfo extends ActionCallback {
	private static final String ACTION_NAME = "GetDeviceInfo";

	/**
	 * Without an explicit instance ID the request targets instance 0.
	 */
	public GetDeviceInfo(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}

	public GetDeviceInfo(UnsignedIntegerFourBytes instanceID, Service service) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
	}

	@Override
	public void success(ActionInvocation actionInvocation) {
		DeviceInfo deviceInfo = new DeviceInfo(actionInvocation.getOutputMap());

		received(actionInvocation, deviceInfo);
	}

	public abstract void received(ActionInvocation actionInvocation, DeviceInfo deviceInfo);

}
