/*
 * One start callback and one stop callback for each of the app's local renderer, server and
 * recorder; listeners are registered through UpnpDeviceController.addLocalDeviceListener.
 */
package com.pribenix.upnp.control;

public interface UpnpLocalDeviceListener {
	public void onStartLocalMediaRenderer();
	
	public void onStartLocalMediaServer();
	
	public void onStartLocalRecorder();
	
	public void onStopLocalMediaRenderer();
	
	public void onStopLocalMediaServer();
	
	public void onStopLocalRecorder();
}
