/*
 * Supplies the shared parts of the UPnP layer: platform settings, the service and device
 * controllers, per-device-type controllers and discovery objects. UpnpServiceControllerImpl reads
 * the HTTP port from getPlatform and pauses or resumes getUpnpDeviceController, and it accepts
 * null from either.
 */
package com.pribenix.upnp;

import com.pribenix.upnp.control.UpnpDeviceController;
import com.pribenix.upnp.control.UpnpDeviceDiscovery;
import com.pribenix.upnp.device.mediarenderer.IRendererController;
import com.pribenix.upnp.device.mediaserver.IServerController;
import com.pribenix.upnp.device.recorder.IRecorderController;
import com.pribenix.upnp.platform.UpnpPlatform;

public interface UpnpServiceFactory {

	public UpnpPlatform getPlatform();

	public UpnpServiceController getUpnpServiceController();
	public UpnpDeviceController getUpnpDeviceController();
	public IServerController getServerController();
	public IRendererController getRendererController();
	public IRecorderController getRecorderController();

	
	public UpnpDeviceDiscovery getMediaServerDiscovery();

	public UpnpDeviceDiscovery getMediaRendererDiscovery();

	public UpnpDeviceDiscovery getRecorderDiscovery();
	
}
