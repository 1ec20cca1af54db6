package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Class : SetPreAMPGainR. <br>
 * [SetPreAMPGainR] Set Pre AMP Gain Right property of Record Stream. <br>
 */
public abstract class SetPreAMPGainR extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetPreAMPGainR";
	
	/**
	 * Ininitializes SetPreAMPGainR instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param PreAMPGainR
	 *            pre amp gain volt of right
	 */
	public SetPreAMPGainR(final Service service,
			final int PreAMPGainR) {
		// Defaults InstanceID to 0, the same as the left-channel call.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				PreAMPGainR);
	}
	
	/**
	 * Ininitializes SetPreAMPGainR instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param PreAMPGainR
	 *            pre amp gain volt of right
	 */
	public SetPreAMPGainR(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final int PreAMPGainR) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// Uses the same two-byte range as the left gain, 0 to 65535. Values outside it fail here,
		// before the call is sent, so clamp them before constructing.
		this.getActionInvocation().setInput(
				"PreAMPGainR",
				new UnsignedIntegerTwoBytes(
						PreAMPGainR));
		
	}
}
