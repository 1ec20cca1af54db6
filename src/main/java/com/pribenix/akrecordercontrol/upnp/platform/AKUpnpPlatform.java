/*
 * Platform settings for the UPnP stack in this app. It uses fixed ports for the UPnP HTTP endpoint
 * and the web server, and reports no music playback, a zero sample rate and no need for a wake
 * lock. The network helper is the only platform helper it creates; the server URI, storage and MTP
 * helpers are null.
 */
package com.pribenix.akrecordercontrol.upnp.platform;

import android.content.Context;

import com.pribenix.upnp.platform.DefaultUpnpPlatform;
import com.pribenix.upnp.platform.PlatformMtpUtils;
import com.pribenix.upnp.platform.PlatformNetworkUtils;
import com.pribenix.upnp.platform.PlatformServerURI;
import com.pribenix.upnp.platform.PlatformStorageUtils;

public class AKUpnpPlatform extends DefaultUpnpPlatform
{
	/**
	 * Returned by getUpnpHTTPPort; the web server uses the next port, so the two values differ.
	 */
	public static final int UPNP_HTTP_PORT = 55000;
	public static final int WEB_SERVER_PORT = 55001;
	
	public AKUpnpPlatform(Context context)
	{
		super(context);
	}

	@Override
	public int getUpnpHTTPPort()
	{
		return UPNP_HTTP_PORT;
	}
	
	@Override
	public int getWebServerPort()
	{
		return WEB_SERVER_PORT;
	}
	
	@Override
	public boolean isPlayingMusic()
	{
		return false;
	}

	@Override
	public boolean isPlayingDSD()
	{
		return false;
	}

	@Override
	public int getCurrentAudioSamplerate()
	{
		// Zero fits isPlayingMusic, which always returns false here.
		return 0;
	}
	
	@Override
	public boolean needWakeLock()
	{
		return false;
	}
	
	@Override
	protected PlatformServerURI createServerURI()
	{
		return null;
	}

	@Override
	protected PlatformNetworkUtils createNetworkUtils()
	{
		return new AKNetworkUtils(mContext);
	}
	
	@Override
	protected PlatformStorageUtils createStorageUtils()
	{
		return null;
	}

	@Override
	protected PlatformMtpUtils createMtpUtils()
	{
		return null;
	}
}
