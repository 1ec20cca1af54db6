/*
 * Extends jUPnP's MusicTrack with convenience constructors and with accessors that work on strings
 * and on the first resource. The single-genre constructor wraps its genre and album-art values in
 * one-element arrays and delegates to the array constructor. That constructor calls super and then
 * sets only the optional fields that are present. The full constructor adds the class, the
 * description and one Res built from the URI, protocol info, size, duration, bit depth and sample
 * rate. The resource getters all read getFirstResource, and album-art URIs are stored as
 * ALBUM_ART_URI properties, each tagged with a DLNA JPEG_TN profile attribute.
 */
package com.pribenix.upnp.model.item;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.ModelUtil;
import org.jupnp.support.model.DIDLAttribute;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;

public class MusicTrackImpl extends MusicTrack {

	public MusicTrackImpl() {
		super();
	}
	
	/**
	 * Copy constructor that DIDLObjectBuilder uses to wrap parsed items.
	 */
	public MusicTrackImpl(Item other) {
		super(other);
	}
	
	public MusicTrackImpl(
			String id, 
			String parentID, 
			String title, 
			String creator, 
			String album,
			String artist,
			String genre, 
			Integer originalTrackNumber,
			String date,
			String albumArtURI, 
			Res... resource) {
		// A null genre or album-art URI becomes a null array, so the next constructor skips it
		// instead of storing an array that holds null.
		this(id, 
				parentID, 
				title, 
				creator, 
				album, 
				artist,
				(genre != null) ? new String[] { genre } : null, 
				originalTrackNumber,
				date,
				(albumArtURI != null) ? new String[] { albumArtURI } : null, 
				resource);
	}
	
	public MusicTrackImpl(
			String id, 
			String parentID, 
			String title, 
			String creator, 
			String album,
			String artist,
			String[] genres, 
			Integer originalTrackNumber,
			String date,
			String[] albumArtURIs,
			Res... resource) {
		super(id, parentID, title, creator, album, artist, resource);
		
		// Null arguments leave the values from super untouched; an empty date is also skipped.
		if (genres != null) {
			setGenres(genres);
		}
		if (originalTrackNumber != null) {
			setOriginalTrackNumber(originalTrackNumber);
		}
		if (date != null && !date.isEmpty()) {
			setDate(date);
		}
		if (albumArtURIs != null) {
			setAlbumArtURIs(albumArtURIs);
		}
	}
	
	/**
	 * Constructor that also sets the class, the description and a single resource.
	 * 
	 * @param id
	 * @param parentID
	 * @param title
	 * @param creator
	 * @param clazz
	 * @param album
	 * @param artist
	 * @param genre
	 * @param originalTrackNumber
	 * @param date
	 * @param albumArtURI
	 * @param description
	 * @param uri
	 * @param protocolInfo
	 * @param fileSize
	 * @param duration		Milliseconds
	 * @param bitdepth
	 * @param samplerate
	 */
	public MusicTrackImpl(
			String id, 
			String parentID, 
			String title, 
			String creator, 
			String clazz, 
			String album,
			String artist,
			String genre, 
			Integer originalTrackNumber,
			String date,
			String albumArtURI, 
			String description, 
			String uri, 
			String protocolInfo, 
			Long fileSize, 
			Integer duration, 
			Long bitdepth, 
			Long samplerate) {
		// Passes no Res arguments, so the Res added below is the first resource that the getters
		// read.
		this(id, 
				parentID, 
				title, 
				creator, 
				album, 
				artist, 
				genre, 
				originalTrackNumber, 
				date, 
				albumArtURI);
		
		if (clazz != null && !clazz.isEmpty()) {
			setClazz(new Class(clazz));
		}
		
		// The description is set even when it is null.
		setDescription(description);
		
		Res res = new Res((protocolInfo != null) ? new ProtocolInfo(protocolInfo) : null, fileSize, uri);
		if (duration != null) {
			// Milliseconds are integer-divided to seconds before formatting, so 215750 ms becomes
			// 215 s (3 min 35 s) and the 750 ms remainder is lost.
			String formattedDuration = ModelUtil.toTimeString(duration/1000);
			res.setDuration(formattedDuration);
		}
		// Null bit depth or sample rate values are passed through unchanged.
		res.setBitsPerSample(bitdepth);
		res.setSampleFrequency(samplerate);
		
		addResource(res);
	}
	
