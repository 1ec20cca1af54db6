/*
 * Keeps a DeviceInfo up to date from RecorderManagement last-change events. LastChangeHelper calls
 * createData once when the helper is built and calls updateLastChange on each setLastChange. Only
 * the device and recorder battery levels are read here, and getData returns null until an event
 * carrying at least one of them has been applied.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChange;
import com.pribenix.upnp.service.recordermanagement.model.DeviceInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class DeviceInfoHelper extends LastChangeHelper<DeviceInfo, RecorderManagementLastChange> {
	private final String TAG = LogHelper.makeLogTag(DeviceInfoHelper.class);
	
	public DeviceInfoHelper(Object data) {
		super(data);
	}

	@Override
	protected DeviceInfo createData() {
		return new DeviceInfo();
	}

	@Override
	protected boolean updateLastChange(RecorderManagementLastChange lastChange) {
		// A null event counts as no change, so setLastChange neither marks the helper changed nor
		// makes getData return the object.
		if (lastChange == null) return false;
		boolean isChanged = false;
		// A missing level keeps its previous value, so an event with only the recorder level still
		// returns true and updates that one field.
		if (lastChange.getDeviceBatteryLevel() != null) {
			LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "DeviceBatteryLevel is changed(%d)", lastChange.getDeviceBatteryLevel().getValue().intValue()));
			mData.setDeviceBatteryLevel(lastChange.getDeviceBatteryLevel().getValue().intValue());
			isChanged = isChanged || true; 
		}
		if (lastChange.getRecorderBatteryLevel() != null) {
			LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "RecorderBatteryLevel is changed(%d)", lastChange.getRecorderBatteryLevel().getValue().intValue()));
			mData.setRecorderBatteryLevel(lastChange.getRecorderBatteryLevel().getValue().intValue());
			isChanged = isChanged || true; 
		}
		return isChanged;
	}

}
