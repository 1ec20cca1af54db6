/*
 * Callback a RenderingControl subscriber calls with its target device, the parsed LastChange and
 * its stored user data.
 */
package com.pribenix.upnp.control.event.renderingcontrol;

import com.pribenix.upnp.control.event.EventSubscriberListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.support.lastchange.LastChange;

public interface RenderingControlEventSubscriberListener extends EventSubscriberListener {

	void receivedLastChange(final UpnpDevice upnpDevice,
							final LastChange lastChange,
							final Object userData);
}
