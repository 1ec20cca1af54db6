package com.pribenix.upnp.download;

import com.pribenix.upnp.model.device.UpnpDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * DownloadTaskInfo
 * Task Information for downloading
 * 
 * ex) Task #4 (Media Server, 1 / 20) => Task id = 4, Media Server, current file index 1, 20 files
 * 
 */
public class DownloadTaskInfo
{
	private int							mTaskID = 0;					// Indetifier of task
	private String						mTaskName = "";					// Name of Task
	
	// Information of Server which has Media Files
	private UpnpDevice					mDevice = null;
	private String						mDeviceName = null;				// Device Name when loaded from Databade
	private List<DownloadObject>		mDownloadObjects = null;		// User Selected File or Folder for Download
	
	// Files to be Downloaded
	private String						mDownloadPath = null;			// Where the Downloaded File will be Saved
	private int							mDownloadOrder = 0;
	private ArrayList<DownloadObject>	mDownloadFiles =
		new ArrayList<DownloadObject>();							// Source Files from User Selected Folder
	private DownloadObject				mCurrentDownloadFile = null;	// File Being Downloaded
	private boolean						mLoadingDownloadFiles = true;	// Loading Download Files First
	
	// Current Task Status
	private DownloadStatus				mStatus = DownloadStatus.WAITING;
	private DownloadErrorCode			mErrorCode = null; 		
	
	public DownloadTaskInfo(int taskID, UpnpDevice device,
		List<DownloadObject> downloadObjects, String downloadPath, int order)
	{
		this.mTaskID = taskID;
		this.mDownloadPath = downloadPath;
		this.mDownloadOrder = order;

		setDevice(device);
		setDownloadObjects(downloadObjects);
	}
	
	public DownloadTaskInfo(DownloadDBManager.StoredDownloadTask storedTask, UpnpDevice device)
	{
		// Download objects stay null here, so validate() fails until they are set; the device is
		// set afterwards so its live name replaces the stored one.
		initWithStoredDownloadTask(storedTask);
		
		setDevice(device);
	}
	
	public DownloadTaskInfo(DownloadDBManager.StoredDownloadTask storedTask)
	{
		this(storedTask, null);
	}
	
	public DownloadTaskInfo(DownloadTaskInfo info)
	{
		if (info != null) {
			this.mTaskID = info.getTaskID();
			this.mTaskName = info.getTaskName();
			this.mDevice = info.getDevice();
			this.mDeviceName = info.getDeviceName();
			this.mDownloadPath = info.getDownloadPath();
			this.mDownloadOrder = info.getDownloadOrder();
			
			// Objects are copied one by one; an empty source leaves the list null, and status,
			// error code and file progress keep their defaults.
			List<DownloadObject> downloadObjects = info.getDownloadObjects();
			if (downloadObjects != null && downloadObjects.size() > 0) {
				this.mDownloadObjects = new ArrayList<DownloadObject>();
				for (DownloadObject object : downloadObjects) {
					this.mDownloadObjects.add(new DownloadObject(object));
				}
			}
		}
	}
	
	private void initWithStoredDownloadTask(DownloadDBManager.StoredDownloadTask storedTask)
	{
		if (storedTask != null)
		{
			this.mTaskID = storedTask.getTaskID();
			this.mTaskName = storedTask.getTitle();
			this.mDeviceName = storedTask.getServerName();
			this.mDownloadPath = storedTask.getDownloadPath();
			this.mDownloadOrder = storedTask.getDownloadOrder();
			
			this.mStatus = storedTask.getStatus();
			this.mErrorCode = storedTask.getErrorCode();
		}
	}
	
	/**
	 * @return the TaskID
	 */
	public int getTaskID()
	{
		return mTaskID;
	}
	
	/**
	 * @return the TaskName
	 */
	public String getTaskName()
	{
		return mTaskName;
	}
	
	/**
	 * @return the Device
	 */	
	public synchronized UpnpDevice getDevice()
	{
		return mDevice;
	}
	
	/**
	 * @param device the Device to set
	 */
	public synchronized void setDevice(UpnpDevice device)
	{
		this.mDevice = device;
		
		// A null device keeps the previously stored name, so tasks loaded from the database still
		// show a server name.
		if (device != null) {
			this.mDeviceName = device.getFriendlyName();
		}
	}
	
	/**
	 * @return the Device's Name
	 */
	public synchronized String getDeviceName()
	{
		String deviceName = null;
		if (mDevice != null) {
			deviceName = mDevice.getFriendlyName();
		}
		
		// The live device's friendly name is preferred; the stored name is the fallback when there
		// is no device or its name is empty.
		if (deviceName == null || deviceName.isEmpty()) {
			deviceName = mDeviceName;
		}
		
		return deviceName;
	}
	
	/**
	 * @return the DownloadObjects
	 */
	public List<DownloadObject> getDownloadObjects()
	{
		return mDownloadObjects;
	}
	
