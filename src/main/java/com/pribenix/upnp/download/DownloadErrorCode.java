/*
 * Download error codes, each carrying an integer: 2xx for service errors, 3xx for task errors, 900
 * for unknown.
 */
package com.pribenix.upnp.download;

public enum DownloadErrorCode {
	// Download Service Error Code
	SERVICE_STOPPED(200),
	INVALID_TASK(201),
	INVALID_DOWNLOAD_PATH(202),
	DOWNLOAD_FAILED(203),
	PENDING(204),
	
	// Download Task Error Code
	INVALID_DOWNLOAD_OBJECT(300),
	STORAGE_NOT_FOUND(301),
	HTTP_ERROR_OCCURRED(302),
	BROWSE_ACTION_FAILED(303),
	INSUFFICIENT_SPACE(304),
	
	// Unknown Error
	UNKNOWN(900);
	
	private int mCode = 0;
	
	DownloadErrorCode(int code) {
		mCode = code;
	}
	
	public int getCode() {
		return mCode;
	}
	
	/**
	 * Linear search over values; a code with no matching constant, such as 0, returns null.
	 */
	public static DownloadErrorCode valueOf(int code) {
		for (DownloadErrorCode downloadErrorCode : DownloadErrorCode.values()) {
			if (downloadErrorCode.getCode() == code) {
				return downloadErrorCode;
			}
		}
		
		return null;
	}
}
