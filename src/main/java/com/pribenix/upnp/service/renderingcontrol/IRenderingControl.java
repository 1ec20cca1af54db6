package com.pribenix.upnp.service.renderingcontrol;

import java.beans.PropertyChangeSupport;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.model.TransportStatus;

/**
 * Besides mute and volume, implementations expose their PropertyChangeSupport and LastChange
 * objects, and take transport state and status in through updateTransportInfo.
 */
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
