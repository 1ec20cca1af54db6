package com.pribenix.upnp.platform;

import java.io.File;

/**
 * Platform specific utility for notifying file or folder insertion, deletion, and rename
 */
public interface PlatformMtpUtils {
  void insertFolder(File file);
  void insertFile(File file);
  /**
   * Deletion takes a path string, while the other calls take File objects.
   */
  void deleteFolderOrFile(String path);
  void renameFolderOrFile(File oldFile, File newFile);
}
