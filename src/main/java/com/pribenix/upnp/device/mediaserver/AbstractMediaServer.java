/*
 * Base UPnP MediaServer device: it lazily binds a ConnectionManager and a ContentDirectory
 * service, runs an HTTP media server beside them, and listens for media scanner broadcasts.
 * Scanner finished and single-file scan broadcasts post a DBContentUpdateRunnable to a main-looper
 * handler. That runnable asks the subclass how many items changed, and when the count is nonzero
 * it bumps the SystemUpdateID through the server controller, first having the web server check its
 * sessions if items were removed. start() brings up the web server, registers the receiver and
 * starts the controller, and stop() undoes each of these and drops pending update posts.
 * Subclasses supply the two service lock timeouts and may override the item count check.
 */
package com.pribenix.upnp.device.mediaserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.pribenix.upnp.model.device.AKLocalDeviceListener;
import com.pribenix.upnp.model.device.AbstractAKLocalDevice;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.service.connectionmanager.ConnectionManagerService;
import com.pribenix.upnp.service.contentdirectory.ContentDirectoryService;
import com.pribenix.upnp.utils.LogHelper;

import org.jupnp.binding.LocalServiceBinder;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;

public abstract class AbstractMediaServer extends AbstractAKLocalDevice {
        /**
         * Built from the runtime class, so log lines carry the concrete subclass name rather than
         * this base class.
         */
        protected final String TAG = LogHelper.makeLogTag(this.getClass());

        protected LocalService<ConnectionManagerService> mConnectionManagerService;
        protected LocalService<ContentDirectoryService> mContentDirectoryService;

        protected IServerController mServerController = null;
        protected MediaWebServer mWebServer = null;
        /**
         * True from a scanner started broadcast until the next finished broadcast.
         */
        protected boolean mScannerRunning = false;
        /**
         * Bound to the main looper, so every DBContentUpdateRunnable runs on the main thread in
         * the order posted, and stop() can drop all pending ones with one call.
         */
        protected Handler mContentUpdateHandler = null;

        /**
         * Registered in start() and unregistered in stop(); because it is registered without a
         * handler, onReceive runs on the main thread. A started broadcast only sets the flag,
         * while finished and scan-file broadcasts each queue a content check.
         */
        private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {            
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                
                    if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                        if (LogHelper.isDebug()) LogHelper.d(TAG, "##", "Media Scanner has started scanning a directory : "+intent.toString());
                        mScannerRunning = true;
                    } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                        if (LogHelper.isDebug()) LogHelper.d(TAG, "##", "Media Scanner has finished scanning a directory : "+intent.toString());
                        mScannerRunning = false;

