/*
 * Serves the ContentDirectory side of a UPnP media server: Browse, Search and an add-to-playlist
 * action turn object IDs into DIDL-Lite results, while subclasses build the actual containers
 * through the abstract create*Container factories. Each object ID is parsed into an
 * ObjectIDDescriptor whose top container and depth pick a branch (songs, albums, artists, genres,
 * folders or playlists). Browse and search go through a cached result, so later requests that the
 * cache accepts reuse one built container instead of rebuilding it. The SystemUpdateID is loaded
 * from ServerPreferences at construction and bumped once when the app version code changes.
 * Otherwise it is bumped through a one-second debounced message on the main looper, and each bump
 * clears both caches, saves the value and fires a SystemUpdateID property change.
 */
package com.pribenix.upnp.device.mediaserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.model.types.CreationResult;
import com.pribenix.upnp.model.types.ObjectIDComponents.TopContainer;
import com.pribenix.upnp.model.types.ObjectIDDescriptor;
import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.service.contentdirectory.ContentDirectoryExceptionEx;
import com.pribenix.upnp.service.contentdirectory.model.BaseContainer;
import com.pribenix.upnp.service.contentdirectory.model.CachedResult;
import com.pribenix.upnp.service.contentdirectory.model.CachedSearchResult;
import com.pribenix.upnp.service.contentdirectory.model.MusicTrack;
import com.pribenix.upnp.utils.LogHelper;
import com.pribenix.upnp.utils.PlaylistManager;
import com.pribenix.upnp.utils.StorageType;
import com.pribenix.upnp.utils.StringUtils;
import com.pribenix.upnp.utils.SystemUtils;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.Item;

public abstract class AbstractServerController implements IServerController {
	protected final String TAG = LogHelper.makeLogTag(getClass());

	/**
	 * Message code the ControlHandler reacts to; it is also the key removeMessages uses to drop a
	 * pending increment.
	 */
	private final int INCREMENT_SYSTEM_UPDATE_ID = 0;
	/**
	 * Delay in milliseconds; bursts of increment requests closer together than this collapse into
	 * one increment.
	 */
	private final int INCREMENT_SYSTEM_UPDATE_ID_DELAY = 1000; // 1sec

	protected Context mContext = null;
	protected UpnpServiceFactory mUpnpServiceFactory = null;
	protected UpnpPlatform mPlatform = null;
	protected PropertyChangeSupport mContentDirectoryPropertyChangeSupport = null;
	/**
	 * Last browse result, reused by browseObjects when the same query comes back; the object
	 * itself is the lock, shared with clearCache.
	 */
	protected CachedResult mCachedResult = new CachedResult();
	/**
	 * Search counterpart of mCachedResult; its cache key also carries the search criteria, and it
	 * is likewise its own lock.
	 */
	protected CachedSearchResult mCachedSearchResult = new CachedSearchResult();
	/**
	 * Changed in place by incrementSystemUpdateID; replaced in the constructor by the saved value
	 * when preferences exist.
	 */
	protected UnsignedIntegerFourBytes mSystemUpdateID = new UnsignedIntegerFourBytes(0);
	protected ServerPreferences mServerPreferences = null;

	private ControlHandler mControlHandler = null;

	protected final PlaylistManager mPlaylistManager;

	/**
	 * Preferences are created and the saved ID loaded before the version check, so a version
	 * change bumps the restored value rather than 0.
	 */
	public AbstractServerController(Context context, UpnpServiceFactory upnpServiceFactory) {
		mContext = context;
		mUpnpServiceFactory = upnpServiceFactory;
		if (mUpnpServiceFactory != null) {
			mPlatform = mUpnpServiceFactory.getPlatform();
		}
		mContentDirectoryPropertyChangeSupport = new PropertyChangeSupport(this);
		mPlaylistManager = new PlaylistManager(mContext);

		// Bound to the main looper, so debounced increments run on the main thread whichever
		// thread asked for them.
		mControlHandler = new ControlHandler(Looper.getMainLooper());

		mServerPreferences = createServerPreferences();
		if (mServerPreferences != null) {
			mSystemUpdateID = new UnsignedIntegerFourBytes(mServerPreferences.getSavedSystemUpdateID());
		}

		// checkAppVersionCode stores the new code as it checks, so after an app update the ID is
		// bumped once, right away and without the one-second delay.
		if (checkAppVersionCode()) {
			incrementSystemUpdateID(false);
		}
	}

