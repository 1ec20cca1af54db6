/*
 * Manages UPnP device discovery and this app's own local UPnP devices on Android. The constructor
 * builds one discovery object per supported device type and keeps them in a map. resume() and
 * pause() drive those discoveries, and pause() also shuts down every local device first. Each of
 * the three local devices (media server, media renderer, recorder) is created by an abstract
 * factory, started, registered with the service controller and announced to listeners; stopping
 * runs the reverse. A device can ask to be restarted through its listener, which queues a
 * stop-then-start on the main thread. A separate HEAD probe drops remote devices whose descriptor
 * URL no longer answers.
 */
package com.pribenix.upnp.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pribenix.upnp.UpnpServiceController;
import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.model.device.AKLocalDevice;
import com.pribenix.upnp.model.device.AKLocalDeviceListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.utils.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.http.HttpFetch;
import org.jupnp.http.Representation;
import org.jupnp.util.URIUtil;

public abstract class AbstractUpnpDeviceController implements UpnpDeviceController {
	/**
	 * The tag is built from getClass(), so a subclass logs under its own runtime class rather than
	 * this abstract one.
	 */
	private final String TAG = LogHelper.makeLogTag(getClass());

	protected Context mContext = null;
	protected UpnpServiceFactory mUpnpServiceFactory = null;

	// Discovery
	protected Map<UpnpDeviceTypes, UpnpDeviceDiscovery> mDeviceDiscoveries = new EnumMap<UpnpDeviceTypes, UpnpDeviceDiscovery>(UpnpDeviceTypes.class);

	// Local device management
	protected ArrayList<UpnpLocalDeviceListener> mLocalDeviceListeners = new ArrayList<UpnpLocalDeviceListener>();
	/**
	 * Each local-device field is non-null only between a successful start and the matching stop;
	 * the isLocal...Running methods report exactly this.
	 */
	protected AKLocalDevice mMediaServer = null;
	protected AKLocalDevice mMediaRenderer = null;
	protected AKLocalDevice mRecorder = null;
	/**
	 * Restart requests are posted to this main-looper handler, so the stop and start run later on
	 * the main thread rather than inside the device's own restartDevice call.
	 */
	protected Handler mRestartHandler = null;

	// Restart Device Listener
	private AKLocalDeviceListener mLocalMediaServerListener = new AKLocalDeviceListener() {
		@Override
		public void restartDevice() {
			// Stop must come before start: startLocalMediaServer returns early while mMediaServer
			// is non-null, so reversing the calls would leave the old server running and create
			// nothing.
			mRestartHandler.post(new Runnable() {
				@Override
				public void run() {
					stopLocalMediaServer();
					startLocalMediaServer();
				}
			});
		}
	};

	/**
	 * Same restart pattern as the media server listener, applied to the renderer field and its
	 * start and stop methods.
	 */
	private AKLocalDeviceListener mLocalMediaRendererListener = new AKLocalDeviceListener() {
		@Override
		public void restartDevice() {
			mRestartHandler.post(new Runnable() {
				@Override
				public void run() {
					stopLocalMediaRenderer();
					startLocalMediaRenderer();
				}
			});
		}
	};

	/**
	 * Same restart pattern again, for the recorder.
	 */
	private AKLocalDeviceListener mLocalRecorderListener = new AKLocalDeviceListener() {
		@Override
		public void restartDevice() {
			mRestartHandler.post(new Runnable() {
				@Override
				public void run() {
					stopLocalRecorder();
					startLocalRecorder();
				}
			});
		}
	};

	/**
	 * Field initializers have already created the listener list and the discovery map when this
	 * body runs. initDeviceDiscoveries calls overridable create and isSupport methods from here,
	 * so a subclass override runs before the subclass's own fields are assigned.
	 */
	public AbstractUpnpDeviceController(Context context, final UpnpServiceFactory upnpServiceFactory) {
		mContext = context;
		mUpnpServiceFactory = upnpServiceFactory;
        mRestartHandler = new Handler(Looper.getMainLooper());

        initDeviceDiscoveries();
	}

