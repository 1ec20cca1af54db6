/*
 * Add and remove callbacks in terms of UpnpDevice; UpnpRegistryListenerHelper drives them from the
 * jupnp registry.
 */
package com.pribenix.upnp.control;

import com.pribenix.upnp.model.device.UpnpDevice;

public interface UpnpRegistryListener {
	public void deviceAdded(UpnpDevice device);
	
	public void deviceRemoved(UpnpDevice device);
}
