/*
 * Checks two conversions that need no network: SearchCriteriaParser turning UPnP search criteria
 * into an audio query, and DownloadObject building a target path from a track and its resource
 * URL.
 */
package com.pribenix.upnp;

import static org.junit.Assert.assertEquals;

import com.pribenix.upnp.download.DownloadObject;
import com.pribenix.upnp.service.contentdirectory.model.SearchCriteriaParser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.MusicTrack;
import org.robolectric.RobolectricTestRunner;

/** Rules under the media server's search and the download manager's file names. */
@RunWith(RobolectricTestRunner.class)
public class MediaModelTest {

    @Test
    public void searchKeepsAParenthesisThatClosesOnAWord() {
        // The class and @refID clauses drop out, the title 'contains' becomes a like clause, and
        // the outer parentheses stay around it.
        SearchCriteriaParser parser = new SearchCriteriaParser("(upnp:class derivedfrom \"object.item.audioItem\""
                + " and dc:title contains \"Beta\" and @refID exists false)");
        assertEquals("( title like \"%Beta%\" )", parser.getAudioQuery());
        assertEquals("an 'or' before a property the query can't use goes with it", "( title like \"%Beta%\" )",
                new SearchCriteriaParser("(dc:title contains \"Beta\" or dc:creator contains \"Beta\")").getAudioQuery());
    }

    @Test
    public void downloadFileNameTakesTheExtensionWithoutTheQuery() {
        // The file is named from the title and X joined by ' - '. Its extension is cut from the
        // URL path '7.flac', not from the query string '?tag=1'.
        MusicTrack track = new MusicTrack("1", "0", "Song", "X", "Album", "X",
                new Res(new ProtocolInfo("http-get:*:audio/flac:*"), 1L, "http://10.0.0.2:5501/AudioItem/7.flac?tag=1"));
        assertEquals(new File("/music", "Song - X.flac").getPath(),
                new DownloadObject(1, null, track, "/music").getDownloadFullPath());
    }
}
