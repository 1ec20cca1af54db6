/*
 * Converts jUPnP DIDL objects and DIDL-Lite XML strings into this project's container and item
 * types, and back again. parseMetaData parses XML with DIDLParser and keeps the first container,
 * or the first item when there is no container. It passes that object to buildDIDL, which wraps
 * containers in ContainerImpl and picks MusicTrackImpl or AudioBroadcastImpl for items, first by
 * Java type and then by class string. generateMetaData serializes a single object, and the build
 * overloads that take an ID or a path delegate to DIDLObjectRetriever.
 */
package com.pribenix.upnp.model.didl;

import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.model.container.ContainerImpl;
import com.pribenix.upnp.model.item.AudioBroadcastImpl;
import com.pribenix.upnp.model.item.MusicTrackImpl;

import java.util.List;
import java.util.Locale;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioBroadcast;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;

public class DIDLObjectBuilder {
	/**
	 * parseMetaData treats this exact string like empty metadata and returns null without parsing.
	 */
	public static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
	/**
	 * Lowercase fragments that buildItem matches against the lowercased upnp:class value.
	 */
	private final String AUDIOITEM = "audioitem";
	private final String MUSICTRACK = "musictrack";
	private final String AUDIOBROADCAST = "audiobroadcast";
	
	/**
	 * Instances are only created inside this class's static helpers.
	 */
	private DIDLObjectBuilder() {}
	
	public static DIDLObject build(DIDLObject object) {
		return (new DIDLObjectBuilder()).buildDIDL(object);
	}
	
	public static MusicTrackImpl build(UpnpServiceFactory upnpServiceFactory, int audioID) {
		return DIDLObjectRetriever.getMusicTrackWithAudioID(upnpServiceFactory, audioID);
	}
	
	public static MusicTrackImpl build(UpnpServiceFactory upnpServiceFactory, String filepath) {
		return DIDLObjectRetriever.getMusicTrackWithFilePath(upnpServiceFactory, filepath);
	}
	
	public static DIDLObject parseMetaData(String metadata) {
		DIDLObject object = null;
		
		// Null, empty or NOT_IMPLEMENTED metadata all skip parsing and produce a null result.
		if (metadata != null 
				&& !metadata.isEmpty() 
				&& !NOT_IMPLEMENTED.equals(metadata)) {
			DIDLContent content = null;
			DIDLParser parser = new DIDLParser();
			
			// A parse failure is printed and leaves content null, so the method returns null.
			try {
				content = parser.parse(metadata);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (content != null) {
				// First<Container> as our object
				List<Container> containers = content.getContainers();
				// Containers take priority: content holding one container and three items yields a
				// ContainerImpl.
				if (containers != null && containers.size() > 0) {
					object = (new DIDLObjectBuilder()).buildDIDL(containers.get(0));
				}
				else {
					// First<Item> as our object
					List<Item> items = content.getItems();
					if (items != null && items.size() > 0) {
						object = (new DIDLObjectBuilder()).buildDIDL(items.get(0));
					}
				}
			}
		}
		
		return object;
	}
	
	public static String generateMetaData(DIDLObject object) {
		// An empty string is returned both for a null object and for a generation failure.
		String metadata = "";
		
		if (object != null) {
			DIDLContent content = new DIDLContent();
			content.addObject(object);
			DIDLParser parser = new DIDLParser();

			try {
				metadata = parser.generate(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return metadata;
	}
	
	public DIDLObject buildDIDL(DIDLObject object) {
		if (object != null) {
			// A DIDLObject that is neither a Container nor an Item falls through to null.
			if (object instanceof Container)
				return buildContainer((Container) object);
			else if (object instanceof Item)
				return buildItem((Item) object);
		}
		
		return null;
	}

	private DIDLObject buildContainer(Container container) {
		return (container != null) ? new ContainerImpl(container) : null;
	}

	private DIDLObject buildItem(Item item) {
		// MusicTrack and AudioBroadcast both extend AudioItem in jUPnP, so the AudioItem check
		// must stay last or it would turn every broadcast into a MusicTrackImpl.
		if (item instanceof MusicTrack) {
			return new MusicTrackImpl(item);
		}
		else if (item instanceof AudioBroadcast) {
			return new AudioBroadcastImpl(item);
		}
		else if (item instanceof AudioItem) {
			return new MusicTrackImpl(item);
		}
		else {
			// If it reached here, we still can't determine the type
			String clazz = getClazz(item);
			if (clazz != null) {
				if (clazz.endsWith(MUSICTRACK)) {
					return new MusicTrackImpl(item);
				}
				else if (clazz.endsWith(AUDIOBROADCAST)) {
					return new AudioBroadcastImpl(item);
				}
				else if (clazz.contains(AUDIOITEM)) {
					return new MusicTrackImpl(item);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Lowercases with Locale.US so that matching does not depend on the device locale, and returns
	 * "" rather than null when no class value is present.
	 */
	private String getClazz(DIDLObject object) {
		if (object != null) {
			DIDLObject.Class clazz = object.getClazz();
			if (clazz != null) {
				String value = clazz.getValue();
				if (value != null) {
					return value.toLowerCase(Locale.US);
				}
			}
		}
		
		return "";
	}
}
