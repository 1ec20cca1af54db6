/*
 * Callback contract through which a browse command hands each page of child objects of a device
 * back to its caller, together with the user data.
 */
package com.pribenix.upnp.control.action.contentdirectory;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import java.util.List;

import org.jupnp.support.model.DIDLObject;

public interface BrowseActionCommandListener extends ActionCommandListener {
    void received(UpnpDevice device, List<DIDLObject> objectList, Object userData);
}
