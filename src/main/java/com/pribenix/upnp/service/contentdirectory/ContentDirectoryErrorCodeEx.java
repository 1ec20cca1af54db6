/*
 * Defines extra ContentDirectory error codes, each pairing a numeric UPnP error code with a
 * human-readable description, plus a reverse lookup from code to constant.
 */
package com.pribenix.upnp.service.contentdirectory;

public enum ContentDirectoryErrorCodeEx {
	BAD_METADATA(712, "Cannot create object with the specified meta-data");
	
	private int code;
	private String description;
	
	ContentDirectoryErrorCodeEx(int code, String description)
	{
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Scans every constant in order and returns null when no constant carries the code, so callers
	 * must check the result.
	 */
	public static ContentDirectoryErrorCodeEx getByCode(int code) {
		for (ContentDirectoryErrorCodeEx e : values()) {
			if (e.getCode() == code) return e;
		}
		return null;
	}

}
