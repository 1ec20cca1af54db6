package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Class : SetPreRecording <br>
 * [SetPreRecording] -> Set Pre Recording property of Recorder. <br>
 */
public abstract class SetPreRecording extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetPreRecording";
	
	/**
	 * Ininitializes SetPreRecording instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param PreRecording
	 *            pre recording flag.
	 */
	public SetPreRecording(final Service service,
			final boolean PreRecording) {
		// Defaults InstanceID to 0.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				PreRecording);
	}
	
	/**
	 * Ininitializes SetPreRecording instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param PreRecording
	 *            pre recording flag.
	 */
	public SetPreRecording(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final boolean PreRecording) {
		// Runs first because Java requires super first, and the inputs below are set on the
		// invocation it creates.
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// Sends the flag as the "PreRecording" input, and this name must match the declared
		// argument.
		this.getActionInvocation().setInput(
				"PreRecording",
				PreRecording);
		
	}
}
