/*
 * Builds a SetNextAVTransportURI call on the given service, always for instance 0, with the next
 * URI and its metadata as inputs.
 */
package com.pribenix.upnp.control.action.avtransport;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * AVTransport SetNextAVTransportURI action callback (instance 0)
 */
public abstract class SetNextAVTransportURI extends ActionCallback {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected SetNextAVTransportURI(Service service, String uri, String metadata) {
		super(new ActionInvocation(service.getAction("SetNextAVTransportURI")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("NextURI", uri);
		getActionInvocation().setInput("NextURIMetaData", metadata);
	}

	/**
	 * Success does nothing; subclasses still have to supply the failure handling that
	 * ActionCallback asks for.
	 */
	@Override
	public void success(ActionInvocation invocation) {
	}
}
