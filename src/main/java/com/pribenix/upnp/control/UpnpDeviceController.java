/*
 * Declares a controller that owns three device discoveries (media renderer, media server and
 * recorder) and forwards pause and resume to them. It also looks up devices by UDN and checks the
 * connection of a given device or of each kind's selected device. For each of the three kinds, the
 * app's own local device can be started, stopped, selected, fetched and queried for running state,
 * with UpnpLocalDeviceListener receiving the start and stop events.
 */
package com.pribenix.upnp.control;

import com.pribenix.upnp.model.device.AKLocalDevice;
import com.pribenix.upnp.model.device.UpnpDevice;

public interface UpnpDeviceController {
	public void pause();
	
	public void resume();
	
	public UpnpDeviceDiscovery getMediaRendererDiscovery();
	
	public UpnpDeviceDiscovery getMediaServerDiscovery();
	
	public UpnpDeviceDiscovery getRecorderDiscovery();
	
	public UpnpDevice findDevice(String udn);
	
	public void checkDeviceConnection(UpnpDevice device);
	
	public void checkSelectedRendererConnection();
	
	public void checkSelectedServerConnection();
	
	public void checkSelectedRecorderConnection();
	
	public void refresh();
	
	public void addLocalDeviceListener(UpnpLocalDeviceListener localDeviceListener);
	
	public void removeLocalDeviceListener(UpnpLocalDeviceListener localDeviceListener);
	
	public void startLocalMediaRenderer();
	
	public void startLocalMediaServer();
	
	public void startLocalRecorder();
	
	public void stopLocalMediaRenderer();
	
	public void stopLocalMediaServer();
	
	public void stopLocalRecorder();
	
	public void selectLocalMediaRenderer();
	
	public void selectLocalMediaServer();
	
	public void selectLocalRecorder();
	
	public AKLocalDevice getLocalMediaRenderer();
	
	public AKLocalDevice getLocalMediaServer();
	
	public AKLocalDevice getLocalRecorder();
	
	public boolean isLocalMediaRendererRunning();
	
	public boolean isLocalMediaServerRunning();
	
	public boolean isLocalRecorderRunning();
}
