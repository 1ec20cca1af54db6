/*
 * Assembles a jUPnP LocalDevice from a configuration object and subclass-supplied parts, and
 * forwards restart requests to a listener. The constructor fixes the order: it stores its
 * arguments, builds the configuration, then builds the device, so the identity and details read a
 * configuration that already exists. The hooks for device type, icon and services run inside this
 * superclass constructor, before any subclass field initializers have run. stop and
 * notifyRestartDevice share one lock around the listener.
 */
package com.pribenix.upnp.model.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.pribenix.upnp.platform.UpnpPlatform;

import java.io.ByteArrayOutputStream;

import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDN;

/**
 * 자신의 Upnp Device를 구성하는데 꼭 필요한 실행 구조들을 설정한다.
 * 
 *
 */
public abstract class AbstractAKLocalDevice implements AKLocalDevice {

	protected Context mContext = null;
	protected UpnpPlatform mPlatform = null;
	protected AKLocalDeviceConfiguration mLocalDeviceConfiguration = null;
	protected LocalDevice mLocalDevice = null;
	
	protected AKLocalDeviceListener mListener = null;
	/**
	 * Guards mListener so that stop and notifyRestartDevice never overlap; the listener callback
	 * itself runs while this lock is held.
	 */
	protected Object mListenerLocker = new Object();
	
	/**
	 * @param context					Application Context
	 * @param platform					UPnP 실행 플랫폼
	 * @param listener					UPnP 실행 플랫폼에서 발생하는 이벤트 전달 클래스
	 */
	public AbstractAKLocalDevice(Context context, UpnpPlatform platform, AKLocalDeviceListener listener) {
		mContext = context;
		mPlatform = platform;
		mListener = listener;
		// Must come before createLocalDevice, which reads mLocalDeviceConfiguration through
		// createDeviceIdentity and createDeviceDetails.
		mLocalDeviceConfiguration = createLocalDeviceConfiguration();
		mLocalDevice = createLocalDevice();
	}

	protected AKLocalDeviceConfiguration createLocalDeviceConfiguration() {
		return new DefaultAKLocalDeviceConfiguration(mContext);
	}
	
	protected LocalDevice createLocalDevice() {
		LocalDevice localDevice = null;
		DeviceIdentity deviceIdentity = createDeviceIdentity();
		DeviceType deviceType = createDeviceType();
		DeviceDetails deviceDetails = createDeviceDetails();
		Icon deviceIcon = createDeviceIcon();
		LocalService[] localServices = getLocalServices();
	
		try {
			localDevice = new LocalDevice(deviceIdentity, deviceType, deviceDetails, deviceIcon, localServices);
		} catch (ValidationException e) {
			// A ValidationException leaves mLocalDevice null once the constructor finishes, so
			// getDevice can return null; the error is only printed.
			localDevice = null;
			e.printStackTrace();
		}
		
		return localDevice;
	}
	
	protected DeviceIdentity createDeviceIdentity() {
		String udn = (mLocalDeviceConfiguration != null) ? mLocalDeviceConfiguration.getUDN() : null;
		// A null configuration or a null or empty UDN yields a null identity, which is passed on
		// to the LocalDevice constructor as it is.
		return (udn != null && !udn.isEmpty()) ? new DeviceIdentity(UDN.valueOf(udn)) : null;
	}
	
	protected abstract DeviceType createDeviceType();
	
	protected DeviceDetails createDeviceDetails() {
		DeviceDetails deviceDetails = null;
		
		if(mLocalDeviceConfiguration != null) {
			ManufacturerDetails manufacturerDetails = new ManufacturerDetails(mLocalDeviceConfiguration.getManufacturerName(), mLocalDeviceConfiguration.getManufacturerURL());
			ModelDetails modelDetails = new ModelDetails(mLocalDeviceConfiguration.getModelName(), mLocalDeviceConfiguration.getModelDescription(), mLocalDeviceConfiguration.getModelVersion(), mLocalDeviceConfiguration.getModelURL());  
			deviceDetails = new DeviceDetails(mLocalDeviceConfiguration.getFriendlyName(), manufacturerDetails, modelDetails, mLocalDeviceConfiguration.getSerialNumber(), mLocalDeviceConfiguration.getUPC());
		}	
		
		return deviceDetails;
	}

	protected Icon createDeviceIcon() {
		Icon deviceIcon = null;
		
		BitmapDrawable iconDrawable = getIconDrawable();
		
		if(iconDrawable != null) {
			Bitmap iconBitmap = iconDrawable.getBitmap();
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    // PNG is lossless, so the quality value of 100 does not change the bytes written.
		    iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    byte[] icon = stream.toByteArray();
		    
			// The icon is declared as 48 by 48 with depth 8 whatever size the drawable's bitmap
			// actually has.
			deviceIcon = new Icon("image/png", 48, 48, 8, "icon_48", icon);
		}
		
		return deviceIcon;
	}
	
	protected abstract BitmapDrawable getIconDrawable();
	
	protected abstract LocalService[] getLocalServices();

	/**
	 * UPnP Device 리스너를 종료한다.
	 * 
	 */
	@Override
	public void stop() {
		synchronized (mListenerLocker) {
			// After this, notifyRestartDevice does nothing, since it checks for a null listener
			// under the same lock.
			mListener = null;	
			
		}
	}
	
	/**
	 * UPnP Device 정보를 반환한다.
	 * 
	 * @return UPnP LocalDevice
	 */
	@Override
	public Device getDevice() {
		return mLocalDevice;
	}
	
	/**
	 * UPnP Device를 재실행한다.<br>
	 * 
	 */
	protected void notifyRestartDevice() {
		synchronized (mListenerLocker) {
			if(mListener != null) {
				mListener.restartDevice();
			}
		}
	}
}
