/*
 * Defines integer codes for the kinds of segments in a '$'-separated object ID. TopContainer lists
 * each top-level container with its root ID, its display order, its title and the ordered segment
 * kinds that follow the root. The descriptor class uses indexOfElement to find a given kind's
 * position in a split ID. sortedValues returns the containers in display order rather than
 * declaration order.
 */
package com.pribenix.upnp.model.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ObjectIDComponents {

    public final static int AUDIO_ID = 1;
    public final static int ALBUM_ID = 2;
    public final static int ARTIST_ID = 3;
    public final static int GENRE_ID = 4;
    public final static int PLAYLIST_ID = 5;
    public final static int STORAGE_TYPE_ID = 6;

    public enum TopContainer {
        SONGS(1, 0, "SONGS", AUDIO_ID),
        ALBUMS(2, 2, "ALBUMS", ALBUM_ID, AUDIO_ID),
        ARTISTS(3, 1, "ARTISTS", ARTIST_ID, ALBUM_ID, AUDIO_ID),
        GENRES(4, 3, "GENRES", GENRE_ID, ARTIST_ID, AUDIO_ID),
        FOLDERS(6, 4, "FOLDER", STORAGE_TYPE_ID),
        PLAYLISTS(5, 5, "PLAYLISTS", PLAYLIST_ID, AUDIO_ID);

        int mID = 0;
        int mOrder = 0;
        String mTitle = null;
        ArrayList<Integer> mElements = new ArrayList<>();

        /**
         * The elements give the segment kinds in the order they follow the root segment in an
         * object ID.
         */
        TopContainer(int rootID, int order, String title, int... elements) {
            this.mID = rootID;
            this.mOrder = order;
            this.mTitle = title;

            for (int e : elements) {
                mElements.add(e);
            }
        }

        public String getID() {
            return String.valueOf(mID);
        }

        public int getOrder() {
            return mOrder;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * The result is 1-based so that it matches the index into a split object ID, whose index 0
         * holds the root ID. For example, ARTISTS with AUDIO_ID gives 3, because its IDs read
         * root$artist$album$audio. The result is -1 when the kind is absent.
         */
        public int indexOfElement(int elem) {
            int idx = mElements.indexOf(elem);
            return (idx >= 0) ? idx + 1 : -1;
        }

        public boolean equalsID(String id) {
            return getID().equals(id);
        }

        public static int getCount() {
            return values().length;
        }

        /**
         * Matches the string form of the root ID, so "6" yields FOLDERS. Null, empty or unknown
         * IDs yield null.
         */
        public static TopContainer valueOfID(String id) {
            TopContainer root = null;
            if (id != null && !id.isEmpty()) {
                TopContainer[] values = values();

                for (TopContainer r : values) {
                    if (r.equalsID(id)) {
                        root = r;
                        break;
                    }
                }
            }
            return root;
        }

        /**
         * Orders containers by mOrder, ascending.
         */
        private static final Comparator<TopContainer> mTopContainerComparator = new Comparator<TopContainer>() {
            @Override
            public int compare(TopContainer e1, TopContainer e2) {
                return e1.getOrder() < e2.getOrder() ? -1 : e1.getOrder() > e2.getOrder() ? 1
                :0;
            }
        };

        /**
         * values() returns a new array on each call, so sorting it leaves later values() calls in
         * declaration order. The result is SONGS, ARTISTS, ALBUMS, GENRES, FOLDERS, PLAYLISTS.
         */
        public static TopContainer[] sortedValues() {
            TopContainer[] vals = values();
            Arrays.sort(vals, mTopContainerComparator);
            return vals;
        }

    }


}
