/*
 * Download states with integer codes; CANCELLED and FAILED are negative.
 */
package com.pribenix.upnp.download;

public enum DownloadStatus {
	WAITING(0),
	DOWNLOADING(1),
	SUCCESSFUL(2),
	CANCELLED(-1),
	FAILED(-2);
	
	private int mCode = 0;
	
	DownloadStatus(int statusCode) {
		mCode = statusCode;
	}
	
	public int getCode() {
		return mCode;
	}
	
	/**
	 * Maps a stored code back to its state, and an unknown code gives null.
	 */
	public static DownloadStatus valueOf(int statusCode) {
		for (DownloadStatus downloadStatus : DownloadStatus.values()) {
			if (downloadStatus.getCode() == statusCode) {
				return downloadStatus;
			}
		}
		
		return null;
	}
}
