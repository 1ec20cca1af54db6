/*
 * Walks the directory objects of one download task depth-first on its own Looper thread. For each
 * UPnP container it browses, it saves new children to DownloadDBManager and passes each file
 * object to a DownloadBrowserListener. run prepares the Looper, calls browse for the first
 * directory and then loops; browse restores children from the database and, unless the directory
 * is already SUCCESSFUL, issues a BrowseActionCommand whose finished callback calls browseNext.
 * browseNext posts CONTINUE to browse the next directory or TERMINATE to quit the Looper. After
 * the Looper stops, run reports finishedBrowse with SUCCESSFUL when no error code was recorded and
 * FAILED otherwise.
 */
package com.pribenix.upnp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribenix.upnp.control.action.contentdirectory.BrowseActionCommand;
import com.pribenix.upnp.control.action.contentdirectory.BrowseActionCommandListener;
import com.pribenix.upnp.download.DownloadDBManager.StoredDownloadObject;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.platform.PlatformStorageUtils;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.utils.LogHelper;
import com.pribenix.upnp.utils.StorageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.MusicTrack;

public class DownloadBrowser extends Thread {
	private final String TAG = LogHelper.makeLogTag(getClass());
	
	/**
	 * Message codes for mThreadHandler: CONTINUE browses the new mCurrentObject, TERMINATE quits
	 * the Looper.
	 */
	private final int CONTINUE = 1;
	private final int TERMINATE = 2;
	
	private final Context mContext;
	private final UpnpPlatform mPlatform;
	private final ControlPoint mControlPoint;
	private final DownloadTaskInfo mTaskInfo;
	private final DownloadBrowserListener mListener;
	
	/**
	 * Index into mDownloadObjects of the top-level directory being walked; nextDownloadObject
	 * advances it when the walk climbs past a directory whose parent is null.
	 */
	private int mDownloadObjectIndex = 0;
	private List<DownloadObject> mDownloadObjects = new ArrayList<DownloadObject>();
	
	/**
	 * Directory being browsed; nextDownloadObject moves it down into child directories and back up
	 * to parents, and it becomes null once no directory is left.
	 */
	private DownloadObject mCurrentObject = null;
	
	/**
	 * Set in run and cleared by quit; doContinue and doTerminate post nothing while it is null, so
	 * their messages are dropped before run starts or after quit.
	 */
	private volatile Looper mLooper = null;
	private Handler mThreadHandler = null;
	
	private AtomicBoolean mCancelled = new AtomicBoolean();
	/**
	 * Null means success; doTerminate records it and run reads it after the Looper stops.
	 */
	private DownloadErrorCode mErrorCode = null;
	
	public DownloadBrowser(Context context, UpnpPlatform platform, ControlPoint controlPoint, DownloadTaskInfo taskInfo, DownloadBrowserListener listener) {
		mContext = context;
		mPlatform = platform;
		mControlPoint = controlPoint;
		mTaskInfo = taskInfo;
		mListener = listener;
		
		// Only directory objects are walked and file objects in the task are ignored here; with no
		// directories mCurrentObject stays null and the first browse terminates with no error.
		List<DownloadObject> downloadObjects = mTaskInfo.getDownloadObjects();
		for (DownloadObject downloadObject : downloadObjects) {
			if (downloadObject.isDirectory()) {
				mDownloadObjects.add(downloadObject);
			}
		}
		
		if (mDownloadObjects.size() > 0) {
			mCurrentObject = mDownloadObjects.get(0);
		}
	}

