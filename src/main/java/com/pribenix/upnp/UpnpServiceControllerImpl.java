/*
 * Binds an Android service that hosts a jUPnP stack, tracks whether the service is wanted and
 * whether it is running, and forwards registry calls to it once it is connected. startUpnpService
 * marks the service as requested and binds it. The connection callback stores the binder, resumes
 * the device controller and notifies listeners, or unbinds at once if a stop arrived in the
 * meantime. stopUpnpService clears the registry, pauses the device controller and unbinds. A
 * shutdown-complete broadcast then clears the running flag and starts the service again if a start
 * was requested while it was shutting down.
 */
package com.pribenix.upnp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pribenix.upnp.control.UpnpDeviceController;
import com.pribenix.upnp.control.UpnpRegistryListener;
import com.pribenix.upnp.control.UpnpRegistryListenerHelper;
import com.pribenix.upnp.platform.DefaultUpnpPlatform;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.utils.LogHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.DiscoveryOptions;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;

public class UpnpServiceControllerImpl implements UpnpServiceController {

	protected final String TAG = LogHelper.makeLogTag(getClass());

	/**
	 * Intent extra key that carries the HTTP port to the bound service.
	 */
	public static final String KEY_UPNP_HTTP_PORT = "upnp_http_port";
	
	protected Context mContext = null;
	protected UpnpServiceFactory mUpnpServiceFactory = null;
	protected UpnpPlatform mPlatform = null;
	protected AndroidUpnpService mUpnpService = null;

	protected ArrayList<UpnpServiceListener> mListeners = new ArrayList<UpnpServiceListener>();
	
	/**
	 * True from a start request until a stop request. It is checked when the connection arrives
	 * and when shutdown completes, so a request made during a transition still takes effect
	 * afterwards.
	 */
	protected AtomicBoolean mRequestedUpnpRunning = new AtomicBoolean();
	/**
	 * Set when binding begins and cleared only by the shutdown broadcast or a disconnect. It
	 * therefore stays true while unbinding is under way and blocks a second bind until shutdown is
	 * reported.
	 */
	protected AtomicBoolean mUpnpRunning = new AtomicBoolean();
	
	/**
	 * The context must be non-null. The factory may be null, in which case there is no platform
	 * and the default port is used.
	 */
	public UpnpServiceControllerImpl(Context context, UpnpServiceFactory factory) {
		mContext = context;
		mUpnpServiceFactory = factory;
		if (mUpnpServiceFactory != null) {
			mPlatform = mUpnpServiceFactory.getPlatform();
		}
		
		// register actions
		IntentFilter filter = new IntentFilter("com.pribenix.upnp.action.SHUTDOWN_COMPLETE");
		// Stays registered for the controller's whole lifetime, so shutdown notices arrive even
		// while no service is bound.
		mContext.registerReceiver(mActionReceiver, filter);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// Unregisters only when the garbage collector finalizes this object.
		mContext.unregisterReceiver(mActionReceiver);
	}
	
