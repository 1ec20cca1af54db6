package com.pribenix.upnp.service.contentdirectory.model;

import com.pribenix.upnp.model.item.MusicTrackImpl;
import com.pribenix.upnp.model.types.ObjectIDDescriptor;

import org.jupnp.support.model.Res;

/**
 * This is the UPnP track object.
 */
public class MusicTrack extends MusicTrackImpl {
	
	/**
	 * The description of the ID of the object.
	 */
	protected ObjectIDDescriptor mObjectID = null;
	
	
	/**
	 * Constructor of a music track.
	 * First object describes the ID of the object, then the parent ID, after that almost each property has their own parameters.
	 * @param objectID The object ID of this object. First value of this parameter is the object ID and the second value is the parent object ID of this object.
	 * @param title The title of the object.
	 * @param creator The name of the creator of this object.
	 * @param album The album name in which this object belongs to.
	 * @param artist The artist name in which this object belongs to.
	 * @param genre The genre of this object.
	 * @param track The track number of this object in the album.
	 * @param date The recording date of this object.
	 * @param albumArtURI The URI of the album art of the album the object belongs to.
	 * @param resource The resource information of this object.
	 */
	public MusicTrack(ObjectIDDescriptor objectID, String title, String creator, String album, String artist, String genre, Integer track, String date, String albumArtURI, Res... resource) {
		// objectID must be non-null. It supplies both the ID and the parent ID.
		super(objectID.getObjectID(), objectID.getParentObjectID(), title, creator, album, artist, genre, track, date, albumArtURI, resource);
		mObjectID = objectID;
	}
	
	
	/**
	 * Returns the object ID.
	 * @return the object ID.
	 */
	public ObjectIDDescriptor getObjectID() {
		return mObjectID;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MusicTrack setDate(String date) {
		// Compact dates are stored in dashed form.
		super.setDate(convertDate(date));
		return this;
	}
	
	
	/**
	 * Converts given date into the correct format.
	 * @param date The original date text.
	 * @return The converted date text.
	 */
	protected String convertDate(String date) {
		// A date that already contains a dash is returned unchanged. So is a date shorter than 4
		// characters, because the builder stays empty.
		if ((date != null) && (date.isEmpty() == false) && (date.indexOf("-") < 0)) {
			// Let's make a new date string
			StringBuilder dateBuilder = new StringBuilder();
			// E.g. "20120315" becomes "2012-03-15", "20120300" becomes "2012-03", and "201200"
			// becomes "2012".
			if (date.length() >= 4) {
				// Let's cut the year
				String year = date.substring(0, 4);
				dateBuilder.append(year);
				
				if (date.length() >= 6) {
					// Let's cut the month
					String month = date.substring(4, 6);
					// A month of 00 drops the day as well.
					if ("00".equals(month) == false) {
						dateBuilder.append("-" + month);
						if (date.length() >= 8) {
							// Let's cut the day
							String day = date.substring(6, 8);
							if ("00".equals(day) == false) {
								dateBuilder.append("-" + day);
							}
						}
					}
				}
			}
			
			if (dateBuilder.length() > 0) {
				date = dateBuilder.toString();
			}
		}
		
		return date;
	}
	
}
