package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Class : SetMonitoring. <br>
 * [SetMonitoring] Set Monitoring property of Recorder. <br>
 */
public abstract class SetMonitoring extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetMonitoring";
	
	/**
	 * Ininitializes SetMonitoring instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param Monitoring
	 *            monitoring flag.
	 */
	public SetMonitoring(
			final Service service, final boolean Monitoring) {
		// Delegates with InstanceID 0, so callers that target another instance need the longer
		// constructor.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				Monitoring);
	}
	
	/**
	 * Ininitializes SetMonitoring instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param Monitoring
	 *            monitoring flag.
	 */
	public SetMonitoring(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final boolean Monitoring) {
		// The service must declare an action with this exact name. The invocation is built here,
		// and both inputs below are set on it.
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// "Monitoring" must match the input argument name declared for this action exactly.
		this.getActionInvocation().setInput(
				"Monitoring",
				Monitoring);
		
	}
}
