package com.pribenix.upnp.model.device;

import org.jupnp.model.meta.Device;

/**
 * 자신의 Upnp Device를 구성하는데 꼭 필요한 실행 구조들을 설정한다.
 * 
 *
 */
public interface AKLocalDevice {

	/**
	 * UPnP Device를 구성한다.
	 * 
	 */
	public boolean start();
	
	/**
	 * UPnP Device 리스너를 종료한다.
	 * 
	 */
	public void stop();
	
	/**
	 * UPnP Device 정보를 반환한다.
	 * 
	 * @return UPnP LocalDevice
	 */
	public Device getDevice();
}
