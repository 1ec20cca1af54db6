/*
 * Contract that AbstractUpnpDeviceDiscovery implements. It covers pause and resume, the registry
 * listener to attach, the filtered device list, getting and setting the selection by object or by
 * UDN, the timed refresh of the selection, and registration of discovery listeners.
 */
package com.pribenix.upnp.control;

import com.pribenix.upnp.model.device.UpnpDevice;

import java.util.List;

public interface UpnpDeviceDiscovery {
	public void resume();
	
	public void pause();
	
	public UpnpRegistryListener getRegistryListener();
	
	public List<UpnpDevice> getDeviceList();
	
	public UpnpDevice getFirstSelectedDevice();
	
	public UpnpDevice[] getSelectedDevices();
	
	public void setSelectedDevice(UpnpDevice upnpDevice);
	
	public void setSelectedDevices(List<UpnpDevice> deviceList);
	
	public void setSelectedDeviceWithUDN(String udn);
	
	public void setSelectedDevicesWithUDN(String[] udnArray);
	
	public UpnpDevice findDevice(String udn);
	
	public void setRefresh(boolean refresh);
	
	public void addDeviceDiscoveryListener(UpnpDeviceDiscoveryListener discoveryListener);
	
	public void removeDeviceDiscoveryListener(UpnpDeviceDiscoveryListener discoveryListener);
}
