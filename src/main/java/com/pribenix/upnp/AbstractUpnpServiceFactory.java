/*
 * Base factory that builds and holds one instance of each UPnP controller for a Context and
 * UpnpPlatform, and exposes them through UpnpServiceFactory getters. The constructor stores the
 * context and platform, then sets the SAX driver property. It then calls the create methods in
 * order: service controller, device controller, server, renderer, recorder. Subclasses supply
 * every controller except the service controller, whose default is UpnpServiceControllerImpl.
 */
package com.pribenix.upnp;

import android.content.Context;

import com.pribenix.upnp.control.UpnpDeviceController;
import com.pribenix.upnp.control.UpnpDeviceDiscovery;
import com.pribenix.upnp.device.mediarenderer.IRendererController;
import com.pribenix.upnp.device.mediaserver.IServerController;
import com.pribenix.upnp.device.recorder.IRecorderController;
import com.pribenix.upnp.platform.UpnpPlatform;

public abstract class AbstractUpnpServiceFactory implements UpnpServiceFactory {

	protected Context mContext = null;
	protected UpnpPlatform mPlatform = null;
	protected UpnpServiceController mUpnpServiceController = null;
	protected UpnpDeviceController mUpnpDeviceController = null;
	protected IServerController mServerController = null;
	protected IRendererController mRendererController = null;
	protected IRecorderController mRecorderController = null;

	public AbstractUpnpServiceFactory(Context context, UpnpPlatform platform) {
		this.mContext = context;
		this.mPlatform = platform;

		// Sets the JVM-wide property that XMLReaderFactory reads when no class name is given,
		// before any controller is built.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

		// These overridable calls run before the subclass constructor body, so subclass fields
		// still hold their default values. Only mContext and mPlatform are set at this point.
		this.mUpnpServiceController = createUpnpServiceController();
		this.mUpnpDeviceController = createUpnpDeviceController();
		this.mServerController = createServerController();
		this.mRendererController = createRendererController();
		this.mRecorderController = createRecorderController();
	}

	protected UpnpServiceController createUpnpServiceController() {

		// Receives this factory before construction finishes, so the other controller fields are
		// still null.
		return new UpnpServiceControllerImpl(mContext, this);
	}

	protected abstract UpnpDeviceController createUpnpDeviceController();

	@Override
	public UpnpPlatform getPlatform() {

		return mPlatform;
	}

	@Override
	public UpnpServiceController getUpnpServiceController() {

		return mUpnpServiceController;
	}

	@Override
	public UpnpDeviceController getUpnpDeviceController() {

		return mUpnpDeviceController;
	}

	@Override
	public UpnpDeviceDiscovery getMediaServerDiscovery() {

		// Each discovery getter returns null when createUpnpDeviceController returned null.
		return (mUpnpDeviceController != null) ? mUpnpDeviceController.getMediaServerDiscovery() : null;
	}

	@Override
	public UpnpDeviceDiscovery getMediaRendererDiscovery() {

		return (mUpnpDeviceController != null) ? mUpnpDeviceController.getMediaRendererDiscovery() : null;
	}

	@Override
	public UpnpDeviceDiscovery getRecorderDiscovery() {

		return (mUpnpDeviceController != null) ? mUpnpDeviceController.getRecorderDiscovery() : null;
	}

	protected abstract IServerController createServerController();

	protected abstract IRendererController createRendererController();

	protected abstract IRecorderController createRecorderController();

	@Override
	public IServerController getServerController() {

		return mServerController;
	}

	@Override
	public IRendererController getRendererController() {

		return mRendererController;
	}

	@Override
	public IRecorderController getRecorderController() {

		return mRecorderController;
	}
}
