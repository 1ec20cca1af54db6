/*
 * Tracks the UPnP devices of one kind found in the service registry, keeps the current selection
 * of those devices, and tells registered listeners about additions, removals and selection
 * changes. Subclasses supply a CallableFilter, and getDeviceList, findDevice and both registry
 * callbacks judge devices through it. resume attaches one shared DeviceRegistryListener to the
 * service controller, and pause clears the selection and detaches that listener. setRefresh(true)
 * snapshots the selection and arms a five-minute timer on the main looper. Rediscovering every
 * snapshot device cancels the timer; if it expires, the devices not yet rediscovered are dropped
 * from the selection.
 */
package com.pribenix.upnp.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribenix.upnp.UpnpServiceController;
import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.model.device.UpnpDeviceImpl;
import com.pribenix.upnp.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;

public abstract class AbstractUpnpDeviceDiscovery implements UpnpDeviceDiscovery {
	private final String TAG = LogHelper.makeLogTag(this.getClass());
	/**
	 * Message code for DeviceHandler; selectLocalDeviceDelayed and cancelSelectLocalDevice add and
	 * remove messages by this value.
	 */
	protected final int SELECT_LOCAL_DEVICE = 0; 
	/**
	 * 1000 * 60 * 5 = 300,000 ms, passed to sendEmptyMessageDelayed.
	 */
	protected final int SELECT_LOCAL_DEVICE_DELAY = (1000 * 60) * 5;  //  Delay: 5min
	protected UpnpServiceFactory mUpnpServiceFactory = null;
	protected DeviceRegistryListener mDeviceRegistryListener = null;
	protected ArrayList<UpnpDeviceDiscoveryListener> mDeviceDiscoveryListeners  = new ArrayList<UpnpDeviceDiscoveryListener>();
	/**
	 * Current selection, kept in order. It is also the lock that guards the snapshot list and the
	 * refresh steps.
	 */
	protected List<UpnpDevice> mSelectedDeviceList = new ArrayList<UpnpDevice>();
	/**
	 * Snapshot of the selection taken when a refresh starts. It shrinks as snapshot devices
	 * reappear, so at expiry it holds only the devices still missing.
	 */
	protected List<UpnpDevice> mPrevSelectedDeviceList = new ArrayList<UpnpDevice>();
	protected Handler mNotifyHandler = null;
	/**
	 * True while the refresh timer is armed. While it is set, deviceRemoved leaves the selection
	 * alone.
	 */
	protected AtomicBoolean mRefresh = new AtomicBoolean();
	protected DeviceHandler mDeviceHandler = null;
	
	protected abstract CallableFilter getDeviceFilter();
	
	public AbstractUpnpDeviceDiscovery(UpnpServiceFactory upnpServiceFactory) {
		mUpnpServiceFactory = upnpServiceFactory;
		// Both handlers use the main looper, so listener callbacks and timer expiry run on the
		// main thread.
		mNotifyHandler = new Handler(Looper.getMainLooper());
		mDeviceHandler = new DeviceHandler(Looper.getMainLooper());
	}
	
	@Override
	public void resume() {
		if(mUpnpServiceFactory != null) {	
			UpnpServiceController service = mUpnpServiceFactory.getUpnpServiceController(); 
			if(service != null)
				service.addUpnpRegistryListener(getRegistryListener());
		}
	}

	@Override
	public void pause() {
		setSelectedDevice(null);
		if(mUpnpServiceFactory != null) {
			UpnpServiceController service = mUpnpServiceFactory.getUpnpServiceController(); 
			if(service != null)
				service.removeUpnpRegistryListener(getRegistryListener());
		}
	}
	
	/**
	 * Created lazily and reused, so resume and pause add and remove the same listener instance.
	 */
	@Override
	public UpnpRegistryListener getRegistryListener() {
		if(mDeviceRegistryListener == null) {
			mDeviceRegistryListener =  new DeviceRegistryListener();
		}
		return mDeviceRegistryListener;
	}
	
	@Override
	public List<UpnpDevice> getDeviceList() {
		return getFilteredDeviceList(getDeviceFilter());
	}
	
