package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Class : SetPreRecordingTime <br>
 * [SetPreRecordingTime] -> Set Pre Recording Time property of Recorder. <br>
 */
public abstract class SetPreRecordingTime extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetPreRecordingTime";
	
	/**
	 * Ininitializes SetPreRecordingTime instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param PreRecTime
	 *            time of Pre recording.
	 */
	public SetPreRecordingTime(final Service service,
			final int PreRecTime) {
		// Defaults InstanceID to 0.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				PreRecTime);
	}
	
	/**
	 * Ininitializes SetPreRecordingTime instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param PreRecTime
	 *            time of Pre recording.
	 */
	public SetPreRecordingTime(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final int PreRecTime) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// The time is sent as an unsigned two-byte value, so the range is 0 to 65535. For example,
		// 10 is sent unchanged, while -1 is rejected when this constructor runs.
		this.getActionInvocation().setInput(
				"PreRecTime",
				new UnsignedIntegerTwoBytes(
						PreRecTime));
	}
}
