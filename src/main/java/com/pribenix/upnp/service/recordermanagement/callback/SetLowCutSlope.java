package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Class : SetLowCutSlope. <br>
 * [SetLowCutSlope] Set Low Cut Slope property of Recorder. <br>
 */
public abstract class SetLowCutSlope extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetLowCutSlope";
	
	/**
	 * Ininitializes SetLowCutSlope instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param LowCutSlope
	 *            low cut slope.
	 */
	public SetLowCutSlope(final Service service,
			final int LowCutSlope) {
		// Delegates with InstanceID 0, so this form always addresses instance 0 of the service.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				LowCutSlope);
	}
	
	/**
	 * Ininitializes SetLowCutSlope instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param LowCutSlope
	 *            low cut slope.
	 */
	public SetLowCutSlope(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final int LowCutSlope) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// The int widens to an unsigned four-byte value. A negative slope is rejected here, when
		// the constructor runs, before any request is sent.
		this.getActionInvocation().setInput("LowCutSlope",
				new UnsignedIntegerFourBytes(LowCutSlope));
		
	}
}
