/*
 * Queues downloads from UPnP media servers and runs them one at a time, reading stored tasks back
 * from DownloadDBManager so waiting or failed ones can be rebuilt later. New and resumed
 * DownloadTask objects are inserted into mWaitingTaskList by download order. startNextTask moves
 * the head into mCurrentDownloadTask and starts it. The task reports back through the
 * DownloadTaskListener callbacks, and onFinishDownloadTask frees the slot and starts the next one.
 * mPaused blocks startNextTask, and the methods that touch the queue are synchronized on the
 * manager. Listener events are posted to the main looper, while service-stop and device-discovery
 * callbacks cancel running tasks or refresh their server.
 */
package com.pribenix.upnp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pribenix.upnp.UpnpServiceController;
import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.UpnpServiceListener;
import com.pribenix.upnp.control.UpnpDeviceDiscovery;
import com.pribenix.upnp.control.UpnpDeviceDiscoveryListener;
import com.pribenix.upnp.download.DownloadDBManager.StoredDownloadTask;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.utils.LogHelper;
import com.pribenix.upnp.utils.WakeLockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.support.model.DIDLObject;

public class DefaultDownloadManager implements DownloadManager, DownloadTaskListener, UpnpServiceListener, UpnpDeviceDiscoveryListener {
	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	private final String TAG = LogHelper.makeLogTag(getClass());

	/**
	 * Delay passed to releaseWakeLockDelayed after each finished task that had started (a waiting
	 * task removed before it ran took no wake lock), in whatever unit WakeLockManager uses.
	 */
	private final int RELEASE_WAKE_LOCK_DELAY = 1000;

	protected final Context mContext;
	protected final UpnpServiceFactory mUpnpServiceFactory;
	/**
	 * Stays null when no factory is given; it is still passed to WakeLockManager and to every
	 * DownloadTask.
	 */
	protected UpnpPlatform mPlatform = null;

	/**
	 * Holds only tasks that have not been started, sorted ascending by download order by
	 * addToWaitingTaskList; the running task is never in this list.
	 */
	protected LinkedList<DownloadTask> mWaitingTaskList = new LinkedList<DownloadTask>();
	/**
	 * The single run slot; null means free. After a pause it can hold an unstarted copy of the
	 * paused task, which keeps startNextTask from polling another task until that copy is started.
	 */
	protected DownloadTask mCurrentDownloadTask = null;
	/**
	 * While true, startNextTask does nothing and isDownloading reports false; the download and
	 * resume methods clear it.
	 */
	protected AtomicBoolean mPaused = new AtomicBoolean();

	/**
	 * Guarded by locking the list itself, both when it is changed and while the posted runnables
	 * iterate it.
	 */
	protected ArrayList<DownloadListener> mListeners = new ArrayList<DownloadListener>();
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread even when a task thread
	 * triggered them.
	 */
	protected Handler mNotifyHandler = null;

	/**
	 * Each started task takes a lock in onStartDownloadTask and gives it back with a delayed
	 * release in onFinishDownloadTask; willStopUpnpService forces a release.
	 */
	protected WakeLockManager mWakeLockManager = null;
	
	/**
	 * The database and the helper objects are set up before registerListener, so discovery
	 * callbacks that reach onAddDevice find them ready.
	 */
	public DefaultDownloadManager(Context context, UpnpServiceFactory upnpServiceFactory) {
		mContext = context;
		mUpnpServiceFactory = upnpServiceFactory;
		if (mUpnpServiceFactory != null) {
			mPlatform = mUpnpServiceFactory.getPlatform();
		}

		mNotifyHandler = new Handler(Looper.getMainLooper());
		mWakeLockManager = new WakeLockManager(mContext, mPlatform, TAG);
		
		DownloadDBManager.initDownloadDB(mContext);
		registerListener();
	}

	/**
	 * The only call to unregisterListener in this class, so registration lasts until the object is
	 * finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		unregisterListener();
	}

	/**
	 * Each lookup is null-checked, so a missing controller or discovery only skips that one
	 * registration.
	 */
	protected void registerListener() {
		if (mUpnpServiceFactory != null) {
			UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
			if (upnpServiceController != null) {
				upnpServiceController.addListener(this);
			}
			UpnpDeviceDiscovery mediaServerDiscovery = mUpnpServiceFactory.getMediaServerDiscovery();
			if (mediaServerDiscovery != null) {
				mediaServerDiscovery.addDeviceDiscoveryListener(this);
			}
		}
	}

	protected void unregisterListener() {
		if (mUpnpServiceFactory != null) {
			UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
			if (upnpServiceController != null) {
				upnpServiceController.removeListener(this);
			}
			UpnpDeviceDiscovery mediaServerDiscovery = mUpnpServiceFactory.getMediaServerDiscovery();
			if (mediaServerDiscovery != null) {
				mediaServerDiscovery.removeDeviceDiscoveryListener(this);
			}
		}
	}

