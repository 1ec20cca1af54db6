/*
 * Interface over a jUPnP Device: implementations return the wrapped Device, whether it is remote,
 * its naming, model, manufacturer and URL strings, its icons and service strings, and answer
 * asService for a given service string.
 */
package com.pribenix.upnp.model.device;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Icon;

/**
 * UPnP Device 정보 인터페이스
 */
public interface UpnpDevice {

	public Device getDevice();
	public boolean isRemoteDevice();
	public String getDisplayString();
	public String getFriendlyName();
	public String getUDN();
	public Icon[] getIcons();
	public String getServiceString();
	public String getServiceStringWithAction();
	public boolean asService(String service);
	public String getManufacturer();
	public String getManufacturerURL();
	public String getModelName();
	public String getModelDesc();
	public String getModelNumber();
	public String getModelURL();
	public String getDescriptorURL();
	public String getBaseURL();
	public String getPresentationURL();
	public String getSerialNumber();
	public boolean isFullyHydrated();
}
