/*
 * Callbacks through which a DownloadTask reports its start, updates, percentage progress and
 * finish to listeners.
 */
package com.pribenix.upnp.download;

/**
 * DownloadTaskListener
 * 
 * Listener for DownloadTask Events
 * 
 */
public interface DownloadTaskListener
{
	void onStartDownloadTask(DownloadTask task);
	void onUpdateDownloadTask(DownloadTask task);
	void onProgressDownload(DownloadTask task, int percentage);
	void onFinishDownloadTask(DownloadTask task);
}
