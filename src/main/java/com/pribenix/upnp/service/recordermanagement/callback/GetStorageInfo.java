/*
 * Invokes GetStorageInfo for one instance and, on success, converts the output argument map into a
 * StorageInfo and passes it to received. The class stays abstract, so subclasses provide received
 * and failure.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.StorageInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class GetStorageInfo extends ActionCallback {
	private static final String ACTION_NAME = "GetStorageInfo";

	public GetStorageInfo(Service service) {
		// Uses instance 0 when the caller gives no instance ID.
		this(new UnsignedIntegerFourBytes(0), service);
	}

	public GetStorageInfo(UnsignedIntegerFourBytes instanceID, Service service) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
	}

	@Override
	public void success(ActionInvocation actionInvocation) {
		StorageInfo storageInfo = new StorageInfo(actionInvocation.getOutputMap());

		received(actionInvocation, storageInfo);
	}

	public abstract void received(ActionInvocation actionInvocation, StorageInfo storageInfo);

}
