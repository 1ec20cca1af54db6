/*
 * Runs as a worker that takes DownloadObjects from a blocking queue one at a time and streams each
 * over HTTP into a file. Before writing, it checks that the target storage is mounted and
 * supported and that it has room for the announced content length. Status is written to the object
 * and to DownloadDBManager, and the listener hears of each start, percentage change and finish,
 * then one final stop. Between chunks the loop sleeps for a delay picked from playback state,
 * which is polled at most every five seconds. cancel() sets a shared flag and interrupts the
 * thread that entered run(); every loop re-checks that flag.
 */
package com.pribenix.upnp.download;

import android.content.Context;

import com.pribenix.upnp.platform.PlatformStorageUtils;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.utils.LogHelper;
import com.pribenix.upnp.utils.StorageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes download objects from a queue and downloads them over HTTP.
 */
public class Downloader implements Runnable {

	private final String TAG = LogHelper.makeLogTag(getClass());

	private final int HTTP_CONNECTION_TIMEOUT = 30 * 1000; // 30 sec
	private final int HTTP_READ_TIMEOUT = 30 * 1000; // 30 sec
	/**
	 * Retries on top of the first attempt, so connect() tries at most 4 times.
	 */
	private final int MAX_RETRY_CONNECTION_COUNT = 3;
	/**
	 * Retries per chunk read; the counter restarts on every read() call, so one chunk gets at most
	 * 21 attempts.
	 */
	private final int MAX_RETRY_READ_COUNT = 20;
	private final int READ_BUFFER_SIZE = 8 * 1024; // 8 KB
	/**
	 * Pauses in milliseconds after each chunk while music plays: 5, 10, 20 or 40 ms, rising with
	 * sample rate and DSD.
	 */
	private final int DOWNLOAD_DELAY_DSD = 40; // 40 ms
	private final int DOWNLOAD_DELAY_DEFAULT = 5; // 5 ms
	private final int DOWNLOAD_DELAY_96 = 10; // 10 ms
	private final int DOWNLOAD_DELAY_192 = 20; // 20 ms

	/**
	 * Minimum gap between two playback-state queries to the platform.
	 */
	private final int CHECK_PLAY_STATE_INTERVAL_MILLIS = 5 * 1000;

	private final Context mContext;
	private final UpnpPlatform mPlatform;
	private final BlockingQueue<DownloadObject> mDownloadQueue;
	private final DownloaderListener mListener;

	/**
	 * Set when run() starts so cancel() can interrupt it; until then cancel() only sets the flag.
	 */
	private Thread mThread = null;
	/**
	 * True from the DOWNLOADING status until the item ends, so an in-flight item counts as
	 * downloading even when the queue is empty.
	 */
	private AtomicBoolean mDownloading = new AtomicBoolean();
	private AtomicBoolean mCancelled = new AtomicBoolean();

	/**
	 * Cached playback state, written by checkPlayState and read by getDownloadDelay; both are
	 * synchronized on this object.
	 */
	private boolean mPlayingMusic = false;
	private boolean mPlayingDSD = false;
	private int mPlayingSamplerate = 0;
	private long mCheckPlayStateTime = 0;

	/**
	 * Constructor
	 * @param context - context used to update the download database
	 * @param platform - platform providing storage, MTP and playback state
	 * @param downloadQueue - the queue for downloading
	 * @param listener - listener for notifying status while downloading
	 */
	public Downloader(Context context, UpnpPlatform platform, BlockingQueue<DownloadObject> downloadQueue,
					  DownloaderListener listener) {
		mContext = context;
		mPlatform = platform;
		mDownloadQueue = downloadQueue;
		mListener = listener;
	}

	public boolean isDownloading() {
		if(LogHelper.isDebug()) {
			LogHelper.d(TAG, "download",
					String.format(Locale.US, "isDownloading - %s (Cancelled: %s, DownloadQueue: %d, Downloading: %s)",
							(mCancelled.get() || // Cancelled
									(mDownloadQueue.size() <= 0 && !mDownloading.get()) ? // Empty DownloadQueue AND not downloading
									"FALSE" : "TRUE"),
							mCancelled.get() ? "true" : "false", mDownloadQueue.size(),
							mDownloading.get() ? "true" : "false"));
		}

		// Example: queue empty but a file mid-transfer gives true; once cancelled it is false
		// regardless of the queue.
		return !mCancelled.get() &&
				(mDownloadQueue.size() > 0 || mDownloading.get());
	}