	/**
	 * Hook for subclasses; returning null turns off persisting the update ID and the version
	 * check.
	 */
	protected ServerPreferences createServerPreferences() {
		return new ServerPreferences(mContext);
	}

	@Override
	public void startController() {
	}

	@Override
	public void stopController() {
		// Drops any pending debounced increment, so an increment requested in the last second
		// before stopping does not happen.
		mControlHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public PropertyChangeSupport getContentDirectoryPropertyChangeSupport() {
		return mContentDirectoryPropertyChangeSupport;
	}

	/**
	 * UPnP
	 */

	@Override
	public synchronized UnsignedIntegerFourBytes getSystemUpdateID() {
		// Returns the live object that incrementSystemUpdateID changes in place, not a snapshot of
		// it.
		return mSystemUpdateID;
	}

	/**
	 * The public entry point only schedules the increment; the value changes about one second
	 * after the last call in a burst.
	 */
	@Override
	public void incrementSystemUpdateID() {
		// 여러번 갱신시 통합
		incrementSystemUpdateIDDelayed();
	}

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long startingIndex, long requestedCount,
			SortCriterion[] sortCriteria, URI baseURL) throws ContentDirectoryExceptionEx {
		// Filled by browseObjects as an out-parameter; it stays 0 if no branch sets it.
		AtomicInteger totalMatches = new AtomicInteger();
		// Called outside the try, so NO_SUCH_OBJECT and other ContentDirectoryExceptionEx errors
		// reach the client unchanged, while only DIDL generation failures become ACTION_FAILED.
		List<DIDLObject> list = browseObjects(objectID, browseFlag, filter, startingIndex, requestedCount, sortCriteria, baseURL, totalMatches);
		try {
			List<DIDLObject> resultObjects = list;
			DIDLContent didl = new DIDLContent();
			int numberReturned = 0;
			if (resultObjects != null && resultObjects.size() > 0) {
				for (DIDLObject object : resultObjects) {
					didl.addObject(object);
				}
				// NumberReturned is the size of this page while TotalMatches is the container's
				// full child count, for example 20 returned out of 135.
				numberReturned = resultObjects.size();
			}
			String result = new DIDLParser().generate(didl);
			return new BrowseResult(result, numberReturned, totalMatches.get());
		} catch (Exception ex) {
			throw new ContentDirectoryExceptionEx(ErrorCode.ACTION_FAILED, ex.toString());
		}
	}

	@Override
	public List<DIDLObject> browseObjects(String objectID, BrowseFlag browseFlag, String filter, long startingIndex, long requestedCount,
			SortCriterion[] sortCriteria, URI baseURL, AtomicInteger totalMatches) throws ContentDirectoryExceptionEx {
		List<DIDLObject> resultObjects = null;

		// Only parses the ID; validate decides whether it is well formed.
		final ObjectIDDescriptor objectIDDesc = new ObjectIDDescriptor(objectID);
		// INVALID OBJECT ID
		if (!objectIDDesc.validate()) {
			throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
		}

		// Metadata requests ignore startingIndex and requestedCount and return the single object;
		// browseMetadata throws instead of returning null.
		if ((browseFlag != null) && BrowseFlag.METADATA.equals(browseFlag)) {
			DIDLObject object = browseMetadata(objectIDDesc, filter, sortCriteria, baseURL);
			if (object != null) {
				if (LogHelper.isDebug()) {
					LogHelper.i(TAG, browseFlag.toString(),
							String.format("ObjectID: %s, Class: %s, Title: %s", object.getId(), object.getClazz().getValue(), object.getTitle()));
				}
				resultObjects = new ArrayList<DIDLObject>();
				resultObjects.add(object);
				if (totalMatches != null) {
					totalMatches.set(1);
				}
			}
		} else if (objectIDDesc.isRoot()) {
			// The root list is rebuilt on each request, is not cached, and ignores the range, so
			// its size is the total.
			resultObjects = browseRoot(filter, sortCriteria, baseURL);
			if (totalMatches != null) {
				totalMatches.set(resultObjects.size());
			}
		} else {
			// Check, fill and read happen under one lock, so clearCache or another request can't
			// swap the cached container between haveCachedResults and getResultObjects.
			synchronized (mCachedResult) {
				// Example: a client paging a 135-track album with 0/50, 50/50 and 100/50 builds
				// the container on the first call; later pages with the same ID, filter, sort and
				// base URL can come from the saved container if haveCachedResults accepts the new
				// range.
				if (!mCachedResult.haveCachedResults(objectID, filter, startingIndex, requestedCount, sortCriteria, baseURL)) {
					BaseContainer container = browseContainer(objectIDDesc, filter, startingIndex, requestedCount, sortCriteria, baseURL);
					if (container != null) {
						mCachedResult.save(objectID, filter, sortCriteria, baseURL, container);
					}
				}

				resultObjects = mCachedResult.getResultObjects(startingIndex, requestedCount);
				if (totalMatches != null && mCachedResult.getResultContainer() != null) {
					// The total comes from the cached container, so it is the full child count and
					// not the page size.
					totalMatches.set(mCachedResult.getResultContainer().getChildCount());
				}
			}
		}
		return resultObjects;
	}

