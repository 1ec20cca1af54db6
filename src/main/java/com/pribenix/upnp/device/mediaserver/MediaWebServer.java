/*
 * Serves audio files and album-art images over HTTP by extending NanoHTTPD's SimpleWebServer. Each
 * request URI is classified through the platform's server URI helper as album art or an audio
 * item, and its trailing ID is decoded. A numeric ID resolves to a MediaStore row, and any other
 * ID is treated as a file path that must lie on one of the platform's storages. The resolved file
 * is streamed by serveFile with DLNA headers added, and responses backed by a file are registered
 * with the session manager so they can be force-closed later. A wake lock is acquired before each
 * response is sent and released with a delay afterwards.
 */
package com.pribenix.upnp.device.mediaserver;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.pribenix.upnp.platform.UpnpPlatform;
import com.pribenix.upnp.utils.LogHelper;
import com.pribenix.upnp.utils.MIMEType;
import com.pribenix.upnp.utils.StringUtils;
import com.pribenix.upnp.utils.SystemUtils;
import com.pribenix.upnp.utils.WakeLockManager;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class MediaWebServer extends SimpleWebServer {
	private final String TAG = LogHelper.makeLogTag(getClass());
	
	private final Context mContext;
	private final UpnpPlatform mPlatform;
	
	private final HTTPSessionManager mSessionManager;
	private WakeLockManager mWakeLockManager = null;
	
	private static final Uri ALBUMART_URI = Uri.parse("content://media/external/audio/albumart");
	private static final String NO_ALBUM_ART_FILENAME = "list_no_album_art_01.jpg";
	
	/**
	 * The placeholder image is copied from assets into the external files directory at
	 * construction, because getNoAlbumArtFilePath points at that copy whenever album art cannot be
	 * found.
	 */
	public MediaWebServer(Context context, UpnpPlatform platform) {
		super(null, platform.getWebServerPort(), null, true);

		mContext = context;
		mPlatform = platform;
		mSessionManager = new HTTPSessionManager();
		mWakeLockManager = new WakeLockManager(mContext, mPlatform, TAG);
		
		// Copy "no album art" file
		SystemUtils.copyAssets(
				context, 
				context.getExternalFilesDir(null).getAbsolutePath(), 
				NO_ALBUM_ART_FILENAME);
	}
	
	@Override
	public void start() throws IOException {
		super.start();
	}
	
	@Override
	public void stop() {
		// The listener is stopped first, then every tracked session is force-closed and the wake
		// lock is released, using the true flag rather than the delayed release used after each
		// response.
		super.stop();
		
		// Disconnect all sessions
		mSessionManager.forceCloseAllSessions();
		
		// Release wake lock
		mWakeLockManager.releaseWakeLock(true);
	}
	
	@Override
	protected NanoHTTPD.Response serve(NanoHTTPD.HTTPSession session) {
		// Only responses that carry a data file path are tracked, because the session manager
		// closes sessions by directory or by file path.
		NanoHTTPD.Response response = super.serve(session);
		
		if (response != null) {
			if (response.getDataFilePath() != null) {
				// Add to the session manager
				mSessionManager.addSession(session, response);
			}
		}
		
		return response;
	}
	
	@Override
	public NanoHTTPD.Response serve(String uri, NanoHTTPD.Method method, Map<String, String> header, Map<String, String> parms,
			Map<String, String> files) {
		
		// Any exception in lookup becomes a 500 response, including a NumberFormatException from
		// parsing a numeric ID that is out of int range.
		try {
			ServerObject object = null;
			if (mPlatform != null && mPlatform.getServerURI() != null) {
				if (mPlatform.getServerURI().isAlbumArtURI(uri)) {
					String id = parseAlbumId(uri);
					if (id != null && !id.isEmpty()) {
						object = getAlbumArtObject(id);
					}
				} else if (mPlatform.getServerURI().isAudioItemURI(uri)) {
					String id = parseAudioId(uri);
					if (id != null && !id.isEmpty()) {
						object = getAudioObject(id);
					}
				}
			}
			
			// A null object or null path falls through to the 404 at the end; this happens when no
			// MediaStore row matches, or when a path ID is outside every storage.
			if (object != null && object.getPath() != null) {
				String path = object.getPath();
				
				// Check if the file is empty
				File file = new File(path);
				// An existing but zero-length file gets a 204 instead of an empty stream.
				if (!file.exists() || file.length() <= 0L) {
					return new NanoHTTPD.Response(NanoHTTPD.Response.Status.NO_CONTENT, "text/plain", "Error 204, File is empty.");
				}
				
				// The request headers are passed through so serveFile can act on them while
				// streaming the file.
				NanoHTTPD.Response response = serveFile(new File(path), object.getMime(), header);
				
				if (response != null) {
					// Add DLNA headers
					response.addHeader("realTimeInfo.dlna.org", "DLNA.ORG_TLAG=*");
					response.addHeader("contentFeatures.dlna.org", "");
					response.addHeader("transferMode.dlna.org", "Streaming");
					response.addHeader("Server", "DLNADOC/1.50 UPnP/1.0 Cling/2.0");								
					
					return response;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new NanoHTTPD.Response(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", "INTERNAL ERROR: Unexpected error occurred.");
		}
		
		return new NanoHTTPD.Response(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Error 404, File not found.");
	}
	
	@Override
	protected void willSendResponse(NanoHTTPD.HTTPSession httpSession, NanoHTTPD.Response response) {
		super.willSendResponse(httpSession, response);
		
		String dataFilePath = response.getDataFilePath();
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "willSendResponse (" + dataFilePath + ")");
		}
	
		// Acquire wake lock
		mWakeLockManager.acquireWakeLock();
	}
	
	@Override
	protected void didSendResponse(NanoHTTPD.HTTPSession httpSession, NanoHTTPD.Response response) {
		super.didSendResponse(httpSession, response);
		
		String dataFilePath = response.getDataFilePath();
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "didSendResponse (" + dataFilePath + ")");
		}
		
		// Release wake lock
		mWakeLockManager.releaseWakeLockDelayed();
	}
	
	private String parseAlbumId(String uri) {
		String id = null;
		
		if (uri != null && !uri.isEmpty()
				&& mPlatform != null && mPlatform.getServerURI() != null) {
			String albumArtPath = mPlatform.getServerURI().getAlbumArtPath();
			// Everything after the album-art path segment is taken as the ID and then URL-decoded,
			// so a percent-encoded file path arrives here as a plain path.
			id = uri.substring(uri.indexOf(albumArtPath) + albumArtPath.length());
			id = Uri.decode(id);
		}

		return id;
	}
	
	private String parseAudioId(String uri) {
		String id = null;
		
		if (uri != null && !uri.isEmpty()
				&& mPlatform != null && mPlatform.getServerURI() != null) {
			String audioItemPath = mPlatform.getServerURI().getAudioItemPath();
			id = uri.substring(uri.indexOf(audioItemPath) + audioItemPath.length());
			id = Uri.decode(id);
			
			// Numeric IDs lose their extension, for example "42.mp3" becomes "42" for the
			// MediaStore query. Path IDs keep it because getAudioObject derives the MIME type from
			// the extension.
			if (!isPathID(id)) {
				int dotIndex = id.lastIndexOf('.');
				if (dotIndex >= 0) {
					id = id.substring(0, dotIndex);
				}				
			}
		}
		
		return id;
	}

	private ServerObject getAlbumArtObject(String albumId) throws Exception {
		String path = null;
		String mime = null;
		
		// Path IDs are always labelled image/jpeg, whatever the file actually contains.
		if (isPathID(albumId)) {
			path = getStoragePath(albumId);
			mime = "image/jpeg";
		} else {
			int albumID = Integer.parseInt(albumId);
			Uri uri = ContentUris.withAppendedId(ALBUMART_URI, albumID);
			
			String[] columns = new String[] {
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.DATA };
			
			Cursor cursor = null;
			try {
				// The album-art content URI is queried by album ID, and its DATA column gives the
				// file path of the art.
				cursor = mContext.getContentResolver().query(uri, columns, null, null, null);
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					mime = "image/jpeg";
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (path != null) {
				// Check the file exists
				File file = new File(path);
				// When the recorded art file is missing, the image is decoded through the content
				// resolver and written as a PNG to the cache directory, named by album ID. The PNG
				// is rewritten on every such request.
				if (!file.exists()) {
					Bitmap bm = null;
					try {
						ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(uri, "r");
						if (fd != null) {
							try {
								bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
							} finally {
								fd.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (bm != null) {
						File artFile = new File(mContext.getCacheDir(), "albumart_" + albumID + ".png");
						try {
							FileOutputStream out = new FileOutputStream(artFile);
							try {
								if (bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
									path = artFile.getAbsolutePath();
									mime = "image/png";
								}
							} finally {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// If neither the recorded file nor the cached PNG exists, the bundled
					// placeholder is served instead.
					if (!new File(path).exists()) {
						path = getNoAlbumArtFilePath();
						mime = "image/jpeg";
					}
				}
			} else {
				// An album with no art row also gets the placeholder, so numeric album IDs never
				// produce a 404 from here.
				path = getNoAlbumArtFilePath();
				mime = "image/jpeg";
			}
		}
		
		return new ServerObject(path, mime);
	}
	
	private String getNoAlbumArtFilePath() {
		return String.format("%s/%s", 
				mContext.getExternalFilesDir(null).getAbsolutePath(), 
				NO_ALBUM_ART_FILENAME);
	}
	
	private ServerObject getAudioObject(String audioIdOrPath) throws Exception {
		String path = null;
		String mime = null;
		
		if (isPathID(audioIdOrPath)) {
			path = getStoragePath(audioIdOrPath);
			MIMEType type = MIMEType.getMIMEType(audioIdOrPath);
			if (type != null) {
				mime = type.toString();
			} else {
				mime = "*/*";
			}
		} else {
			int audioID = Integer.parseInt(audioIdOrPath);
			
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			
			String[] columns = new String[] {
					MediaStore.Audio.Media.DATA, 
					MediaStore.Audio.Media.MIME_TYPE };
			
			// The selection is formatted from an int with Locale.US, so only plain digits enter
			// the query.
			String where = String.format(Locale.US, "%s=%d", "_id", audioID);
			
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(uri, columns, where, null, null);
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		// Returns null when there is no row or the storage check fails, and serve answers that
		// with a 404.
		ServerObject object = null;
		if (path != null) {
			object = new ServerObject(path, mime);			
		}
		
		return object;
	}

	// An ID is a path unless the part before the last dot is numeric
	private boolean isPathID(String id) {
		// For example, "123.mp3" checks "123" and is numeric, so it is not a path; "/sdcard/a.mp3"
		// checks "/sdcard/a" and is a path.
		int lastIdx = id.lastIndexOf('.');
		if (lastIdx >= 0) {
			id = id.substring(0, lastIdx);
		}
		
		return !StringUtils.isNumeric(id);
	}
	
	// A path ID is served only from a storage of the platform, once "..", "." and links are resolved
	private String getStoragePath(String pathID) throws IOException {
		// A null return leaves the ServerObject path null, which serve answers with a 404.
		String path = new File(pathID).getCanonicalPath();
		if (mPlatform.getStorageUtils() != null
				&& mPlatform.getStorageUtils().getStorageTypeWithPathname(path) != null) {
			return path;
		}
		return null;
	}
	
	/**
	 * Pairs a resolved file path with the MIME type to send; the path may be null when a path ID
	 * was rejected.
	 */
	private class ServerObject {
		private String mPath;
		private String mMime;
		
		public ServerObject(String path, String mime) {
			mPath = path;
			mMime = mime;
		}
		
		public String getPath() {
			return mPath;
		}
		
		public String getMime() {
			return mMime;
		}
	}
	
    /**
     * The three public methods below delegate directly to the session manager, which owns every
     * session registered in serve.
     */
    public void checkAllSessions() {
		mSessionManager.checkAllSessions();
    }
    
    public void closeSessionWithDirectory(String dir) {
    	mSessionManager.forceCloseWithDirectory(dir);
    }
    
    public void closeSessionWithFilePath(String filepath) {
    	mSessionManager.forceCloseWithFilePath(filepath);
    }
}
