/*
 * Callback that invokes SetAES3Format with an instance ID and a bit depth. It is abstract, so
 * success and failure handling are left to the subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class SetAES3Format extends ActionCallback {
	private static final String ACTION_NAME = "SetAES3Format";

	public SetAES3Format(Service service, int bitdepth) {
		this(new UnsignedIntegerFourBytes(0), service, bitdepth);
	}

	public SetAES3Format(UnsignedIntegerFourBytes instanceID, Service service, int bitdepth) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The int is wrapped as an unsigned four-byte value, whose constructor rejects negatives.
		// A bad bit depth therefore fails while the callback is being built.
		getActionInvocation().setInput("AES3Format", new UnsignedIntegerFourBytes(bitdepth));
	}

}
