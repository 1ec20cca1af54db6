/*
 * Callback a RecordingControl subscriber calls with its target device, the LastChange wrapped as
 * RecordingControlLastChange, and its stored user data.
 */
package com.pribenix.upnp.control.event.recordingcontrol;

import com.pribenix.upnp.control.event.EventSubscriberListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;

public interface RecordingControlEventSubscriberListener extends EventSubscriberListener {

	void receivedLastChange(final UpnpDevice upnpDevice,
							final RecordingControlLastChange lastChange,
							final Object userData);
}
