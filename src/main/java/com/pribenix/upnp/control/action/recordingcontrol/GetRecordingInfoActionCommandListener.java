/*
 * Callback contract through which GetRecordingInfoActionCommand delivers a device's recording
 * info.
 */
package com.pribenix.upnp.control.action.recordingcontrol;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingInfo;

public interface GetRecordingInfoActionCommandListener extends ActionCommandListener {

    /**
     * Called once per successful reply, with the command's target device, the parsed info and the
     * caller's user data object.
     */
    public void received(UpnpDevice targetDevice, RecordingInfo recordingInfo, Object userData);

}
