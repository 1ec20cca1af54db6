/*
 * Supplies this app's UPnP service factory. It builds the recorder-only AKUpnpDeviceController
 * from the inherited context and the factory itself. It returns null for the server, renderer and
 * recorder controllers, so the base factory gets no controller of those three kinds from here.
 */
package com.pribenix.akrecordercontrol.upnp;

import android.content.Context;

import com.pribenix.upnp.AbstractUpnpServiceFactory;
import com.pribenix.upnp.control.UpnpDeviceController;
import com.pribenix.upnp.device.mediarenderer.IRendererController;
import com.pribenix.upnp.device.mediaserver.IServerController;
import com.pribenix.upnp.device.recorder.IRecorderController;
import com.pribenix.upnp.platform.UpnpPlatform;

public class AKUpnpServiceFactory extends AbstractUpnpServiceFactory
{
	public AKUpnpServiceFactory(Context context, UpnpPlatform upnpPlatform)
	{
		super(context, upnpPlatform);
	}

	@Override
	protected UpnpDeviceController createUpnpDeviceController()
	{
		// Passing this lets the controller reach the factory that created it.
		return new AKUpnpDeviceController(mContext, this);
	}

	@Override
	protected IServerController createServerController()
	{
		return null;
	}
	
	@Override
	protected IRendererController createRendererController()
	{
		return null;
	}

	@Override
	protected IRecorderController createRecorderController()
	{
		return null;
	}
}
