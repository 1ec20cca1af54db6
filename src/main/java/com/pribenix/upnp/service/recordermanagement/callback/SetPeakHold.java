package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Class : SetPeakHold. <br>
 * [SetPeakHold] Set Peak/Real property of Recorder. <br>
 */
public abstract class SetPeakHold extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetPeakHold";
	
	/**
	 * Ininitializes SetPeakHold instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param PeakHold
	 *            Hold Peak or Real
	 */
	protected SetPeakHold(
			final Service service, final RecordPeakHold PeakHold) {
		// Protected, so only subclasses can build this call. InstanceID defaults to 0.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				PeakHold);
	}
	
	/**
	 * Ininitializes SetPeakHold instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param PeakHold
	 *            Hold Peak or Real
	 */
	protected SetPeakHold(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final RecordPeakHold PeakHold) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// Sends the enum constant's name as text, so renaming a RecordPeakHold constant changes
		// the value sent. A null PeakHold throws NullPointerException.
		this.getActionInvocation().setInput("PeakHold",
				PeakHold.name());
		
	}
}