	// UpnpDeviceController
	protected void initDeviceDiscoveries() {
        // Every enum value is visited, but a null from a create method leaves that type out of the
        // map. With the defaults, RECORDER is absent, so getRecorderDiscovery returns null.
        for (UpnpDeviceTypes deviceType : UpnpDeviceTypes.values()) {
            UpnpDeviceDiscovery deviceDiscovery = null;

            switch (deviceType) {
                case MEDIA_SERVER:
                    deviceDiscovery = createMediaServerDiscovery();
                    break;

                case MEDIA_RENDERER:
                    deviceDiscovery = createMediaRendererDiscovery();
                    break;

                case RECORDER:
                    deviceDiscovery = createRecorderDiscovery();
                    break;

                default:
                    break;
            }

            if (deviceDiscovery != null)
                mDeviceDiscoveries.put(deviceType, deviceDiscovery);
        }
    }

	/**
	 * A listener that is already registered is not added again. The list is guarded by its own
	 * monitor, the same one every notify loop holds.
	 */
	public void addLocalDeviceListener(UpnpLocalDeviceListener listener) {
		synchronized (mLocalDeviceListeners) {
			if (!mLocalDeviceListeners.contains(listener)) {
				mLocalDeviceListeners.add(listener);
			}
		}
	}

	public void removeLocalDeviceListener(UpnpLocalDeviceListener listener) {
		synchronized (mLocalDeviceListeners) {
			mLocalDeviceListeners.remove(listener);
		}
	}

	/**
	 * Discoveries are resumed first; refresh then sends a search through the control point.
	 */
	@Override
	public void resume() {
		resumeDeviceDiscoveries();
		refresh();
	}

	protected void resumeDeviceDiscoveries() {
		for (UpnpDeviceTypes deviceType : mDeviceDiscoveries.keySet()) {
			UpnpDeviceDiscovery deviceDiscovery = mDeviceDiscoveries.get(deviceType);
			if (deviceDiscovery != null)
				deviceDiscovery.resume();
		}
	}

	/**
	 * All three local devices are stopped and unregistered before the discoveries are paused.
	 */
	@Override
	public void pause() {
		stopLocalMediaServer();
		stopLocalMediaRenderer();
		stopLocalRecorder();
		pauseDeviceDiscoveries();
	}

	protected void pauseDeviceDiscoveries() {
		for (UpnpDeviceTypes deviceType : mDeviceDiscoveries.keySet()) {
			UpnpDeviceDiscovery deviceDiscovery = mDeviceDiscoveries.get(deviceType);
			if (deviceDiscovery != null)
				deviceDiscovery.pause();
		}
	}

	/**
	 * A no-op unless a factory exists, its controller is non-null and the service is running.
	 * Nothing is logged when the search is skipped.
	 */
	@Override
	public void refresh() {
		if (mUpnpServiceFactory != null) {
			UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
			if (upnpServiceController != null && upnpServiceController.isUpnpServiceRunning()) {
				ControlPoint controlPoint = upnpServiceController.getControlPoint();
				if (controlPoint != null)
					controlPoint.search();
			}
		}
	}

	// Local Media Server
	@Override
	public synchronized boolean isLocalMediaServerRunning() {
		return mMediaServer != null;
	}

