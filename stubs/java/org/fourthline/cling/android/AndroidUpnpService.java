/*
 * Stand-in for Cling's Android module (org.fourthline.cling.android), which no registry serves:
 * the binder interface of the UPnP service, on jUPnP types, with the members the app calls.
 */
package org.fourthline.cling.android;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    UpnpService get();

    UpnpServiceConfiguration getConfiguration();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
