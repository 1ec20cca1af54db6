package com.pribenix.upnp.platform;

import java.net.URI;
import java.util.Locale;

public class DefaultPlatformServerURI implements PlatformServerURI {

    public final String ALBUM_ART_PATH = "AlbumArt";
    public final String AUDIO_ITEM_PATH = "AudioItem";

    public final int mWebServerPort;

    public DefaultPlatformServerURI(int webServerPort) {
        mWebServerPort = webServerPort;
    }

    /**
     * Generates a URI that can return thumbnail image
     *
     * @param baseURL Base URI
     * @param albumID Album ID
     * @return URI that can return thumbnail image
     */
    public String getAlbumArtURI(URI baseURL, String albumID) {
        // Only the first comma-separated album ID is used: "12,34" yields path "/AlbumArt/12".
        return (albumID != null && !albumID.isEmpty()) ? appendPathToBaseURL(baseURL,
                getAlbumArtPath(albumID.split(",")[0])) : null;
    }

    /**
     * Generates a URI that can return an audio file
     *
     * @param baseURL Base URI
     * @param audioID Audio ID
     * @return URI that can return an audio file
     */
    public String getAudioItemURI(URI baseURL, String audioID) {
        return (audioID != null && !audioID.isEmpty()) ? appendPathToBaseURL(baseURL,
                getAudioItemPath(audioID)) : null;
    }

    /**
     * The no-argument form yields the bare prefix "/AlbumArt/", which isAlbumArtURI searches for.
     */
    @Override
    public String getAlbumArtPath() {
        return getAlbumArtPath(null);
    }

    public String getAlbumArtPath(String albumID) {
        return new StringBuilder("/").append(ALBUM_ART_PATH).append("/")
                .append(albumID != null ? albumID : "").toString();
    }

    @Override
    public String getAudioItemPath() {
        return getAudioItemPath(null);
    }

    public String getAudioItemPath(String audioID) {
        return new StringBuilder("/").append(AUDIO_ITEM_PATH).append("/")
                .append(audioID != null ? audioID : "").toString();
    }

    /**
     * Returns whether input URI is for thumbnail image
     *
     * @param uri URI to check
     * @return true if input URI is for thumbnail image, otherwise false
     */
    @Override
    public boolean isAlbumArtURI(String uri) {
        // Matches the prefix anywhere in the string, not only at the start of the path; a null uri
        // throws.
        int idx = uri.indexOf(getAlbumArtPath());
        return idx >= 0;
    }

    @Override
    public boolean isAudioItemURI(String uri) {
        int idx = uri.indexOf(getAudioItemPath());
        return idx >= 0;
    }

    protected String appendPathToBaseURL(URI baseURL, String path) {
        // A null base URL gives null, whatever the path.
        if (baseURL == null) {
            return null;
        } else {
            if (path == null) {
                path = "/";
            } else if (!path.startsWith("/")) {
                path = "/" + path;
            }
            String host = String.format(Locale.US, "http://%s:%d%s",
                    baseURL.getHost(), mWebServerPort, path);
            return host;
        }
    }

}
