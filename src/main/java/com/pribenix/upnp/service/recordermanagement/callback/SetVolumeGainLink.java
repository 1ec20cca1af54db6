package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Class : SetVolumeGainLink. <br>
 * [SetVolumeGainLink] Set Gain Volt Link property of Record Stream. <br>
 */
public abstract class SetVolumeGainLink extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetVolumeGainLink";
	
	/**
	 * Ininitializes SetVolumeGainLink instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param VolGainLink
	 *            volume gain link flag
	 */
	public SetVolumeGainLink(final Service service,
			final boolean VolGainLink) {
		// Defaults InstanceID to 0, the instance every short constructor here uses.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				VolGainLink);
	}
	
	/**
	 * Ininitializes SetVolumeGainLink instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param VolGainLink
	 *            volume gain link flag
	 */
	public SetVolumeGainLink(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final boolean VolGainLink) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// The argument name "VolGainLink" differs from the action name "SetVolumeGainLink". The
		// boolean is passed as is, without wrapping in a UPnP type.
		this.getActionInvocation().setInput(
				"VolGainLink",
				VolGainLink);
		
	}
}
