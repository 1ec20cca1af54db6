/*
 * Adds a callback that delivers the fetched MediaInfo before finished reports the end of the
 * command.
 */
package com.pribenix.upnp.control.action.avtransport;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.support.model.MediaInfo;

public interface GetMediaInfoActionCommandListener extends ActionCommandListener {
	public void received(UpnpDevice device, MediaInfo mediaInfo, Object userData);
}
