package com.pribenix.upnp.platform;

/**
 * Platform specific utility for server address and URI
 */
public interface PlatformServerURI {
  String getAlbumArtPath();
  String getAudioItemPath();
  /**
   * DefaultPlatformServerURI matches when the path contains getAlbumArtPath() anywhere.
   */
  boolean isAlbumArtURI(String path);
  boolean isAudioItemURI(String path);
}