	/**
	 * Synchronized on this controller, the same monitor as stop and isRunning. If the factory is
	 * null the method returns silently, without even the debug log.
	 */
	@Override
	public synchronized void startLocalMediaServer() {
		if (mUpnpServiceFactory != null) {

			if (LogHelper.isDebug())
				LogHelper.d(TAG, "Start Media Server!");

			UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
			if (upnpServiceController != null && upnpServiceController.isUpnpServiceRunning()) {
				if (mMediaServer != null) {
					if (LogHelper.isDebug())
						LogHelper.w(TAG, "Media Server is already running...");
				} else {
					AKLocalDevice mediaServer = createLocalMediaServer(mLocalMediaServerListener);
					// The field is set and listeners are notified only when the factory returns a
					// device and start() returns true. A null device or a false start leaves
					// mMediaServer null, so a later call tries again.
					if (mediaServer != null && mediaServer.start()) {
						// getDevice() is cast to LocalDevice here, so the factory's device must
						// return one.
						upnpServiceController.addDevice((LocalDevice) mediaServer.getDevice());
						mMediaServer = mediaServer;
						notifyStartLocalMediaServer();
					}
				}
			} else {
				if (LogHelper.isDebug())
					LogHelper.w(TAG, "UPnP Service is NOT RUNNING!! Cannot Start Media Server!");
			}
		}
	}

	/**
	 * Listeners hear about the stop while the server is still registered and running. The device
	 * is then removed from the service if a controller is available. It is stopped and the field
	 * cleared even when no controller is available.
	 */
	@Override
	public synchronized void stopLocalMediaServer() {
		if (LogHelper.isDebug())
			LogHelper.d(TAG, "Stop Media Server!");

		if (mMediaServer == null) {
			if (LogHelper.isDebug())
				LogHelper.w(TAG, "Media Server is already stopped.");
		} else {
			notifyStopLocalMediaServer();
			if (mUpnpServiceFactory != null) {
				UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
				if (upnpServiceController != null)
					upnpServiceController.removeDevice(mMediaServer.getDevice());
			}

			mMediaServer.stop();
			mMediaServer = null;
		}
	}

	@Override
	public AKLocalDevice getLocalMediaServer() {
		return mMediaServer;
	}

	/**
	 * Only while the local server runs, passes null to setSelectedDevice on the server discovery;
	 * otherwise nothing happens.
	 */
	@Override
	public void selectLocalMediaServer() {
		if (isLocalMediaServerRunning()) {
            UpnpDeviceDiscovery discovery = getMediaServerDiscovery();
            if (discovery != null) discovery.setSelectedDevice(null);
		}
	}

	// Local Media Renderer
	@Override
	public synchronized boolean isLocalMediaRendererRunning() {
		return mMediaRenderer != null;
	}

	/**
	 * Mirrors startLocalMediaServer for the renderer: it stores and announces the device only
	 * after create and start both succeed.
	 */
	@Override
	public synchronized void startLocalMediaRenderer() {
		if (mUpnpServiceFactory != null) {

			if (LogHelper.isDebug())
				LogHelper.d(TAG, "Start Media Renderer!");

			UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
			if (upnpServiceController != null && upnpServiceController.isUpnpServiceRunning()) {
				if (mMediaRenderer != null) {
					if (LogHelper.isDebug())
						LogHelper.w(TAG, "Media Renderer is already running...");
				} else {
					AKLocalDevice mediaRenderer = createLocalMediaRenderer(mLocalMediaRendererListener);
					if (mediaRenderer != null && mediaRenderer.start()) {
						upnpServiceController.addDevice((LocalDevice) mediaRenderer.getDevice());
						mMediaRenderer = mediaRenderer;
						notifyStartLocalMediaRenderer();
					}
				}
			} else {
				if (LogHelper.isDebug())
					LogHelper.w(TAG, "UPnP Service is NOT RUNNING!! Cannot Start Media Renderer!");
			}
		}
	}

	/**
	 * Mirrors stopLocalMediaServer: it notifies first, then unregisters, stops and clears the
	 * renderer.
	 */
	@Override
	public synchronized void stopLocalMediaRenderer() {
		if (LogHelper.isDebug())
			LogHelper.d(TAG, "Stop Media Renderer!");

		if (mMediaRenderer == null) {
			if (LogHelper.isDebug())
				LogHelper.w(TAG, "Media Renderer is already stopped.");
		} else {
			notifyStopLocalMediaRenderer();
			if (mUpnpServiceFactory != null) {
				UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
				if (upnpServiceController != null)
					upnpServiceController.removeDevice(mMediaRenderer.getDevice());
			}

			mMediaRenderer.stop();
			mMediaRenderer = null;
		}
	}

