package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * Class : SetRecordStorage <br>
 * [SetRecordStorage] -> Set Record Storage property of Recorder. <br>
 */
public abstract class SetRecordStorage extends ActionCallback {
	
	/**
	 * Define : ACTION_NAME. <br>
	 */
	private static final String ACTION_NAME = "SetRecordStorage";
	
	/**
	 * Ininitializes SetRecordStorage instance.
	 * 
	 * @param service
	 *            target Service.
	 * @param recStorage
	 *            target Record recStorage.
	 */
	public SetRecordStorage(final Service service,
			final RecordStorage recStorage) {
		// Defaults InstanceID to 0.
		this(new UnsignedIntegerFourBytes(0L),
				service,
				recStorage);
	}
	
	/**
	 * Ininitializes SetRecordStorage instance.
	 * 
	 * @param service
	 *            targetService.
	 * @param instanceID
	 *            instance id.
	 * @param recStorage
	 *            Record recStorage.
	 */
	public SetRecordStorage(
			final UnsignedIntegerFourBytes instanceID, final Service service,
			final RecordStorage recStorage) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		
		this.getActionInvocation().setInput("InstanceID",
				instanceID);
		// The argument is "RecStorage", not "RecordStorage". The enum constant's name is sent as
		// text, so renaming a RecordStorage constant changes what is sent. A null recStorage
		// throws NullPointerException.
		this.getActionInvocation().setInput(
				"RecStorage",
				recStorage.name());
		
	}
}