	@Override
	public UpnpDevice getFirstSelectedDevice() {
		UpnpDevice upnpDevice = null;
		synchronized (mSelectedDeviceList) {
			if(!mSelectedDeviceList.isEmpty()) {
				upnpDevice = mSelectedDeviceList.get(0);
			}
		}
		return upnpDevice;
	}
	
	@Override
	public UpnpDevice[] getSelectedDevices() {
		// Returns null rather than an empty array when nothing is selected; the array is a copy of
		// the selection.
		UpnpDevice[] devices = null;
		synchronized (mSelectedDeviceList) {
			if(! mSelectedDeviceList.isEmpty()) {
				devices = mSelectedDeviceList.toArray(new UpnpDevice[mSelectedDeviceList.size()]);
			}
		}
		return devices;
	}

	@Override
	public void setSelectedDevice(UpnpDevice upnpDevice) {
		// A null device clears the selection. The lock is taken again inside setSelectedDevices,
		// which is allowed because Java monitors are reentrant.
		synchronized (mSelectedDeviceList) {
			ArrayList<UpnpDevice> deviceList = null;
			if(upnpDevice != null) {
				deviceList = new ArrayList<UpnpDevice>();
				deviceList.add(upnpDevice);
			}
			setSelectedDevices(deviceList);
		}
	}

	@Override
	public void setSelectedDevices(List<UpnpDevice> deviceList) {

		synchronized (mSelectedDeviceList) {
			boolean isSelectedDeviceChanged = false;
			// A null or empty list clears the selection, and it counts as a change only if
			// something was selected.
			if(deviceList == null || deviceList.size() == 0) {
				if(!mSelectedDeviceList.isEmpty()) {
					mSelectedDeviceList.clear();
					isSelectedDeviceChanged = true;
				}
			}
			else {
				// Lists are compared in order with equals. For example, current [A,B] against new
				// [B,A] counts as a change, while [A] against [A] does nothing and notifies no
				// one.
				if(mSelectedDeviceList.size() == deviceList.size()){
					if(deviceList.size() == 1){
						if(!mSelectedDeviceList.get(0).equals(deviceList.get(0))){
							isSelectedDeviceChanged = true;
						}
					}
					else{
						for(int i=0; i < deviceList.size(); i++){
							if(!mSelectedDeviceList.get(i).equals(deviceList.get(i))){
								isSelectedDeviceChanged = true;
								break;
							}
						}
					}
				}
				else{
					isSelectedDeviceChanged = true;
				}

				if(isSelectedDeviceChanged){
					mSelectedDeviceList.clear();
					mSelectedDeviceList.addAll(deviceList);
				}
			}
			
			if(isSelectedDeviceChanged){
				// Any real change during a refresh ends it, so the timer cannot later prune the
				// new selection.
				if(mRefresh.get()) {
					if(LogHelper.isDebug()) LogHelper.i(TAG, "Device Selection is changed. Remove SELECT_LOCAL_DEVICE message.");
					setRefresh(false);
				}
				// Passes the live list. The posted runnable copies it under the lock when it runs,
				// so listeners see the selection as it is at that moment.
				notifyChangedSelectedDevices(mSelectedDeviceList);
			}
		}
	}
	
	@Override
	public void setSelectedDeviceWithUDN(String udn) {
		if(udn == null) {
			setSelectedDevice(null);
		}
		else {
			// An unknown UDN leaves the selection unchanged instead of clearing it.
			UpnpDevice device = findDevice(udn);
			if(device != null) {
				setSelectedDevice(device);
			}
		}
	}
	
	@Override
	public void setSelectedDevicesWithUDN(String[] udnArray) {
		if(udnArray == null || udnArray.length == 0) {
			setSelectedDevices(null);
		}
		else {
			ArrayList<UpnpDevice> devices = new ArrayList<UpnpDevice>();
			// UDNs that match no device are skipped. If none match, the selection is left as it
			// is, whereas a null or empty array clears it.
			for(String udn : udnArray) {
				UpnpDevice device = findDevice(udn);
				if(device != null) {
					devices.add(device);
				}
			}
			if(devices.size() > 0) {
				setSelectedDevices(devices);
			}
		}	
	}

