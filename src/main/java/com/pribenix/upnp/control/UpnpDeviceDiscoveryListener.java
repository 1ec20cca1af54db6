/*
 * Callbacks that a discovery posts on the main looper when a device is added or removed or the
 * selection changes. An empty selection arrives as a null array.
 */
package com.pribenix.upnp.control;

import com.pribenix.upnp.model.device.UpnpDevice;

public interface UpnpDeviceDiscoveryListener {
	public void onAddDevice(UpnpDevice device);
	
	public void onRemoveDevice(UpnpDevice device);
	
	public void onChangeSelectedDevices(UpnpDevice[] devices);
}