	/**
	 * @param downloadObjects the DownloadObjects to set
	 */
	public void setDownloadObjects(List<DownloadObject> downloadObjects)
	{
		this.mDownloadObjects = downloadObjects;
		
		// The first object's title is used only when no name is set yet; the list itself is kept
		// by reference.
		if ((mTaskName == null || mTaskName.isEmpty()) &&
			downloadObjects != null && downloadObjects.size() > 0) {
			mTaskName = downloadObjects.get(0).getTitle();
		}
	}
	
	public synchronized void resetDownloadObjects()
	{
		if (mDownloadObjects != null) {
			for (DownloadObject obj : mDownloadObjects) {
				obj.reset();
			}
		}
	}
	
	/**
	 * @return the DownloadPath
	 */
	public String getDownloadPath()
	{
		return mDownloadPath;
	}	
	
	/**
	 * @return the DownloadOrder
	 */
	public int getDownloadOrder()
	{
		return mDownloadOrder;
	}	
	
	/**
	 * @return the Files to be Downloaded
	 */
	public synchronized Collection<DownloadObject> getDownloadFiles()
	{
		// Returns the internal list itself, so callers see and make live changes.
		return mDownloadFiles;
	}
	
	/**
	 * @param info the DownloadObject to add to mDownloadFiles
	 * @return true if added
	 */
	public synchronized boolean addDownloadFile(DownloadObject info)
	{
		boolean addRet = false;
		// Rejects null and files already present by equals(); the lookup scans the whole list.
		if (info != null && !mDownloadFiles.contains(info)) {
			mDownloadFiles.add(info);		
			addRet = true;
		}
		return addRet;
	}
	
	/**
	 * @return File(DownloadObject) Being Downloaded
	 */
	public synchronized DownloadObject getCurrentDownloadFile()
	{
		return mCurrentDownloadFile;
	}
	
	/**
	 * @param current the DownloadObject to Download and Set to Current
	 */
	public synchronized void setCurrentDownloadFile(DownloadObject current)
	{
		this.mCurrentDownloadFile = current;
	}
		
	/**
	 * @return true if Waiting Loading Download Files
	 */
	public synchronized boolean isLoadingDownloadFiles()
	{
		return mLoadingDownloadFiles;
	}

	/**
	 * @param loading Loading Download Files First: true
	 */
	public synchronized void setLoadingDownloadFiles(boolean loading)
	{
		this.mLoadingDownloadFiles = loading;		
	}
	
	public synchronized int getCurrentDownloadFileIndex()
	{
		int index = -1;
		if (mCurrentDownloadFile != null) {
			// The index is zero-based and found through DownloadObject equality; it stays -1 if
			// the current file is not in the list.
			index = mDownloadFiles.indexOf(mCurrentDownloadFile);
		}
		
		return index;
	}
	
	public synchronized int getTotalDownloadFileCount()
	{
		// Returns -1 while files are still being loaded, so callers can tell "unknown" apart from
		// an empty task (0).
		return (mLoadingDownloadFiles ? -1 : mDownloadFiles.size());
	}
	
	public synchronized DownloadStatus getStatus()
	{
		return this.mStatus;
	}
	
	public synchronized DownloadErrorCode getErrorCode()
	{
		return this.mErrorCode;
	}
	
	public synchronized void setStatus(DownloadStatus status)
	{
		// A null status is ignored and the previous one is kept.
		if (status != null) {
			mStatus = status;
		}
	}
	
	public synchronized void setStatus(DownloadStatus status, DownloadErrorCode errorCode)
	{
		if (status != null) {
			mStatus = status;
			// The error code is replaced even when null, clearing any earlier error.
			mErrorCode = errorCode;
		}
	}
	
	/**
	 * Validates DownloadTaskInfo
	 * @return true: UpnpDevice, DownloadObjects and DownloadPath are not empty
	 */
	public synchronized boolean validate()
	{
		return (mDevice != null &&
			mDownloadObjects != null && mDownloadObjects.size() > 0 &&
			mDownloadPath != null && !mDownloadPath.isEmpty());
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		
		if (o != null && o instanceof DownloadTaskInfo)
		{
			DownloadTaskInfo taskInfo = (DownloadTaskInfo)o;
			// Equality is by task ID alone; device, path, files and status are ignored.
			result = (taskInfo.getTaskID() == mTaskID);
		}
		else
		{
			result = super.equals(o);
		}
		
		return result;
	}
	
	@Override
	public int hashCode()
	{
		// The hash is the task ID whether or not validate() holds, matching equals().
		return this.mTaskID;
	}
	
	@Override
	public String toString()
	{
		String deviceString = "";
		
		if (mDevice != null) {
			deviceString = mDevice.toString();
		} else if (mDeviceName != null && !mDeviceName.isEmpty()) {
			deviceString = mDeviceName;
		} else {
			deviceString = "(Unknown)";
		}
		
		// Prints the zero-based current index (-1 if none) and the raw list size even while
		// loading, e.g. "Task #4 (Media Server, 0 / 20)".
		return String.format(Locale.US, "Task #%d (%s, %d / %d)",
			this.mTaskID, deviceString,
			getCurrentDownloadFileIndex(), mDownloadFiles.size());
	}

}
