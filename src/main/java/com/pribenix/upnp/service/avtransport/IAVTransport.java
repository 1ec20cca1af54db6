package com.pribenix.upnp.service.avtransport;

import java.beans.PropertyChangeSupport;

import org.fourthline.cling.model.profile.RemoteClientInfo;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.AVTransportException;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PlayMode;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportSettings;

/**
 * Renderer operations behind the UPnP AVTransport service. RemoteClientInfo carries details of the
 * control point making the request.
 */
public interface IAVTransport {

	/**
	 * State-variable changes gathered here are what subscribers receive as LastChange events.
	 */
	LastChange getAVTransportLastChange();

	PropertyChangeSupport getAVTransportPropertyChangeSupport();

	/**
	 * Sets the AVTransport instance that LastChange updates are reported under.
	 */
	void setAVTransportInstanceID(UnsignedIntegerFourBytes uint);

	void setAVTransportURI(String arg, String arg1, RemoteClientInfo clientInfo) throws AVTransportException;

	void setNextAVTransportURI(String arg, String arg1, RemoteClientInfo clientInfo) throws AVTransportException;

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
