/*
 * Declares what a rendering-control component must provide: mute and volume getters and setters,
 * the PropertyChangeSupport and jUPnP LastChange objects it exposes, a hook that receives
 * transport state and status, and a setter for its instance ID.
 */
package com.pribenix.upnp.service.renderingcontrol;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;

public interface IRenderingControl {
	public void setMute(final boolean muteFlag);
	public boolean getMute();
	
	public void setVolume(final int volume);
	public int getVolume();
	
	public PropertyChangeSupport getRenderingControlPropertyChangeSupport();
	
	public LastChange getRenderingControlLastChange();
	
	public void updateTransportInfo(
			final TransportState transportState,
			final TransportStatus transportStatus);
	
	public void setRenderingControlInstanceID(final UnsignedIntegerFourBytes id);
}