	protected DIDLObject browseMetadata(ObjectIDDescriptor objectIDDesc, String filter, SortCriterion[] sortCriteria, URI baseURL)
			throws ContentDirectoryExceptionEx {
		// A null descriptor falls through to NO_SUCH_OBJECT.
		if (objectIDDesc != null) {
			DIDLObject resultObject = null;
			if (objectIDDesc.isRoot()) {
				// Synthetic root folder; its child count is TopContainer.getCount(), not a count
				// of containers actually built.
				resultObject = new StorageFolder(objectIDDesc.getObjectID(), objectIDDesc.getParentObjectID(), "root", null, Integer.valueOf(TopContainer.getCount()), null);
			} else if (objectIDDesc.getDepth() == 1) {
				// Depth 1 is a top container: its own container is built with a zero range and
				// shown as a StorageFolder titled after the TopContainer, just as browseRoot lists
				// it.
				BaseContainer container = browseContainer(objectIDDesc, filter, 0, 0, sortCriteria, baseURL);
				if (container != null) {
					container.setTitle(objectIDDesc.getTopContainer().getTitle());
					container.setClazz(StorageFolder.CLASS);
					resultObject = container;
				}
			} else {
				// Look the object up among the children of its parent
				ObjectIDDescriptor parentObjectIDDesc = new ObjectIDDescriptor(objectIDDesc.getParentObjectID());
				// For a depth-2 ID this builds the depth-1 container above it and asks it for the
				// matching child, so each lookup costs a full parent listing.
				BaseContainer container = browseContainer(parentObjectIDDesc, filter, 0, 0, sortCriteria, baseURL);
				if (container != null) {
					resultObject = container.getChildObject(objectIDDesc);
				}
			}
			if (resultObject != null) {
				return resultObject;
			}
		}
		throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
	}

