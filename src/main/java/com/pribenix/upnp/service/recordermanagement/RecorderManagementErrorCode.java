/*
 * Lists recorder-specific UPnP action errors, each pairing a numeric code with the description
 * that RecorderManagementException uses as its message text.
 */
package com.pribenix.upnp.service.recordermanagement;

public enum RecorderManagementErrorCode {
	INVALID_RECORD_FORMAT(701, "The specified format is not a valid record format"),

	INVALID_RECORD_INPUT(702, "The specified input is not a valid record input"),

	INVALID_RECORD_STORAGE(702, "The specified storage is not a valid record storage"),

	INVALID_RECORD_CHANNEL(702, "The specified channel is not a valid record channel"),

	INVALID_RECORD_PEAK_HOLD(702, "The specified peak hold is not valid");

	private int mCode;
	private String mDescription;

	RecorderManagementErrorCode(int code, String description) {
		this.mCode = code;
		this.mDescription = description;
	}

	public int getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose code matches, so 702
	 * yields INVALID_RECORD_INPUT; an unknown code returns null, which callers must check.
	 */
	public static RecorderManagementErrorCode valueOf(int code) {
		for (RecorderManagementErrorCode c : RecorderManagementErrorCode.values()) {
			if (c.getCode() == code) {
				return c;
			}
		}
		return null;
	}
}
