/*
 * Network helpers for the app. Connection state comes from Cling's Android NetworkUtils. The local
 * address is read from the Wi-Fi manager and turned into dotted IPv4 text, and null means no Wi-Fi
 * address.
 */
package com.pribenix.akrecordercontrol.utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class NetworkUtils
{
	public static NetworkInfo getConnectedNetworkInfo(Context context)
	{
		return org.fourthline.cling.android.NetworkUtils.getConnectedNetworkInfo(context);
	}
	
	public static boolean isNetworkConnected(Context context)
	{
		NetworkInfo info = getConnectedNetworkInfo(context);
		return (info != null);
	}
	
	public static String getLocalIPAddress(Context context)
	{
		String localAddress = "";
		try
		{
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			if (ipAddress != 0)
			{
				// Masking each shift with 0xff drops the sign bits that >> copies in when the top
				// byte is 128 or more.
				localAddress = String.format(Locale.US, "%d.%d.%d.%d",
						(ipAddress & 0xff),
						(ipAddress >> 8 & 0xff),
						(ipAddress >> 16 & 0xff),
						(ipAddress >> 24 & 0xff));
			}
		}
		catch (Exception ex)
		{
			// Any failure, such as a missing Wi-Fi service, is logged and leaves the address
			// empty, which becomes null below.
			ex.printStackTrace();
		}
		
		// no Wi-Fi address: report none
		if (localAddress == null || localAddress.isEmpty())
			localAddress = null;
		return localAddress;
	}

}