	protected List<DIDLObject> browseRoot(String filter, SortCriterion[] sortCriteria, URI baseURL) {
		List<DIDLObject> rootObjects = new ArrayList<DIDLObject>();

		// When the storage utilities don't support StorageType.INTERNAL_FIRST, the root shows the
		// folder tree directly; with no platform or storage utilities the category view is used.
		boolean isFoldersOnly = false;
		if (mPlatform != null && mPlatform.getStorageUtils() != null) {
			isFoldersOnly = !mPlatform.getStorageUtils().isSupportStorage(StorageType.INTERNAL_FIRST);
		}
		if (!isFoldersOnly) {
			// Each category is built with a zero range; a failing category is printed and left
			// out, so the root may list fewer entries than TopContainer.getCount().
			for (TopContainer topContainer : TopContainer.sortedValues()) {
				ObjectIDDescriptor objectIDDesc = new ObjectIDDescriptor(topContainer.getID());
				try {
					BaseContainer container = browseContainer(objectIDDesc, filter, 0, 0, sortCriteria, baseURL);
					if (container != null) {
						container.setTitle(topContainer.getTitle());
						container.setClazz(StorageFolder.CLASS);
						rootObjects.add(container);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// Without internal storage support the root shows the folder tree directly
			ObjectIDDescriptor foldersContainerIDDescriptor = new ObjectIDDescriptor(TopContainer.FOLDERS.getID());
			try {
				BaseContainer container = browseContainer(foldersContainerIDDescriptor, filter, 0, 0, sortCriteria, baseURL);
				if (container != null) {
					// Containers are added before items, so subfolders come first in the root
					// list.
					rootObjects.addAll(container.getContainers());
					rootObjects.addAll(container.getItems());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return rootObjects;
	}

	protected BaseContainer browseContainer(ObjectIDDescriptor objectIDDesc, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria,
			URI baseURL) throws ContentDirectoryExceptionEx {
		if (objectIDDesc != null) {
			final TopContainer topContainer = objectIDDesc.getTopContainer();
			if (topContainer != null) {
				BaseContainer container = null;
				// Each branch method checks its own depth rules and throws NO_SUCH_OBJECT for
				// depths it does not serve; a descriptor with no top container, or one not in this
				// switch, ends in the throw below.
				switch (topContainer) {
				case SONGS:
					container = browseSongs(objectIDDesc, filter, startingIndex, requestedCount, sortCriteria, baseURL);
					return container;
				case ALBUMS:
					container = browseAlbums(objectIDDesc, filter, startingIndex, requestedCount, sortCriteria, baseURL);
					return container;
				case ARTISTS:
					container = browseArtists(objectIDDesc, filter, startingIndex, requestedCount, sortCriteria, baseURL);
					return container;
				case GENRES:
					container = browseGenres(objectIDDesc, filter, startingIndex, requestedCount, sortCriteria, baseURL);
					return container;
				case FOLDERS:
					container = browseFolder(objectIDDesc, filter, startingIndex, requestedCount, sortCriteria, baseURL);
					return container;
				case PLAYLISTS:
					container = browsePlaylists(objectIDDesc, filter, startingIndex, requestedCount, sortCriteria, baseURL);
					return container;
				default:
					break;
				}
			}
		}
		throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
	}

	protected BaseContainer browseSongs(ObjectIDDescriptor objectIDDesc, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
			throws ContentDirectoryExceptionEx {
		// Songs is a flat list: only the top container itself, at depth 1, exists.
		if (objectIDDesc != null && objectIDDesc.getTopContainer() == TopContainer.SONGS) {
			if (objectIDDesc.getDepth() == 1) {
				BaseContainer container = createAudioContainer(mContext, objectIDDesc, baseURL, null, null);
				// Range and sort are handed to the container; none of the branch methods slices or
				// sorts anything itself.
				container.setRange(startingIndex, requestedCount);
				container.setSortCriteria(sortCriteria);
				return container;
			}
		}
		throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
	}

	protected BaseContainer browseAlbums(ObjectIDDescriptor objectIDDesc, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
			throws ContentDirectoryExceptionEx {
		if (objectIDDesc != null && objectIDDesc.getTopContainer() == TopContainer.ALBUMS) {
			BaseContainer container = null;

			int depth = objectIDDesc.getDepth();
			// Depth 1 lists the albums and depth 2 the tracks of one album; any deeper ID leaves
			// container null and throws.
			if (depth == 1) {
				container = createAlbumContainer(mContext, objectIDDesc, baseURL, null, false, null);
			} else if (depth == 2) {
				container = createAudioContainer(mContext, objectIDDesc, baseURL, null, null);
			}
			if (container != null) {
				container.setRange(startingIndex, requestedCount);
				container.setSortCriteria(sortCriteria);
				return container;
			}
		}
		throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
	}

	protected BaseContainer browseArtists(ObjectIDDescriptor objectIDDesc, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
			throws ContentDirectoryExceptionEx {
		if (objectIDDesc != null && objectIDDesc.getTopContainer() == TopContainer.ARTISTS) {
			BaseContainer container = null;

			int depth = objectIDDesc.getDepth();
			String artistID = objectIDDesc.getArtistID();
			if (depth == 1) {
				container = createArtistContainer(mContext, objectIDDesc, baseURL, null, false, null);
			} else if (depth == 2) {
				// At depth 2 an artist ID of "0" gives a plain track listing, while any other
				// artist gives that artist's albums with asAll set to true; depth 3 gives tracks.
				if ("0".equals(artistID)) {
					container = createAudioContainer(mContext, objectIDDesc, baseURL, null, null);
				} else {
					container = createAlbumContainer(mContext, objectIDDesc, baseURL, null, true, null);
				}
			} else if (depth == 3) {
				container = createAudioContainer(mContext, objectIDDesc, baseURL, null, null);
			}
			if (container != null) {
				container.setRange(startingIndex, requestedCount);
				container.setSortCriteria(sortCriteria);
				return container;
			}
		}
		throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
	}

	protected BaseContainer browseGenres(ObjectIDDescriptor objectIDDesc, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
			throws ContentDirectoryExceptionEx {
		if (objectIDDesc != null && objectIDDesc.getTopContainer() == TopContainer.GENRES) {
			BaseContainer container = null;

			int depth = objectIDDesc.getDepth();
			String genreID = objectIDDesc.getGenreID();
			if (depth == 1) {
				container = createGenreContainer(mContext, objectIDDesc, baseURL, null, false, null);
			} else if (depth == 2) {
				// At depth 2 a genre ID of "0" gives tracks, while any other genre gives its
				// artists with showAllAlbums true; depth 3 gives tracks.
				if ("0".equals(genreID)) {
					container = createAudioContainer(mContext, objectIDDesc, baseURL, null, null);
				} else {
					container = createArtistContainer(mContext, objectIDDesc, baseURL, null, true, null);
				}
			} else if (depth == 3) {
				container = createAudioContainer(mContext, objectIDDesc, baseURL, null, null);
			}
			if (container != null) {
				container.setRange(startingIndex, requestedCount);
				container.setSortCriteria(sortCriteria);
				return container;
			}
		}
		throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
	}

	protected BaseContainer browseFolder(ObjectIDDescriptor objectIDDesc, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
			throws ContentDirectoryExceptionEx {
		if (objectIDDesc != null && objectIDDesc.getTopContainer() == TopContainer.FOLDERS) {
			// Folders accept any depth; the folder factory alone decides what the ID refers to.
			BaseContainer container = createFolderContainer(mContext, objectIDDesc, baseURL, null, null);
			container.setRange(startingIndex, requestedCount);
			container.setSortCriteria(sortCriteria);
			return container;
		}
		throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
	}

	protected BaseContainer browsePlaylists(ObjectIDDescriptor objectIDDesc, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
			throws ContentDirectoryExceptionEx {
		if (objectIDDesc != null && objectIDDesc.getTopContainer() == TopContainer.PLAYLISTS) {
			BaseContainer container = null;

			int depth = objectIDDesc.getDepth();
			if (depth == 1) {
				// Depth 1 lists the playlists and depth 2 the tracks of one playlist; deeper IDs
				// throw.
				container = createPlaylistContainer(mContext, objectIDDesc, baseURL, null, false, null);
			} else if (depth == 2) {
				container = createAudioContainer(mContext, objectIDDesc, baseURL, null, null);
			}
			if (container != null) {
				container.setRange(startingIndex, requestedCount);
				container.setSortCriteria(sortCriteria);
				return container;
			}
		}
		throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
	}

	@Override
	public BrowseResult search(String containerID, String searchCriteria, String filter, long startingIndex, long requestedCount, SortCriterion[] sortCriteria, URI baseURL)
			throws ContentDirectoryExceptionEx {
		ObjectIDDescriptor objectIDDesc = new ObjectIDDescriptor(containerID);
		// INVALID OBJECT ID
		if (!objectIDDesc.validate()) {
			throw new ContentDirectoryExceptionEx(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
		}

		int totalMatches = 0;

		List<DIDLObject> resultObjects;
		// Same check-then-fill pattern as browseObjects, but the search criteria are part of the
		// cache key, so a different query on the same container rebuilds it.
		synchronized (mCachedSearchResult) {
			if (!mCachedSearchResult.haveCachedResults(containerID, filter, startingIndex, requestedCount, sortCriteria, baseURL, searchCriteria)) {
				// The factory receives no range or sort; getResultObjects below takes
				// startingIndex and requestedCount.
				BaseContainer container = createSearchContainer(mContext, objectIDDesc, baseURL, null, searchCriteria);
				mCachedSearchResult.save(containerID, filter, sortCriteria, baseURL, container, searchCriteria);
			}

			resultObjects = mCachedSearchResult.getResultObjects(startingIndex, requestedCount);
			if (mCachedSearchResult.getResultContainer() != null) {
				totalMatches = mCachedSearchResult.getResultContainer().getChildCount();
			}
		}

		// Only DIDL generation is inside the try, and its errors become ACTION_FAILED.
		try {
			DIDLContent didl = new DIDLContent();
			int numberReturned = 0;
			if (resultObjects != null && resultObjects.size() > 0) {
				for (DIDLObject object : resultObjects) {
					didl.addObject(object);
				}
				numberReturned = resultObjects.size();
			}
			String result = new DIDLParser().generate(didl);
			return new BrowseResult(result, numberReturned, totalMatches);
		} catch (Exception ex) {
			throw new ContentDirectoryExceptionEx(ErrorCode.ACTION_FAILED, ex.toString());
		}
	}

	/**
	 * Both arguments are DIDL-Lite documents: playlist names the target container and elements
	 * lists the tracks or containers to append; the result carries the target container ID and a
	 * DIDL rendering of its tracks.
	 */
	@Override
	public CreationResult addToPlaylist(String playlist, String elements, URI baseURL) throws ContentDirectoryExceptionEx {
		try {
			Container playlistContainer = null;
			DIDLParser parser = new DIDLParser();
			if (playlist != null && !playlist.isEmpty()) {
				DIDLContent didlPlaylist = parser.parse(playlist);
				List<Container> containers = didlPlaylist.getContainers();
				if (containers != null && containers.size() > 0) {
					// Only the first container in the playlist DIDL is used; any others are
					// ignored.
					playlistContainer = containers.get(0);
				}
			}
			if (playlistContainer == null) {
				throw new ContentDirectoryExceptionEx(ErrorCode.INVALID_ARGS, "Invalid Playlist Container");
			}

			String playlistID = null;
			String playlistContainerID = playlistContainer.getId();
			String playlistName = playlistContainer.getTitle();
			ObjectIDDescriptor playlistContainerIDDesc = null;
			// An ID means an existing playlist and must decode to a playlist ID; without an ID, a
			// non-empty title creates a new playlist.
			if (playlistContainerID != null && !playlistContainerID.isEmpty()) {
				playlistContainerIDDesc = new ObjectIDDescriptor(playlistContainerID);
				playlistID = playlistContainerIDDesc.getPlaylistID();
				if (playlistID == null || playlistID.isEmpty()) {
					throw new ContentDirectoryExceptionEx(ErrorCode.INVALID_ARGS, "Invalid Playlist Container");
				}
			} else if (playlistName != null && !playlistName.isEmpty()) {
				playlistID = mPlaylistManager.createPlaylist(playlistName);
				// Example: if createPlaylist returns "12", the new ID is the PLAYLISTS top ID
				// followed by "$12", a depth-2 ID that browsePlaylists serves through
				// createAudioContainer.
				playlistContainerID = new StringBuilder().append(TopContainer.PLAYLISTS.getID()).append('$').append(playlistID).toString();
				playlistContainerIDDesc = new ObjectIDDescriptor(playlistContainerID);
			}
			// Reached when there is neither ID nor title, or when createPlaylist returned nothing.
			if (playlistID == null || playlistID.isEmpty()) {
				throw new ContentDirectoryExceptionEx(ErrorCode.INVALID_ARGS, "Invalid Playlist Container");
			}

			if (elements != null && !elements.isEmpty()) {
				DIDLContent didlElements = parser.parse(elements);
				List<String> audioIDs = new ArrayList<String>();
				// Container
				List<Container> containers = didlElements.getContainers();
				// Each element container is expanded to its tracks through getChildItems; only
				// children whose IDs carry an audio ID are kept.
				for (Container container : containers) {
					// Get Items
					List<Item> childItems = getChildItems(container.getId(), baseURL);
					if (childItems != null) {
						for (Item childItem : childItems) {
							String objectID = childItem.getId();
							if (objectID != null && !objectID.isEmpty()) {
								String audioID = new ObjectIDDescriptor(objectID).getAudioID();
								if (audioID != null && !audioID.isEmpty()) {
									if (LogHelper.isDebug()) {
										LogHelper.d(TAG, "AddToPlaylist", String.format("Add folder(%s) - %s(%s)", container.getTitle(), childItem.getTitle(), objectID));
									}
									audioIDs.add(audioID);
								}
							}
						}
					}
				}
				// Item
				List<Item> items = didlElements.getItems();
				// Loose items come after all expanded containers, so the final order is container
				// tracks first, then items.
				for (Item item : items) {
					if (MusicTrack.CLASS.equals(item)) {
						String objectID = item.getId();
						if (objectID != null && !objectID.isEmpty()) {
							String audioID = new ObjectIDDescriptor(objectID).getAudioID();
							if (audioID != null && !audioID.isEmpty()) {
								audioIDs.add(audioID);
							}
						}
					}
				}
				// Add Playlist
				if (audioIDs.size() > 0) {
					mPlaylistManager.addToPlaylist(playlistID, audioIDs.toArray(new String[audioIDs.size()]));
				}
			}

			// Renders the playlist contents after the additions, titled with the name from the
			// request DIDL.
			Container container = createAudioContainer(mContext, playlistContainerIDDesc, baseURL, playlistName, null);
			DIDLContent didl = new DIDLContent();
			didl.addContainer(container);

			String result = parser.generate(didl);
			return new CreationResult(playlistContainerID, result);
		} catch (ContentDirectoryExceptionEx ex) {
			// Argument errors thrown above pass through as they are; any other failure, parse
			// errors included, becomes ACTION_FAILED.
			throw ex;
		} catch (Exception ex) {
			throw new ContentDirectoryExceptionEx(ErrorCode.ACTION_FAILED, ex.toString());
		}
	}

	/**
	 * Rewrites a container ID into one whose browse yields tracks, then returns that container's
	 * items; gives null for root, invalid IDs, or containers it can't expand.
	 */
	protected List<Item> getChildItems(String containerID, URI baseURL) {
		if (containerID != null && !containerID.isEmpty()) {
			ObjectIDDescriptor containerIDDesc = new ObjectIDDescriptor(containerID);
			if (containerIDDesc.validate() && !containerIDDesc.isRoot()) {
				int depth = containerIDDesc.getDepth();
				// Depth-1 IDs and IDs whose last segment is already "0" are browsed unchanged.
				if (depth > 1 && !"0".equals(containerIDDesc.getLastObjectID())) {
					switch (containerIDDesc.getTopContainer()) {
					case ALBUMS:
						if (depth < 2) {
							containerID += "$0";
						}
						break;
					case ARTISTS:
						// Example: an artist ID at depth 2 gets "$0" appended, reaching depth 3,
						// which browseArtists turns into an audio container.
						if (depth < 3) {
							containerID += "$0";
						}
						break;
					case GENRES:
						if (depth < 3) {
							containerID += "$0";
						}
						break;
					// Folders below depth 3 give no items; deeper IDs ending in a numeric segment
					// get "$0" appended, and any other last segment gives null.
					case FOLDERS:
						if (depth < 3) {
							return null;
						} else if (StringUtils.isNumeric(containerIDDesc.getLastObjectID())) {
							containerID += "$0";
						} else {
							return null;
						}
						break;
					// Playlist IDs are browsed unchanged.
					case PLAYLISTS:
						if (depth < 2) {
							return null;
						}
						break;
					// Other top containers, such as SONGS, give null once the depth exceeds 1.
					default:
						return null;
					}
				}
				try {
					// Zero range and no sort; a failure is printed and leads to null.
					BaseContainer container = browseContainer(new ObjectIDDescriptor(containerID), null, 0, 0, null, baseURL);
					if (container != null) {
						return container.getItems();
					}
				} catch (ContentDirectoryExceptionEx ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Subclass factories that build the containers; rootTitle is null in every call except
	 * addToPlaylist, which passes the playlist name, and filter is null in every call in this
	 * class.
	 */
	protected abstract BaseContainer createSearchContainer(Context context, ObjectIDDescriptor containerIDDesc, URI baseURL, String rootTitle, String searchCriteria);

	protected abstract BaseContainer createAudioContainer(Context context, ObjectIDDescriptor containerIDDesc, URI baseURL, String rootTitle, String filter);

	protected abstract BaseContainer createAlbumContainer(Context context, ObjectIDDescriptor containerIDDesc, URI baseURL, String rootTitle, boolean asAll, String filter);

	protected abstract BaseContainer createArtistContainer(Context context, ObjectIDDescriptor containerIDDesc, URI baseURL, String rootTitle, boolean showAllAlbums, String filter);

	protected abstract BaseContainer createGenreContainer(Context context, ObjectIDDescriptor containerIDDesc, URI baseURL, String rootTitle, boolean showAllAlbums, String filter);

	protected abstract BaseContainer createFolderContainer(Context context, ObjectIDDescriptor containerIDDesc, URI baseURL, String rootTitle, String filter);

	protected abstract BaseContainer createPlaylistContainer(Context context, ObjectIDDescriptor containerIDDesc, URI baseURL, String rootTitle, boolean asAll, String filter);

	/**
	 * Writes the current code as a side effect, so it returns true at most once per change;
	 * without preferences it returns false.
	 */
	protected boolean checkAppVersionCode() {
		if (mServerPreferences != null) {
			int savedAppVersionCode = mServerPreferences.getSavedAppVersionCode();
			int appVersionCode = SystemUtils.getAppVersionCode(mContext);
			if (savedAppVersionCode != appVersionCode) {
				mServerPreferences.setSavedAppVersionCode(appVersionCode);
				return true;
			}
		}
		return false;
	}

	protected void incrementSystemUpdateIDDelayed() {
		// 여러번 갱신시 통합
		mControlHandler.removeMessages(INCREMENT_SYSTEM_UPDATE_ID);
		mControlHandler.sendEmptyMessageDelayed(INCREMENT_SYSTEM_UPDATE_ID, INCREMENT_SYSTEM_UPDATE_ID_DELAY);
	}

	/**
	 * Inner handler so it can call incrementSystemUpdateID; message codes other than
	 * INCREMENT_SYSTEM_UPDATE_ID are ignored.
	 */
	class ControlHandler extends Handler {
		public ControlHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case INCREMENT_SYSTEM_UPDATE_ID:
				incrementSystemUpdateID(true);
				break;
			}
		}
	};

	protected void incrementSystemUpdateID(boolean sendEvent) {
		// The old value is captured before the in-place increment so the event can carry both
		// values.
		final Long oldSystemUpdateID = mSystemUpdateID.getValue();
		mSystemUpdateID.increment(true); // Wraps around at max to 1
		// Both caches are cleared before the event is fired, so browses made after it rebuild
		// their results.
		clearCache();
		if (mServerPreferences != null) {
			// Persisted so the count continues across restarts instead of going back to 0.
			mServerPreferences.setSavedSystemUpdateID(mSystemUpdateID.getValue());
		}
		if (mContentDirectoryPropertyChangeSupport != null) {
			// Firing under the support's monitor keeps events from concurrent increments in
			// sequence.
			synchronized (mContentDirectoryPropertyChangeSupport) {
				if (LogHelper.isDebug()) {
					LogHelper.e(TAG, "ContentDirectory Event", "Send SystemUpdateID Event(" + mSystemUpdateID.getValue() + ")");
				}
				mContentDirectoryPropertyChangeSupport.firePropertyChange("SystemUpdateID", oldSystemUpdateID, mSystemUpdateID.getValue());
			}
		}
	}

	/**
	 * Locks each cache with the same monitor that browseObjects and search hold, so a clear waits
	 * for a lookup in progress.
	 */
	protected void clearCache() {
		synchronized (mCachedResult) {
			mCachedResult.clear();
		}
		synchronized (mCachedSearchResult) {
			mCachedSearchResult.clear();
		}
	}
}
