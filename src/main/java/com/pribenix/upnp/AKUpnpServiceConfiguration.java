package com.pribenix.upnp;

import org.jupnp.DefaultUpnpServiceConfiguration;

/**
 * UPnP service configuration
 */
public class AKUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration
{
   /**
    * @param streamListenPort HTTP port of the UPnP stream server
    */
   public AKUpnpServiceConfiguration(int streamListenPort)
   {
      // The public constructors refuse an Android runtime.
      super(streamListenPort, 0, false);
   }
}
