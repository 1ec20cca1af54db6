package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Class : SetVolumeGainR. <br>
 * [SetVolumeGainR] Set Gain Volt Right property of Record Stream. <br>
 */
public abstract class SetVolumeGainR extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetVolumeGainR";
	
	/**
	 * Ininitializes SetVolumeGainR instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param VolGainR
	 *            volume gain volt of right
	 */
	public SetVolumeGainR(final Service service,
			final int VolGainR) {
		// Defaults InstanceID to 0.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				VolGainR);
	}
	
	/**
	 * Ininitializes SetVolumeGainR instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param VolGainR
	 *            volume gain volt of right
	 */
	public SetVolumeGainR(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final int VolGainR) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// Uses the same range rule as the left channel, an unsigned two-byte value from 0 to
		// 65535. For example, 300 is sent unchanged, while a negative gain is rejected before any
		// request exists.
		this.getActionInvocation().setInput(
				"VolGainR",
				new UnsignedIntegerTwoBytes(
						VolGainR));
		
	}
}
