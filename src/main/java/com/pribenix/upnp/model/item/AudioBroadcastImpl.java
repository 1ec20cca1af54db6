package com.pribenix.upnp.model.item;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.ModelUtil;
import org.jupnp.support.model.DIDLAttribute;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Person;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.AudioBroadcast;
import org.jupnp.support.model.item.Item;

/**
 * AudioBroadcast with single-value setters over the property list and getters that read the first
 * Res.
 */
public class AudioBroadcastImpl extends AudioBroadcast {

	public AudioBroadcastImpl() {
		super();
	}
	
	public AudioBroadcastImpl(Item other) {
		super(other);
	}
	
	public AudioBroadcastImpl(
			String id, 
			String parentID, 
			String title, 
			String creator, 
			String genre, 
			String description, 
			String region, 
			String radioCallSign, 
			String radioStationID, 
			String radioBand, 
			String albumArtist, 
			String albumArtURI, 
			String album, 
			Integer originalTrackNumber, 
			String date, 
			String publisher, 
			Res... resource) {
		// Null arguments to the setters below either clear the property or leave it unset, so
		// every field is optional.
		super(id, parentID, title, creator, resource);
		setGenre(genre);
		setDescription(description);
		setRegion(region);
		setRadioCallSign(radioCallSign);
		setRadioStationID(radioStationID);
		setRadioBand(radioBand);
		// albumArtist is stored as the upnp:artist property.
		setArtist(albumArtist);
		setAlbumArtURI(albumArtURI);
		setAlbum(album);
		setOriginalTrackNumber(originalTrackNumber);
		setDate(date);
		setPublisher(publisher);
	}
	
	/**
	 * Constructor that also sets the class and a single resource.
	 * 
	 * @param id
	 * @param parentID
	 * @param title
	 * @param creator
	 * @param clazz
	 * @param genre
	 * @param description
	 * @param region
	 * @param radioCallSign
	 * @param radioStationID
	 * @param radioBand
	 * @param albumArtist
	 * @param albumArtURI
	 * @param album
	 * @param originalTrackNumber
	 * @param date
	 * @param duration		Milliseconds
	 * @param publisher
	 * @param uri
	 * @param fileSize
	 * @param protocolInfo
	 */
	public AudioBroadcastImpl(
			String id, 
			String parentID, 
			String title, 
			String creator, 
			String clazz, 
			String genre, 
			String description, 
			String region, 
			String radioCallSign, 
			String radioStationID, 
			String radioBand, 
			String albumArtist, 
			String albumArtURI, 
			String album, 
			Integer originalTrackNumber, 
			String date, 
			Integer duration, 
			String publisher, 
			String uri, 
			Long fileSize, 
			String protocolInfo) {
		this(id, 
				parentID, 
				title, 
				creator, 
				genre, 
				description, 
				region, 
				radioCallSign, 
				radioStationID, 
				radioBand, 
				albumArtist, 
				albumArtURI, 
				album, 
				originalTrackNumber, 
				date, 
				publisher);
		
		// An empty or null clazz keeps the class set by the superclass.
		if (clazz != null && !clazz.isEmpty()) {
			setClazz(new Class(clazz));
		}
		
		// A null protocolInfo gives a Res without protocol info. Duration is in milliseconds and
		// truncated to whole seconds, e.g. 185900 becomes 185.
		Res res = new Res((protocolInfo != null) ? new ProtocolInfo(protocolInfo) : null, fileSize, uri);
		if (duration != null) {
			String formattedDuration = ModelUtil.toTimeString(duration/1000);
			res.setDuration(formattedDuration);
		}
		
		// The delegated constructor passes no resources, so this Res is the first one and is what
		// getUri, getFileSize and getDurationMillis read.
		addResource(res);
	}

	/**
	 * Sets one genre.
	 * 
	 * @param genre
	 */
	public void setGenre(String genre) {
		// Unlike setAlbum, a null genre leaves existing genres in place.
		if (genre != null) {
			setGenres(new String[]{ genre });
		}
	}

	/**
	 * Gets the icon URI. This value could be <code>null</code>.
	 * 
	 * @return
	 */
	public URI getIcon() {
		return getFirstPropertyValue(DIDLObject.Property.UPNP.ICON.class);
	}
	
