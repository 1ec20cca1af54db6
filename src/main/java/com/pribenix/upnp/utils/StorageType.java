/*
 * Lists storage kinds with numeric IDs 1 to 5, exposed as strings. getByID scans the constants for
 * an exact string match and returns null for a null, empty or unmatched ID.
 */
package com.pribenix.upnp.utils;

/**
 * Storage type enum.
 */
public enum StorageType {
	INTERNAL_FIRST(1),
	INTERNAL_SECOND(2),
	SDCARD(3),
	OTG(4),
	USB(5);
	
	private int mID = -1;
	
	private StorageType(final int id) {
		this.mID = id;
	}
	
	public String getID() {
		return String.valueOf(this.mID);
	}
	
	public boolean equalsID(final String id) {
		return (this.getID()).equals(id);
	}
	
	public static StorageType getByID(final String id) {
		if(id == null || id.isEmpty()) {
			return null;
		}
		
		for(StorageType storageType: StorageType.values()) {
			if(storageType.equalsID(id)) {
				return storageType;
			}
		}
		
		return null;
	}
}
