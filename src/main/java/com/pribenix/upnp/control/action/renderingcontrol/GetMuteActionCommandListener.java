/*
 * Callback contract for the GetMute command: received gets the device, its current mute flag and
 * the caller's user data, and the command calls it only on success.
 */
package com.pribenix.upnp.control.action.renderingcontrol;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

/**
 * GetMute 액션커맨드 리스너.
 */
public interface GetMuteActionCommandListener extends ActionCommandListener
{
    void received(UpnpDevice targetDevice, boolean currentMute, Object userData);
}
