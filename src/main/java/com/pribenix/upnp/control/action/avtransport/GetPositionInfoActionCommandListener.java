/*
 * Adds a callback carrying the PositionInfo, delivered before finished ends the command.
 */
package com.pribenix.upnp.control.action.avtransport;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.support.model.PositionInfo;

public interface GetPositionInfoActionCommandListener extends ActionCommandListener {
	public void received(UpnpDevice device, PositionInfo positionInfo, Object userData);
}
