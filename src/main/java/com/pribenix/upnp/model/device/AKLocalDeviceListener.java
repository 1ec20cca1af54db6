package com.pribenix.upnp.model.device;

/**
 * UPnP Local Device에서 발생하는 이벤트 전달을 위한 클래스.
 * 
 *
 */
public interface AKLocalDeviceListener {

	/**
	 * UPnP Local Device가 재시작 되야 하는 경우 호출된다.
	 * 
	 */
	public void restartDevice();
}
