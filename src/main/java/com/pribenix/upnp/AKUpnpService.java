/*
 * Android Service that owns one jUPnP UpnpService, starting it on the first bind and shutting it
 * down in onDestroy. onBind reads the HTTP port from the bind intent and builds the configuration
 * through the overridable createConfiguration. Clients get a binder whose getters all read the
 * shared mUpnpService. The service implementation installs a router with a 65000 ms lock timeout.
 * It also replaces shutdown so that it unregisters the router's broadcast receiver, tears down the
 * registry, router and configuration on a new thread, then broadcasts
 * ACTION_UPNP_SHUTDOWN_COMPLETE.
 */
package com.pribenix.upnp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pribenix.upnp.platform.DefaultUpnpPlatform;
import com.pribenix.upnp.utils.LogHelper;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;
import org.jupnp.transport.spi.InitializationException;

/**
 * UPnP service
 */
public class AKUpnpService extends Service
{

   /**
    * Broadcast action when the shutdown completed event occur.
    */
   public static final String ACTION_UPNP_SHUTDOWN_COMPLETE = "com.pribenix.upnp.action.SHUTDOWN_COMPLETE";

   private final String TAG = LogHelper.makeLogTag(this.getClass());

   protected UpnpService mUpnpService = null;
   protected UpnpServiceBinder mUpnpServiceBinder = null;

   @Override
   public void onCreate()
   {
      super.onCreate();
      if (LogHelper.isDebug())
         LogHelper.d(TAG, "onCreate", "UPnP Service is created.");
   }

   @Override
   public IBinder onBind(Intent intent)
   {
      if (LogHelper.isDebug())
         LogHelper.d(TAG, "onBind", "UPnP Service binded.");

      // Only the first bind creates and starts the service, so the port extra on later bind
      // intents is ignored. A missing extra falls back to
      // DefaultUpnpPlatform.DEFAULT_UPNP_HTTP_PORT.
      if (mUpnpService == null)
      {
         int upnpHttpPort = intent.getIntExtra(UpnpServiceControllerImpl.KEY_UPNP_HTTP_PORT, DefaultUpnpPlatform.DEFAULT_UPNP_HTTP_PORT);
         mUpnpService = new AKUpnpServiceImpl(createConfiguration(upnpHttpPort));
         mUpnpService.startup();
      }

      // One binder is shared by all clients. Its getters dereference mUpnpService, which is set
      // above before the binder is first returned.
      if (mUpnpServiceBinder == null)
         mUpnpServiceBinder = new UpnpServiceBinder();

      return mUpnpServiceBinder;
   }

   @Override
   public void onDestroy()
   {
      if (LogHelper.isDebug())
         LogHelper.d(TAG, "onDestroy", "UPnP Service has destroyed.");

      // mUpnpService is null here only if no client ever bound.
      if (mUpnpService != null)
         mUpnpService.shutdown();

      super.onDestroy();
   }

   protected AKUpnpServiceConfiguration createConfiguration(int upnpHttpPort)
   {
      return new AKUpnpServiceConfiguration(upnpHttpPort);
   }

   protected class AKUpnpServiceImpl extends UpnpServiceImpl
   {
      private final String TAG = LogHelper.makeLogTag(this.getClass());

      public AKUpnpServiceImpl(UpnpServiceConfiguration configuration)
      {
         super(configuration);
      }

      @Override
      protected Router createRouter(ProtocolFactory protocolFactory, Registry registry)
      {
         if (LogHelper.isDebug())
            LogHelper.v(TAG, "##### createRouter #####");

         // The outer service is passed as the router's Context.
         return new AKRouterImpl(getConfiguration(), protocolFactory, AKUpnpService.this);
      }

      @Override
      public synchronized void shutdown()
      {
         if (LogHelper.isDebug())
            LogHelper.v(TAG, "##### shutdown #####");

         ((AndroidRouter) getRouter()).unregisterBroadcastReceiver();
         // The cast above holds because createRouter returns an AKRouterImpl. Passing true runs
         // the teardown on a new thread, so this returns before shutdown finishes; completion is
         // signalled only by the broadcast.
         shutdown(true);
      }

      @Override
      protected void shutdown(boolean separateThread)
      {

         if (LogHelper.isDebug())
            LogHelper.v(TAG, "##### shutdown(separateThread: " + (separateThread ? "true" : "false") + ") #####");

         Runnable shutdown = new Runnable()
         {

            public void run()
            {
               if (LogHelper.isDebug())
                  LogHelper.i(TAG, ">>> Shutting down UPnP service...");

               // Each step has its own catch, so a failure in one step still lets the later steps
               // and the completion broadcast run. Caught exceptions are discarded.
               try
               {
                  shutdownRegistry();
               }
               catch (Exception ex)
               {
               }

               try
               {
                  shutdownRouter();
               }
               catch (Exception ex)
               {
               }

               try
               {
                  shutdownConfiguration();
               }
               catch (Exception ex)
               {
               }

               if (LogHelper.isDebug())
                  LogHelper.i(TAG, "<<< UPnP service shutdown completed");

               Intent intent = new Intent(ACTION_UPNP_SHUTDOWN_COMPLETE);
               sendBroadcast(intent);
            }
         };

         if (separateThread)
         {
            new Thread(shutdown).start();
         }
         else
         {
            shutdown.run();
         }
      }
   }

   protected class AKRouterImpl extends AndroidRouter
   {
      public AKRouterImpl(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) throws InitializationException
      {
         super(configuration, protocolFactory, context);
      }

      @Override
      protected int getLockTimeoutMillis()
      {
         return 65000;
      }
   }

   protected class UpnpServiceBinder extends Binder implements AndroidUpnpService
   {
      @Override
      public UpnpService get()
      {
         return mUpnpService;
      }

      @Override
      public UpnpServiceConfiguration getConfiguration()
      {
         return mUpnpService.getConfiguration();
      }

      @Override
      public Registry getRegistry()
      {
         return mUpnpService.getRegistry();
      }

      @Override
      public ControlPoint getControlPoint()
      {
         return mUpnpService.getControlPoint();
      }
   }
}
