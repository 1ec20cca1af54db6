/*
 * Declares the download API used by callers: queueing DIDL objects for a destination path, pausing
 * and resuming, removing tasks, registering DownloadListener callbacks, and querying task info,
 * counts and the object currently downloading. Tasks are described by DownloadTaskInfo and their
 * states by DownloadStatus.
 */
package com.pribenix.upnp.download;

import com.pribenix.upnp.model.device.UpnpDevice;

import java.util.List;

import org.jupnp.support.model.DIDLObject;

/**
 * Tasks are addressed by integer task ID. The bulk variants take lists of IDs or arrays of
 * statuses. The descOrder flag lists task info in descending download order.
 */
public interface DownloadManager {
	/**
	 * The two overloads differ only in whether a UpnpDevice is given; DownloadBrowser browses
	 * against the device that DownloadTaskInfo.getDevice returns.
	 */
	public boolean download(UpnpDevice device, List<DIDLObject> downloadObjects, String destPath);
	public boolean download(List<DIDLObject> downloadObjects, String destPath);
	
	public void pauseDownload();
	public boolean resumeDownload();
	public boolean resumeDownload(int taskID);
	public boolean resumeDownloads(List<Integer> taskIdList);
	
	public boolean resumeAllDownloads();
	
	public void removeDownload(UpnpDevice device);
	public void removeDownload(int taskID);
	/**
	 * Statuses select which tasks to remove, in the same way as the status-array
	 * getDownloadTaskInfoList and getDownloadTaskCount.
	 */
	public void removeDownloads(DownloadStatus[] statuses);
	public void removeDownloads(List<Integer> taskIdList);
	
	public void removeAllDownloads();
	
	public void addDownloadListener(DownloadListener listener);
	public void removeDownloadListener(DownloadListener listener);
	
	public boolean isDownloading();
	
	public List<DownloadTaskInfo> getAllDownloadTaskInfoList(boolean descOrder);
	
	public List<DownloadTaskInfo> getDownloadTaskInfoList(DownloadStatus status, boolean descOrder);
	public List<DownloadTaskInfo> getDownloadTaskInfoList(DownloadStatus[] statuses, boolean descOrder);

	public DownloadTaskInfo getDownloadTaskInfo(int taskID);
	public DownloadTaskInfo getCurrentDownloadTaskInfo();
	public DownloadTaskInfo getNextDownloadTaskInfo();

	public DownloadObject getCurrentDownloadObject();
	
	public int getDownloadTaskCount(DownloadStatus status);
	public int getDownloadTaskCount(DownloadStatus[] statuses);
    public int getAllDownloadTaskCount();
    
    /**
     * Takes the same object list and destination path as download and returns a list of
     * DIDLObject, so a caller can check a request before queueing it.
     */
    public List<DIDLObject> checkDuplicates(List<DIDLObject> objects, String destPath);
}
