/*
 * Maps each searchable music kind to its UPnP class string from jUPnP's DIDL model;
 * SearchActionCommand places getClazz() in the upnp:class clause of its criteria.
 */
package com.pribenix.upnp.control.action.contentdirectory;

import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.container.MusicArtist;
import org.jupnp.support.model.item.MusicTrack;

public enum SearchType {
	MUSIC_TRACK(MusicTrack.CLASS.getValue()),
	MUSIC_ALBUM(MusicAlbum.CLASS.getValue()),
	MUSIC_ARTIST(MusicArtist.CLASS.getValue());
	
	private String mClazz = null;
	private SearchType(String clazz) {
		mClazz = clazz;
	}
	
	public String getClazz() {
		return mClazz;
	}
}
