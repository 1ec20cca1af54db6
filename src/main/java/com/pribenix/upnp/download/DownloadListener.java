/*
 * Callbacks for the task lifecycle: added, updated, removed, started and finished, plus download
 * progress as a percentage, each for a DownloadTaskInfo.
 */
package com.pribenix.upnp.download;

public interface DownloadListener {
	public void onAddDownloadTask(final DownloadTaskInfo taskInfo);
	public void onUpdateDownloadTask(final DownloadTaskInfo taskInfo);
	public void onRemoveDownloadTask(final DownloadTaskInfo taskInfo);
	public void onProgressDownload(final DownloadTaskInfo taskInfo, final int percentage);
	public void onFinishDownloadTask(final DownloadTaskInfo taskInfo);
	public void onStartDownloadTask(final DownloadTaskInfo taskInfo);
}
