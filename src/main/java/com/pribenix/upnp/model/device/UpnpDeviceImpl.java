package com.pribenix.upnp.model.device;

import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;

/**
 * UPnP Device의 실제 구현체
 * 
 *
 */
public class UpnpDeviceImpl implements UpnpDevice {

	/**
	 * UPnP Device 객체
	 */
	private Device mDevice = null;
	
	/**
	 * mDevice is left null. Every getter then returns null, false or an empty string instead of
	 * throwing.
	 */
	public UpnpDeviceImpl() { }
	
	/**
	 * @param device 	UPnP Device Object
	 */
	public UpnpDeviceImpl(Device device) {
		mDevice = device;
	}
	
	/**
	 * UPnP Device 정보를 반환한다.
	 * 
	 * @return UPnP Device Object
	 */
	@Override
	public Device getDevice() {
		return mDevice;
	}

	/**
	 * UPnP Device가 원격지 UPnP Device인지의 여부를 확인한다.
	 * 
	 * @return 원격지 UPnP Device 여부
	 */
	@Override
	public boolean isRemoteDevice() {
		return (mDevice != null && mDevice instanceof RemoteDevice);
	}

	/**
	 * Device의 대표 표시 문자열을 반환한다.
	 * 
	 * @return Device 대표 표시 문자열. Exception 발생인 경우 null을 반환한다. 
	 */
	@Override
	public String getDisplayString() {
		String displayString = null;
		
		try {
			// Catching every exception covers a null mDevice as well as failures inside cling.
			displayString = mDevice.getDisplayString();
		} catch (Exception e) {
			displayString = null;
		}
		
		return displayString;
	}
	
	/**
	 * Device의 표시 가능한 친근한 이름을 반환한다.
	 * 
	 * @return Device의 친근한 이름
	 */
	@Override
	public String getFriendlyName() {
		String friendlyName = null;
		
		try {
			// A missing name or a missing details object falls back to the display string.
			friendlyName = mDevice.getDetails().getFriendlyName();
			
			if(friendlyName == null) {
				friendlyName = getDisplayString();
			}
			
		} catch (Exception e) {
			friendlyName = getDisplayString();
		}
		
		return friendlyName;
	}

	/**
	 * Device의 UDN을 반환한다.
	 * 
	 * @return Device의 udn 정보.
	 */
	@Override
	public String getUDN() {
		String udn = null;
		
		try {
			// This is the full UDN string from cling, and equals() and hashCode() compare this
			// exact string.
			udn = mDevice.getIdentity().getUdn().toString();
		} catch (Exception e) {
			udn = null;
		}
		
		return udn;
	}
	
	/**
	 * Device의 Icon 목록을 반환한다.
	 * 
	 * @return Device의 Icon 목록
	 */
	@Override
	public Icon[] getIcons() {
		return (mDevice != null) ? mDevice.getIcons() : null;
	}
	
	/**
	 * Device의 Service 요약 문자열을 반환한다.
	 * 
	 * @return Device의 Service 요약 문자열
	 */
	@Override
	public String getServiceString() {
		// Returns an empty string, never null, when there is no device or there are no services.
		// Each service type starts a new line indented by one tab.
		String serviceString = "";
		
		if(mDevice != null) {
			ServiceType[] services = mDevice.findServiceTypes();
			
			if(services != null) {
				for (ServiceType serviceType : services) {
					serviceString += "\n\t" + serviceType.getType() + " : " + serviceType.toFriendlyString();
				}
			}
		}
		
		return serviceString;
	}
	
	/**
	 * Device의 Service 및 각 Service별 Action 요약 문자열을 반환한다.
	 * 
	 * @return Device의 Service 및 각 Service별 Action 요약 문자열
	 */
	@Override
	public String getServiceStringWithAction() {
		String serviceString = "";
		
		if(mDevice != null) {
			Service[] services = mDevice.findServices();
			
			if(services != null) {
				for (Service service : services) {
					ServiceType type = service.getServiceType();
					Action[] actions = service.getActions();
					
					if(type != null) {
						// Each service is a line indented by one tab, and its actions follow on
						// lines indented by two tabs. A service without a type prints "(Unknown)".
						serviceString += "\n\t" + type.getType() + " : " + type.toFriendlyString();
					} else {
						serviceString += "\n\t" + "(Unknown)";
					}
					
					if(actions != null) {
						for (Action action : actions) {
							serviceString += "\n\t\t" + action;
						}
					}
				}
			}
		}
		
		return serviceString;
	}