                        changedDBContent();
                    } else if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(action)) {
                        if (LogHelper.isDebug()) LogHelper.d(TAG, "##", "Media Scanner scan file : "+intent.toString());
                        
                        // Each single-file scan posts its own check, so a burst of scan-file
                        // broadcasts queues one runnable per broadcast.
                        changedDBContent();
                    }
                }
            };

        /**
         * Creates the web server and the handler here but starts neither the server nor the
         * receiver; that happens in start().
         */
        public AbstractMediaServer(Context context, UpnpPlatform upnpPlatform, AKLocalDeviceListener deviceListener, IServerController serverController) {
            super(context, upnpPlatform, deviceListener);

            mServerController = serverController;

            mWebServer = new MediaWebServer(context, upnpPlatform);

            mContentUpdateHandler = new Handler(Looper.getMainLooper());
        }

        protected DeviceType createDeviceType() {
            // Advertised as the standard UPnP device type
            // urn:schemas-upnp-org:device:MediaServer:1.
            return new UDADeviceType("MediaServer", 1);
        }
    
        @SuppressWarnings("unchecked")
        protected LocalService[] getLocalServices() {
            // Both services are bound on the first call and reused afterward; if either field is
            // null both are rebuilt, so repeated calls return the same two instances once built.
            if (mConnectionManagerService == null || mContentDirectoryService == null) {
                // Reads the jUPnP annotations on each service class to build its LocalService
                // action and state variable metadata.
                LocalServiceBinder serviceBinder = new AnnotationLocalServiceBinder();

                mConnectionManagerService = (LocalService<ConnectionManagerService>)serviceBinder.read(ConnectionManagerService.class);
                // The manager creates the service instance only when it is first needed, and the
                // lock timeout it applies to action calls comes from the subclass.
                mConnectionManagerService.setManager(new DefaultServiceManager<ConnectionManagerService>(mConnectionManagerService, null) {
                        @Override
                        protected ConnectionManagerService createServiceInstance() throws Exception {
                            return new ConnectionManagerService();
                        }

                        protected int getLockTimeoutMillis() {
                            return getConnectionManagerLockTimeoutMillis();
                        }
                    });
                mContentDirectoryService = (LocalService<ContentDirectoryService>)serviceBinder.read(ContentDirectoryService.class);
                mContentDirectoryService.setManager(new DefaultServiceManager<ContentDirectoryService>(mContentDirectoryService, null) {
                        @Override
                        protected ContentDirectoryService createServiceInstance() throws Exception {
                            // Hands over the platform and the server controller, so content
                            // lookups go through the same controller that start() starts.
                            return new ContentDirectoryService(mPlatform, mServerController);
                        }

                        protected int getLockTimeoutMillis() {
                            return getContentDirectoryLockTimeoutMillis();
                        }
                    });
            }
            return new LocalService[]{mConnectionManagerService, mContentDirectoryService};
        }

        @Override
        public boolean start() {
            // The web server starts first; if it throws, start returns false before the receiver
            // is registered or the controller is started.
            try {
                mWebServer.start();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        
            if (mScannerReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Scanner broadcasts carry a file URI as their data, and an intent with data only
                // matches a filter that names its scheme, so without this line none of them would
                // arrive.
                filter.addDataScheme("file");
            
                mContext.registerReceiver(mScannerReceiver, filter);
            }
            
            mServerController.startController();

            return true;
        }

        @Override
        public void stop() {
            super.stop();
            mWebServer.stop();
            
            // A null token removes every pending callback and message, so no content check runs
            // after the server has stopped.
            mContentUpdateHandler.removeCallbacksAndMessages(null);
            
            mServerController.stopController();

            if (mScannerReceiver != null)
                mContext.unregisterReceiver(mScannerReceiver);
        }

        protected void changedDBContent() {
            // Posting instead of running inline keeps every check on the main thread and in
            // broadcast order.
            mContentUpdateHandler.post(new DBContentUpdateRunnable());
        }

        /**
         * Controller failures are caught and printed so they do not escape into the posted
         * runnable on the main thread.
         */
        protected void incrementSystemUpdateID() {
            try {
                if (mServerController != null) {
                    mServerController.incrementSystemUpdateID();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returning 0 means no change, so DBContentUpdateRunnable does nothing unless a subclass
         * overrides this.
         */
        protected int checkDBContentItemCount() {
            return 0;
        }

        /**
         * Milliseconds each service manager waits on its action lock.
         */
        protected abstract int getConnectionManagerLockTimeoutMillis();
        protected abstract int getContentDirectoryLockTimeoutMillis();

        /**
         * A negative count is treated as removal and checks the web server's sessions before the
         * bump; any other nonzero count only bumps the ID.
         */
        class DBContentUpdateRunnable implements Runnable {
            @Override
            public void run() {
                // check changed DB content item count.
                int changedCount = checkDBContentItemCount();
            
                // SystemUpdateID Changed.
                if (changedCount != 0) {
                    if (LogHelper.isDebug()) LogHelper.i(TAG, "##", "##### Changed DB Content Item Count!!! #####");
                    
                    // For example, a count of -3 makes the web server check its sessions and then
                    // bumps the ID, +2 only bumps the ID, and 0 leaves both alone.
                    if (changedCount < 0) {
                        if (LogHelper.isDebug()) LogHelper.i(TAG, "##", "##### Removed DB Content Item!!! #####");
                        // close removed(deleted) item`s opened stream session.
                        mWebServer.checkAllSessions();
                    }
                    incrementSystemUpdateID();
                }
            }
        }
}
