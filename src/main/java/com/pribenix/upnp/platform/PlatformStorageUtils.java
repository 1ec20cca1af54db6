/*
 * A platform hook that answers storage questions per StorageType, maps between types and paths,
 * and reports free space and whether a folder is hidden.
 */
package com.pribenix.upnp.platform;

import com.pribenix.upnp.utils.StorageType;

/**
 * Platform specific utility for storage
 */
public interface PlatformStorageUtils {
  boolean isStorageMounted(StorageType type);
  boolean isSupportStorage(StorageType type);
  boolean isSupportScanning(StorageType type);
  String getStoragePathWithType(StorageType type);
  StorageType getStorageTypeWithPathname(String pathname);
  double getAvailableSpaceBytes(String path);
  boolean isHiddenFolder(String folderName);
}