	@Override
	public AKLocalDevice getLocalMediaRenderer() {
		return mMediaRenderer;
	}

	/**
	 * Passes null to the renderer discovery's setSelectedDevice, and only while the local renderer
	 * runs.
	 */
	@Override
	public void selectLocalMediaRenderer() {
		if (isLocalMediaRendererRunning()) {
            UpnpDeviceDiscovery discovery = getMediaRendererDiscovery();
            if (discovery != null) discovery.setSelectedDevice(null);
		}
	}

	// Local Recorder
	@Override
	public synchronized boolean isLocalRecorderRunning() {
		return mRecorder != null;
	}

	/**
	 * Mirrors startLocalMediaServer for the recorder.
	 */
	@Override
	public synchronized void startLocalRecorder() {
		if (mUpnpServiceFactory != null) {

			if (LogHelper.isDebug())
				LogHelper.d(TAG, "Start Recorder!");

			UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
			if (upnpServiceController != null && upnpServiceController.isUpnpServiceRunning()) {
				if (mRecorder != null) {
					if (LogHelper.isDebug())
						LogHelper.w(TAG, "Recorder is already running...");
				} else {
					AKLocalDevice recorder = createLocalRecorder(mLocalRecorderListener);
					if (recorder != null && recorder.start()) {
						upnpServiceController.addDevice((LocalDevice) recorder.getDevice());
						mRecorder = recorder;
						notifyStartLocalRecorder();
					}
				}
			} else {
				if (LogHelper.isDebug())
					LogHelper.w(TAG, "UPnP Service is NOT RUNNING!! Cannot Start Recorder!");
			}
		}
	}

	/**
	 * Mirrors stopLocalMediaServer for the recorder.
	 */
	@Override
	public synchronized void stopLocalRecorder() {
		if (LogHelper.isDebug())
			LogHelper.d(TAG, "Stop Recorder!");

		if (mRecorder == null) {
			if (LogHelper.isDebug())
				LogHelper.w(TAG, "Recorder is already stopped.");
		} else {
			notifyStopLocalRecorder();
			if (mUpnpServiceFactory != null) {
				UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
				if (upnpServiceController != null)
					upnpServiceController.removeDevice(mRecorder.getDevice());
			}

			mRecorder.stop();
			mRecorder = null;
		}
	}

	@Override
	public AKLocalDevice getLocalRecorder() {
		return mRecorder;
	}

	@Override
	public void selectLocalRecorder() {
		if (isLocalRecorderRunning()) {
            UpnpDeviceDiscovery discovery = getRecorderDiscovery();
            if (discovery != null) discovery.setSelectedDevice(null);
		}
	}

	// UpnpDeviceDiscovery
	@Override
	public UpnpDeviceDiscovery getMediaServerDiscovery() {
		return mDeviceDiscoveries.get(UpnpDeviceTypes.MEDIA_SERVER);
	}

	@Override
	public UpnpDeviceDiscovery getMediaRendererDiscovery() {
		return mDeviceDiscoveries.get(UpnpDeviceTypes.MEDIA_RENDERER);
	}

	@Override
	public UpnpDeviceDiscovery getRecorderDiscovery() {
		return mDeviceDiscoveries.get(UpnpDeviceTypes.RECORDER);
	}

	/**
	 * EnumMap iterates in enum declaration order, so servers are searched before renderers and
	 * renderers before recorders. The first non-null match wins. The result is null if no
	 * discovery knows the udn or the map is empty.
	 */
	@Override
	public UpnpDevice findDevice(String udn) {
		UpnpDevice device = null;
		Iterator<UpnpDeviceDiscovery> iterator = mDeviceDiscoveries.values().iterator();
		while (iterator.hasNext()) {
			UpnpDeviceDiscovery deviceDiscovery = iterator.next();
			device = deviceDiscovery.findDevice(udn);
			if (device != null)
				break;
		}

		return device;
	}

