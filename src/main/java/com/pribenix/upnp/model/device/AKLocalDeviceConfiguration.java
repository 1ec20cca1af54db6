package com.pribenix.upnp.model.device;

/**
 * UPnP Device를 구성하기 위한 환경 설정을 정의한다.<br> 
 * 
 *
 */
public interface AKLocalDeviceConfiguration {

	/**
	 * UPnP Device의 UDN 식별자를 설정한다.<br>
	 * 
	 */
	public String getUDN();
	
	/**
	 * UPnP Device의 이름을 설정한다.<br>
	 * 
	 */
	public String getFriendlyName();
	
	/**
	 * UPnP Device를 제작한 업체의 이름을 설정한다.<br>
	 * 
	 */
	public String getManufacturerName();
	
	/**
	 * UPnP Device를 제작한 업체의 홈페이지 주소를 설정한다.<br>
	 * 
	 */
	public String getManufacturerURL();
	
	/**
	 * UPnP Device 모델의 이름을 설정한다.<br>
	 * 
	 */
	public String getModelName();
	
	/**
	 * UPnP Device 모델에 대한 설명을 설정한다.<br>
	 * 
	 */
	public String getModelDescription();
	
	/**
	 * UPnP Device 모델에 대한 홈페이지 주소를 설정한다.<br>
	 * 
	 */
	public String getModelURL();
	
	/**
	 * UPnP Device의 버전 정보를 설정한다.<br>
	 * 
	 */
	public String getModelVersion();
	
	/**
	 * UPnP Device의 시리얼 번호를 설정한다.<br>
	 * 
	 */
	public String getSerialNumber();
	
	/**
	 * UPnP Device의 UPC 코드를 설정한다.<br>
	 * 
	 */
	public String getUPC();
}