	public void cancel() {
		// getAndSet makes a second cancel a no-op, so the Looper is quit once.
		if (!mCancelled.getAndSet(true)) {
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download", "Cancel Browser!!");
			}

			quit();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		
		mLooper = Looper.myLooper();
		mThreadHandler = new Handler(mLooper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONTINUE:
					{
						if (!mCancelled.get()) {
							browse();
						}
					}
					break;
				case TERMINATE:
					{
						if (!mCancelled.get()) {
							quit();
						}
					}
					break;
				}
			}
		};
		
		// The first browse runs before loop starts, and any CONTINUE or TERMINATE it posts waits
		// in the queue until loop runs; if cancel came before this point, loop is skipped but
		// finishedBrowse is still called.
		if (!mCancelled.get()) {
			browse();
			
			Looper.loop();
		}
	
		// Reached once loop returns, whether from TERMINATE or cancel; after cancel the status is
		// SUCCESSFUL unless an error was recorded earlier.
		if (mListener != null) {
			DownloadStatus downloadStatus = (mErrorCode == null ? DownloadStatus.SUCCESSFUL : DownloadStatus.FAILED); 
			
			mListener.finishedBrowse(downloadStatus, mErrorCode);
		}
	}
	
	private void browse() {
		// Check Task Information
		if (null == mTaskInfo || !mTaskInfo.validate() || null == mCurrentObject) {
			doTerminate(null);
			return;
		}
		
		if (!mCurrentObject.validate()) {
			DownloadErrorCode errorCode = DownloadErrorCode.INVALID_DOWNLOAD_OBJECT;
			updateObjectStatus(DownloadStatus.FAILED, errorCode);
			doTerminate(errorCode);
			return;
		}
		
		if (!createDirectory(mCurrentObject.getDownloadFullPath())) {
			// Fail to create Download Directory
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download", "Failed to make directory! Terminate browse thread!! (" + mCurrentObject.getDownloadFullPath() + ")");
			}
			
			DownloadErrorCode errorCode = DownloadErrorCode.STORAGE_NOT_FOUND;
			updateObjectStatus(DownloadStatus.FAILED, errorCode);
			doTerminate(errorCode);
			return;
		}
		
		// Get Child Objects from DB
		List<StoredDownloadObject> storedDownloadObjects = DownloadDBManager.getObjects(mContext, mTaskInfo.getTaskID(), mCurrentObject.getObjectID());
		// Children saved by an earlier run are restored first and their files announced;
		// addChildObject then rejects the same task ID and object ID when the browse returns them
		// again, so they are neither announced nor inserted twice.
		if (null != storedDownloadObjects && !storedDownloadObjects.isEmpty()) {
			for (StoredDownloadObject storedDownloadObject : storedDownloadObjects) {
				DownloadObject childDownloadObject = new DownloadObject(mCurrentObject, storedDownloadObject);
				mCurrentObject.addChildObject(childDownloadObject);
				
				if (!childDownloadObject.isDirectory() && childDownloadObject.validate() && null != mListener) {
					mListener.receivedDownloadObject(childDownloadObject);
				}
			}
		}
		
		// Browse Next if current object is completed
		if (mCurrentObject.getStatus() == DownloadStatus.SUCCESSFUL) {
			// A directory already SUCCESSFUL is not browsed again; its restored children alone
			// lead the walk into its subdirectories.
			browseNext();
		} else {
			// Marked DOWNLOADING in memory and in the database before browsing; finished may turn
			// it to FAILED, or nextDownloadObject to SUCCESSFUL once its subdirectories are done.
			updateObjectStatus(DownloadStatus.DOWNLOADING);
			
			// Browse for Child Object
			BrowseActionCommand command = new BrowseActionCommand(mContext, mControlPoint, mTaskInfo.getDevice(), mCurrentObject.getObjectID(), false);
			command.setListener(new BrowseActionCommandListener() {
				@Override
				public void received(UpnpDevice device, List<DIDLObject> objects, Object userData) {
					// Both callbacks read mCurrentObject when they run, not when the command was
					// built, and return at once after cancel.
					if (mCancelled.get()) return;
					
					ArrayList<DownloadObject> downloadObjects = new ArrayList<DownloadObject>();
					
					for (DIDLObject object : objects) {
						// Only containers and music tracks are kept, since the DownloadObject
						// constructor throws for any other type.
						if (object == null || !(object instanceof Container || object instanceof MusicTrack)) {
							continue;
						}
						
						try {
							DownloadObject downloadObject = new DownloadObject(mTaskInfo.getTaskID(), mCurrentObject, object, mCurrentObject.getDownloadFullPath());
							if (downloadObject.validate() && mCurrentObject.addChildObject(downloadObject)) {
								downloadObjects.add(downloadObject);
								
								if (!downloadObject.isDirectory() && null != mListener) {
									mListener.receivedDownloadObject(downloadObject);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Children are inserted in one batch per received call, and only those
					// addChildObject accepted.
					if (!mCancelled.get() && downloadObjects.size() > 0) {
						DownloadDBManager.insertObjects(mContext, downloadObjects);
					}
				}
				
				@Override
				public void finished(UpnpDevice device, int errorCode, String errorDesc, Object userData) {
					if (mCancelled.get()) return;
					
					// Any positive error code fails this directory and stops the whole walk; zero
					// or a negative code moves on.
					if (errorCode > 0) {
						// Error Occurred (Stop Browsing)
						DownloadErrorCode error = DownloadErrorCode.BROWSE_ACTION_FAILED;
						updateObjectStatus(DownloadStatus.FAILED, error);
						doTerminate(error);
					} else {
						// Browse Next
						browseNext();
					}
				}
			});
			
			command.startAction();
		}
	}
	
	private void updateObjectStatus(DownloadStatus status) {
		updateObjectStatus(status, null);
	}
	
	private void updateObjectStatus(DownloadStatus status, DownloadErrorCode errorCode) {
		if (mCancelled.get()) return;
		
		if (null != mCurrentObject) {
			mCurrentObject.setStatus(status, errorCode);
			DownloadDBManager.updateObjectStatus(mContext, mCurrentObject.getTaskID(), mCurrentObject.getObjectID(), status, errorCode);
		}
	}
	
	/**
	 * Posts CONTINUE so the next browse runs from the Looper queue instead of inside the browse
	 * callback; with no directory left it posts TERMINATE with no error.
	 */
	private void browseNext() {
		final DownloadObject nextDownloadObject = nextDownloadObject();
		if (null != nextDownloadObject) {
			mCurrentObject = nextDownloadObject;
			doContinue();
		} else {
			// Completed all objects (Stop Browsing)
			mCurrentObject = null;
			doTerminate(null);
		}
	}
	
	/**
	 * Depth-first step using each directory's own child cursor. Example: root A with children [f1,
	 * D1, f2, D2] gives D1; when D1's children run out, D1 is marked SUCCESSFUL, the recursion
	 * resumes A at f2, skips it and gives D2. After D2, A is marked SUCCESSFUL and, because its
	 * parent is null, the next entry of mDownloadObjects is returned, or null after the last.
	 */
	private DownloadObject nextDownloadObject() {
		if (null != mCurrentObject) {
			while (true) {
				if (mCurrentObject.hasNextChildObject()) {
					// Get Next Download-Object
					DownloadObject nextDownloadObject = mCurrentObject.nextChildObject();
					
					// Return Directory-Object
					if (null != nextDownloadObject && nextDownloadObject.isDirectory()) {
						return nextDownloadObject;
					// Skip Media-Object
					} else {
						// Files and null entries are skipped; the cursor has already moved past
						// them.
						continue;
					}
				} else {
					// Completed the directory
					updateObjectStatus(DownloadStatus.SUCCESSFUL);
					
					// Get Parent Download-Object
					mCurrentObject = mCurrentObject.getParentObject();
					if ( null == mCurrentObject) {
						mDownloadObjectIndex++;
						if (mDownloadObjectIndex < mDownloadObjects.size()) {
							return mDownloadObjects.get(mDownloadObjectIndex);
						}
						
						return null;
					} else {
						return nextDownloadObject();
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns false when the storage type of the path is unknown, unmounted or unsupported, or
	 * when mkdirs fails; an existing directory returns true untouched. Only a newly created folder
	 * goes to the MTP helper, and only on storage that supports scanning.
	 */
	private boolean createDirectory(String destPath) {
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "Download", "Create Directory - " + destPath);
		}

		PlatformStorageUtils storageUtils = (mPlatform != null ? mPlatform.getStorageUtils() : null);
		StorageType storageType = (storageUtils != null ? storageUtils.getStorageTypeWithPathname(destPath) : null);
		if (null == storageType) {
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download", "Unknown Download Storage!");
			}
			return false;
		} else {
			if (storageUtils.isStorageMounted(storageType) && storageUtils.isSupportStorage(storageType)) {
				File destFile = new File(destPath);
				
				if (!destFile.exists()) {
					if (!destFile.mkdirs()) {
						if (LogHelper.isDebug()) {
							LogHelper.e(TAG, "Download", "Failed to make directory!");
						}
						return false;
					} else {
						/*
						 * Start Directory-Scanning
						 */
						if (storageUtils.isSupportScanning(storageType)) {
							if (LogHelper.isDebug()) {
								LogHelper.e(TAG, "Download", "Start directory scanning - " + destPath);
							}
							
							if (mPlatform != null && mPlatform.getMtpUtils() != null) {
								mPlatform.getMtpUtils().insertFolder(destFile);
							}
						}
					}
				}
			} else {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "Download", "Invalid Download Storage!");
				}
				
				return false;
			}
		}
		
		return true;
	}
	
	private void doContinue() {
		if (null != mLooper) {
			mThreadHandler.sendEmptyMessage(CONTINUE);
		}
	}
	
	private void doTerminate(DownloadErrorCode errorCode) {
		// Recorded before posting, so run still reports the error when mLooper is already null and
		// no message is sent.
		mErrorCode = errorCode;
		
		if (null != mLooper) {
			Message msg = mThreadHandler.obtainMessage(TERMINATE);
			mThreadHandler.sendMessage(msg);
		}
	}
	
	private void quit() {
		if (null != mLooper) {
			// Quitting makes Looper.loop return in run; clearing mLooper stops later posts and
			// repeated quits.
			mLooper.quit();
			mLooper = null;
		}
	}
}
