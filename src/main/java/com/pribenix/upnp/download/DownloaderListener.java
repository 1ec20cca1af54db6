/*
 * Callbacks the downloader calls on its worker thread for each item's start, percentage changes
 * and finish, then its final stop status.
 */
package com.pribenix.upnp.download;

/**
 * Listener for download status notifications.
 */
public interface DownloaderListener {

    public void onStartDownload(DownloadObject downloadObject);
    public void onProgressDownload(DownloadObject downloadObject, int percentage);
    public void onFinishDownload(DownloadObject downloadObject);
    public void onStopDownloader(DownloadStatus status, DownloadErrorCode errorCode);
    public boolean isFinishedBrowser();
}
