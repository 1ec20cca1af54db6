/*
 * Listener for GetSettingsInfoActionCommand results.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;

public interface GetSettingsInfoActionCommandListener extends ActionCommandListener {
    /**
     * GetSettingsInfoActionCommand calls this only on success, with the device, its settings info
     * and the command's mUserData.
     */
    public void received(UpnpDevice device, SettingsInfo settingsInfo, Object userData);
}