	@Override
	public void addListener(UpnpServiceListener listener) {
		synchronized (mListeners) {
			// Duplicates are ignored, so each listener hears each event once.
			if (! mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	@Override
	public void removeListener(UpnpServiceListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}
	
	@Override
	public synchronized boolean isUpnpServiceRunning() {
		// Reports a connected binder, not a request. Between bindService and onServiceConnected
		// this returns false even though mUpnpRunning is true.
		return (mUpnpService != null);
	}
	
	@Override
	public AndroidUpnpService getUpnpService() {
		return mUpnpService;
	}

	@Override
	public ControlPoint getControlPoint() {
		// Null until the connection callback has stored the binder.
		return ( (mUpnpService != null) ? mUpnpService.getControlPoint() : null );
	}
	
	@Override
	public synchronized void startUpnpService() {
		// set requested
		mRequestedUpnpRunning.set(true);
		
		// Tests mUpnpRunning rather than mUpnpService. A bind in flight or an unreported shutdown
		// both skip binding; in the shutdown case the receiver calls this again because the
		// requested flag was just set.
		if (! mUpnpRunning.get()) {
			// not running yet
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "##### Start UPnP service!! #####");
			}
			
			// get upnp http port
			int port = DefaultUpnpPlatform.DEFAULT_UPNP_HTTP_PORT;
			if (mPlatform != null) {
				port = mPlatform.getUpnpHTTPPort();
			}

			// Start UPnP Service
			Intent intent = new Intent(mContext, getUpnpServiceClass());
			intent.putExtra(KEY_UPNP_HTTP_PORT, port);
			// The binder arrives later through onServiceConnected, so registry calls made before
			// then are dropped.
			mContext.bindService(intent, mUpnpServiceConnection, Context.BIND_AUTO_CREATE);

			// set running
			mUpnpRunning.set(true);
			
			// notify
			notifyWillStartUpnpService();
		} else {
			// already running
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "##### UPnP Service is running already!! #####");
			}
		}
	}

	/**
	 * Subclasses override this to bind their own service subclass.
	 */
	protected Class<? extends AKUpnpService> getUpnpServiceClass() {
		return AKUpnpService.class;
	}
	
	@Override
	public synchronized void stopUpnpService() {
		// set not requested
		mRequestedUpnpRunning.set(false);
		
		// If the bind has not completed yet, nothing is unbound here. The cleared requested flag
		// makes onServiceConnected unbind instead.
		if (mUpnpService != null) {
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "##### Stop UPnP Service!! #####");
			}

			// remove all devices
			mUpnpService.getRegistry().removeAllLocalDevices();
			mUpnpService.getRegistry().removeAllRemoteDevices();

			// pause UPnP Device controller
			if (mUpnpServiceFactory != null) {
				UpnpDeviceController deviceController = mUpnpServiceFactory.getUpnpDeviceController();
				if (deviceController != null) {
					// Paired with resume in onServiceConnected.
					deviceController.pause();
				}
			}
			
			// notify
			notifyWillStopUpnpService();
			
			// stop upnp service
			mContext.unbindService(mUpnpServiceConnection);
			// mUpnpRunning stays true here. The shutdown-complete broadcast clears it and sends
			// didStopUpnpService.
			mUpnpService = null;
		} else {
			// already stopped
			if (LogHelper.isDebug()) {
				LogHelper.e(TAG, "##### UPnP Service is stopped already!! #####");
			}
		}
	}
	
	@Override
	public void addDevice(LocalDevice localDevice) {
		addDevice(localDevice, new DiscoveryOptions(true, true));
	}
	
	@Override
	public void addDevice(LocalDevice localDevice, DiscoveryOptions options) {
		// Dropped without error when no service is connected.
		if (mUpnpService != null) {
			mUpnpService.getRegistry().addDevice(localDevice, options);
		}
	}

	@Override
	public void removeDevice(Device device) {
		if (mUpnpService != null) {
			// The registry has separate overloads per device kind, and other Device subtypes are
			// ignored.
			if (device instanceof LocalDevice) {
				mUpnpService.getRegistry().removeDevice((LocalDevice)device);
			} else if (device instanceof RemoteDevice) {
				mUpnpService.getRegistry().removeDevice((RemoteDevice)device);
			}
		}
	}

	@Override
	public void addUpnpRegistryListener(UpnpRegistryListener registryListener) {
		if (mUpnpService != null) {
			mUpnpService.getRegistry().addListener(new UpnpRegistryListenerHelper(registryListener));
		}
	}
	
	@Override
	public void removeUpnpRegistryListener(UpnpRegistryListener registryListener) {
		if (mUpnpService != null) {
			mUpnpService.getRegistry().removeListener(new UpnpRegistryListenerHelper(registryListener));
		}
	}
	
	protected void notifyWillStartUpnpService() {
		// The list lock is held while listeners run, so a concurrent add or remove waits until
		// every listener has been called.
		synchronized (mListeners) {
			for (UpnpServiceListener listener : mListeners) {
				listener.willStartUpnpService();
			}
		}
	}
	
	protected void notifyDidStartUpnpService() {
		synchronized (mListeners) {
			for (UpnpServiceListener listener : mListeners) {
				listener.didStartUpnpService();
			}
		}
	}

	protected void notifyWillStopUpnpService() {
		synchronized (mListeners) {
			for (UpnpServiceListener listener : mListeners) {
				listener.willStopUpnpService();
			}
		}
	}

	protected void notifyDidStopUpnpService() {
		synchronized (mListeners) {
			for (UpnpServiceListener listener : mListeners) {
				listener.didStopUpnpService();
			}
		}
	}
	
	private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (LogHelper.isDebug()) {
				LogHelper.d(TAG, "onServiceConntected", "UPnP Service is connected!");
			}
			
			// The bound service must return an AndroidUpnpService binder.
			mUpnpService = (AndroidUpnpService)service;
			// In that case stopUpnpService saw a null mUpnpService and did nothing, so the unbind
			// happens here and no didStart is sent.
			if (mUpnpService != null && ! mRequestedUpnpRunning.get()) {
				// stop was requested before the connection arrived
				mContext.unbindService(mUpnpServiceConnection);
				mUpnpService = null;
			}
			if (mUpnpService != null) {
				if (mUpnpServiceFactory != null) {
					UpnpDeviceController deviceController = mUpnpServiceFactory.getUpnpDeviceController();
					if (deviceController != null) {
						deviceController.resume();
					}
				}
				notifyDidStartUpnpService();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			if (LogHelper.isDebug()) {
				LogHelper.d(TAG, "onServiceDisconnected", "UPnP Service is disconnected!");
			}
			
			// Clearing both fields makes stopUpnpService take its already-stopped branch and only
			// reset the requested flag. No didStop is sent from here, and a later start can bind
			// again.
			mUpnpService = null;
			mUpnpRunning.set(false);
			stopUpnpService();
		}
	};
	
	private BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.pribenix.upnp.action.SHUTDOWN_COMPLETE".equals(action)) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "##### UPnP Service is shut down completely!! #####");
				}
				
				// set not running
				mUpnpRunning.set(false);
				
				// notify
				notifyDidStopUpnpService();
				
				// check requested
				if (mRequestedUpnpRunning.get()) {
					// For example, stop and then start before shutdown finished: start set the
					// requested flag but skipped binding because mUpnpRunning was still true.
					startUpnpService();
				}
			}
		}
	};
	
}
