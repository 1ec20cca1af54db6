/*
 * Base device test run as a Callable. setDevice stores the device, and call accepts it only if it
 * is remote and its model name does not match WINDOWS_MEDIA_PLAYER_SHARING, ignoring case. A null
 * device is rejected. Subclasses call super.call() and then add a service check.
 */
package com.pribenix.upnp.control;

import com.pribenix.upnp.model.device.UpnpDevice;

import java.util.concurrent.Callable;

public abstract class CallableFilter implements Callable<Boolean> {
	
	protected final String WINDOWS_MEDIA_PLAYER_SHARING = "Windows Media Player Sharing"; 
	protected UpnpDevice mDevice = null;
	
	public void setDevice(UpnpDevice device) {
		mDevice = device;
	}
	
	public CallableFilter() {
	}

	@Override
	public Boolean call() throws Exception {
		boolean isOK = false;
		if(mDevice != null) {
			if(mDevice.isRemoteDevice() && !WINDOWS_MEDIA_PLAYER_SHARING.equalsIgnoreCase(mDevice.getModelName()))
				isOK = true;
		}
		return isOK;
	}

}
