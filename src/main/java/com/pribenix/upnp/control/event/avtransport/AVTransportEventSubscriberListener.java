/*
 * Callback an AVTransport subscriber calls with its target device, the parsed LastChange and the
 * user data it holds.
 */
package com.pribenix.upnp.control.event.avtransport;

import com.pribenix.upnp.control.event.EventSubscriberListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.support.lastchange.LastChange;

public interface AVTransportEventSubscriberListener extends EventSubscriberListener {

	void receivedLastChange(final UpnpDevice upnpDevice,
							final LastChange lastChange, final Object userData);
}
