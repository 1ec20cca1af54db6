/*
 * Adds a callback for the TransportInfo, which may be null, delivered before finished.
 */
package com.pribenix.upnp.control.action.avtransport;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.support.model.TransportInfo;

public interface GetTransportInfoActionCommandListener extends ActionCommandListener {
	public void received(UpnpDevice device, TransportInfo transportInfo, Object userData);
}
