/*
 * Looks up one music track on the local media server by building a DIDL object ID and running a
 * metadata browse for it. An ID is either the songs container followed by "$" and an audio ID, or
 * the folders container, "$", a storage type ID, "$" and the URI-encoded file path. getMusicTrack
 * needs the factory's platform and server controller, plus a base URL built from the local IP
 * address. If any of these is missing, the browse fails, or no MusicTrackImpl comes back, the
 * result is null.
 */
package com.pribenix.upnp.model.didl;

import android.net.Uri;

import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.device.mediaserver.IServerController;
import com.pribenix.upnp.model.item.MusicTrackImpl;
import com.pribenix.upnp.model.types.ObjectIDComponents;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.utils.StorageType;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLObject;

public class DIDLObjectRetriever {
	public static MusicTrackImpl getMusicTrackWithAudioID(UpnpServiceFactory factory, int audioID) {
		// For example, audioID 42 gives the songs container ID followed by "$42".
		String objectID = new StringBuilder().append(ObjectIDComponents.TopContainer.SONGS.getID()).append('$').append(audioID).toString();
		return getMusicTrack(factory, objectID);
	}
	
	public static MusicTrackImpl getMusicTrackWithFilePath(UpnpServiceFactory factory, String path) {
		MusicTrackImpl track = null;
		
		if (path != null && !path.isEmpty()) {
			File file = new File(path);
			// The file must exist and be readable on this device; otherwise no lookup happens and
			// null is returned.
			if (file.exists() && file.canRead()) {
				StorageType storageType = null;
				
				// Get storageType
				if (factory != null 
						&& factory.getPlatform() != null 
						&& factory.getPlatform().getStorageUtils() != null) {
					storageType = factory.getPlatform().getStorageUtils().getStorageTypeWithPathname(path);
				}
				
				// If the storage utilities cannot map the path to a storage type, the lookup is
				// skipped.
				if (storageType != null) {
					// Uri.encode escapes "/" and "$", so "/sdcard/a.mp3" becomes
					// "%2Fsdcard%2Fa.mp3" and the path cannot add extra "$" separators to the ID.
					String objectID = new StringBuilder().append(ObjectIDComponents.TopContainer.FOLDERS.getID()).append('$').append(storageType.getID()).append('$').append(Uri.encode(path)).toString();
					track = getMusicTrack(factory, objectID);
				}
			}
		}
		
		return track;
	}
	
	private static MusicTrackImpl getMusicTrack(UpnpServiceFactory factory, String objectID) {
		MusicTrackImpl track = null;
		
		if (factory != null && objectID != null && !objectID.isEmpty()) {
			UpnpPlatform platform = factory.getPlatform();
			IServerController controller = factory.getServerController();
			
			if (platform != null && controller != null) {
				URI baseURL = getBaseURL(platform);
				if (baseURL != null) {
					List<DIDLObject> objects = null;
					// A METADATA browse asks for the object itself rather than its children;
					// exceptions are printed and leave objects null.
					try {
						// Just one item
						objects = controller.browseObjects(objectID, 
								BrowseFlag.METADATA, 
								null, 
								0l, 
								0l, 
								null, 
								baseURL, 
								null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Only the first result that is a MusicTrackImpl is returned; results of any
					// other type, such as AudioBroadcastImpl, are ignored.
					if (objects != null && objects.size() > 0) {
						for (DIDLObject object : objects) {
							if (object instanceof MusicTrackImpl) {
								track = (MusicTrackImpl) object;
								break;
							}
						}
					}
				}
			}
		}
		
		return track;
	}
	
	// Builds the serving base URL from the device's local IP address
	private static URI getBaseURL(UpnpPlatform platform) {
		URI url = null;

		if (platform != null && platform.getNetworkUtils() != null) {
			try {
				String ip = platform.getNetworkUtils().getLocalIPAddress();
				if (ip != null && !ip.isEmpty()) {
					String path = "http://" + ip;
					url = URI.create(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return url;
	}
}
