package com.pribenix.upnp.control.action;

import com.pribenix.upnp.model.device.UpnpDevice;

/**
 * Called once a command ends, with device, error code, message and caller data.
 */
public interface ActionCommandListener {
	void finished(UpnpDevice device, int errorCode, String errorMsg, Object userData);
}
