/*
 * Forwards registry add and remove events to a wrapped UpnpRegistryListener, building a new
 * UpnpDeviceImpl for each event. Every other DefaultRegistryListener event keeps its default
 * handling. equals and hashCode delegate to the wrapped listener, so two helpers built around the
 * same listener are equal and share a hash code. A helper also equals the bare listener it wraps.
 */
package com.pribenix.upnp.control;

import com.pribenix.upnp.model.device.UpnpDeviceImpl;

import org.jupnp.model.meta.Device;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/** 
 * Adapts a Cling registry listener to an UpnpRegistryListener.
 */
public class UpnpRegistryListenerHelper extends DefaultRegistryListener {
	private UpnpRegistryListener mRegistryListener = null;
	
	public UpnpRegistryListenerHelper(UpnpRegistryListener registryListener) {
		mRegistryListener = registryListener;
	}
	
	public UpnpRegistryListener getRegistryListener() {
		return mRegistryListener;
	}
	
	@Override
	public void deviceAdded(Registry registry, Device device) {
		// With no wrapped listener, events are dropped.
		if(mRegistryListener != null) {
			mRegistryListener.deviceAdded(new UpnpDeviceImpl(device));
		}
	}
	
	@Override
	public void deviceRemoved(Registry registry, Device device) {
		if(mRegistryListener != null) {
			mRegistryListener.deviceRemoved(new UpnpDeviceImpl(device));
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		// A null wrapped listener or a null argument falls back to the superclass's equality.
		if(mRegistryListener == null || obj == null)
			return super.equals(obj);
		
		if(obj instanceof UpnpRegistryListenerHelper) {
			UpnpRegistryListenerHelper helper = (UpnpRegistryListenerHelper)obj;
			UpnpRegistryListener listener = helper.getRegistryListener();
			// A helper wrapping null never equals one that wraps a listener.
			if(listener == null)
				return false;
			return mRegistryListener.equals(listener);
		}
		else if(obj instanceof UpnpRegistryListener) {
			return mRegistryListener.equals(obj);
		}
		else {
			return super.equals(obj);
		}
	}
	
	@Override
	public int hashCode() {
		// Matches equals: helpers that wrap the same listener share its hash code.
		return mRegistryListener == null ? super.hashCode() : mRegistryListener.hashCode();
	}
}
