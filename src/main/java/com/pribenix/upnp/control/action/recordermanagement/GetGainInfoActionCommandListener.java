/*
 * Receiver of the outcome of a GetGainInfoActionCommand.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;

public interface GetGainInfoActionCommandListener extends ActionCommandListener {
    /**
     * Called with the target device, the parsed gain info and the command's mUserData.
     */
    public void received(UpnpDevice device, GainInfo gainInfo, Object userData);
}
