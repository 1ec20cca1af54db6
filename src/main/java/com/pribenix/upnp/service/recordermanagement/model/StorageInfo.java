/*
 * Records whether an SD card is mounted. It defaults to false, or reads the required
 * "SDCardMounted" argument, which throws if that argument is missing or is not a Boolean.
 */
package com.pribenix.upnp.service.recordermanagement.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;

public class StorageInfo
{
	private Boolean mSDCardMounted = false;
	
	public StorageInfo(){}
	
	public StorageInfo(Boolean mSDCardMounted) {
		this.mSDCardMounted = mSDCardMounted;
	}
	
	public StorageInfo(Map<String, ActionArgumentValue> argMap) {
		this((Boolean) argMap.get("SDCardMounted").getValue());
	}

	public Boolean getSDCardMounted() {
		return mSDCardMounted;
	}

	public void setSDCardMounted(boolean mSDCardMounted) {
		this.mSDCardMounted = mSDCardMounted;
	}
}
