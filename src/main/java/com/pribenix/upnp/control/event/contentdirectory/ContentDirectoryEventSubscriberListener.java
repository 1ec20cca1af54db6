/*
 * Callback a ContentDirectory subscriber calls with its target device, the new SystemUpdateID and
 * its user data.
 */
package com.pribenix.upnp.control.event.contentdirectory;

import com.pribenix.upnp.control.event.EventSubscriberListener;
import com.pribenix.upnp.model.device.UpnpDevice;

public interface ContentDirectoryEventSubscriberListener extends EventSubscriberListener {

	void receivedSystemUpdateID(
					final UpnpDevice upnpDevice, long systemUpdateId, final Object userData);
}
