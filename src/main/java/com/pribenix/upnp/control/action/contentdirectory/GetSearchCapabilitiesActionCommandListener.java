/*
 * Callback contract that reports whether a device's ContentDirectory supports the search criteria
 * the command checks.
 */
package com.pribenix.upnp.control.action.contentdirectory;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

public interface GetSearchCapabilitiesActionCommandListener extends ActionCommandListener {
    void received(UpnpDevice targetDevice, boolean supportSearchCaps, Object userData);
}
