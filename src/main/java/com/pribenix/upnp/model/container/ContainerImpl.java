/*
 * Wraps a jUPnP DIDL container and adds accessors for its artist, genre and album-art properties.
 * Each setter replaces all properties of its kind with the values given, and each getter reads
 * them back from the container's property list.
 */
package com.pribenix.upnp.model.container;

import java.net.URI;
import java.util.List;

import org.jupnp.support.model.DIDLAttribute;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.container.Container;

/**
 * Container with artist, genre and album-art accessors, as MusicTrackImpl has for items.
 */
public class ContainerImpl extends Container {

	public ContainerImpl(Container other) {
		super(other);
	}

	public ContainerImpl(String id, String parentID, String title, String creator, String clazz, Integer childCount) {
		// The class is given as a string and wrapped in DIDLObject.Class.
		super(id, parentID, title, creator, new DIDLObject.Class(clazz), childCount);
	}

	/**
	 * Artist, genre and album-art URI are set only when present.
	 */
	public ContainerImpl(String id, String parentID, String title, String creator, String clazz, Integer childCount,
			String artist, String genre, String albumArtURI) {
		this(id, parentID, title, creator, clazz, childCount);
		if (artist != null) {
			setArtists(new String[] { artist });
		}
		if (genre != null) {
			setGenres(new String[] { genre });
		}
		if (albumArtURI != null) {
			// URI.create throws IllegalArgumentException for a string that is not a valid URI.
			setAlbumArtURIs(new URI[] { URI.create(albumArtURI) });
		}
	}

	public PersonWithRole getFirstArtist() {
		return getFirstPropertyValue(DIDLObject.Property.UPNP.ARTIST.class);
	}

	public PersonWithRole[] getArtists() {
		List<PersonWithRole> l = getPropertyValues(DIDLObject.Property.UPNP.ARTIST.class);
		return l.toArray(new PersonWithRole[l.size()]);
	}

	public void setArtists(PersonWithRole[] artists) {
		// Old values are removed first, so an empty array leaves no artist at all.
		removeProperties(DIDLObject.Property.UPNP.ARTIST.class);
		for (PersonWithRole artist : artists) {
			addProperty(new DIDLObject.Property.UPNP.ARTIST(artist));
		}
	}

	public void setArtists(String[] artists) {
		// Each name becomes a PersonWithRole built from the name alone.
		PersonWithRole[] persons = new PersonWithRole[artists.length];
		for (int i = 0; i < artists.length; i++) {
			persons[i] = new PersonWithRole(artists[i]);
		}
		setArtists(persons);
	}

	public String getFirstGenre() {
		return getFirstPropertyValue(DIDLObject.Property.UPNP.GENRE.class);
	}

	public String[] getGenres() {
		List<String> l = getPropertyValues(DIDLObject.Property.UPNP.GENRE.class);
		return l.toArray(new String[l.size()]);
	}

	public void setGenres(String[] genres) {
		removeProperties(DIDLObject.Property.UPNP.GENRE.class);
		for (String genre : genres) {
			addProperty(new DIDLObject.Property.UPNP.GENRE(genre));
		}
	}

	public URI getFirstAlbumArtURI() {
		return getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
	}

	public URI[] getAlbumArtURIs() {
		List<URI> l = getPropertyValues(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		return l.toArray(new URI[l.size()]);
	}

	public void setAlbumArtURIs(URI[] uris) {
		// Removing first means a repeated call does not add duplicates.
		removeProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		for (URI uri : uris) {
			DIDLObject.Property.UPNP.ALBUM_ART_URI albumArtURI = new DIDLObject.Property.UPNP.ALBUM_ART_URI(uri);
			// Every album-art URI gets the DLNA profile ID JPEG_TN, whatever the image behind it.
			albumArtURI.addAttribute(new DIDLObject.Property.DLNA.PROFILE_ID(new DIDLAttribute(
					"urn:schemas-dlna-org:metadata-1-0/", "dlna", "JPEG_TN")));
			addProperty(albumArtURI);
		}
	}
}
