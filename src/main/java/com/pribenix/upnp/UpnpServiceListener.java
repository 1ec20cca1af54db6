/*
 * Callbacks fired before and after the UPnP service starts and stops.
 */
package com.pribenix.upnp;

public interface UpnpServiceListener {

	public void willStartUpnpService();
	public void didStartUpnpService();
	public void willStopUpnpService();
	public void didStopUpnpService();

}
