/*
 * Builds an abstract UPnP MediaRenderer (version 1) device that exposes ConnectionManager,
 * AVTransport and RenderingControl services through jUPnP. The three services are bound from their
 * annotated classes on the first call to getLocalServices and kept in fields for later calls.
 * Subclasses supply a lock timeout for each service's manager. The renderer controller given to
 * the constructor is passed to the AVTransport and RenderingControl instances, and start and stop
 * give it default instance IDs and then clear them.
 */
package com.pribenix.upnp.device.mediarenderer;

import android.content.Context;

import com.pribenix.upnp.model.device.AKLocalDeviceListener;
import com.pribenix.upnp.model.device.AbstractAKLocalDevice;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.service.avtransport.AVTransportService;
import com.pribenix.upnp.service.connectionmanager.ConnectionManagerService;
import com.pribenix.upnp.service.renderingcontrol.RenderingControlService;

import org.jupnp.binding.LocalServiceBinder;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public abstract class AbstractMediaRenderer extends AbstractAKLocalDevice {

	/**
	 * May be null; start and stop skip all controller calls in that case.
	 */
	private IRendererController mRendererController = null;
	private LocalService<ConnectionManagerService> mConnectionManagerService;
	private LocalService<AVTransportService> mAVTransportService;
	private LocalService<RenderingControlService> mRenderingControlService;

	public AbstractMediaRenderer(Context context, UpnpPlatform platform,
			AKLocalDeviceListener listener, IRendererController controller) {
		super(context, platform, listener);
		
		mRendererController = controller;
	}

	@Override
	protected DeviceType createDeviceType() {
		return new UDADeviceType("MediaRenderer", 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected LocalService[] getLocalServices() {
		// If any one service is still null, all three are bound again; once all are set, later
		// calls return the same objects.
		if(mConnectionManagerService == null || mAVTransportService == null || mRenderingControlService == null) {
			 LocalServiceBinder binder = new AnnotationLocalServiceBinder();
			 
			 mConnectionManagerService = (LocalService<ConnectionManagerService>) binder.read(ConnectionManagerService.class);
			 
			 mConnectionManagerService.setManager(new DefaultServiceManager<ConnectionManagerService>(mConnectionManagerService, null) {
				@Override
				protected ConnectionManagerService createServiceInstance()
						throws Exception {
					return new ConnectionManagerService();
				}

				@Override
				protected int getLockTimeoutMillis() {
					return getConnectionManagerLockTimeoutMillis();
				}
				 
			 });
			 
			 // Unlike ConnectionManager, this service and RenderingControl use a LastChange-aware
			 // manager built with a matching LastChange parser.
			 mAVTransportService = (LocalService<AVTransportService>) binder.read(AVTransportService.class);
			 
			 mAVTransportService.setManager(new LastChangeAwareServiceManager<AVTransportService>(
				     mAVTransportService, new AVTransportLastChangeParser()) {
				
				@Override
				protected AVTransportService createServiceInstance()
						throws Exception {
					// Reads the controller field when the manager creates the service instance,
					// not when the manager is built.
					return new AVTransportService(mRendererController); 
				}

				@Override
				protected int getLockTimeoutMillis() {
					return getAVTransportLockTimeoutMillis();
				}
			 });
			 
			 mRenderingControlService = (LocalService<RenderingControlService>) binder.read(RenderingControlService.class);
			 
			 mRenderingControlService.setManager(new LastChangeAwareServiceManager<RenderingControlService>(
						mRenderingControlService, new RenderingControlLastChangeParser()) {
					
					@Override
					protected RenderingControlService createServiceInstance()
							throws Exception {
						return new RenderingControlService(mRendererController); 
					}
	
					@Override
					protected int getLockTimeoutMillis() {
						return getRenderingControlLockTimeoutMillis();
					}
			});
	
		}
		
		// The order is always ConnectionManager, AVTransport, RenderingControl.
		return new LocalService[] { mConnectionManagerService, mAVTransportService, mRenderingControlService };
	}
	
	/**
	 * Each value is read from inside the matching service manager's getLockTimeoutMillis override.
	 */
	protected abstract int getConnectionManagerLockTimeoutMillis();
	protected abstract int getAVTransportLockTimeoutMillis();
	protected abstract int getRenderingControlLockTimeoutMillis();
	
	@Override
	public boolean start() {
		if(mRendererController != null) {
			// The instance IDs are set before startController so they are in place when the
			// controller starts.
			mRendererController.setAVTransportInstanceID(AVTransportService.getDefaultInstanceID());
			mRendererController.setRenderingControlInstanceID(RenderingControlService.getDefaultInstanceID());
			mRendererController.startController();

		}
		
		// Returns true whether or not a controller was given.
		return true;
	}

	@Override
	public void stop() {
		// The base device stops first, and the controller is cleared and stopped after it.
		super.stop();
		if(mRendererController != null) {
			mRendererController.setAVTransportInstanceID(null);
			mRendererController.setRenderingControlInstanceID(null);
			mRendererController.stopController();
		}
	}

}
