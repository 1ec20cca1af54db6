package com.pribenix.upnp.control.action.contentdirectory;

import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import java.util.List;

import org.jupnp.support.model.DIDLObject;

/**
 * Called once per non-empty page, so one search can deliver several lists. It is never called for
 * zero results.
 */
public interface SearchActionCommandListener extends ActionCommandListener {

	/**
	 * Search 결과로 받은 DIDLObject 리스트를 전달합니다.
	 * 
	 * @param targetDevice 원격 기기 객체.
	 * @param searchObjects Search 결과 리스트.
	 * @param userData command 의 user data.
	 */
	public void received(UpnpDevice targetDevice, List<DIDLObject> searchObjects, Object userData);
}
