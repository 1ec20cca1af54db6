/*
 * Result listener for GetStorageInfoActionCommand.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.model.StorageInfo;

public interface GetStorageInfoActionCommandListener extends ActionCommandListener {
    /**
     * Receives the queried device, the storage info it returned and the command's mUserData.
     */
    public void received(UpnpDevice device, StorageInfo storageInfo, Object userData);
}
