/*
 * Configures the shared UPnP device controller for recorder-only use. Discovery is on for
 * recorders and off for media servers and renderers. Each local-device factory returns null, so
 * this controller creates no local server, renderer or recorder. It keeps the context and the
 * service factory that builds it through the base constructor.
 */
package com.pribenix.akrecordercontrol.upnp;

import android.content.Context;

import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.control.AbstractUpnpDeviceController;
import com.pribenix.upnp.model.device.AKLocalDevice;
import com.pribenix.upnp.model.device.AKLocalDeviceListener;

public class AKUpnpDeviceController extends AbstractUpnpDeviceController
{
	public AKUpnpDeviceController(Context context, UpnpServiceFactory upnpServiceFactory)
	{
		super(context, upnpServiceFactory);
	}

	@Override
	protected boolean isSupportMediaServerDiscovery()
	{
		return false;
	}

	@Override
	protected boolean isSupportMediaRendererDiscovery()
	{
		return false;
	}

	@Override
	protected boolean isSupportRecorderDiscovery()
	{
		// Of the three discovery switches, this is the only one turned on.
		return true;
	}

	@Override
	protected AKLocalDevice createLocalMediaServer(AKLocalDeviceListener listener)
	{
		return null;
	}
	
	@Override
	protected AKLocalDevice createLocalMediaRenderer(AKLocalDeviceListener listener)
	{
		return null;
	}

	@Override
	protected AKLocalDevice createLocalRecorder(AKLocalDeviceListener listener)
	{
		return null;
	}
}
