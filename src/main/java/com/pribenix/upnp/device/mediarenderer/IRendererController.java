/*
 * Combines the AVTransport and RenderingControl contracts with start and stop lifecycle calls.
 */
package com.pribenix.upnp.device.mediarenderer;

import com.pribenix.upnp.service.avtransport.IAVTransport;
import com.pribenix.upnp.service.renderingcontrol.IRenderingControl;

public interface IRendererController extends IAVTransport, IRenderingControl {

    void startController();

    void stopController();
}
