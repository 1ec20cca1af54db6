/*
 * Callback a RecorderManagement subscriber calls with its target device, the LastChange wrapped as
 * RecorderManagementLastChange, and the user data it holds.
 */
package com.pribenix.upnp.control.event.recordermanagement;

import com.pribenix.upnp.control.event.EventSubscriberListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChange;

public interface RecorderManagementEventSubscriberListener extends EventSubscriberListener {

	void receivedLastChange(final UpnpDevice upnpDevice,
							final RecorderManagementLastChange lastChange,
							final Object userData);
}
