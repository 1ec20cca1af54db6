/*
 * Server controller contract: content directory access plus start and stop hooks.
 */
package com.pribenix.upnp.device.mediaserver;

import com.pribenix.upnp.service.contentdirectory.IContentDirectory;

public interface IServerController extends IContentDirectory {

    public void startController();
    public void stopController();
}
