/*
 * Adapts the app's static NetworkUtils helpers to the PlatformNetworkUtils interface, keeping the
 * Context given at construction and passing it to each call.
 */
package com.pribenix.akrecordercontrol.upnp.platform;

import android.content.Context;

import com.pribenix.akrecordercontrol.utils.NetworkUtils;
import com.pribenix.upnp.platform.PlatformNetworkUtils;

public class AKNetworkUtils implements PlatformNetworkUtils
{
	private Context mContext = null;
	
	public AKNetworkUtils(Context context)
	{
		mContext = context;
	}
	@Override
	public boolean isNetworkConnected()
	{
		return NetworkUtils.isNetworkConnected(mContext);
	}

	@Override
	public String getLocalIPAddress()
	{
		// Null when no Wi-Fi address could be read.
		return NetworkUtils.getLocalIPAddress(mContext);
	}
}