	/**
	 * Replaces all artists with one property per element; the array must not be null because it is
	 * iterated without a check.
	 */
	public void setArtists(String[] artists) {
		removeProperties(DIDLObject.Property.UPNP.ARTIST.class);
		for (String artist : artists) {
			addProperty(new DIDLObject.Property.UPNP.ARTIST(new PersonWithRole(artist)));
		}
	}
	
	public URI getFirstAlbumArtURI() {
		return getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
	}
	
	public URI[] getAlbumArtURIs() {
		URI[] uris = null;
		
		List<URI> list = getPropertyValues(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		uris = list.toArray(new URI[list.size()]);
		
		return uris;
	}
	
	/**
	 * Replaces all existing album-art properties; a null array only clears them.
	 */
	public void setAlbumArtURIs(URI[] uris) {
		removeProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);

		if (uris != null) {
			for (URI uri : uris) {
				DIDLObject.Property.UPNP.ALBUM_ART_URI albumArtURIProperty = new DIDLObject.Property.UPNP.ALBUM_ART_URI(uri);

				// Every URI gets the dlna:profileID attribute "JPEG_TN" in the DLNA metadata
				// namespace, whatever the image actually is.
				Property.DLNA.PROFILE_ID pId = new DIDLObject.Property.DLNA.PROFILE_ID(new DIDLAttribute("urn:schemas-dlna-org:metadata-1-0/", "dlna", "JPEG_TN"));
				albumArtURIProperty.addAttribute(pId);

				addProperty(albumArtURIProperty);
			}
		}
	}
	
	public void setAlbumArtURIs(String[] uris) {
		if (uris != null) {
			ArrayList<URI> uriList = new ArrayList<URI>();
			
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
	
	/**
	 * Returns the raw class value, such as "object.item.audioItem.musicTrack", with its case
	 * unchanged.
	 */
	public String getClazzString() {
		return (clazz != null) ? clazz.getValue() : null;
	}
	
	/**
	 * Gets the first artist.
	 * 
	 * @return
	 */
	public String getFirstArtistString() {
		PersonWithRole artist = getFirstArtist();
		return (artist != null) ? artist.getName() : null;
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
			// Returns the full protocol info string, for example "http-get:*:audio/mpeg:*".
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
			// Only the content-format field is returned, so "http-get:*:audio/mpeg:*" gives
			// "audio/mpeg".
			mimeType = res.getProtocolInfo().getContentFormat();
		}
		
		return mimeType;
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
					// The parsed duration is in seconds, so "0:03:35" gives 215 and then 215000
					// ms. The int multiplication wraps for durations above 2147483 seconds, and an
					// unparseable string silently yields null.
					long durationInSecond = ModelUtil.fromTimeString(duration);
					durationMillis = ((int) durationInSecond) * 1000;
				} catch (Exception e) {
				}
			}
		}
		
		return durationMillis;
	}
	
	/**
	 * Gets the bit depth.
	 * 
	 * @return
	 */
	public Long getBitdepth() {
		Long bitdepth = null;
		
		Res res = getFirstResource();
		if (res != null) {
			// Null when there is no resource or the resource has no bit depth set.
			bitdepth = res.getBitsPerSample();
		}
		
		return bitdepth;
	}
	
	/**
	 * Gets the sample frequency
	 * 
	 * @return
	 */
	public Long getSamplerate() {
		Long samplerate = null;
		
		Res res = getFirstResource();
		if (res != null) {
			// Null when there is no resource or the resource has no sample frequency set.
			samplerate = res.getSampleFrequency();
		}
		
		return samplerate;
	}
}
