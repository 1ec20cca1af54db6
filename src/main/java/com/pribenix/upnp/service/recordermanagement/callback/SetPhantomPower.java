package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Class : SetPhantomPower. <br>
 * [SetPhantomPower] Set Phantom Power property of Recorder. <br>
 */
public abstract class SetPhantomPower extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetPhantomPower";
	
	/**
	 * Ininitializes SetPhantomPower instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param PhantomPow
	 *            PhantomPow.
	 */
	public SetPhantomPower(final Service service,
			final boolean PhantomPow) {
		// Defaults InstanceID to 0, the instance used whenever none is given.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				PhantomPow);
	}
	
	/**
	 * Ininitializes SetPhantomPower instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param PhantomPow
	 *            PhantomPow.
	 */
	public SetPhantomPower(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final boolean PhantomPow) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// The argument name is "PhantomPow", not "PhantomPower". It must match the action's
		// declared input name, which differs from the action name.
		this.getActionInvocation().setInput("PhantomPow",
				PhantomPow);
		
	}
}
