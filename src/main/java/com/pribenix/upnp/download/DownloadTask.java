/*
 * Runs one download job on its own looper thread: it restores or builds the task's object list,
 * queues plain files into a blocking queue that a Downloader drains on a separate thread, and
 * hands directory objects to a DownloadBrowser that feeds found files back through
 * receivedDownloadObject. Every status change goes through updateTaskStatus, which writes both the
 * in-memory task info and the database row. The browser and the downloader report back through
 * callbacks that null their fields when they stop. Whichever callback finds the other worker
 * already gone posts TERMINATE, so the looper quits and the listener gets onFinishDownloadTask.
 * cancel acts once, guarded by an atomic flag, and after it the callbacks stop changing status.
 */
package com.pribenix.upnp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.utils.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.support.model.DIDLObject;

public class DownloadTask extends Thread implements
		DownloadBrowserListener, DownloaderListener {
	
	private final String TAG = LogHelper.makeLogTag(this.getClass());
	/**
	 * Message code handled by the thread's Handler; receiving it runs quit(), which stops the
	 * looper and sends the finish notification.
	 */
	private final int TERMINATE = 1;
	
	private Context mContext;
	private UpnpPlatform mPlatform;
	private ControlPoint mControlPoint;
	private DownloadTaskInfo mTaskInfo;
	private DownloadTaskListener mListener;
	
	/**
	 * Non-null only while a browse is set up or running; finishedBrowse clears it, and the
	 * end-of-task checks treat null as "browsing done".
	 */
	private DownloadBrowser mDownloadBrowser = null;
	/**
	 * Shared with the Downloader, which takes objects from it, while startDownload and browser
	 * callbacks add to it.
	 */
	private BlockingQueue<DownloadObject> mDownloadQueue = null;
	/**
	 * Cleared by onStopDownloader, so finishedBrowse reads null as "downloader already stopped".
	 */
	private Downloader mDownloader = null;
	
	/**
	 * Set by run() and cleared by quit(); cancel uses it to tell whether the task thread has begun
	 * its loop.
	 */
	private Looper mLooper = null;
	private Handler mThreadHandler = null;
	
	/**
	 * One-shot flag: only the first cancel acts, and once it is set the callbacks skip status
	 * updates and progress notifications.
	 */
	private AtomicBoolean mCancelled = new AtomicBoolean();
	
	/**
	 * Rebuilds a task from a stored database row; its objects may be absent here and are loaded in
	 * startDownload.
	 */
	public DownloadTask(Context context, UpnpPlatform platform, 
			ControlPoint controlPoint, UpnpDevice device, 
			DownloadDBManager.StoredDownloadTask storedTask, DownloadTaskListener listener) {
		if (context == null || controlPoint == null || device == null || storedTask == null) {
			throw new IllegalArgumentException();
		}
		
		DownloadTaskInfo taskInfo = new DownloadTaskInfo(storedTask, device);
		initialize(context, platform, controlPoint, taskInfo, listener);
		updateTaskStatus(DownloadStatus.WAITING);
	}

	/**
	 * Wraps each DIDL object under a fresh task id; a single invalid object, an empty list or an
	 * empty path rejects the whole task, and the database insert happens only after every check
	 * passes.
	 */
	public DownloadTask(Context context, UpnpPlatform platform, 
			ControlPoint controlPoint, UpnpDevice device, 
			List<DIDLObject> downloadObjects, String downloadPath, 
			DownloadTaskListener listener) {
		if (context == null || controlPoint == null || device == null ||
				downloadObjects == null || downloadObjects.size() <= 0 ||
				downloadPath == null || downloadPath.isEmpty()) {
			throw new IllegalArgumentException();
		}
		
		final int taskID = DownloadDBManager.getNextTaskID(context);
		final List<DownloadObject> storedObjects = new ArrayList<DownloadObject>();
		for (DIDLObject object : downloadObjects) {
			final DownloadObject o = new DownloadObject(taskID, null, object, downloadPath);
			if (o.validate()) {
				storedObjects.add(o);
			}
			else {
				throw new IllegalArgumentException();
			}
		}
		
		final int downloadOrder = DownloadDBManager.getNextDownloadOrder(context);
		DownloadTaskInfo taskInfo = new DownloadTaskInfo(taskID, 
				device, storedObjects, downloadPath, downloadOrder);
		if (!taskInfo.validate()) {
			throw new IllegalArgumentException();
		}
		
		initialize(context, platform, controlPoint, taskInfo, listener);
		DownloadDBManager.insertTask(context, mTaskInfo);
	}
	
	/**
	 * A Thread object can be started only once, so running the same task info again needs a new
	 * instance; initialize gives it its own queue and Downloader, and its objects are reset and
	 * the status is set back to WAITING.
	 */
	public DownloadTask(UpnpPlatform platform, DownloadTask task) {
		if (task == null) {
			throw new IllegalArgumentException();
		}
		
		initialize(task.getContext(), platform, task.getControlPoint(), 
				task.getTaskInfo(), task.getListener());
		if (mTaskInfo != null) {
			mTaskInfo.resetDownloadObjects();
		}
		updateTaskStatus(DownloadStatus.WAITING);
	}
	
	/**
	 * Each call creates a new queue and a Downloader bound to it and to this task as listener;
	 * platform and listener may be null.
	 */
	protected void initialize(Context context, UpnpPlatform platform, ControlPoint controlPoint, 
			DownloadTaskInfo downloadTaskInfo, DownloadTaskListener listener) {
		if (context == null || controlPoint == null || downloadTaskInfo == null) {
			throw new IllegalArgumentException();
		}
		
		mContext = context;
		mPlatform = platform;
		mControlPoint = controlPoint;
		mTaskInfo = downloadTaskInfo;
		mListener = listener;
		
		mDownloadQueue = new LinkedBlockingQueue<DownloadObject>();
		mDownloader = new Downloader(mContext, platform, mDownloadQueue, this);

	}
	
	public Context getContext() {
		return mContext;
	}
	
	public ControlPoint getControlPoint() {
		return mControlPoint;
	}

	public DownloadTaskInfo getTaskInfo() {
		return mTaskInfo;
	}
	
	public DownloadTaskListener getListener() {
		return mListener;
	}
	
	/**
	 * Pausing is a cancel without a status, so the task is stored as WAITING rather than as
	 * failed.
	 */
	public void pause() {
		if (LogHelper.isDebug()) {
			LogHelper.e(TAG, "Download", String.format(Locale.US, 
					"Pause DownloadTask - %s", mTaskInfo.toString()));
		}
		cancel(null, null);
	}
	
	/**
	 * With a null status the task returns to WAITING. If the looper exists, the workers are
	 * stopped and their callbacks end the thread; otherwise no loop will ever post TERMINATE, so
	 * the listener is told of the finish here.
	 */
	public void cancel(DownloadStatus status, DownloadErrorCode errorCode) {
		if (mCancelled.getAndSet(true) == false) {
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download", String.format(Locale.US, 
						"Cancel DownloadTask(%s) - %s", 
						(errorCode != null ? errorCode.name() : "User cancelled"), 
						mTaskInfo.toString()));
			}
			
			if (status != null) {
				updateTaskStatus(status, errorCode);
			}
			else {
				updateTaskStatus(DownloadStatus.WAITING);
			}
			
			if (mLooper != null) {
				cancelBrowser();
				cancelDownloader();
			}
			else {
				notifyFinishDownloadTask();
			}
		}
	}
	
	private void cancelBrowser() {
		if (mDownloadBrowser != null) {
			mDownloadBrowser.cancel();
		}
	}
	
	private void cancelDownloader() {
		// Emptying the queue first leaves the cancelled downloader nothing more to take.
		if (mDownloadQueue != null) {
			mDownloadQueue.clear();
		}
		if (mDownloader != null) {
			mDownloader.cancel();
		}
	}

	@Override
	public void run() {
		// startDownload runs before Looper.loop(), so a TERMINATE it posts waits in the queue and
		// is handled as soon as the loop starts.
		Looper.prepare();
		mLooper = Looper.myLooper();
		
		mThreadHandler = new Handler(mLooper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TERMINATE:
					quit();
					break;
				}
			}
		};
		
		startDownload();
		Looper.loop();
	}
	
	private synchronized void startDownload() {
		if (LogHelper.isDebug()) {
			LogHelper.e(TAG, "##### START DOWNLOAD TASK #####");
		}
		updateTaskStatus(DownloadStatus.DOWNLOADING);
		notifyStartDownloadTask();
		
		// Restored tasks carry no objects, so they are read from the database; rows that fail
		// validation are skipped without error.
		if (mTaskInfo.getDownloadObjects() == null) {
			final List<DownloadDBManager.StoredDownloadObject> storedObjects = 
					DownloadDBManager.getObjects(mContext, mTaskInfo.getTaskID(), null);
			if (storedObjects != null && !storedObjects.isEmpty()) {
				final List<DownloadObject> downloadObjects = new ArrayList<DownloadObject>();
				for (DownloadDBManager.StoredDownloadObject o : storedObjects) {
					final DownloadObject downloadObject = new DownloadObject(null, o);
					if (downloadObject.validate()) {
						downloadObjects.add(downloadObject);
					}
				}
				
				mTaskInfo.setDownloadObjects(downloadObjects);
			}
		}
		
		if (!mTaskInfo.validate()) {
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download", "Invalid Download Task Info! Terminate Task!!");
			}
			// Invalid info ends the task at once as FAILED with INVALID_TASK.
			updateTaskStatus(DownloadStatus.FAILED, DownloadErrorCode.INVALID_TASK);
			doTerminate();
			return;
		}
		
		// A missing folder is created; if mkdirs fails, the task fails with INVALID_DOWNLOAD_PATH.
		final File downloadFolder = new File(mTaskInfo.getDownloadPath());
		if (!downloadFolder.exists()) {
			final boolean success = downloadFolder.mkdirs();
			if (!success) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "Download", 
							"Download directory is not exist and failed to make directory! Terminate Task!!"
							+ " (" + mTaskInfo.getDownloadPath() + ")");
				}
				updateTaskStatus(DownloadStatus.FAILED, DownloadErrorCode.INVALID_DOWNLOAD_PATH);
				doTerminate();
				return;
			}
		}
		
		// Files the task info already lists are queued before any new ones are found.
		final Collection<DownloadObject> downloads = mTaskInfo.getDownloadFiles();
		for (DownloadObject o : downloads) {
			mDownloadQueue.add(o);
		}
		
		// While the file list is still being built, plain objects are queued directly, and any
		// directory creates one browser for the whole task info. With no directory, loading is
		// finished here.
		if (mTaskInfo.isLoadingDownloadFiles()) {
			final List<DownloadObject> downloadObjects = mTaskInfo.getDownloadObjects();
			for (DownloadObject o : downloadObjects) {
				if (!o.isDirectory()) {
					addDownloadObject(o);
				}
				else {
					if (mDownloadBrowser == null) {
						if (LogHelper.isDebug()) {
							LogHelper.i(TAG, "Download", "Start DownloadBrowser");
						}
						mDownloadBrowser = new DownloadBrowser(
								mContext, mPlatform, mControlPoint, mTaskInfo, this);
					}
				}
			}
			if (mDownloadBrowser == null) {
				mTaskInfo.setLoadingDownloadFiles(false);
				notifyUpdateDownloadTask();
			}
		}
		
		// For example, if the queue is empty and no directory needs browsing, the task is marked
		// SUCCESSFUL and ends without starting any worker.
		if (mDownloadBrowser == null && mDownloadQueue.size() <= 0) {
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "##### FINISH DOWNLOAD TASK(No Download Objects...) #####");
			}
			updateTaskStatus(DownloadStatus.SUCCESSFUL);
			doTerminate();
			return;
		}
		
		if (mDownloadBrowser != null) {
			mDownloadBrowser.start();
		}
		
		// The downloader gets its own thread and blocks on the shared queue.
		new Thread(mDownloader).start();
	}
	
	/**
	 * An object is queued only when addDownloadFile returns true; on false the queue is left
	 * unchanged.
	 */
	private void addDownloadObject(DownloadObject downloadObject) {
		if (mDownloadQueue != null) {
			if (mTaskInfo.addDownloadFile(downloadObject)) {
				if (LogHelper.isDebug()) {
					LogHelper.d(TAG, "Download", "Add download file (" + downloadObject.toString() + ")");
				}
				mDownloadQueue.add(downloadObject);
			}
		}
	}
	
	/**
	 * Synchronized with the callbacks; clearing mLooper makes a later cancel notify the listener
	 * directly.
	 */
	private synchronized void quit() {
		if (mLooper != null) {
			mLooper.quit();
			mLooper = null;
		}
		notifyFinishDownloadTask();
	}

	/**
	 * Callbacks arrive on worker threads, so posting the message moves quit() onto this task's own
	 * looper thread.
	 */
	private void doTerminate() {
		mThreadHandler.sendEmptyMessage(TERMINATE);
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (mTaskInfo != null && o != null) {
			DownloadTaskInfo taskInfo = null;
			if (o instanceof DownloadTask) {
				taskInfo = (((DownloadTask)o).getTaskInfo());
			}
			else if (o instanceof DownloadTaskInfo) {
				taskInfo = (DownloadTaskInfo)o;
			}
			result = mTaskInfo.equals(taskInfo);
		}
		else {
			result = super.equals(o);
		}
		return result;
	}
	
	public boolean equalsWithTaskID(int taskID) {
		return (mTaskInfo != null && mTaskInfo.getTaskID() == taskID);
	}

	@Override
	public void receivedDownloadObject(DownloadObject downloadObject) {
		if (!mCancelled.get()) {
			if (!downloadObject.isDirectory()) {
				addDownloadObject(downloadObject);
			}
		}
	}
	
	@Override
	public synchronized void finishedBrowse(DownloadStatus status, DownloadErrorCode errorCode) {
		if (LogHelper.isDebug()) {
			LogHelper.e(TAG, "Download", String.format(Locale.US, 
					"Finished DownloadBrowser (status: %s, errorCode: %s)", 
					(status != null ? status.name() : "(null)"), 
					(errorCode != null ? errorCode.name() : "(null)")));
		}
		mDownloadBrowser = null;
		if (!mCancelled.get()) {
			if (status == DownloadStatus.SUCCESSFUL) {
				mTaskInfo.setLoadingDownloadFiles(false);
				notifyUpdateDownloadTask();
			}
		}
		
		if (status == DownloadStatus.SUCCESSFUL) {
			if (mDownloader == null) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "##### FINISH DOWNLOAD TASK(Complete!) #####");
				}
				if (!mCancelled.get()) {
					// The status is changed only from DOWNLOADING, so a FAILED set by the other
					// worker's callback is not overwritten.
					if (mTaskInfo.getStatus() == DownloadStatus.DOWNLOADING) {
						updateTaskStatus(DownloadStatus.SUCCESSFUL);
					}
				}
				doTerminate();
			}
			else if (!mDownloader.isDownloading()) {
				cancelDownloader();
			}
		}
		else {
			if (!mCancelled.get()) {
				if (mTaskInfo.getStatus() == DownloadStatus.DOWNLOADING) {
					// A failure reported without an error code is stored as DOWNLOAD_FAILED.
					errorCode = (errorCode != null ? errorCode : DownloadErrorCode.DOWNLOAD_FAILED);
					updateTaskStatus(DownloadStatus.FAILED, errorCode);
				}
			}
			
			if (mDownloader == null) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "##### FINISH DOWNLOAD TASK(Browser Failed...) #####");
				}
				doTerminate();
			}
			else {
				if (!mCancelled.get()) {
					if (LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "BROWSER FAILED!!! Cancel Downloader and terminate current download task!");
					}
					cancelDownloader();
				}
			}
		}
	}
	
	@Override
	public boolean isFinishedBrowser() {
		return (mDownloadBrowser == null || !mDownloadBrowser.isAlive());
	}
	
	@Override
	public synchronized void onStartDownload(DownloadObject downloadObject) {
		if (!mCancelled.get()) {
			// Records the file in progress so listeners reading the task info can show it.
			mTaskInfo.setCurrentDownloadFile(downloadObject);
			notifyUpdateDownloadTask();
		}
	}
	
	@Override
	public void onProgressDownload(DownloadObject downloadObject, int progress) {
		if (!mCancelled.get()) {
			notifyProgressDownload(progress);
		}
	}
	
	@Override
	public synchronized void onFinishDownload(DownloadObject downloadObject) {
		if (!mCancelled.get()) {
			final DownloadStatus status = downloadObject.getStatus();
			final DownloadErrorCode errorCode = downloadObject.getErrorCode();
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download", String.format(Locale.US, 
						"Finished Download Object (status: %s, errorCode: %s, %s)", 
						(status != null ? status.name() : "null"), 
						(errorCode != null ? errorCode.name() : "null"), 
						downloadObject.toString()));
			}
			
			if (mDownloadBrowser == null && mDownloadQueue.size() == 0) {
				cancelDownloader();
			}
		}
	}
	
	@Override
	public synchronized void onStopDownloader(DownloadStatus status,
			DownloadErrorCode errorCode) {
		if (LogHelper.isDebug()) {
			LogHelper.e(TAG, "Download", String.format(Locale.US, 
					"Stopped Downloader (status: %s, errorCode: %s)", 
					(status != null ? status.name() : "null"), 
					(errorCode != null ? errorCode.name() : "null")));
		}
		mDownloader = null;
		if (status == DownloadStatus.SUCCESSFUL) {
			if (mDownloadBrowser == null) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "##### FINISH DOWNLOAD TASK(Complete!) #####");
				}
				if (!mCancelled.get()) {
					if (mTaskInfo.getStatus() == DownloadStatus.DOWNLOADING) {
						updateTaskStatus(DownloadStatus.SUCCESSFUL);
					}
				}
				doTerminate();
			}
		}
		else {
			if (!mCancelled.get()) {
				if (mTaskInfo.getStatus() == DownloadStatus.DOWNLOADING) {
					errorCode = (errorCode != null ? errorCode : DownloadErrorCode.DOWNLOAD_FAILED);
					updateTaskStatus(DownloadStatus.FAILED, errorCode);
				}
			}
			
			if (mDownloadBrowser == null) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "##### FINISH DOWNLOAD TASK(Downloader Failed...) #####");
				}
				doTerminate();
			}
			else {
				if (!mCancelled.get()) {
					if (LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "DOWNLOADER FAILED!!! Cancel Browser and terminate current download task!");
					}
					cancelBrowser();
				}
			}
		}
	}
	
	private void updateTaskStatus(DownloadStatus status) {
		updateTaskStatus(status, null);
	}
	
	/**
	 * Keeps the task info and the database row in step; without task info nothing is written.
	 */
	private void updateTaskStatus(DownloadStatus status, DownloadErrorCode errorCode) {
		if (mTaskInfo != null) {
			mTaskInfo.setStatus(status, errorCode);
			DownloadDBManager.updateTaskStatus(mContext, mTaskInfo.getTaskID(), status, errorCode);
		}
	}
	
	private void notifyStartDownloadTask() {
		if (mListener != null) {
			mListener.onStartDownloadTask(this);
		}
	}
	
	private void notifyFinishDownloadTask() {
		if (mListener != null) {
			mListener.onFinishDownloadTask(this);
		}
	}
	
	private void notifyUpdateDownloadTask() {
		if (mListener != null) {
			mListener.onUpdateDownloadTask(this);
		}
	}
	
	private void notifyProgressDownload(int progress) {
		if (mListener != null) {
			mListener.onProgressDownload(this, progress);
		}
	}

}