	/**
	 * getFirstSelectedDevice may yield null; checkDeviceConnection ignores null, so nothing is
	 * probed when no server is selected.
	 */
	@Override
	public void checkSelectedServerConnection() {
		UpnpDeviceDiscovery discovery = getMediaServerDiscovery();
		if (discovery != null) {
			UpnpDevice selectedServer = discovery.getFirstSelectedDevice();
			checkDeviceConnection(selectedServer);
		}
	}

	@Override
	public void checkSelectedRendererConnection() {
		UpnpDeviceDiscovery discovery = getMediaRendererDiscovery();
		if (discovery != null) {
			UpnpDevice selectedRenderer = discovery.getFirstSelectedDevice();
			checkDeviceConnection(selectedRenderer);
		}
	}

	@Override
	public void checkSelectedRecorderConnection() {
		UpnpDeviceDiscovery discovery = getRecorderDiscovery();
		if (discovery != null) {
			UpnpDevice selectedRecorder = discovery.getFirstSelectedDevice();
			checkDeviceConnection(selectedRecorder);
		}
	}

	/**
	 * Only remote devices are probed; null and local devices are skipped. The HEAD request runs on
	 * the service's sync protocol executor, not the caller's thread, so this method returns at
	 * once. The result is seen only through the removal side effect.
	 */
	@Override
	public void checkDeviceConnection(final UpnpDevice device) {
		if (device != null && device.isRemoteDevice()) {
			if (LogHelper.isDebug())
				LogHelper.e(TAG, "checkDeviceConnection", ">>>>> Check " + device.getFriendlyName() + " connection");

			final UpnpServiceController upnpServiceController = mUpnpServiceFactory.getUpnpServiceController();
			if (upnpServiceController != null && upnpServiceController.isUpnpServiceRunning()) {
				UpnpServiceConfiguration configuration = upnpServiceController.getUpnpService().getConfiguration();
				if (configuration != null) {
					// The anonymous Runnable captures the final device and upnpServiceController.
					// These are needed again in the catch block on the executor thread.
					configuration.getSyncProtocolExecutorService().execute(new Runnable() {
						@Override
						public void run() {
							try {
								// A malformed descriptor string throws here and falls into the
								// catch, so it removes the device just as a failed request would.
								URI descriptorURL = new URI(device.getDescriptorURL());
								// DEVICE_CONNECTION_TIMEOUT is passed for both timeout arguments.
								// Any exception, such as a timeout or I/O error, ends in removal.
								HttpFetch.fetch(URIUtil.toURL(descriptorURL), "HEAD", DEVICE_CONNECTION_TIMEOUT,
										DEVICE_CONNECTION_TIMEOUT, new HttpFetch.RepresentationFactory() {
											@Override
											public Representation createRepresentation(URLConnection urlConnection,
													InputStream inputStream) throws IOException {
												// The representation is built with a null body and
												// the input stream goes unread, since only the
												// request's success or failure matters.
												return new Representation(urlConnection, null);
											}
										});
								if (LogHelper.isDebug())
									LogHelper.e(TAG, "checkDeviceConnection", "<<<<< " + device.getFriendlyName() + " is alive!!");
							} catch (Exception e) {
								if (LogHelper.isDebug())
									LogHelper.e(TAG, "checkDeviceConnection", "<<<<< " + device.getFriendlyName() + " is not response!!");
								// Runs on the executor thread and uses the controller captured
								// when the probe was queued.
								upnpServiceController.removeDevice(device.getDevice());
							}
						}
					});
				}
			}
		}
	}

