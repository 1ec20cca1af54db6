/*
 * Supplies fixed descriptive values for a local device, with three taken from the running system:
 * the friendly name is the handset model from Build.MODEL, the model version is the app's version
 * name, and the UDN comes from AKUDN for Android with its remaining four arguments null.
 */
package com.pribenix.upnp.model.device;

import android.content.Context;
import android.os.Build;

import com.pribenix.upnp.AKUDN;
import com.pribenix.upnp.utils.SystemUtils;

import java.util.Locale;

public class DefaultAKLocalDeviceConfiguration implements AKLocalDeviceConfiguration {
	
	/**
	 * Returned by getMacAddress when no address can be read.
	 */
	protected final String DEFAULT_MAC_ADDRESS = "000000000000";
	
	protected final String DEFAULT_FRIENDLY_NAME = Build.MODEL;
	
	protected final String DEFAULT_MANUFACTURER_NAME = "Sample Corp.";
	protected final String DEFAULT_MANUFACTURER_URL = "http://www.vendor.example";
	
	protected final String DEFAULT_MODEL_NAME = "AK Connect";
	protected final String DEFAULT_MODEL_DESCRIPTION = "AK Connect";
	protected final String DEFAULT_MODEL_URL = "http://www.vendor.example";
	
	protected final String DEFAULT_SERIAL_NUMBER = "0000-0000-0000-0000";
	
	protected final String DEFAULT_UPC = "000000000000";
	
	
	protected Context mContext = null;
	
	public DefaultAKLocalDeviceConfiguration(Context context) {
		mContext = context;
	}
	
	@Override
	public String getUDN() {
		return AKUDN.generateUDN(AKUDN.AKOperatingSystem.ANDROID, null, null, null, null);
	}
	
	/**
	 * Strips separators and lowercases the address: for example "AA:BB:CC:11:22:33" loses its
	 * colons and becomes "aabbcc112233"; a dotted form loses its dots the same way.
	 */
	protected String getMacAddress() {
		String macAddress = SystemUtils.getMacAddress(mContext);
		
		if(macAddress == null || macAddress.isEmpty()) {
			macAddress = DEFAULT_MAC_ADDRESS;
		} else  {
			macAddress = macAddress.replace(":", "");
			macAddress = macAddress.replace(".", "");
			// Locale.US keeps the lowercasing independent of the device's language setting.
			macAddress = macAddress.toLowerCase(Locale.US);
		}
		
		return macAddress;
	}
	
	@Override
	public String getFriendlyName() {
		return DEFAULT_FRIENDLY_NAME;
	}

	@Override
	public String getManufacturerName() {
		return DEFAULT_MANUFACTURER_NAME;
	}

	@Override
	public String getManufacturerURL() {
		return DEFAULT_MANUFACTURER_URL;
	}
	
	@Override
	public String getModelName() {
		return DEFAULT_MODEL_NAME;
	}
	
	@Override
	public String getModelDescription() {
		return DEFAULT_MODEL_DESCRIPTION;
	}
	
	@Override
	public String getModelURL() {
		return DEFAULT_MODEL_URL;
	}
	
	@Override
	public String getModelVersion() {
		return SystemUtils.getAppVersionName(mContext);
	}

	@Override
	public String getSerialNumber() {
		return DEFAULT_SERIAL_NUMBER;
	}
	
	@Override
	public String getUPC() {
		return DEFAULT_UPC;
	}
}
