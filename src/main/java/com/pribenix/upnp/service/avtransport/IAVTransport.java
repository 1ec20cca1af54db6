/*
 * Declares the operations an AV transport implementation must offer: setting the current and next
 * media URIs, reporting transport, position and media state per client, changing play mode, and
 * the playback controls. It also exposes a LastChange holder and a PropertyChangeSupport, through
 * which state changes are collected and published.
 */
package com.pribenix.upnp.service.avtransport;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;

import org.jupnp.model.profile.RemoteClientInfo;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;

public interface IAVTransport {

	LastChange getAVTransportLastChange();

	PropertyChangeSupport getAVTransportPropertyChangeSupport();

	void setAVTransportInstanceID(UnsignedIntegerFourBytes instanceID);

	/**
	 * Only the two URI setters declare AVTransportException, the library's way to reject a
	 * request; the other methods declare no checked exception.
	 */
	void setAVTransportURI(String currentURI, String currentURIMetaData, RemoteClientInfo clientInfo) throws AVTransportException;

	void setNextAVTransportURI(String nextURI, String nextURIMetaData, RemoteClientInfo clientInfo) throws AVTransportException;

	TransportInfo getTransportInfo(RemoteClientInfo clientInfo);

	PositionInfo getPositionInfo(RemoteClientInfo clientInfo);

	MediaInfo getMediaInfo(RemoteClientInfo clientInfo);

	TransportAction[] getCurrentTransportActions();

	void setPlayMode(PlayMode newPlayMode);

	TransportSettings getTransportSettings(RemoteClientInfo clientInfo);

	void pause();

	void play();

	void stop();

	void previous();

	void next();

	void seek(int time);
}
