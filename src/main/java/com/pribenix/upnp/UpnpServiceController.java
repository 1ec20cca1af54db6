package com.pribenix.upnp;

import com.pribenix.upnp.control.UpnpRegistryListener;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.DiscoveryOptions;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;

/**
 * UPnP service controller base interface
 */
public interface UpnpServiceController {

    /**
     * Starts the UPnP service
     */
    public void startUpnpService();

    /**
     * Stops the UPnP service
     */
    public void stopUpnpService();

    /**
     * Checks whether the UPnP service is running
     *
     * @return true if the UPnP service is running, otherwise false
     */
    public boolean isUpnpServiceRunning();

    /**
     * Gets the UPnP service
     *
     * @return {@link AndroidUpnpService}
     */
    public AndroidUpnpService getUpnpService();

    /**
     * Gets the control point
     *
     * @return {@link ControlPoint}
     */
    public ControlPoint getControlPoint();

    /**
     * Adds a {@link UpnpRegistryListener}
     *
     * @param listener {@link UpnpRegistryListener} to be added.
     */
    public void addUpnpRegistryListener(UpnpRegistryListener listener);

    /**
     * Removes a {@link UpnpRegistryListener}
     *
     * @param listener {@link UpnpRegistryListener} to be removed.
     */
    public void removeUpnpRegistryListener(UpnpRegistryListener listener);

    /**
     * Registers a local device with the UPnP service.
     */
    public void addDevice(LocalDevice device);

    /**
     * Same as above, but with cling DiscoveryOptions applied to this device.
     */
    public void addDevice(LocalDevice device, DiscoveryOptions options);

    /**
     * Takes any Device, not only a LocalDevice.
     */
    public void removeDevice(Device device);

    /**
     * Adds UPnP service listener
     *
     * @param listener {@link UpnpServiceListener} to be added.
     */
    public void addListener(UpnpServiceListener listener);

    /**
     * Removes UPnP service listener
     *
     * @param listener {@link UpnpServiceListener} to be removed.
     */
    public void removeListener(UpnpServiceListener listener);
}