	@Override
	public UpnpDevice findDevice(String udn) {
		UpnpDevice upnpDevice = null;
		
		// Searches only the filtered list, whose wrappers are rebuilt on every call; the first
		// device whose UDN matches wins. A null or empty udn returns null.
		if(udn != null && !udn.isEmpty()) {
			List<UpnpDevice> devices = getDeviceList();
			for(UpnpDevice device : devices) {
				if(udn.equals(device.getUDN())) {
					upnpDevice = device;
					break;
				}
			}
		}
		return upnpDevice;
	}

	@Override
	public void setRefresh(boolean refresh) {
		synchronized (mSelectedDeviceList) {
			// A request to start a refresh is ignored when nothing is selected. Calling it again
			// re-takes the snapshot and restarts the timer.
			if(refresh) {
				if(mSelectedDeviceList.size() > 0) {		//  Refresh only when a device is selected.
					mPrevSelectedDeviceList.clear();
					mPrevSelectedDeviceList.addAll(mSelectedDeviceList);
					mRefresh.set(refresh);
					selectLocalDeviceDelayed();
				}
			}
			else {
				mPrevSelectedDeviceList.clear();
				mRefresh.set(refresh);
				cancelSelectLocalDevice();
			}
		}
	}
	
	protected void selectLocalDeviceDelayed() {
		// Clears any pending timer first, so at most one expiry message is ever queued.
		mDeviceHandler.removeMessages(SELECT_LOCAL_DEVICE);
		//Select local device after 5min.
		mDeviceHandler.sendEmptyMessageDelayed(SELECT_LOCAL_DEVICE, SELECT_LOCAL_DEVICE_DELAY);
		
		if(LogHelper.isDebug()) LogHelper.i(TAG, "Start Device Discovery Timer...");
	}
	
	protected void cancelSelectLocalDevice() {
		mDeviceHandler.removeMessages(SELECT_LOCAL_DEVICE);
	}
	
	@Override
	public void addDeviceDiscoveryListener(UpnpDeviceDiscoveryListener discoveryListener) {
		synchronized (mDeviceDiscoveryListeners) {
			if(!mDeviceDiscoveryListeners.contains(discoveryListener)) {
				mDeviceDiscoveryListeners.add(discoveryListener);
			}
		}
	}
	
	@Override
	public void removeDeviceDiscoveryListener(UpnpDeviceDiscoveryListener discoveryListener) {
		synchronized (mDeviceDiscoveryListeners) {
			mDeviceDiscoveryListeners.remove(discoveryListener);
		}
	}
	
