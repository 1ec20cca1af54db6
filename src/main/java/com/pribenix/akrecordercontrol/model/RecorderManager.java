/*
 * Declares the app-wide contract for finding recorders and choosing which ones are in use. It
 * exposes the discovered device list, the selected devices together with a maximum selectable
 * count, the current Recorder objects, a current tab index, listener registration, and
 * pause/resume lifecycle hooks.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.control.UpnpDeviceDiscoveryListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import java.util.List;

/**
 * Recorder manager interface
 */
public interface RecorderManager {
	public void refreshDeviceList();
	/**
	 * Selected and current recorders are read back as arrays, while the device selection is set
	 * from a List.
	 */
	public Recorder[] getSelectedRecorders();
	public Recorder[] getCurrentRecorders();
	public int getCurrentTabIndex();
	public void setCurrentTabIndex(int index);
	public void setSelectedDevices(List<UpnpDevice> list);
	public UpnpDevice[] getSelectedDevices();
	public boolean isSelectedDevice(UpnpDevice device);
	public int getSelectedRecorderCount();
	public int getMaxSelectableDeviceCount();
	public void addToCurrentRecorders(Recorder recorder);
	public void removeFromCurrentRecorders(Recorder recorder);
	public List<UpnpDevice> getDiscoverdDeviceList();
	public int getDiscoveredRecorderCount();
	
	public void addRecorderDiscoveryListener(UpnpDeviceDiscoveryListener listener);
	public void removeRecorderDiscoveryListener(UpnpDeviceDiscoveryListener listener);

	// Lifecycle methods
	public void pause();
	public void resume();
	
	public void addRecorderManagerListener(RecorderManagerListener listener);
	public void removeRecorderManagerListener(RecorderManagerListener listener);
}
