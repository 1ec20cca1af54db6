/*
 * Callbacks from DownloadBrowser: each file found, then one final status.
 */
package com.pribenix.upnp.download;

public interface DownloadBrowserListener {
	public void receivedDownloadObject(DownloadObject object);
	public void finishedBrowse(DownloadStatus status, DownloadErrorCode errorCode);
}
