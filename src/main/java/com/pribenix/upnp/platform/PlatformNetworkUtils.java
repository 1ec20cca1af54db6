/*
 * A platform hook for checking network connectivity and reporting the local IP address.
 */
package com.pribenix.upnp.platform;

public interface PlatformNetworkUtils {
  boolean isNetworkConnected();
  String getLocalIPAddress();
}
