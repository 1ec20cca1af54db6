/*
 * Abstracts the host device for the UPnP code, exposing playback state, port settings, the sample
 * rate and the platform helper objects.
 */
package com.pribenix.upnp.platform;

public interface UpnpPlatform {
  boolean isPlayingMusic();
  boolean isPlayingDSD();
  boolean needWakeLock();
  int getUpnpHTTPPort();
  int getWebServerPort();
  int getCurrentAudioSamplerate();
  PlatformServerURI getServerURI();
  PlatformNetworkUtils getNetworkUtils();
  PlatformStorageUtils getStorageUtils();
  PlatformMtpUtils getMtpUtils();
}
