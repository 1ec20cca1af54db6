package com.pribenix.upnp;

import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamServer;

import standin.recorder.StandInServletContainer;

/** A device's own UPnP service in the tests, on a Jetty of its own: jUPnP's shared one belongs to the control point's stack. */
public class OwnJettyUpnpService extends AKUpnpService {
    @Override
    protected AKUpnpServiceConfiguration createConfiguration(int port) {
        return new AKUpnpServiceConfiguration(port) {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory addresses) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new StandInServletContainer(), addresses.getStreamListenPort()));
            }
        };
    }
}
