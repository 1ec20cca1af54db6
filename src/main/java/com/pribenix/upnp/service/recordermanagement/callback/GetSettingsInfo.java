/*
 * Invokes GetSettingsInfo for one instance and hands the reply to received once a SettingsInfo has
 * been built from the output map. Subclasses must supply received and jupnp's failure callback
 * before the control point can run it.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class GetSettingsInfo extends ActionCallback {
	private static final String ACTION_NAME = "GetSettingsInfo";

	public GetSettingsInfo(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}

	public GetSettingsInfo(UnsignedIntegerFourBytes instanceID, Service service) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		// "InstanceID" must match the input argument name declared for this action in the service
		// description.
		getActionInvocation().setInput("InstanceID", instanceID);
	}

	@Override
	public void success(ActionInvocation actionInvocation) {
		SettingsInfo settingsInfo = new SettingsInfo(actionInvocation.getOutputMap());

		received(actionInvocation, settingsInfo);
	}

	public abstract void received(ActionInvocation actionInvocation, SettingsInfo settingsInfo);

}
