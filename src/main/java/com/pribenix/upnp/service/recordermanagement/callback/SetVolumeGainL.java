package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Class : SetVolumeGainL. <br>
 * [SetVolumeGainL] Set Gain Volt Left property of Record Stream. <br>
 */
public abstract class SetVolumeGainL extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetVolumeGainL";
	
	/**
	 * Ininitializes SetVolumeGainL instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param VolGainL
	 *            volume gain volt of left
	 */
	public SetVolumeGainL(final Service service,
			final int VolGainL) {
		// Defaults InstanceID to 0.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				VolGainL);
	}
	
	/**
	 * Ininitializes SetVolumeGainL instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param VolGainL
	 *            volume gain volt of left
	 */
	public SetVolumeGainL(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final int VolGainL) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// The argument name is "VolGainL", shorter than the action name. The value is an unsigned
		// two-byte integer: 0 to 65535 is accepted, while -1 or 70000 is rejected when this line
		// runs.
		this.getActionInvocation().setInput(
				"VolGainL",
				new UnsignedIntegerTwoBytes(
						VolGainL));
		
	}
}