	public void cancel() {
		// getAndSet makes only the first cancel interrupt, which wakes a blocked take() or a
		// Thread.sleep between chunks.
		if(!mCancelled.getAndSet(true)) {
			if(mThread != null && !mThread.isInterrupted()) {
				mThread.interrupt();
			}
		}
	}


	@Override
	public void run() {
		// Reset to SUCCESSFUL after each good item, so when the loop ends it holds the last item's
		// result; if cancelled while waiting, the stop report is SUCCESSFUL with a null error
		// code.
		DownloadStatus objectStatus = DownloadStatus.SUCCESSFUL;
		DownloadErrorCode objectErrorCode = null;

		mThread = Thread.currentThread();

		while (!mCancelled.get()) {
			try {
				DownloadObject downloadObject = mDownloadQueue.take();

				// An item taken just as cancel arrives is dropped without any status change or
				// notification.
				if(mCancelled.get()) {
					break;
				}

				if(downloadObject == null) {
					continue;
				}

				// Items already SUCCESSFUL whose file exists are skipped silently; if the file is
				// gone, the item is downloaded again.
				if(downloadObject.getStatus() == DownloadStatus.SUCCESSFUL) {
					String downloadFullPath = downloadObject.getDownloadFullPath();
					File downloadFile = new File(downloadFullPath);
					if(downloadFile.exists()) {
						continue;
					}
				}

				mDownloading.set(true);
				updateObjectStatus(downloadObject, DownloadStatus.DOWNLOADING);
				// Validation comes after this point, so invalid objects and directories still get
				// a start notification and then fail with INVALID_DOWNLOAD_OBJECT.
				notifyStartDownload(downloadObject);

				// Download the item
				if(downloadObject.validate() && !downloadObject.isDirectory()) {
					if(LogHelper.isDebug()) {
						LogHelper.i(TAG, "Download", "Start download - " + downloadObject.toString());
					}

					try {
						download(downloadObject);

						// download() returns normally when its read loop sees the cancel flag, so
						// cancellation is recorded here as FAILED/UNKNOWN.
						if(mCancelled.get()) {
							if(LogHelper.isDebug()) {
								LogHelper.e(TAG, "Download", "Cancelled download - " + downloadObject.toString());
							}
							objectStatus = DownloadStatus.FAILED;
							objectErrorCode = DownloadErrorCode.UNKNOWN;
						} else {
							if(LogHelper.isDebug()) {
								LogHelper.i(TAG, "Download", "Finished download - " + downloadObject.toString());
							}
						}
					}
					catch (DownloadException ex) {
						ex.printStackTrace();

						if(LogHelper.isDebug()) {
							LogHelper.e(TAG, "Download", "Failed download - " + downloadObject.toString());
						}
						objectStatus = DownloadStatus.FAILED;
						objectErrorCode = ex.getErrorCode();
					}
					catch (Exception e) {
						e.printStackTrace();

						if(LogHelper.isDebug()) {
							LogHelper.e(TAG, "Download", "Failed download - " + downloadObject.toString());
						}
						objectStatus = DownloadStatus.FAILED;
						objectErrorCode = DownloadErrorCode.UNKNOWN;
					}

					// The partial file is removed on cancel or failure so no truncated file stays
					// on storage.
					if(mCancelled.get() || objectStatus != DownloadStatus.SUCCESSFUL) {
						// Delete incomplete file
						File downloadFile = new File(downloadObject.getDownloadFullPath());
						if(downloadFile.exists()) {
							downloadFile.delete();
						}
					}
				}
				else {
					if(LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "Invalid download info.");
					}
					objectStatus = DownloadStatus.FAILED;
					objectErrorCode = DownloadErrorCode.INVALID_DOWNLOAD_OBJECT;
				}

				mDownloading.set(false);

				if(objectStatus != null) {
					// updateObjectStatus writes nothing once cancelled, so after a cancel this
					// only fires the finish notification.
					updateObjectStatus(downloadObject, objectStatus, objectErrorCode);
					notifyFinishDownload(downloadObject);
				}

				// The first failed item stops the worker; items still queued remain in the queue.
				if(mCancelled.get() || objectStatus != DownloadStatus.SUCCESSFUL) {
					break;
				}

				// Continue next download
				objectStatus = DownloadStatus.SUCCESSFUL;
				objectErrorCode = null;
			} catch (InterruptedException e) {
				// Interrupted while waiting; the loop re-checks cancellation
			}
		}

