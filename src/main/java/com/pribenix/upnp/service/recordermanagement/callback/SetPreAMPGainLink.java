package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Class : SetPreAMPGainLink. <br>
 * [SetPreAMPGainLink] Set Pre AMP Gain Link property of Record Stream. <br>
 */
public abstract class SetPreAMPGainLink extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetPreAMPGainLink";
	
	/**
	 * Ininitializes SetPreAMPGainLink instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param PreAMPGainLink
	 *            pre amp gain link flag
	 */
	public SetPreAMPGainLink(final Service service,
			final boolean PreAMPGainLink) {
		// Defaults InstanceID to 0. Use the other constructor to address another instance.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				PreAMPGainLink);
	}
	
	/**
	 * Ininitializes SetPreAMPGainLink instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param PreAMPGainLink
	 *            pre amp gain link flag
	 */
	public SetPreAMPGainLink(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final boolean PreAMPGainLink) {
		// Java requires super first, and the inputs below need the invocation it creates. The
		// service must declare an action named SetPreAMPGainLink.
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		this.getActionInvocation().setInput(
				"PreAMPGainLink",
				PreAMPGainLink);
		
	}
}