	/****************************************************************************************************
	 * Event Listener
	 ****************************************************************************************************/

	@Override
	public void addDownloadListener(DownloadListener listener) {
		// The contains check keeps a listener from being added twice, so it receives each event
		// only once.
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	@Override
	public void removeDownloadListener(DownloadListener listener) {
		// Takes the same lock as the dispatch runnables, so a removal waits until any dispatch in
		// progress has finished.
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/****************************************************************************************************
	 * Download Task Control
	 ****************************************************************************************************/

	/*
	 * add download task
	 */
	@Override
	public List<DIDLObject> checkDuplicates(List<DIDLObject> objectList, String targetPath) {
		// Returns the objects whose computed target file already exists. A null input list gives
		// an empty list, never null.
		List<DIDLObject> duplicatesObjects = new ArrayList<DIDLObject>();
		if (objectList != null) {
			for (DIDLObject object : objectList) {
				if (checkDuplicates(object, targetPath)) {
					duplicatesObjects.add(object);
				}
			}
		}
		return duplicatesObjects;
	}
	
	/**
	 * Builds a throwaway DownloadObject with id 0 only to reuse its path computation. A null or
	 * empty path counts as no duplicate.
	 */
	protected boolean checkDuplicates(DIDLObject object, String targetPath) {
		boolean result = false;
		DownloadObject downloadObject = new DownloadObject(0, null, object, targetPath);
		String downloadPath = downloadObject.getDownloadFullPath();
		if (downloadPath != null && !downloadPath.isEmpty()) {
			File download = new File(downloadPath);
			result = download.exists();
		}
		return result;
	}

	@Override
	public boolean download(List<DIDLObject> objectList, String targetPath) {
		boolean result = false;
		UpnpDevice selectedDevice = null;
		if (mUpnpServiceFactory != null) {
			UpnpDeviceDiscovery mediaServerDiscovery = mUpnpServiceFactory.getMediaServerDiscovery();
			if (mediaServerDiscovery != null) {
				selectedDevice = mediaServerDiscovery.getFirstSelectedDevice();
			}

			if (selectedDevice != null) {
				result = download(selectedDevice, objectList, targetPath);
			}
		}
		return result;
	}

	@Override
	public synchronized boolean download(UpnpDevice downloadDevice, List<DIDLObject> objectList, String targetPath) {
		boolean result = false;

		if (mUpnpServiceFactory != null && mUpnpServiceFactory.getUpnpServiceController() != null) {
			ControlPoint controlPoint = mUpnpServiceFactory.getUpnpServiceController().getControlPoint();
			if (controlPoint == null) {
				return false;
			}
			
			if (mPaused.get()) {
				cancelAllDownloads(DownloadStatus.FAILED, DownloadErrorCode.PENDING);
				mPaused.set(false);
			}

			DownloadTask downloadTask = null;
			try {
				downloadTask = new DownloadTask(mContext, mPlatform, controlPoint, downloadDevice, objectList, targetPath, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (downloadTask != null) {
				if (LogHelper.isDebug()) {
					LogHelper.d(TAG, "Download", "Add DownloadTask - " + downloadTask.getTaskInfo().toString());
				}

				addToWaitingTaskList(downloadTask);

				notifyAddDownloadTask(downloadTask.getTaskInfo());

				startNextTask();

				result = true;
			}
		}

		return result;
	}

	/*
	 * resume download task
	 */
	@Override
	public synchronized boolean resumeDownload() {
		if (mCurrentDownloadTask == null && DownloadDBManager.getTaskCount(mContext, DownloadStatus.WAITING) <= 0) {
			return resumeAllDownloads();
		} else {
			DownloadStatus downloadStatus[] = {DownloadStatus.WAITING};
			return resumeDownloads(downloadStatus);
		}
	}

	@Override
	public synchronized boolean resumeDownload(int downloadTaskID) {
		boolean result = false;

		if (mPaused.get()) {
			if (mCurrentDownloadTask != null) {
				if (!mCurrentDownloadTask.equalsWithTaskID(downloadTaskID)) {
					mCurrentDownloadTask.cancel(DownloadStatus.FAILED, DownloadErrorCode.PENDING);
				} else {
					result = true;
				}
			}

			Iterator<DownloadTask> iterator = mWaitingTaskList.iterator();
			while (iterator.hasNext()) {
				DownloadTask downloadTask = iterator.next();
				if (!downloadTask.equalsWithTaskID(downloadTaskID)) {
					downloadTask.cancel(DownloadStatus.FAILED, DownloadErrorCode.PENDING);
					iterator.remove();
				} else {
					result = true;
				}
			}

			mPaused.set(false);
		}

		if (!result) {
			StoredDownloadTask storedDownloadTask = DownloadDBManager.getTask(mContext, downloadTaskID);
			if (storedDownloadTask != null && !existInWaitingTaskList(storedDownloadTask.getTaskID())) {
				ControlPoint controlPoint = null;
				UpnpDevice downloadDevice = null;
				if (mUpnpServiceFactory != null) {
					UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
					if (upnpServiceController != null) {
						controlPoint = upnpServiceController.getControlPoint();
						UpnpDeviceDiscovery discovery = mUpnpServiceFactory.getMediaServerDiscovery();
						if (discovery != null) {
							downloadDevice = discovery.findDevice(storedDownloadTask.getServerUDN());
						}
					}
				}

				if (controlPoint != null && downloadDevice != null) {
					DownloadTask downloadTask = null;
					try {
						downloadTask = new DownloadTask(mContext, mPlatform, controlPoint, downloadDevice, storedDownloadTask, this);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (downloadTask != null) {
						if (LogHelper.isDebug()) {
							LogHelper.d(TAG, "Download", "Add DownloadTask - " + downloadTask.getTaskInfo().toString());
						}

						addToWaitingTaskList(downloadTask);
						notifyUpdateDownloadTask(downloadTask.getTaskInfo());
						result = true;
					}
				}
			}
		}

		startNextTask();
		return result;
	}

	@Override
	public synchronized boolean resumeDownloads(List<Integer> downloadTaskIDList) {
		boolean result = false;

		if (downloadTaskIDList != null && downloadTaskIDList.size() > 0) {
			downloadTaskIDList = new ArrayList<Integer>(downloadTaskIDList);
			if (mPaused.get()) {
				if (mCurrentDownloadTask != null) {
					Integer taskID = mCurrentDownloadTask.getTaskInfo().getTaskID();
					if (!downloadTaskIDList.contains(taskID)) {
						mCurrentDownloadTask.cancel(DownloadStatus.FAILED, DownloadErrorCode.PENDING);
					} else {
						downloadTaskIDList.remove(taskID);
					}
				}

				Iterator<DownloadTask> iterator = mWaitingTaskList.iterator();
				while (iterator.hasNext()) {
					DownloadTask downloadTask = iterator.next();
					Integer taskID = downloadTask.getTaskInfo().getTaskID();
					if (!downloadTaskIDList.contains(taskID)) {
						downloadTask.cancel(DownloadStatus.FAILED, DownloadErrorCode.PENDING);
						iterator.remove();
					} else {
						downloadTaskIDList.remove(taskID);
					}
				}

				mPaused.set(false);
			}

			ControlPoint controlPoint = null;
			UpnpDeviceDiscovery discovery = null;
			if (mUpnpServiceFactory != null) {
				discovery = mUpnpServiceFactory.getMediaServerDiscovery();
				UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
				if (upnpServiceController != null) {
					controlPoint = upnpServiceController.getControlPoint();
				}
			}

			if (controlPoint != null && discovery != null) {
				for (Integer downloadTaskID : downloadTaskIDList) {
					StoredDownloadTask storedDownloadTask = DownloadDBManager.getTask(mContext, downloadTaskID);
					if (storedDownloadTask != null && !existInWaitingTaskList(storedDownloadTask.getTaskID())) {
						UpnpDevice downloadDevice = discovery.findDevice(storedDownloadTask.getServerUDN());
						if (downloadDevice != null) {
							DownloadTask downloadTask = null;
							try {
								downloadTask = new DownloadTask(mContext, mPlatform, controlPoint, downloadDevice, storedDownloadTask, this);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (downloadTask != null) {
								if (LogHelper.isDebug()) {
									LogHelper.d(TAG, "Download", "Add DownloadTask - " + downloadTask.getTaskInfo().toString());
								}

								addToWaitingTaskList(downloadTask);
								notifyUpdateDownloadTask(downloadTask.getTaskInfo());
							}
						}
					}
				}
			}

			startNextTask();
			result = true;
		}

		return result;
	}

	@Override
	public synchronized boolean resumeAllDownloads() {
		DownloadStatus downloadStatus[] = {DownloadStatus.WAITING, DownloadStatus.FAILED};
		return resumeDownloads(downloadStatus);
	}

	/**
	 * Skips rows whose task is already current or queued, so no task is built twice. Rows whose
	 * server is not found are left as they are. Unlike the ID-based variants, this does not cancel
	 * in-memory tasks when paused. It only clears the flag, and it always returns true.
	 */
	protected synchronized boolean resumeDownloads(DownloadStatus[] downloadStatus) {
		List<StoredDownloadTask> pausedDownloadTaskList = DownloadDBManager.getTasks(mContext, downloadStatus, false);
		if (pausedDownloadTaskList != null) {
			Iterator<StoredDownloadTask> iterator = pausedDownloadTaskList.iterator();
			while (iterator.hasNext()) {
				StoredDownloadTask storedDownloadTask = iterator.next();
				if (existInWaitingTaskList(storedDownloadTask.getTaskID())) {
					iterator.remove();
				}
			}

			if (pausedDownloadTaskList.size() > 0) {
				ControlPoint controlPoint = null;
				UpnpDeviceDiscovery discovery = null;
				if (mUpnpServiceFactory != null) {
					discovery = mUpnpServiceFactory.getMediaServerDiscovery();
					UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
					if (upnpServiceController != null) {
						controlPoint = upnpServiceController.getControlPoint();
					}
				}
				
				if (controlPoint != null && discovery != null) {
					for (StoredDownloadTask storedDownloadTask : pausedDownloadTaskList) {
						UpnpDevice downloadDevice = discovery.findDevice(storedDownloadTask.getServerUDN());
						if (downloadDevice != null) {
							DownloadTask downloadTask = null;
							try {
								downloadTask = new DownloadTask(mContext, mPlatform, controlPoint, downloadDevice, storedDownloadTask, this);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (downloadTask != null) {
								if (LogHelper.isDebug()) {
									LogHelper.d(TAG, "Download", "Add DownloadTask - " + downloadTask.getTaskInfo().toString());
								}

								addToWaitingTaskList(downloadTask);
								notifyUpdateDownloadTask(downloadTask.getTaskInfo());
							}
						}
					}
				}
			}
		}

		mPaused.set(false);
		startNextTask();

		return true;
	}

	/**
	 * When the slot is filled, the task is started only if its thread state is NEW, which is the
	 * unstarted copy kept after a pause. The check keeps start from being called twice on one
	 * task. An empty slot takes the head of the queue, which has the lowest download order.
	 */
	protected synchronized void startNextTask() {
		if (!mPaused.get()) {
			if (mCurrentDownloadTask != null) {
				if (mCurrentDownloadTask.getState() == Thread.State.NEW) {
					mCurrentDownloadTask.start();
				}
			} else {
				if (mWaitingTaskList != null && mWaitingTaskList.size() > 0) {
					mCurrentDownloadTask = mWaitingTaskList.poll();
					if (mCurrentDownloadTask != null) {
						if (LogHelper.isDebug()) {
							LogHelper.d(TAG, "Download", "Start DownloadTask - " + mCurrentDownloadTask.getTaskInfo().toString());
						}
						mCurrentDownloadTask.start();
					}
				}
			}
		}
	}

	/**
	 * Inserts before the first waiting task whose order is strictly greater, so equal orders keep
	 * arrival order. For example, orders [1,3,3,5] with a new 3 put it at index 3, ahead of 5. A
	 * task with null info is silently dropped.
	 */
	protected synchronized void addToWaitingTaskList(DownloadTask downloadTask) {
		if (downloadTask != null) {
			DownloadTaskInfo downloadTaskInfo = downloadTask.getTaskInfo();
			if (downloadTaskInfo != null) {
				for (int i = 0 ; i < mWaitingTaskList.size(); i++) {
					DownloadTask waitingTask = mWaitingTaskList.get(i);
					DownloadTaskInfo waitingTaskInfo = waitingTask.getTaskInfo();
					if (waitingTaskInfo != null) {
						if (waitingTaskInfo.getDownloadOrder() > downloadTaskInfo.getDownloadOrder()) {
							mWaitingTaskList.add(i, downloadTask);
							return;
						}
					}	
				}

				mWaitingTaskList.add(downloadTask);
			}
		}
	}

	/**
	 * Despite its name, this also matches the running task, so callers never rebuild a task that
	 * is already executing.
	 */
	protected synchronized boolean existInWaitingTaskList(int downloadTaskId) {
		if (mCurrentDownloadTask != null) {
			if (mCurrentDownloadTask.equalsWithTaskID(downloadTaskId)) {
				return true;
			}
		}

		Iterator<DownloadTask> iterator = mWaitingTaskList.iterator();
		while (iterator.hasNext()) {
			DownloadTask downloadTask = iterator.next();
			if (downloadTask.equalsWithTaskID(downloadTaskId)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public synchronized void pauseDownload() {
		if (isDownloading()) {
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download", "Pause All Downloads");
			}

			mPaused.set(true);

			if (mCurrentDownloadTask != null) {
				mCurrentDownloadTask.pause();
			}
		}
	}

	@Override
	public synchronized void removeDownload(int downloadTaskID) {
		if (!cancelDownload(downloadTaskID, DownloadStatus.CANCELLED, null)) {
			StoredDownloadTask storedDownloadTask = DownloadDBManager.getTask(mContext, downloadTaskID);
			if (storedDownloadTask != null) {
				DownloadTaskInfo downloadTaskInfo = new DownloadTaskInfo(storedDownloadTask);
				DownloadDBManager.deleteTask(mContext, downloadTaskID);
				notifyRemoveDownloadTask(downloadTaskInfo);
			}
		}
	}

	@Override
	public synchronized void removeDownloads(List<Integer> downloadTaskIDList) {
		if (downloadTaskIDList != null) {
			for (Integer downloadTaskID : downloadTaskIDList) {
				removeDownload(downloadTaskID);
			}
		}
	}

	@Override
	public synchronized void removeDownload(UpnpDevice downloadDevice) {
		if (downloadDevice != null) {
			cancelDownload(downloadDevice, DownloadStatus.CANCELLED, null);

			List<StoredDownloadTask> pausedDownloadTaskList = DownloadDBManager.getTasksWithUDN(mContext, downloadDevice.getUDN());
			if (pausedDownloadTaskList != null) {
				for (StoredDownloadTask storedDownloadTask : pausedDownloadTaskList) {
					if (storedDownloadTask.getStatus() != DownloadStatus.CANCELLED) {
						DownloadTaskInfo downloadTaskInfo = new DownloadTaskInfo(storedDownloadTask);
						DownloadDBManager.deleteTask(mContext, downloadTaskInfo.getTaskID());
						notifyRemoveDownloadTask(downloadTaskInfo);
					}
				}
			}
		}
	}

	@Override
	public synchronized void removeDownloads(DownloadStatus[] downloadStatus) {
		List<StoredDownloadTask> storedDownloadTaskList = DownloadDBManager.getTasks(mContext, downloadStatus, false);
		if (storedDownloadTaskList != null) {
			for (StoredDownloadTask storedDownloadTask : storedDownloadTaskList) {
				removeDownload(storedDownloadTask.getTaskID());
			}
		}
	}

	@Override
	public synchronized void removeAllDownloads() {
		cancelAllDownloads(DownloadStatus.CANCELLED, null);

		List<StoredDownloadTask> pausedDownloadTaskList = DownloadDBManager.getAllTasks(mContext);
		if (pausedDownloadTaskList != null) {
			for (StoredDownloadTask storedDownloadTask : pausedDownloadTaskList) {
				if (storedDownloadTask.getStatus() != DownloadStatus.CANCELLED) {
					DownloadTaskInfo downloadTaskInfo = new DownloadTaskInfo(storedDownloadTask);
					DownloadDBManager.deleteTask(mContext, downloadTaskInfo.getTaskID());
					notifyRemoveDownloadTask(downloadTaskInfo);
				}
			}
		}
	}

	/**
	 * Returns true when the ID matched a task in memory, stopping at the first match. A cancelled
	 * current task stays in the slot until onFinishDownloadTask clears it, while a waiting match
	 * leaves the queue at once.
	 */
	protected synchronized boolean cancelDownload(int downloadTaskID, DownloadStatus downloadStatus, DownloadErrorCode errorCode) {
		boolean removed = false;

		if (mCurrentDownloadTask != null) {
			if (mCurrentDownloadTask.equalsWithTaskID(downloadTaskID)) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "Download", "Cancel DownloadTask - " + mCurrentDownloadTask.getTaskInfo().toString());
				}

				mCurrentDownloadTask.cancel(downloadStatus, errorCode);
				removed = true;
				return removed;
			}
		}

		Iterator<DownloadTask> iterator = mWaitingTaskList.iterator();
		while (iterator.hasNext()) {
			DownloadTask downloadTask = iterator.next();
			if (downloadTask.equalsWithTaskID(downloadTaskID)) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "Download", "Cancel DownloadTask - " + downloadTask.getTaskInfo().toString());
				}

				downloadTask.cancel(downloadStatus, errorCode);

				iterator.remove();

				removed = true;
				return removed;
			}
		}

		return removed;
	}

	/**
	 * Matches by UpnpDevice.equals, so a task whose device has been set to null matches nothing.
	 * Every waiting match is removed, not just the first.
	 */
	protected synchronized void cancelDownload(UpnpDevice targetDevice, DownloadStatus downloadStatus, DownloadErrorCode errorCode) {
		if (targetDevice != null) {
			if (mCurrentDownloadTask != null) {
				UpnpDevice taskDevice = mCurrentDownloadTask.getTaskInfo().getDevice();

				if (targetDevice.equals(taskDevice)) {
					if (LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "Cancel DownloadTask - " + mCurrentDownloadTask.getTaskInfo().toString());
					}

					mCurrentDownloadTask.cancel(downloadStatus, errorCode);
				}
			}

			Iterator<DownloadTask> iterator = mWaitingTaskList.iterator();
			while (iterator.hasNext()) {
				DownloadTask downloadTask = iterator.next();

				// a waiting task's device is cleared when its server disappears
				UpnpDevice taskDevice = downloadTask.getTaskInfo().getDevice();
				if (targetDevice.equals(taskDevice)) {
					if (LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "Cancel DownloadTask - " + downloadTask.getTaskInfo().toString());
					}

					downloadTask.cancel(downloadStatus, errorCode);

					iterator.remove();
				}
			}
		}
	}

	/**
	 * The queue is cleared after the loop rather than inside it, because removing during a
	 * for-each would throw ConcurrentModificationException. The current task keeps its slot until
	 * its finish callback.
	 */
	protected synchronized void cancelAllDownloads(DownloadStatus downloadStatus, DownloadErrorCode errorCode) {
		if (LogHelper.isDebug()) {
			LogHelper.e(TAG, "Download", "Remove All Downloads!");
		}

		if (mCurrentDownloadTask != null) {
			mCurrentDownloadTask.cancel(downloadStatus, errorCode);
		}

		for (DownloadTask downloadTask : mWaitingTaskList) {
			downloadTask.cancel(downloadStatus, errorCode);
		}

		mWaitingTaskList.clear();
	}

	/**
	 * Only CANCELLED tasks lose their row. FAILED ones keep it, which lets resumeAllDownloads pick
	 * them up again.
	 */
	protected void removeCancelledTask(DownloadTaskInfo downloadTaskInfo) {
		if (downloadTaskInfo.getStatus() == DownloadStatus.CANCELLED) {
			DownloadDBManager.deleteTask(mContext, downloadTaskInfo.getTaskID());
			notifyRemoveDownloadTask(downloadTaskInfo);
		}
	}

	@Override
	public synchronized boolean isDownloading() {
		if (mPaused.get()) return false;
		return mCurrentDownloadTask != null ? true : mWaitingTaskList.size() > 0;
	}

	/****************************************************************************************************
	 * Query
	 ****************************************************************************************************/

	@Override
	public synchronized List<DownloadTaskInfo> getAllDownloadTaskInfoList(boolean descOrder) {
		List<DownloadTaskInfo> downloadTaskInfoList = null;

		List<StoredDownloadTask> storedDownloadTaskList = DownloadDBManager.getAllTasks(mContext, descOrder);
		if (storedDownloadTaskList != null) {
			downloadTaskInfoList = new ArrayList<DownloadTaskInfo>();
			for (StoredDownloadTask storedDownloadTask : storedDownloadTaskList) {
				if (mCurrentDownloadTask != null && mCurrentDownloadTask.equalsWithTaskID(storedDownloadTask.getTaskID())) {
					downloadTaskInfoList.add(mCurrentDownloadTask.getTaskInfo());
				} else {
					UpnpDevice downloadDevice = findServer(storedDownloadTask.getServerUDN());
					downloadTaskInfoList.add(new DownloadTaskInfo(storedDownloadTask, downloadDevice));
				}
			}
		}

		return downloadTaskInfoList;
	}

	@Override
	public synchronized List<DownloadTaskInfo> getDownloadTaskInfoList(DownloadStatus downloadStatus, boolean descOrder) {
		List<DownloadTaskInfo> downloadTaskInfoList = null;

		List<StoredDownloadTask> storedDownloadTaskList = DownloadDBManager.getTasks(mContext, downloadStatus, descOrder);
		if (storedDownloadTaskList != null) {
			downloadTaskInfoList = new ArrayList<DownloadTaskInfo>();
			for (StoredDownloadTask storedDownloadTask : storedDownloadTaskList) {
				if (mCurrentDownloadTask != null && mCurrentDownloadTask.equalsWithTaskID(storedDownloadTask.getTaskID())) {
					downloadTaskInfoList.add(mCurrentDownloadTask.getTaskInfo());
				} else {
					UpnpDevice downloadDevice = findServer(storedDownloadTask.getServerUDN());
					downloadTaskInfoList.add(new DownloadTaskInfo(storedDownloadTask, downloadDevice));
				}
			}
		}

		return downloadTaskInfoList;
	}

	@Override
	public synchronized List<DownloadTaskInfo> getDownloadTaskInfoList(DownloadStatus downloadStatus[], boolean descOrder) {
		List<DownloadTaskInfo> downloadTaskInfoList = null;

		List<StoredDownloadTask> storedDownloadTaskList = DownloadDBManager.getTasks(mContext, downloadStatus, descOrder);
		if (storedDownloadTaskList != null) {
			downloadTaskInfoList = new ArrayList<DownloadTaskInfo>();
			for (StoredDownloadTask storedDownloadTask : storedDownloadTaskList) {
				if (mCurrentDownloadTask != null && mCurrentDownloadTask.equalsWithTaskID(storedDownloadTask.getTaskID())) {
					downloadTaskInfoList.add(mCurrentDownloadTask.getTaskInfo());
				} else {
					UpnpDevice downloadDevice = findServer(storedDownloadTask.getServerUDN());
					downloadTaskInfoList.add(new DownloadTaskInfo(storedDownloadTask, downloadDevice));
				}
			}
		}

		return downloadTaskInfoList;
	}

	@Override
	public int getAllDownloadTaskCount() {
		return DownloadDBManager.getAllTaskCount(mContext);
	}

	@Override
	public int getDownloadTaskCount(DownloadStatus downloadStatus) {
		return DownloadDBManager.getTaskCount(mContext, downloadStatus);
	}

	@Override
	public int getDownloadTaskCount(DownloadStatus downloadStatus[]) {
		return DownloadDBManager.getTaskCount(mContext, downloadStatus);
	}

	@Override
	public synchronized DownloadTaskInfo getCurrentDownloadTaskInfo() {
		return mCurrentDownloadTask != null ? mCurrentDownloadTask.getTaskInfo() : null;
	}

	@Override
	public synchronized DownloadTaskInfo getNextDownloadTaskInfo() {
		return mWaitingTaskList != null && mWaitingTaskList.size() > 0 ? mWaitingTaskList.get(0).getTaskInfo() : null;
	}

	@Override
	public synchronized DownloadObject getCurrentDownloadObject() {
		// Read from the live task, so it reflects the file currently being transferred.
		return mCurrentDownloadTask != null ? mCurrentDownloadTask.getTaskInfo().getCurrentDownloadFile() : null;
	}

	@Override
	public synchronized DownloadTaskInfo getDownloadTaskInfo(int downloadTaskID) {
		DownloadTaskInfo downloadTaskInfo = null;

		StoredDownloadTask storedDownloadTask = DownloadDBManager.getTask(mContext, downloadTaskID);
		if (storedDownloadTask != null) {
			if (mCurrentDownloadTask != null && mCurrentDownloadTask.equalsWithTaskID(storedDownloadTask.getTaskID())) {
				downloadTaskInfo = mCurrentDownloadTask.getTaskInfo();
			} else {
				UpnpDevice downloadDevice = findServer(storedDownloadTask.getServerUDN());
				downloadTaskInfo = new DownloadTaskInfo(storedDownloadTask, downloadDevice);
			}
		}

		return downloadTaskInfo;
	}

	/**
	 * Returns null for a null or empty UDN. The lookup is only tried while a service controller
	 * exists.
	 */
	protected UpnpDevice findServer(String udn) {
		UpnpDevice device = null;
		if (udn != null && !udn.isEmpty() && mUpnpServiceFactory != null) {
			UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
			if (upnpServiceController != null) {
				UpnpDeviceDiscovery discovery = mUpnpServiceFactory.getMediaServerDiscovery();
				if (discovery != null) {
					device = discovery.findDevice(udn);
				}
			}
		}

		return device;
	}
	
	/****************************************************************************************************
	 * DownloadTaskListener Implementation
	 ****************************************************************************************************/

	@Override
	public void onStartDownloadTask(DownloadTask task) {
		notifyStartDownloadTask(task.getTaskInfo());

		mWakeLockManager.acquireWakeLock();
	}

	@Override
	public synchronized void onFinishDownloadTask(DownloadTask finishedTask) {
		if (mCurrentDownloadTask != null && mCurrentDownloadTask.equals(finishedTask)) {
			if (mPaused.get() && finishedTask.getTaskInfo().getStatus() == DownloadStatus.WAITING) {
				mCurrentDownloadTask = new DownloadTask(mPlatform, finishedTask);
			} else {
				mCurrentDownloadTask = null;
			}
		}

		DownloadTaskInfo downloadTaskInfo = finishedTask.getTaskInfo();

		UpnpDevice downloadDevice = downloadTaskInfo.getDevice();
		if (downloadDevice != null) {
			downloadTaskInfo.setDevice(findServer(downloadDevice.getUDN()));
		}

		notifyFinishDownloadTask(downloadTaskInfo);

		removeCancelledTask(downloadTaskInfo);

		// Only a task that ran took a reference in onStartDownloadTask; a waiting one never did.
		if (finishedTask.getState() != Thread.State.NEW) {
			mWakeLockManager.releaseWakeLockDelayed(RELEASE_WAKE_LOCK_DELAY);
		}

		// Only a freed slot leads to the next task; when paused, startNextTask does nothing
		// anyway.
		if (mCurrentDownloadTask == null) {
			startNextTask();
		}
	}

	@Override
	public void onUpdateDownloadTask(DownloadTask task) {
		notifyUpdateDownloadTask(task.getTaskInfo());
	}

	@Override
	public void onProgressDownload(DownloadTask task, int percent) {
		notifyProgressDownload(task.getTaskInfo(), percent);
	}

	/****************************************************************************************************
	 * Notify Events
	 ****************************************************************************************************/

	protected void notifyAddDownloadTask(final DownloadTaskInfo downloadTaskInfo) {
		if (downloadTaskInfo != null) {
			mNotifyHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mListeners) {
						for (DownloadListener listener : mListeners) {
							listener.onAddDownloadTask(downloadTaskInfo);
						}
					}
				}
			});
		}
	}

	/**
	 * Same dispatch pattern as notifyAddDownloadTask, for task starts.
	 */
	protected void notifyStartDownloadTask(final DownloadTaskInfo downloadTaskInfo) {
		if (downloadTaskInfo != null) {
			mNotifyHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mListeners) {
						for (DownloadListener listener : mListeners) {
							listener.onStartDownloadTask(downloadTaskInfo);
						}
					}
				}
			});
		}
	}

	/**
	 * Same dispatch pattern, used both for task updates and for tasks rebuilt by the resume
	 * methods.
	 */
	protected void notifyUpdateDownloadTask(final DownloadTaskInfo downloadTaskInfo) {
		if (downloadTaskInfo != null) {
			mNotifyHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mListeners) {
						for (DownloadListener listener : mListeners) {
							listener.onUpdateDownloadTask(downloadTaskInfo);
						}
					}
				}
			});
		}
	}

	/**
	 * The percent is captured when posted, but the info object may have changed by the time
	 * listeners run.
	 */
	protected void notifyProgressDownload(final DownloadTaskInfo downloadTaskInfo, final int progressPercent) {
		if (downloadTaskInfo != null) {
			mNotifyHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mListeners) {
						for (DownloadListener listener : mListeners) {
							listener.onProgressDownload(downloadTaskInfo, progressPercent);
						}
					}
				}
			});
		}
	}

	/**
	 * Same dispatch pattern, posted once per finished task.
	 */
	protected void notifyFinishDownloadTask(final DownloadTaskInfo downloadTaskInfo) {
		if (downloadTaskInfo != null) {
			mNotifyHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mListeners) {
						for (DownloadListener listener : mListeners) {
							listener.onFinishDownloadTask(downloadTaskInfo);
						}
					}
				}
			});
		}
	}

	/**
	 * Same dispatch pattern, posted after a stored row has been deleted.
	 */
	protected void notifyRemoveDownloadTask(final DownloadTaskInfo downloadTaskInfo) {
		if (downloadTaskInfo != null) {
			mNotifyHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mListeners) {
						for (DownloadListener listener : mListeners) {
							listener.onRemoveDownloadTask(downloadTaskInfo);
						}
					}
				}
			});
		}
	}

	/****************************************************************************************************
	 * UpnpServiceListener Implementation
	 ****************************************************************************************************/

	@Override
	public void willStartUpnpService() {

	}

	@Override
	public void didStartUpnpService() {

	}

	/**
	 * Tasks are cancelled as FAILED with SERVICE_STOPPED rather than CANCELLED, so their rows
	 * survive and can be resumed later. The wake lock is released at once instead of with a delay.
	 */
	@Override
	public void willStopUpnpService() {
		cancelAllDownloads(DownloadStatus.FAILED, DownloadErrorCode.SERVICE_STOPPED);
		mWakeLockManager.releaseWakeLock(true);
	}

	@Override
	public void didStopUpnpService() {

	}

	/****************************************************************************************************
	 * UpnpDeviceDiscoveryListener Implementation
	 ****************************************************************************************************/

	@Override
	public void onAddDevice(UpnpDevice device) {
		if (LogHelper.isDebug()) {
			LogHelper.e(TAG, "Download", String.format(Locale.US, "##### Added Server - %s #####", device.getFriendlyName()));
		}

		int updatedCount = DownloadDBManager.updateTaskWithDevice(mContext, device);
		if (updatedCount > 0) {
			updateTaskWithDevice(device, false);
		}
	}

	@Override
	public void onRemoveDevice(UpnpDevice device) {
		if (LogHelper.isDebug()) {
			LogHelper.e(TAG, "Download", String.format(Locale.US, "##### Removed Server - %s #####", device.getFriendlyName()));
		}
		updateTaskWithDevice(device, true);
	}

	@Override
	public void onChangeSelectedDevices(UpnpDevice[] devices) {
		// nothing
	}
	
	/**
	 * For each stored row with the device's UDN, the live info from the slot or the queue is used
	 * if one exists. An added device is set on that live info. A removal clears it only while
	 * paused; a live task that is not paused is skipped and gets no event. Rows with no live task
	 * get a fresh info with the device, or null on removal, and an update is posted.
	 */
	protected synchronized void updateTaskWithDevice(UpnpDevice device, boolean removed) {
		if (device != null) {
			List<StoredDownloadTask> storedDownloadTaskList = DownloadDBManager.getTasksWithUDN(mContext, device.getUDN());
			for (StoredDownloadTask storedDownloadTask : storedDownloadTaskList) {
				int taskID = storedDownloadTask.getTaskID();

				DownloadTaskInfo downloadTaskInfo = null;
				if (mCurrentDownloadTask != null && mCurrentDownloadTask.equalsWithTaskID(taskID)) {
					downloadTaskInfo = mCurrentDownloadTask.getTaskInfo();
				} else {
					Iterator<DownloadTask> iterator = mWaitingTaskList.iterator();
					while (iterator.hasNext()) {
						DownloadTask downloadTask = iterator.next();
						if (downloadTask.equalsWithTaskID(taskID)) {
							downloadTaskInfo = downloadTask.getTaskInfo();
							break;
						}
					}
				}

				UpnpDevice downloadDevice = removed  ? null : device;
				if (downloadTaskInfo != null) {
					if (!removed || mPaused.get()) {
						downloadTaskInfo.setDevice(downloadDevice);
					} else {
						continue;
					}
				} else {
					downloadTaskInfo = new DownloadTaskInfo(storedDownloadTask, downloadDevice);
				}

				if (downloadTaskInfo != null) {
					notifyUpdateDownloadTask(downloadTaskInfo);
				}
			}
		}
	}
}