	/**
	 * Device가 특정 Service를 가지고 있는지의 여부를 확인한다.
	 * 
	 * @param service	Service 이름
	 * @return boolean		Service를 가지고 있는지의 여부
	 */
	@Override
	public boolean asService(String service) {
		boolean result = false;
		
		try {
			// The name is wrapped as a UDA service type, so only services in the standard UPnP
			// namespace can match. Any exception, including one from a null device, yields false.
			Service foundService = mDevice.findService(new UDAServiceType(service));
			result = (foundService != null);
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}

	/**
	 * Device의 제조사를 반환한다.
	 * 
	 * @return Device의 제조사
	 */
	@Override
	public String getManufacturer() {
		String manufacturer = null;
		
		try {
			manufacturer = mDevice.getDetails().getManufacturerDetails().getManufacturer();
		} catch (Exception e) {
			manufacturer = null;
		}
		
		return manufacturer;
	}

	/**
	 * Device 제조사의 홈페이지 주소를 반환한다.
	 * 
	 * @return Device 제조사의 홈페이지 주소
	 */
	@Override
	public String getManufacturerURL() {
		String manufacturerURL = null;
		
		try {
			manufacturerURL = mDevice.getDetails().getManufacturerDetails().getManufacturerURI().toString();
		} catch (Exception e) {
			manufacturerURL = null;
		}
		
		return manufacturerURL;
	}

	/**
	 * Device 모델의 이름을 반환한다.
	 * 
	 * @return Device 모델의 이름
	 */
	@Override
	public String getModelName() {
		String modelName = null;
		
		try {
			modelName = mDevice.getDetails().getModelDetails().getModelName();
		} catch (Exception e) {
			modelName = null;
		}
		
		return modelName;
	}

	/**
	 * Device 모델의 설명을 반환한다.
	 * 
	 * @return Device 모델의 설명
	 */
	@Override
	public String getModelDesc() {
		String modelDesc = null;
		
		try {
			modelDesc = mDevice.getDetails().getModelDetails().getModelDescription();
		} catch (Exception e) {
			modelDesc = null;
		}
		
		return modelDesc;
	}
	
	/**
	 * Device 모델의 버전 번호를 반환한다.
	 * 
	 * @return Device 모델의 버전 번호
	 */
	@Override
	public String getModelNumber() {
		String modelNumber = null;
		
		try {
			modelNumber = mDevice.getDetails().getModelDetails().getModelNumber();
		} catch (Exception e) {
			modelNumber = null;
		}
		
		return modelNumber;
	}
	
	/**
	 * Device 모델의 홈페이지 주소를 반환한다.
	 * 
	 * @return Device 모델의 홈페이지 주소
	 */
	@Override
	public String getModelURL() {
		String modelURL = null;
		
		try {
			modelURL = mDevice.getDetails().getModelDetails().getModelURI().toString();
		} catch (Exception e) {
			modelURL = null;
		}
		
		return modelURL;
	}
	
	/**
	 * Device의 서술 기술 XML URL을 반환한다.
	 * 
	 * @return Device의 서술 기술 XML URL
	 */
	@Override
	public String getDescriptorURL() {
		try {
			// The base URL takes precedence. Only when it is absent does a remote device fall back
			// to its descriptor location, and a local device without a base URL yields null.
			String url = getBaseURL();
			
			if(url != null) {
				return url;
			}
			
			if(isRemoteDevice() == true) {
				return ((RemoteDeviceIdentity)mDevice.getIdentity()).getDescriptorURL().toString();
			}
		} catch (Exception e) {
		}
		
		return null;
	}	
	
	/**
	 * Device의 서비스 전달을 위한 Base URL을 반환한다.
	 * 
	 * @return 	Device의 Base URL
	 */
	@Override
	public String getBaseURL() {
		String baseURL = null;
		
		try {
			baseURL = mDevice.getDetails().getBaseURL().toString();
		} catch (Exception e) {
			baseURL = null;
		}
		
		return baseURL;
	}
	
	/**
	 * Device의 기기제어를 위한 Presentation URL을 반환한다.
	 * 
	 * @return Device의 기기제어를 위한 Presentation URL
	 */
	@Override
	public String getPresentationURL() {
		String presentationURL = null;
		
		try {
			presentationURL = mDevice.getDetails().getPresentationURI().toString();
		} catch (Exception e) {
			presentationURL = null;
		}
		
		return presentationURL;
	}
	
	/**
	 * Device의 시리얼 정보를 반환한다.
	 * 
	 * @return Device의 시리얼 번호.
	 */
	@Override
	public String getSerialNumber() {
		String serialNumber = null;
		
		try {
			serialNumber = mDevice.getDetails().getSerialNumber();
		} catch (Exception e) {
			serialNumber = null;
		}
		
		return serialNumber;
	}

	/**
	 * Device가 모든 설명 데이터가 사용이 가능한 완전한 하이드레이트 상태인지의 여부를 확인한다.
	 * 
	 * @return UPnP Device가 완전한 하이드레이드 상태인지의 여부.
	 */
	@Override
	public boolean isFullyHydrated() {
		boolean result = false;
		
		try {
			// A null device counts as not hydrated.
			result = mDevice.isFullyHydrated();
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * UPnP Device가 문자열로 표현 변환한다.
	 * 
	 * @return UPnP Device가 문자열로 표현.
	 */
	@Override
	public String toString() {
		String str = getFriendlyName();
		
		// Null and empty names both print as "Unknown".
		if(str == null) {
			str = "Unknown";
		} else if (str.isEmpty()) {
			str = "Unknown";
		}
		
		return str;
	}
	
	/**
	 * 객체의 동일성 여부를 확인한다.
	 * 
	 * @param o 객체
	 * @return 객체의 동일성 여부
	 */
	@Override
	public boolean equals(Object o) {
		try { 
			if(o != null) {
				String udn1 = null, udn2 = null;
				
				// Accepts another UpnpDevice, a raw UDN string or a cling Device. Any other type
				// leaves udn1 null and compares false. A String must match getUDN() exactly,
				// including any prefix.
				if(o instanceof UpnpDevice) {
					udn1 = ((UpnpDevice)o).getUDN();
				} else if(o instanceof String) {
					udn1 = (String)o;
				} else if (o instanceof Device) {
					udn1 = ((Device)o).getIdentity().getUdn().toString();
				}
				
				udn2 = this.getUDN();
				
				// If either side has no UDN the objects are unequal, even when both UDNs are null.
				if(udn1 != null && udn2 != null) {
					return (udn1.equals(udn2));
				} else {
					return false;
				}
			}
		} catch (Exception e) { }
		return false;
	}
	
	/**
	 * 객체의 HashCode를 반환한다.
	 * 
	 * @return UDN 기반의 HashCode
	 */
	@Override
	public int hashCode() {
		String udn = this.getUDN();
		// The hash is built from the same UDN string as equals(), so equal devices hash alike, and
		// a device with no UDN hashes to 0.
		return (udn != null) ? udn.hashCode() : 0;
	}
}