	protected void notifyAdded(final UpnpDevice device) {
		// Posted to the main looper; each listener is called while mDeviceDiscoveryListeners is
		// locked.
		mNotifyHandler.post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mDeviceDiscoveryListeners) {
					for(UpnpDeviceDiscoveryListener discoveryListener : mDeviceDiscoveryListeners) {
						discoveryListener.onAddDevice(device);
					}
				}
			}
		});
	}
	
	protected void notifyRemoved(final UpnpDevice device) {
		mNotifyHandler.post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mDeviceDiscoveryListeners) {
					for(UpnpDeviceDiscoveryListener discoveryListener : mDeviceDiscoveryListeners) {
						discoveryListener.onRemoveDevice(device);
					}
				}
			}
		});
	}
	
	protected void notifyChangedSelectedDevices(final List<UpnpDevice> deviceList) {
		mNotifyHandler.post(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mDeviceDiscoveryListeners) {
					UpnpDevice[] devices = null;
					
					// The copy is made under the selection lock at run time. An empty or null list
					// reaches listeners as a null array.
					synchronized (mSelectedDeviceList) {
						if(deviceList != null && deviceList.size() > 0) {
							devices = deviceList.toArray(new UpnpDevice[deviceList.size()]);
						}
					}
					
					for(UpnpDeviceDiscoveryListener discoveryListener : mDeviceDiscoveryListeners) {
						discoveryListener.onChangeSelectedDevices(devices);
					}
				}
			}
		});
	}
	
	protected List<UpnpDevice> getFilteredDeviceList(CallableFilter filter) {
		ArrayList<UpnpDevice> deviceList = new ArrayList<UpnpDevice>();
		if(mUpnpServiceFactory != null) {
			UpnpServiceController service = mUpnpServiceFactory.getUpnpServiceController(); 
			// Returns an empty list when the factory or controller is missing or the service is
			// not running.
			if(service != null && service.isUpnpServiceRunning()) {
				AndroidUpnpService upnpService = service.getUpnpService();
				Collection<Device> devices = upnpService.getRegistry().getDevices();
				for(Device device : devices) {
					UpnpDevice upnpDevice = new UpnpDeviceImpl(device);
					// With a filter, a device is kept only if it is fully hydrated and passes the
					// filter, and an exception from the filter drops that device. Without a
					// filter, every registry device is kept, hydrated or not.
					if(filter != null) {
						try {
							filter.setDevice(upnpDevice);
							if(upnpDevice.isFullyHydrated() && filter.call()) {
								deviceList.add(upnpDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						deviceList.add(upnpDevice);
					}
				}
			}
		}
		
		return deviceList;
	}
	
	/**
	 * Accepts every device when there is no filter, and rejects a device when the filter throws.
	 * Unlike getFilteredDeviceList, it does not check hydration; deviceAdded checks that before
	 * calling it.
	 */
	protected boolean filter(UpnpDevice device) {
		boolean isOK = false;
		
		CallableFilter filter = getDeviceFilter();
		if(filter == null) {
			isOK = true;
		}
		else {
			filter.setDevice(device);
			try {
				isOK = filter.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isOK;
	}
	
	/**
	 * Receives registry add and remove events as UpnpDevice wrappers and turns them into discovery
	 * notifications and selection updates.
	 */
	protected class DeviceRegistryListener implements UpnpRegistryListener {
		
		@Override
		public void deviceAdded(UpnpDevice device) {
			if(device != null && device.isFullyHydrated()) {
				if(filter(device)) {
					if(LogHelper.isDebug()) LogHelper.d(TAG, "deviceAdded", device.toString());
					notifyAdded(device);
					
					synchronized (mSelectedDeviceList) {
					// During a refresh, a reappearing device is removed from the snapshot using
					// equals. Once the snapshot is empty, every previously selected device is back
					// and the refresh ends early.
					if(mRefresh.get()) {
						mPrevSelectedDeviceList.remove(device);
						if(mPrevSelectedDeviceList.size() <= 0){
							if(LogHelper.isDebug()) LogHelper.i(TAG, "Discovered selected device! Cancel device handler.");
							setRefresh(false);
						}
					}
					}
				}
			}
		}

		@Override
		public void deviceRemoved(UpnpDevice device) {
			if(device != null) {
				if(filter(device)) {
					if(LogHelper.isDebug()) LogHelper.d(TAG, "deviceRemoved", device.toString());
					notifyRemoved(device);
					// During a refresh the selection is kept, so the timer decides which devices
					// to drop. Otherwise the departed device leaves the selection and listeners
					// are told.
					if(!mRefresh.get()){					//  Remove only a selected device.
						synchronized (mSelectedDeviceList) {
							if(mSelectedDeviceList.size() > 0) {
								
								if(mSelectedDeviceList.remove(device)) {
									notifyChangedSelectedDevices(mSelectedDeviceList);
								}
							}
						}
					}
				}
			}
		}
	}
	
	private class DeviceHandler extends Handler{
		public DeviceHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SELECT_LOCAL_DEVICE:
					if(LogHelper.isDebug()) LogHelper.e(TAG, "Discovery Timeout! Change Selected Devices!");

					synchronized (mSelectedDeviceList) {
					// Worked example: selection [A,B,C] with snapshot [A,B,C]. If only B
					// reappears, the snapshot becomes [A,C]; sizes 3 and 2 differ, so A and C are
					// removed and [B] remains. If none reappear, sizes 3 and 3 match and the whole
					// selection is cleared.
					if(mSelectedDeviceList.size() > 0 && mPrevSelectedDeviceList.size() > 0){
						if(mSelectedDeviceList.size() != mPrevSelectedDeviceList.size()){
							boolean deviceChanged = false;
							
							for(UpnpDevice device : mPrevSelectedDeviceList){
								if(mSelectedDeviceList.remove(device)){
									deviceChanged = true;
								}
							}
							
							if(deviceChanged){
								notifyChangedSelectedDevices(mSelectedDeviceList);
							}
						}
						else{
							setSelectedDevice(null);
						}
					}
					
					// Runs at every expiry, so the refresh always ends here whether or not the
					// selection changed.
					setRefresh(false);
					}
				break;
			}
		}
	}
}