		// Reports the last item's status, or SUCCESSFUL when the loop ended after a clean item.
		notifyStopDownloader(objectStatus, objectErrorCode);
	}


	/**
	 * Steps run in order: storage checks, connect, remove any old file, check content length and
	 * free space, stream chunks, verify the byte count, then register the file. Every failure
	 * leaves as a DownloadException with a code, and the finally block disconnects and closes both
	 * streams.
	 */
	private void download(DownloadObject downloadObject) throws DownloadException {
		PlatformStorageUtils storageUtils =
				(mPlatform != null ? mPlatform.getStorageUtils() : null);

		StorageType storageType = null;
		if(storageUtils != null) {
			storageType = storageUtils.getStorageTypeWithPathname(downloadObject.getDownloadPath());
		}
		// A null storageUtils also leaves storageType null, so this check guards the storageUtils
		// calls below.
		if(storageType == null) {
			throw new DownloadException(DownloadErrorCode.STORAGE_NOT_FOUND);
		}
		if(!storageUtils.isStorageMounted(storageType) ||
				!storageUtils.isSupportStorage(storageType)) {
			throw new DownloadException(DownloadErrorCode.STORAGE_NOT_FOUND);
		}
		String downloadFullPath = downloadObject.getDownloadFullPath();
		File downloadFile = new File(downloadFullPath);

		HttpURLConnection httpConnection = null;
		FileOutputStream outputStream = null;
		InputStream inputStream = null;

		try {
			httpConnection = connect(downloadObject.getDownloadUri());

			if(httpConnection == null) {
				// Cannot connect http.
				if(LogHelper.isDebug()) {
					LogHelper.e(TAG, "Download", "HttpURLConnection is null. Throw Exception!!");
				}
				throw new DownloadException(DownloadErrorCode.HTTP_ERROR_OCCURRED);
			}

			// The file is opened in append mode below, so any earlier copy must go first or new
			// bytes would be added to it.
			if(downloadFile.exists()) {
				downloadFile.delete();
			}

			int totalByte = 0;
			int readByte = 0;
			// HttpURLConnection returns -1 when the length is unknown or exceeds
			// Integer.MAX_VALUE, so such responses are rejected as INVALID_DOWNLOAD_OBJECT.
			int fileSize = httpConnection.getContentLength();

			if(fileSize <= 0) {
				// Invalid file size.
				if(LogHelper.isDebug()) {
					LogHelper.e(TAG, "Download", "Invalid ContentLength. Throw Exception!!");
				}
				throw new DownloadException(DownloadErrorCode.INVALID_DOWNLOAD_OBJECT);
			}
			else {
				double availableSpace;
				try {
					availableSpace = storageUtils.getAvailableSpaceBytes(downloadObject.getDownloadPath());
				} catch (Exception e) {
					if (LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "Failed getAvailableSpaceBytes(). Throw Exception!!");
					}
					throw new DownloadException(DownloadErrorCode.STORAGE_NOT_FOUND);
				}
				// Compares the announced size with the free bytes reported for the download
				// directory before any byte is written.
				if(fileSize > availableSpace) {
					// Not enough available space.
					if(LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "Storage space is insufficient. Throw Exception!!");
					}
					throw new DownloadException(DownloadErrorCode.INSUFFICIENT_SPACE);
				}
			}


			inputStream = httpConnection.getInputStream();
			outputStream = new FileOutputStream(downloadFile, true);

			byte[] readBuffer = new byte[READ_BUFFER_SIZE];

			int delay = 0;

			long time = 0;

			if(LogHelper.isDebug()) {
				time = System.currentTimeMillis();
			}

			// The loop stops on cancel or when read() returns 0 or -1; -1 is end of stream and 0
			// comes from a null stream or buffer.
			while (!mCancelled.get() && (readByte = read(inputStream, readBuffer)) > 0) {
				try {
					outputStream.write(readBuffer, 0, readByte);
				} catch (IOException e) {
					if(LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download-Exception", "Occurred exception while wirte to outputStream");
					}
					throw new DownloadException(DownloadErrorCode.STORAGE_NOT_FOUND);
				}

				totalByte += readByte;
				// Computed in double so totalByte*100 cannot overflow int; e.g. 4,096 of 10,000
				// bytes gives 40, and a callback fires only when the whole percent changes.
				int percentage = (int) (totalByte * 100.0 / fileSize);
				if (downloadObject.getDownloadPercentage() != percentage) {
					downloadObject.setDownloadPercentage(percentage);
					notifyProgressDownload(downloadObject, percentage);
				}

				// An interrupt from cancel() during the sleep throws InterruptedException, which
				// the generic catch below turns into HTTP_ERROR_OCCURRED.
				delay = getDownloadDelay();
				if (!mCancelled.get() && delay > 0) {
					Thread.sleep(delay);
				}
			}

			// Catches a stream that ended early; skipped on cancel so a cancelled transfer returns
			// normally to run().
			if (!mCancelled.get() && totalByte < fileSize) {
				// Stream ended before the announced content length.
				if(LogHelper.isDebug()) {
					LogHelper.e(TAG, "Download", "Incomplete content. Throw Exception!!");
				}
				throw new DownloadException(DownloadErrorCode.HTTP_ERROR_OCCURRED);
			}

			if (LogHelper.isDebug()) {
				time = (System.currentTimeMillis() - time);
				LogHelper.e(TAG, String.format("##### Complete Download : %.3fsec #####", (float)time/1000.F));
			}
		}
		catch(DownloadException ex) {
			if(LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download-Exception", "Catched DownloadException - " + ex.getErrorCode().name());
			}
			// Rethrown unchanged so its specific error code reaches run(); any other exception
			// becomes HTTP_ERROR_OCCURRED.
			throw ex;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(DownloadErrorCode.HTTP_ERROR_OCCURRED);
		}
		finally {
			if(LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download-Exception", "finally - disconnect and close stream");
			}

			// Runs on success, failure and cancel alike, releasing the connection and both
			// streams.
			if(httpConnection != null) {
				httpConnection.disconnect();
			}
			try {
				if(inputStream != null) {
					inputStream.close();
				}
				if(outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Only reached after a normal return; the finished file is handed to the MTP utils when
		// the storage type supports scanning.
		if(!mCancelled.get() &&	storageUtils.isSupportScanning(storageType)) {
			if(LogHelper.isDebug()) {
				LogHelper.e(TAG, "Download", "Start media scanning - " +
						downloadObject.toString());
			}
			if(mPlatform != null && mPlatform.getMtpUtils() != null) {
				mPlatform.getMtpUtils().insertFile(downloadFile);
			}
		}
	}


	/**
	 * A malformed URI fails at once with INVALID_DOWNLOAD_OBJECT; connection failures are retried
	 * immediately with no pause, each attempt bounded by the 30 s timeouts.
	 */
	private HttpURLConnection connect(String downloadUri) throws DownloadException {
		HttpURLConnection httpConnection = null;

		int retryConnectionCount = 0;
		URL downloadURL;

		try {
			downloadURL = new URL(downloadUri);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException(DownloadErrorCode.INVALID_DOWNLOAD_OBJECT);
		}

		while (true) {
			try {
				httpConnection = (HttpURLConnection) downloadURL.openConnection();

				httpConnection.setDoInput(true);
				httpConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
				httpConnection.setReadTimeout(HTTP_READ_TIMEOUT);

				httpConnection.connect();

				return httpConnection;
			} catch (Exception e) {
				e.printStackTrace();
				// Disconnected before retrying so a failed attempt does not hold its connection.
				if(httpConnection != null) {
					httpConnection.disconnect();
					httpConnection = null;
				}

				if(retryConnectionCount < MAX_RETRY_CONNECTION_COUNT) {
					// Retry connection.
					retryConnectionCount++;
					if(LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", String.format(Locale.US,
								"Failed Connection(%s)!! Retry...(%d)", e.toString(), retryConnectionCount));
					}
					continue;
				}
				else {
					// Cannot connect http.
					if(LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "Exceeded retry connection count. Throw Exception!!");
					}
					throw new DownloadException(DownloadErrorCode.HTTP_ERROR_OCCURRED);
				}
			}
		}
	}


	/**
	 * Returns bytes read, or -1 at end of stream per InputStream.read, and retries the same read
	 * after an exception until the limit.
	 */
	private int read(InputStream inputStream, byte[] readBuffer) throws DownloadException {
		if (inputStream == null || readBuffer == null) {
			return 0;
		}

		int retryReadCount = 0;

		while (true) {
			try {
				return inputStream.read(readBuffer);
			} catch (Exception e) {
				e.printStackTrace();

				if(retryReadCount < MAX_RETRY_READ_COUNT) {
					// Retry read.
					retryReadCount++;
					if(LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", String.format(Locale.US,
								"Failed Read(%s)!! Retry...(%d)", e.toString(), retryReadCount));
					}
					continue;
				}
				else {
					// Cannot read inputstream.
					if(LogHelper.isDebug()) {
						LogHelper.e(TAG, "Download", "Exceeded retry read count. Throw Exception!!");
					}
					throw new DownloadException(DownloadErrorCode.HTTP_ERROR_OCCURRED);
				}
			}
		}
	}


	// Slows the download down while music is playing, more so for high-resolution audio
	private synchronized int getDownloadDelay() {

		// Thresholds are strict: 192000 Hz gives the 96 branch (10 ms), 96000 Hz gives 5 ms,
		// 352800 Hz gives 20 ms.
		checkPlayState();

		if(mPlayingMusic) {
			if(mPlayingDSD) {
				return DOWNLOAD_DELAY_DSD;
			}
			else if(mPlayingSamplerate > 192000) {
				return DOWNLOAD_DELAY_192;
			}
			else if(mPlayingSamplerate > 96000) {
				return DOWNLOAD_DELAY_96;
			}
			else {
				return DOWNLOAD_DELAY_DEFAULT;
			}
		}

		return 0;
	}


	private synchronized void checkPlayState() {
		// Without a platform the cached state stays not playing, so the delay is 0.
		if(mPlatform != null) {
			// mCheckPlayStateTime starts at 0, so the first call always queries the platform.
			if (System.currentTimeMillis() - mCheckPlayStateTime >= CHECK_PLAY_STATE_INTERVAL_MILLIS) {

				mPlayingMusic = mPlatform.isPlayingMusic();
				if(mPlayingMusic) {
					mPlayingDSD = mPlatform.isPlayingDSD();
					mPlayingSamplerate = mPlatform.getCurrentAudioSamplerate();
				}
				else {
					mPlayingDSD = false;
					mPlayingSamplerate = 0;
				}

				if(LogHelper.isDebug()) {
					LogHelper.e(TAG, String.format(Locale.US,
							"##### Playing Music(%s), DSD(%s), Samplerate(%d) #####",
							(mPlayingMusic ? "true" : "false"),
							(mPlayingDSD ? "true" : "false"),
							mPlayingSamplerate));
				}

				// Stamped after the queries, so the next refresh waits a full interval from here.
				mCheckPlayStateTime = System.currentTimeMillis();
			}
		}
	}


	private void updateObjectStatus(DownloadObject downloadObject, DownloadStatus status) {
		updateObjectStatus(downloadObject, status, null);
	}


	private void updateObjectStatus(DownloadObject downloadObject, DownloadStatus status, DownloadErrorCode errorCode) {

		// Once cancelled, neither the object nor the database is changed, leaving the last written
		// status in place.
		if(!mCancelled.get() && downloadObject != null) {
			downloadObject.setStatus(status, errorCode);

			DownloadDBManager.updateObjectStatus(mContext, downloadObject.getTaskID(),
					downloadObject.getObjectID(), status, errorCode);
		}
	}


	// Notify methods
	private void notifyStartDownload(DownloadObject downloadObject) {
		// Each notify method does nothing without a listener; all of them run on the downloader
		// thread.
		if(mListener != null) {
			mListener.onStartDownload(downloadObject);
		}
	}

	private void notifyProgressDownload(DownloadObject downloadObject, int percentage) {
		if(mListener != null) {
			mListener.onProgressDownload(downloadObject, percentage);
		}
	}

	private void notifyFinishDownload(DownloadObject downloadObject) {
		if(mListener != null) {
			mListener.onFinishDownload(downloadObject);
		}
	}

	private void notifyStopDownloader(DownloadStatus status, DownloadErrorCode errorCode) {
		if(mListener != null) {
			mListener.onStopDownloader(status, errorCode);
		}
	}
}
