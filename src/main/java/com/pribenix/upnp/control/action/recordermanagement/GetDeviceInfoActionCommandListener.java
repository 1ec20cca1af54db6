/*
 * Callback contract for GetDeviceInfoActionCommand, receiving the queried device and its info.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.DeviceInfo;

public interface GetDeviceInfoActionCommandListener extends ActionCommandListener {
    /**
     * Also receives the command's mUserData as userData.
     */
    public void received(UpnpDevice device, DeviceInfo deviceInfo, Object userData);
}