	/**
	 * Sets the icon URI with a String object. When it is <code>null</code> or failed to convert to a URI object, it will be ignored.
	 * 
	 * @param icon
	 */
	public void setIcon(String icon) {
		if (icon != null) {
			try {
				URI iconURI = URI.create(icon);
				setIcon(iconURI);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the icon URI with a URI object. When it is <code>null</code>, the icon is removed.
	 * 
	 * @param icon
	 */
	public void setIcon(URI icon) {
		// Removing first keeps at most one icon property.
		removeProperties(DIDLObject.Property.UPNP.ICON.class);
		
		if (icon != null) {
			DIDLObject.Property.UPNP.ICON iconProperty = new DIDLObject.Property.UPNP.ICON(icon);
			addProperty(iconProperty);
		}
	}
	
	/**
	 * Gets the first artist.
	 * 
	 * @return
	 */
	public String getFirstArtistString() {
		PersonWithRole artist = getFirstPropertyValue(DIDLObject.Property.UPNP.ARTIST.class);
		return (artist != null) ? artist.getName() : null;
	}
	
	/**
	 * Replaces all artists with one; null clears them.
	 */
	public void setArtist(String artist) {
		removeProperties(DIDLObject.Property.UPNP.ARTIST.class);
		
		if (artist != null) {
			addProperty(new DIDLObject.Property.UPNP.ARTIST(new PersonWithRole(artist)));
		}
	}
	
	/**
	 * Sets the artists.
	 * 
	 * @param artists
	 */
	public void setArtists(String[] artists) {
		// A null array clears all artists.
		removeProperties(DIDLObject.Property.UPNP.ARTIST.class);
		
		if (artists != null) {
			for (String artist : artists) {
				addProperty(new DIDLObject.Property.UPNP.ARTIST(new PersonWithRole(artist)));
			}
		}
	}
	
	/**
	 * Gets the string URI of the album art.
	 * 
	 * @return
	 */
	public String getFirstAlbumArtUriString() {
		URI artURI = getFirstAlbumArtURI();
		return (artURI != null) ? artURI.toString() : null;
	}
	
	/**
	 * Gets the album art URI.
	 *
	 * @return		The URI or <code>null</code> if not specified.
	 */
	public URI getFirstAlbumArtURI() {
		URI result = null;
		
		result = getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		
		return result;
	}
	
	/**
	 * Gets the album art URI array.
	 * 
	 * @return		The URI array, which could be empty.
	 */
	public URI[] getAlbumArtURIs() {
		URI[] uris = null;
		
		List<URI> list = getPropertyValues(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		// Never null; empty when no album art is set.
		uris = list.toArray(new URI[list.size()]);
		
		return uris;
	}
	
	/**
	 * Sets the album art URI array, replacing the existing album art URIs.
	 * 
	 * @param uris
	 */
	public void setAlbumArtURIs(URI[] uris) {
		removeProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);

		if (uris != null) {
			for (URI uri : uris) {
				DIDLObject.Property.UPNP.ALBUM_ART_URI albumArtURIProperty = new DIDLObject.Property.UPNP.ALBUM_ART_URI(uri);

				// Every album-art URI carries the dlna:profileID attribute JPEG_TN.
				Property.DLNA.PROFILE_ID pId = new DIDLObject.Property.DLNA.PROFILE_ID(new DIDLAttribute("urn:schemas-dlna-org:metadata-1-0/", "dlna", "JPEG_TN"));
				albumArtURIProperty.addAttribute(pId);

				addProperty(albumArtURIProperty);
			}
		}
	}
	
	/**
	 * Sets the album art URI string. When it is <code>null</code>, the album art URIs are removed.
	 * 
	 * @param uri
	 */
	public void setAlbumArtURI(String uri) {
		// An unparseable uri ends up as an empty array, which still removes the existing album
		// art.
		if (uri != null) {
			setAlbumArtURIs(new String[]{ uri });
		} else {
			removeProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		}
	}
	
	/**
	 * Sets the album art URI array. Strings that fail to convert to a URI are skipped.
	 * 
	 * @param uris
	 */
	public void setAlbumArtURIs(String[] uris) {
		if (uris != null) {
			ArrayList<URI> uriList = new ArrayList<URI>();
			
			// A null entry makes URI.create throw and is skipped like any invalid string.
			for (String uri : uris) {
				try {
					URI tmpURI = URI.create(uri);
					uriList.add(tmpURI);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			setAlbumArtURIs(uriList.toArray(new URI[uriList.size()]));
		} else {
			removeProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		}
	}
	
	public String getAlbum() {
		return getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class);
	}
	
	/**
	 * Null removes the property; setOriginalTrackNumber and setDate follow the same rule.
	 */
	public void setAlbum(String album) {
		if (album != null) {
			replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM(album));
		} else {
			removeProperties(DIDLObject.Property.UPNP.ALBUM.class);
		}
	}
	
	/**
	 * Gets the original track number.
	 * 
	 * @return
	 */
	public Integer getOriginalTrackNumber() {
		return getFirstPropertyValue(DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER.class);
	}
	
	public void setOriginalTrackNumber(Integer originalTrackNumber) {
		if (originalTrackNumber != null) {
			replaceFirstProperty(new DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER(originalTrackNumber));
		} else {
			removeProperties(DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER.class);
		}
	}
	
	public String getDate() {
		return getFirstPropertyValue(DIDLObject.Property.DC.DATE.class);
	}
	
	public void setDate(String date) {
		if (date != null) {
			replaceFirstProperty(new DIDLObject.Property.DC.DATE(date));
		} else {
			removeProperties(DIDLObject.Property.DC.DATE.class);
		}
	}
	
	/**
	 * Gets the first publisher.
	 * 
	 * @return
	 */
	public String getFirstPublisherString() {
		Person publisher = getFirstPublisher();
		return (publisher != null) ? publisher.getName() : null;
	}
	
	/**
	 * A null publisher leaves existing publishers in place.
	 */
	public void setPublisher(String publisher) {
		if (publisher != null) {
			setPublishers(new String[] { publisher });
		}
	}
	
	public void setPublishers(String[] publishers) {
		removeProperties(DIDLObject.Property.DC.PUBLISHER.class);
		
		if (publishers != null) {
			for (String publisher : publishers) {
				addProperty(new DIDLObject.Property.DC.PUBLISHER(new Person(publisher)));
			}
		}
	}
	
	/**
	 * Gets the deserialized class string.
	 * 
	 * @return
	 */
	public String getClazzString() {
		// Returned as stored, not lowercased.
		return (clazz != null) ? clazz.getValue() : null;
	}
	
	/**
	 * Gets the first URI of the first Res object.
	 * 
	 * @return
	 */
	public String getUri() {
		String uri = null;
		
		Res res = getFirstResource();
		if (res != null) {
			uri = res.getValue();
		}
		
		return uri;
	}
	
	/**
	 * Gets the file size.
	 * 
	 * @return
	 */
	public Long getFileSize() {
		Long size = null;
		
		Res res = getFirstResource();
		if (res != null) {
			size = res.getSize();
		}
		
		return size;
	}
	
	/**
	 * Gets the protocol info of the first Res object.
	 * 
	 * @return
	 */
	public String getProtocolInfo() {
		String info = null;
		
		Res res = getFirstResource();
		if (res != null && res.getProtocolInfo() != null) {
			info = res.getProtocolInfo().toString();
		}
		
		return info;
	}
	
	/**
	 * Gets the mime type.
	 * 
	 * @return
	 */
	public String getMimeType() {
		String mimeType = null;
		
		Res res = getFirstResource();
		if (res != null && res.getProtocolInfo() != null) {
			mimeType = res.getProtocolInfo().getContentFormat();
		}
		
		return mimeType;
	}
	
	/**
	 * Gets the icon URI string.
	 * 
	 * @return
	 */
	public String getIconURIString() {
		URI iconURI = getIcon();
		return (iconURI != null) ? iconURI.toString() : null;
	}
	
	/**
	 * Gets the duration millisecond.
	 * 
	 * @return
	 */
	public Integer getDurationMillis() {
		Integer durationMillis = null;
		
		Res res = getFirstResource();
		if (res != null) {
			String duration = res.getDuration();
			if (duration != null && !duration.isEmpty()) {
				try {
					// fromTimeString yields seconds, e.g. "0:03:05" gives 185 and so 185000 ms; an
					// unparseable string yields null.
					long durationInSecond = ModelUtil.fromTimeString(duration);
					durationMillis = ((int) durationInSecond) * 1000;
				} catch (Exception e) {
				}
			}
		}
		
		return durationMillis;
	}
}
