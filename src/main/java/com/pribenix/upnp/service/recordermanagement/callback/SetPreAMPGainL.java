package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Class : SetPreAMPGainL. <br>
 * [SetPreAMPGainL] Set Pre AMP Gain Left property of Record Stream. <br>
 */
public abstract class SetPreAMPGainL extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetPreAMPGainL";
	
	/**
	 * Ininitializes SetPreAMPGainL instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param PreAMPGainL
	 *            pre amp gain volt of left
	 */
	public SetPreAMPGainL(final Service service,
			final int PreAMPGainL) {
		// Defaults InstanceID to 0.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				PreAMPGainL);
	}
	
	/**
	 * Ininitializes SetPreAMPGainL instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param PreAMPGainL
	 *            pre amp gain volt of left
	 */
	public SetPreAMPGainL(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final int PreAMPGainL) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// The gain is sent as an unsigned two-byte value, so only 0 to 65535 is accepted. A
		// negative or larger int is rejected while the invocation is built, not by the device.
		this.getActionInvocation().setInput(
				"PreAMPGainL",
				new UnsignedIntegerTwoBytes(
						PreAMPGainL));
		
	}
}