	// Discovery creation for override
	protected UpnpDeviceDiscovery createMediaServerDiscovery() {
		// A null return for an unsupported type is what keeps that type out of mDeviceDiscoveries.
		return isSupportMediaServerDiscovery() ? new MediaServerDiscovery(mUpnpServiceFactory) : null;
	}

	protected UpnpDeviceDiscovery createMediaRendererDiscovery() {
		return isSupportMediaRendererDiscovery() ? new MediaRendererDiscovery(mUpnpServiceFactory) : null;
	}

	protected UpnpDeviceDiscovery createRecorderDiscovery() {
		return isSupportRecorderDiscovery() ? new RecorderDiscovery(mUpnpServiceFactory) : null;
	}

	// Device Type Check for override
	protected boolean isSupportMediaServerDiscovery() {
		// Subclasses override these flags to add or drop a discovery. They are read once, during
		// construction.
		return true;
	}

	protected boolean isSupportMediaRendererDiscovery() {
		return true;
	}

	protected boolean isSupportRecorderDiscovery() {
		// Because this returns false by default, the recorder discovery and
		// checkSelectedRecorderConnection do nothing unless a subclass overrides it.
		return false;
	}

	// Notification
	protected void notifyStartLocalMediaServer() {
		// Callbacks run while the list monitor is held; start and stop callers also hold this
		// controller's monitor. A listener that adds or removes listeners from inside its callback
		// would change the ArrayList mid-iteration, which for-each rejects with
		// ConcurrentModificationException.
		synchronized (mLocalDeviceListeners) {
			for (UpnpLocalDeviceListener listener : mLocalDeviceListeners) {
				listener.onStartLocalMediaServer();
			}
		}
	}

	protected void notifyStopLocalMediaServer() {
		synchronized (mLocalDeviceListeners) {
			for (UpnpLocalDeviceListener listener : mLocalDeviceListeners) {
				listener.onStopLocalMediaServer();
			}
		}
	}

	protected void notifyStartLocalMediaRenderer() {
		synchronized (mLocalDeviceListeners) {
			for (UpnpLocalDeviceListener listener : mLocalDeviceListeners) {
				listener.onStartLocalMediaRenderer();
			}
		}
	}

	protected void notifyStopLocalMediaRenderer() {
		synchronized (mLocalDeviceListeners) {
			for (UpnpLocalDeviceListener listener : mLocalDeviceListeners) {
				listener.onStopLocalMediaRenderer();
			}
		}
	}

	protected void notifyStartLocalRecorder() {
		synchronized (mLocalDeviceListeners) {
			for (UpnpLocalDeviceListener listener : mLocalDeviceListeners) {
				listener.onStartLocalRecorder();
			}
		}
	}

	protected void notifyStopLocalRecorder() {
		synchronized (mLocalDeviceListeners) {
			for (UpnpLocalDeviceListener listener : mLocalDeviceListeners) {
				listener.onStopLocalRecorder();
			}
		}
	}

	// Device Creation for Override
	protected abstract AKLocalDevice createLocalMediaServer(AKLocalDeviceListener listener);

	/**
	 * Factories may return null to mean "not available". The listener passed in is the matching
	 * restart listener. A returned device's getDevice() must be a LocalDevice for the start
	 * method's cast.
	 */
	protected abstract AKLocalDevice createLocalMediaRenderer(AKLocalDeviceListener listener);

	protected abstract AKLocalDevice createLocalRecorder(AKLocalDeviceListener listener);

	// Device Discovery Type
    enum UpnpDeviceTypes {
        /**
         * Declaration order sets both the order in which discoveries are created and the search
         * order of findDevice.
         */
        MEDIA_SERVER,
        MEDIA_RENDERER,
        RECORDER,
    }
	/**
	 * This value is used only as the connect and read timeout arguments of the HEAD probe in
	 * checkDeviceConnection.
	 */
	private final int DEVICE_CONNECTION_TIMEOUT = 5000;
}
