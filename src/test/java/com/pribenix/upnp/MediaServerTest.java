/*
 * Runs a media server and a client as two UPnP stacks in one Robolectric process, and both use one
 * Platform whose storage is a temporary folder. setUp writes three dummy tracks into music/Album,
 * starts the server Phone with its MediaServer, waits, then starts the client Phone and takes the
 * first server it discovers. tearDown stops the server device and then both stacks. The Library
 * controller maps the server's folder and search containers onto Folder, which lists the files
 * directly. The tests drive Browse, Search, eventing, HTTP fetches, DefaultDownloadManager and
 * CreateObject from the client side, and every asynchronous step waits through await.
 */
package com.pribenix.upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.pribenix.upnp.control.AbstractUpnpDeviceController;
import com.pribenix.upnp.control.UpnpDeviceController;
import com.pribenix.upnp.control.UpnpDeviceDiscovery;
import com.pribenix.upnp.control.action.contentdirectory.BrowseActionCommand;
import com.pribenix.upnp.control.action.contentdirectory.BrowseActionCommandListener;
import com.pribenix.upnp.control.action.contentdirectory.GetSearchCapabilitiesActionCommand;
import com.pribenix.upnp.control.action.contentdirectory.GetSearchCapabilitiesActionCommandListener;
import com.pribenix.upnp.control.action.contentdirectory.SearchActionCommand;
import com.pribenix.upnp.control.action.contentdirectory.SearchActionCommandListener;
import com.pribenix.upnp.control.action.contentdirectory.SearchType;
import com.pribenix.upnp.control.event.contentdirectory.ContentDirectoryEventSubscriber;
import com.pribenix.upnp.control.event.contentdirectory.ContentDirectoryEventSubscriberListener;
import com.pribenix.upnp.device.mediaserver.AbstractMediaServer;
import com.pribenix.upnp.device.mediaserver.AbstractServerController;
import com.pribenix.upnp.device.mediaserver.IServerController;
import com.pribenix.upnp.download.DefaultDownloadManager;
import com.pribenix.upnp.download.DownloadListener;
import com.pribenix.upnp.download.DownloadTaskInfo;
import com.pribenix.upnp.model.device.AKLocalDevice;
import com.pribenix.upnp.model.device.AKLocalDeviceListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.model.types.ObjectIDDescriptor;
import com.pribenix.upnp.platform.DefaultPlatformServerURI;
import com.pribenix.upnp.platform.DefaultUpnpPlatform;
import com.pribenix.upnp.platform.PlatformMtpUtils;
import com.pribenix.upnp.platform.PlatformNetworkUtils;
import com.pribenix.upnp.platform.PlatformServerURI;
import com.pribenix.upnp.platform.PlatformStorageUtils;
import com.pribenix.upnp.service.contentdirectory.ContentDirectoryExceptionEx;
import com.pribenix.upnp.service.contentdirectory.model.BaseContainer;
import com.pribenix.upnp.service.contentdirectory.model.MusicTrack;
import com.pribenix.upnp.service.contentdirectory.model.SearchCriteriaParser;
import com.pribenix.upnp.utils.StorageType;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The media server and downloads as a caller runs them: one phone serves a folder of tracks with a
 * MediaServer, the other finds it, browses, searches, subscribes, fetches and downloads, each on its
 * own UPnP stack.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
    static final String ADDRESS = "10.231.0.1"; // the test network's address (.ci/netns/bin/java)
    /**
     * The fixed port that the platform's server URIs use for audio items and album art, shared by
     * both phones.
     */
    static final int WEB_PORT = 55411;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by both phones, so the storage root set in setUp holds for the server and the client
     * alike.
     */
    final Platform platform = new Platform(app);
    File music;
    Phone client, server;
    UpnpDevice device;
    ControlPoint cp;

    @Before
    public void setUp() throws Exception {
        // Has to be set before any file is served: getStorageTypeWithPathname maps only paths
        // under this root to SDCARD.
        platform.storage = tmp.getRoot().getPath();
        music = tmp.newFolder("music");
        File album = new File(music, "Album");
        album.mkdir();
        // The three sizes give three different contents, because write seeds the bytes by size;
        // Beta's 5000 bytes later show up as the Content-Range total.
        write(new File(album, "Alpha.mp3"), 3000);
        write(new File(album, "Beta.mp3"), 5000);
        write(new File(album, "Gamma.mp3"), 200 * 1024); // about a second at the platform's DSD pace
        // The server runs OwnJettyUpnpService on HTTP port 55410; the client, started later on
        // 55400, uses the plain AKUpnpService.
        server = new Phone(OwnJettyUpnpService.class, 55410);
        await(() -> server.getUpnpServiceController().isUpnpServiceRunning());
        // Goes through the Phone's device controller, which builds a MusicServer over the Library.
        server.getUpnpDeviceController().startLocalMediaServer();
        // jUPnP sends its first byebye and alive at once, on the registry's next round (1 s, later under load), each
        // three times 150 ms apart: a client started meanwhile sees the device come and go.
        Thread.sleep(3000);
        client = new Phone(AKUpnpService.class, 55400);
        UpnpDeviceDiscovery discovery = client.getMediaServerDiscovery();
        // Only the server phone hosts a MediaServer, so the first device discovered is the one
        // under test.
        await(() -> !discovery.getDeviceList().isEmpty());
        device = discovery.getDeviceList().get(0);
        cp = client.getUpnpServiceController().getControlPoint();
    }

    @After
    public void tearDown() throws Exception {
        // The local device goes first, then the server's stack, then the client's; each stop waits
        // for its own didStopUpnpService.
        server.getUpnpDeviceController().stopLocalMediaServer();
        server.stop();
        client.stop();
    }

    @Test
    public void browsesSearchesSubscribesAndFetchesFromTheMediaServer() throws Exception {
        // The root is expected to show music's one subfolder, Album.
        List<DIDLObject> root = browse("0");
        assertEquals("[Album]", titles(root).toString());
        // Browsing is expected to place the default no-album-art image in the app's external files
        // directory.
        assertTrue(new File(app.getExternalFilesDir(null), "list_no_album_art_01.jpg").isFile());
        // The tracks come back in name order because Folder sorts the listing.
        List<DIDLObject> tracks = browse(root.get(0).getId());
        assertEquals("[Alpha, Beta, Gamma]", titles(tracks).toString());
        // Reaching into the server phone's Library lets the test count real browse calls against
        // the browse cache.
        Library library = (Library) server.getServerController();
        int browses = library.browses;
        assertEquals(titles(tracks), titles(browse(root.get(0).getId())));
        assertEquals("the second browse comes from the browse cache", browses, library.browses);
        // A raw Browse invocation, bypassing BrowseActionCommand, so that StartingIndex and
        // RequestedCount can be set directly.
        ActionInvocation rest = contentDirectory("Browse");
        rest.setInput("ObjectID", root.get(0).getId());
        rest.setInput("BrowseFlag", "BrowseDirectChildren");
        rest.setInput("Filter", "*");
        rest.setInput("StartingIndex", "1");
        rest.setInput("RequestedCount", "0");
        rest.setInput("SortCriteria", "");
        // run() sends the action on this thread, and the output is read as soon as it returns.
        new ActionCallback.Default(rest, cp).run();
        // Starting at index 1 skips Alpha at index 0, and Beta and Gamma follow.
        assertEquals("a count of 0 asks for all from the index on", "[Beta, Gamma]",
                titles(new ArrayList<>(new DIDLParser().parse(rest.getOutput("Result").getValue().toString()).getItems())).toString());

        // Filled by the listener and polled by await.
        List<Boolean> caps = new CopyOnWriteArrayList<>();
        GetSearchCapabilitiesActionCommand getCaps = new GetSearchCapabilitiesActionCommand(app, cp, device);
        getCaps.setListener(new GetSearchCapabilitiesActionCommandListener() {
            public void received(UpnpDevice d, boolean supported, Object u) { caps.add(supported); }
            public void finished(UpnpDevice d, int code, String msg, Object u) { }
        });
        getCaps.startAction();
        await(() -> !caps.isEmpty());
        // The server is expected to report that it supports search.
        assertEquals("[true]", caps.toString());

        List<DIDLObject> found = new CopyOnWriteArrayList<>();
        List<Integer> done = new CopyOnWriteArrayList<>();
        // On the server, createSearchContainer turns the criteria into a like query and Folder
        // keeps the titles that contain the word, so of the three tracks only Beta matches 'Bet'.
        SearchActionCommand search = new SearchActionCommand(app, cp, device, SearchType.MUSIC_TRACK, "Bet");
        search.setListener(new SearchActionCommandListener() {
            public void received(UpnpDevice d, List<DIDLObject> objects, Object u) { found.addAll(objects); }
            public void finished(UpnpDevice d, int code, String msg, Object u) { done.add(code); }
        });
        search.startAction();
        await(() -> !done.isEmpty());
        assertEquals("[Beta]", titles(found).toString());

        List<Long> updateIDs = new CopyOnWriteArrayList<>();
        ContentDirectoryEventSubscriber subscriber = new ContentDirectoryEventSubscriber();
        subscriber.setListener(new ContentDirectoryEventSubscriberListener() {
            public void receivedSystemUpdateID(UpnpDevice d, long id, Object u) { updateIDs.add(id); }
            public void onStartSubscription(UpnpDevice d, Object u) { }
            public void onStopSubscription(UpnpDevice d, Exception e, String msg, Object u) { }
        });
        subscriber.startSubscription(cp, device);
        // The first event after subscribing carries the current SystemUpdateID, which serves as
        // the baseline.
        await(() -> !updateIDs.isEmpty());
        long first = updateIDs.get(0);
        // Bumps the server's ID directly; the client has to receive the baseline plus 1.
        library.incrementSystemUpdateID();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // bumps are gathered for a second
        await(() -> updateIDs.contains(first + 1));
        subscriber.stopSubscription();

        // Beta's resource URL, built by Folder on the platform's web port.
        String uri = ((Item) tracks.get(1)).getFirstResource().getValue();
        byte[] beta = Files.readAllBytes(new File(music, "Album/Beta.mp3").toPath());
        // A plain GET has to return the whole 5000-byte file with status 200.
        HttpURLConnection whole = (HttpURLConnection) new URL(uri).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertArrayEquals(beta, readAll(whole));
        HttpURLConnection range = (HttpURLConnection) new URL(uri).openConnection();
        // Bytes 100 to 199 are inclusive, so this asks for 100 bytes. The answer has to be 206
        // with a Content-Range total of Beta's 5000.
        range.setRequestProperty("Range", "bytes=100-199");
        assertEquals(206, range.getResponseCode());
        assertEquals("bytes 100-199/5000", range.getHeaderField("Content-Range"));
        // copyOfRange's end is exclusive, so 100 to 200 matches the inclusive range 100-199.
        assertArrayEquals(Arrays.copyOfRange(beta, 100, 200), readAll(range));
        // A file under the app's private files directory, outside the storage root given to the
        // platform.
        File own = new File(app.getFilesDir(), "notes.mp3");
        write(own, 100);
        DefaultPlatformServerURI uris = (DefaultPlatformServerURI) platform.getServerURI();
        // Encoded the same way Folder encodes its tracks' paths, so the URIs differ from served
        // ones only in the path.
        String ownID = Uri.encode(own.getPath());
        // Both the audio-item URI and the album-art URI for that path are built with Beta's URI as
        // base, and each has to return 404.
        for (String outside : new String[] { uris.getAudioItemURI(URI.create(uri), ownID), uris.getAlbumArtURI(URI.create(uri), ownID) }) {
            assertEquals("a file outside the storage is not served", 404, ((HttpURLConnection) new URL(outside).openConnection()).getResponseCode());
        }
    }

    @Test
    public void downloadsTracksAndFoldersPausesResumesAndRemoves() throws Exception {
        List<DIDLObject> root = browse("0");
        List<DIDLObject> tracks = browse(root.get(0).getId());
        // The manager runs on the client phone and fetches from the server device found in setUp.
        DefaultDownloadManager downloads = new DefaultDownloadManager(app, client);
        Map<Integer, List<String>> events = new ConcurrentHashMap<>();
        downloads.addDownloadListener(new DownloadListener() {
            // Events are kept per task ID, in arrival order, so each download's sequence can be
            // checked on its own.
            void add(DownloadTaskInfo t, String e) { events.computeIfAbsent(t.getTaskID(), k -> new CopyOnWriteArrayList<>()).add(e); }
            public void onAddDownloadTask(DownloadTaskInfo t) { add(t, "add"); }
            public void onUpdateDownloadTask(DownloadTaskInfo t) { }
            public void onRemoveDownloadTask(DownloadTaskInfo t) { add(t, "remove"); }
            // A progress of 100 also records '100%', so a complete run can be told apart from
            // partial progress.
            public void onProgressDownload(DownloadTaskInfo t, int percent) { add(t, "progress"); if (percent == 100) add(t, "100%"); }
            // Finishing is logged by status name, such as SUCCESSFUL, or WAITING after a pause.
            public void onFinishDownloadTask(DownloadTaskInfo t) { add(t, t.getStatus().name()); }
            public void onStartDownloadTask(DownloadTaskInfo t) { add(t, "start"); }
        });
        File dest = tmp.newFolder("dest");

        // download returns whether the task was accepted, and the test reads the task's ID from
        // the current task right away.
        assertTrue(downloads.download(device, Collections.singletonList(tracks.get(0)), dest.getPath()));
        int track = downloads.getCurrentDownloadTaskInfo().getTaskID();
        await(() -> has(events, track, "SUCCESSFUL"));
        assertTrue(events.get(track).containsAll(Arrays.asList("add", "start", "100%")));
        // The file is named '<title> - Tester', Tester being the name Folder gives every track.
        assertCopy(new File(music, "Album/Alpha.mp3"), new File(dest, "Alpha - Tester.mp3"));

        // Downloading the Album container is one task that fetches each of its tracks into an
        // Album subfolder under dest.
        assertTrue(downloads.download(device, Collections.singletonList(root.get(0)), dest.getPath()));
        int folder = downloads.getCurrentDownloadTaskInfo().getTaskID();
        await(() -> has(events, folder, "SUCCESSFUL"));
        for (String name : new String[] { "Alpha", "Beta", "Gamma" }) {
            assertCopy(new File(music, "Album/" + name + ".mp3"), new File(dest, "Album/" + name + " - Tester.mp3"));
        }

        File again = tmp.newFolder("again");
        // Gamma is the largest file, which leaves time to pause after its first progress report.
        downloads.download(device, Collections.singletonList(tracks.get(2)), again.getPath());
        int paused = downloads.getCurrentDownloadTaskInfo().getTaskID();
        await(() -> has(events, paused, "progress"));
        // Pausing is expected to finish the task with status WAITING instead of removing it, and
        // to leave the manager idle.
        downloads.pauseDownload();
        await(() -> has(events, paused, "WAITING"));
        assertTrue(!downloads.isDownloading());
        // resumeDownload reports whether a task restarted; the same task ID then has to run to
        // SUCCESSFUL, and the copy has to be whole.
        assertTrue(downloads.resumeDownload());
        await(() -> has(events, paused, "SUCCESSFUL"));
        assertCopy(new File(music, "Album/Gamma.mp3"), new File(again, "Gamma - Tester.mp3"));
        // Removing a finished task fires onRemoveDownloadTask, after which looking up its info
        // returns null.
        downloads.removeDownload(paused);
        await(() -> has(events, paused, "remove"));
        assertEquals(null, downloads.getDownloadTaskInfo(paused));
    }

    @Test
    public void removingAWaitingDownloadKeepsTheRunningOnesWakeLock() throws Exception {
        List<DIDLObject> tracks = browse(browse("0").get(0).getId());
        DefaultDownloadManager downloads = new DefaultDownloadManager(app, client);
        // ShadowPowerManager returns the latest wake lock created, which the test takes to be the
        // manager's own.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        downloads.download(device, Collections.singletonList(tracks.get(2)), tmp.newFolder("a").getPath());
        // The lock has to be held once the Gamma download is running.
        await(wakeLock::isHeld);
        downloads.download(device, Collections.singletonList(tracks.get(0)), tmp.newFolder("b").getPath());
        // Removing the second task, still waiting, must not release the lock the running task
        // holds. The 2 s of looper time gives any release a chance to run before the asserts.
        downloads.removeDownload(downloads.getNextDownloadTaskInfo().getTaskID());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(downloads.isDownloading());
        assertTrue(wakeLock.isHeld());
        // Stops everything, so the running download does not outlive the test.
        downloads.removeAllDownloads();
    }

    @Test
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void createObjectMakesANewPlaylistOfTheTracksInMediaStore() throws Exception {
        // CreateObject is sent raw with a DIDL container and a DIDL list of elements, and the
        // server is expected to create a MediaStore playlist from them.
        ActionInvocation invocation = contentDirectory("CreateObject");
        invocation.setInput("ContainerID", didl("<container><dc:title>Road Trip</dc:title><upnp:class>object.container.playlistContainer</upnp:class></container>"));
        // Beta's 1$21 comes before Alpha's 1$8, so the play order checked below follows the DIDL
        // order, not the IDs.
        invocation.setInput("Elements", didl(song("1$21", "Beta") + song("1$8", "Alpha")));
        new ActionCallback.Default(invocation, cp).run();
        assertEquals(null, invocation.getFailure());
        assertEquals("5$1", invocation.getOutput("ObjectID").getValue());
        // Inserts are read back from the shadow resolver: first the playlist row, then its members
        // as one bulk insert.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("Road Trip", inserts.get(0).getContentValues().getAsString(MediaStore.Audio.Playlists.NAME));
        assertEquals(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), inserts.get(1).getUri());
        // Each member row is shown as audio ID@play order: 1$21 gives 21@0 and 1$8 gives 8@1, so
        // the number after $ becomes the audio ID and the order counts from 0.
        assertEquals("[21@0, 8@1]", Arrays.stream(inserts.get(1).getBulkContentValues()).map(v -> v.getAsLong(MediaStore.Audio.Playlists.Members.AUDIO_ID)
                + "@" + v.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER)).collect(Collectors.toList()).toString());

        ActionInvocation intoAnAlbum = contentDirectory("CreateObject");
        // Giving the container an ID, here 2$7, makes the same kind of request fail with
        // INVALID_ARGS.
        intoAnAlbum.setInput("ContainerID", didl("<container id=\"2$7\"><dc:title>Album</dc:title><upnp:class>object.container.playlistContainer</upnp:class></container>"));
        intoAnAlbum.setInput("Elements", didl(song("1$21", "Beta")));
        new ActionCallback.Default(intoAnAlbum, cp).run();
        assertEquals(ErrorCode.INVALID_ARGS.getCode(), intoAnAlbum.getFailure().getErrorCode());
    }

    @SuppressWarnings("rawtypes")
    ActionInvocation contentDirectory(String action) {
        // Looks up the action on the discovered device's ContentDirectory service, for invocations
        // sent raw through ActionCallback.
        return new ActionInvocation(device.getDevice().findService(new UDAServiceType("ContentDirectory")).getAction(action));
    }

    static String didl(String objects) {
        // Wraps the objects in a DIDL-Lite root that declares the dc and upnp prefixes used by
        // song and by the container XML.
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" + objects + "</DIDL-Lite>";
    }

    static String song(String id, String title) {
        // parentID is fixed at 1; only the id and the title vary.
        return "<item id=\"" + id + "\" parentID=\"1\"><dc:title>" + title + "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class></item>";
    }

    /**
     * Blocks until the browse finishes, with objects gathering every batch that received delivers.
     */
    List<DIDLObject> browse(String objectID) throws InterruptedException {
        List<DIDLObject> objects = new CopyOnWriteArrayList<>();
        List<Integer> done = new CopyOnWriteArrayList<>();
        BrowseActionCommand command = new BrowseActionCommand(app, cp, device, objectID, false);
        command.setListener(new BrowseActionCommandListener() {
            public void received(UpnpDevice d, List<DIDLObject> list, Object u) { objects.addAll(list); }
            public void finished(UpnpDevice d, int code, String msg, Object u) { done.add(code); }
        });
        command.startAction();
        await(() -> !done.isEmpty());
        return objects;
    }

    static List<String> titles(List<DIDLObject> objects) {
        return objects.stream().map(DIDLObject::getTitle).collect(Collectors.toList());
    }

    static boolean has(Map<Integer, List<String>> events, int task, String event) {
        // A task that has no events yet counts as not having the event.
        return events.getOrDefault(task, Collections.emptyList()).contains(event);
    }

    static void assertCopy(File expected, File actual) throws Exception {
        // The path is the failure message, so a mismatch names the copy that differs.
        assertArrayEquals(actual.getPath(), Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    static byte[] readAll(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static void write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        // The bytes follow a pattern that varies with position and size, so the range checks
        // compare more than zeros.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + size);
        Files.write(file.toPath(), data);
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // idle() runs only tasks that are already due and does not advance the clock; delayed work
        // needs the explicit idleFor calls in the tests.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A phone: the caller's factory, its UPnP service bound the way Android would. */
    class Phone extends AbstractUpnpServiceFactory {
        final Class<? extends AKUpnpService> serviceClass;
        final ServiceController<? extends AKUpnpService> service;
        /**
         * Each didStopUpnpService adds an entry; stop clears the list first, so it waits for its
         * own stop only.
         */
        final List<Boolean> stopped = new CopyOnWriteArrayList<>();

        Phone(Class<? extends AKUpnpService> serviceClass, int port) {
            super(app, platform);
            this.serviceClass = serviceClass;
            // The port travels as the 'upnp_http_port' extra of the build intent, and that same
            // intent is handed to onBind.
            service = Robolectric.buildService(serviceClass, new Intent().putExtra("upnp_http_port", port)).create();
            // Registered per intent for this phone's service class; the two phones use different
            // classes, so each binds its own service.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, serviceClass),
                    new ComponentName(app, serviceClass), service.get().onBind(service.getIntent()));
            getUpnpServiceController().addListener(new UpnpServiceListener() {
                public void willStartUpnpService() { }
                public void didStartUpnpService() { }
                public void willStopUpnpService() { }
                public void didStopUpnpService() { stopped.add(true); }
            });
            // The stack is started from the constructor; setUp waits on isUpnpServiceRunning for
            // the server phone.
            getUpnpServiceController().startUpnpService();
        }

        /** The shutdown broadcast reaches both phones' controllers, so they stop one after the other. */
        void stop() throws InterruptedException {
            stopped.clear();
            getUpnpServiceController().stopUpnpService();
            // The service is destroyed after the controller is asked to stop, and the wait then
            // lasts until this phone reports didStopUpnpService.
            service.destroy();
            await(() -> !stopped.isEmpty());
        }

        @Override
        protected UpnpServiceController createUpnpServiceController() {
            return new UpnpServiceControllerImpl(mContext, this) {
                @Override
                protected Class<? extends AKUpnpService> getUpnpServiceClass() {
                    // Binding follows the phone's own service class, matching the intent
                    // registered in the constructor.
                    return serviceClass;
                }
            };
        }

        @Override
        protected UpnpDeviceController createUpnpDeviceController() {
            return new AbstractUpnpDeviceController(mContext, this) {
                protected AKLocalDevice createLocalMediaServer(AKLocalDeviceListener listener) {
                    // The media server is the only local device these phones build, and it serves
                    // the Library from createServerController.
                    return new MusicServer(listener, getServerController());
                }
                protected AKLocalDevice createLocalMediaRenderer(AKLocalDeviceListener listener) { return null; }
                protected AKLocalDevice createLocalRecorder(AKLocalDeviceListener listener) { return null; }
            };
        }

        @Override
        protected IServerController createServerController() { return new Library(this); }
        @Override
        protected com.pribenix.upnp.device.mediarenderer.IRendererController createRendererController() { return null; }
        @Override
        protected com.pribenix.upnp.device.recorder.IRecorderController createRecorderController() { return null; }
    }

    class MusicServer extends AbstractMediaServer {
        MusicServer(AKLocalDeviceListener listener, IServerController controller) {
            super(app, platform, listener, controller);
        }
        protected int getConnectionManagerLockTimeoutMillis() { return 5000; }
        protected int getContentDirectoryLockTimeoutMillis() { return 5000; }
        protected BitmapDrawable getIconDrawable() { return null; }
    }

    /** The caller's content: the folder tree under music, searched by title. */
    class Library extends AbstractServerController {
        /**
         * Counts the browse calls that reach this controller, so the test can tell a cached answer
         * from a fresh one.
         */
        volatile int browses;

        Library(UpnpServiceFactory factory) {
            super(app, factory);
        }

        @Override
        public BrowseResult browse(String objectID, BrowseFlag flag, String filter, long start, long count,
                SortCriterion[] sort, URI baseURL) throws ContentDirectoryExceptionEx {
            browses++;
            return super.browse(objectID, flag, filter, start, count, sort, baseURL);
        }

        protected BaseContainer createFolderContainer(Context c, ObjectIDDescriptor id, URI baseURL, String title, String filter) {
            // An ID that carries a folder path lists that folder; an ID without one falls back to
            // the music folder.
            return new Folder(id, baseURL, id.getFoldersFileID() != null ? new File(id.getFoldersFileID()) : music, null);
        }
        protected BaseContainer createSearchContainer(Context c, ObjectIDDescriptor id, URI baseURL, String title, String criteria) {
            String query = new SearchCriteriaParser(criteria).getAudioQuery(); // title like "%word%"
            // For ( title like "%Bet%" ) this leaves Bet, the word that Folder then looks for in
            // titles.
            return new Folder(id, baseURL, music, query.replaceAll(".*%(.*)%.*", "$1"));
        }
        protected BaseContainer createAudioContainer(Context c, ObjectIDDescriptor id, URI b, String t, String f) {
            // An empty container with a child count of 0, so browsing it lists nothing.
            BaseContainer playlist = new BaseContainer(c, id, b, t, false) { public DIDLObject getChildObject(ObjectIDDescriptor o) { return null; } };
            playlist.setChildCount(0);
            return playlist;
        }
        protected BaseContainer createAlbumContainer(Context c, ObjectIDDescriptor id, URI b, String t, boolean all, String f) { return null; }
        protected BaseContainer createArtistContainer(Context c, ObjectIDDescriptor id, URI b, String t, boolean all, String f) { return null; }
        protected BaseContainer createGenreContainer(Context c, ObjectIDDescriptor id, URI b, String t, boolean all, String f) { return null; }
        protected BaseContainer createPlaylistContainer(Context c, ObjectIDDescriptor id, URI b, String t, boolean all, String f) { return null; }
    }

    /** A folder's subfolders and tracks; with a word, the tracks below it whose title holds it. */
    class Folder extends BaseContainer {
        final File dir;
        final String word;

        Folder(ObjectIDDescriptor id, URI baseURL, File dir, String word) {
            super(app, id, baseURL, dir.getName(), false);
            this.dir = dir;
            this.word = word;
        }

        /**
         * Walks one directory in sorted order and appends to out. Without a word, subfolders
         * become Folder children and files become tracks. With a word, subfolders are descended
         * into and only tracks whose title contains it are kept, so search results come back flat.
         */
        List<DIDLObject> children(File folder, List<DIDLObject> out) {
            File[] files = folder.listFiles();
            // listFiles returns no fixed order; sorting by path gives Alpha, Beta, Gamma.
            Arrays.sort(files);
            for (File file : files) {
                // The ID ends in the file's Uri-encoded path, so each file gets its own object ID.
                ObjectIDDescriptor id = new ObjectIDDescriptor("6$" + StorageType.SDCARD.getID() + "$" + Uri.encode(file.getPath()));
                // The title is the file name without .mp3, so Beta.mp3 becomes Beta.
                String title = file.getName().replace(".mp3", "");
                if (file.isDirectory() && word == null) {
                    out.add(new Folder(id, mBaseURL, file, null));
                } else if (file.isDirectory()) {
                    children(file, out);
                } else if (word == null || title.contains(word)) {
                    // The resource URL comes from the shared platform's server URI, built for this
                    // encoded path under mBaseURL.
                    String uri = ((DefaultPlatformServerURI) platform.getServerURI()).getAudioItemURI(mBaseURL, Uri.encode(file.getPath()));
                    // The album is the listed Folder's directory, not the file's own parent: in a
                    // search from music, every match gets 'music'.
                    out.add(new MusicTrack(id, title, "Tester", dir.getName(), "Tester", null, null, null, null,
                            new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), file.length(), uri)));
                }
            }
            return out;
        }

        @Override
        protected void queryChildCount() {
            // Counts by listing the whole folder, so the count agrees with what queryChildObject
            // returns.
            childCount = children(dir, new ArrayList<>()).size();
            super.queryChildCount();
        }

        @Override
        protected void queryChildObject() {
            for (DIDLObject child : children(dir, new ArrayList<>())) {
                // Splits the children by type into the base class's containers and items before
                // super.queryChildObject runs.
                if (child instanceof Container) containers.add((Container) child); else items.add((Item) child);
            }
            super.queryChildObject();
        }

        @Override
        public DIDLObject getChildObject(ObjectIDDescriptor objectID) {
            // Returns null for any lookup of a single child; listings go through queryChildObject.
            return null;
        }
    }

    /** Both phones' platform: folders only, its storage the test's folder, playing DSD (so downloads take their time). */
    static class Platform extends DefaultUpnpPlatform {
        /**
         * The storage root, set in setUp before any phone is created and read on each path check.
         */
        String storage;
        Platform(Context context) { super(context); }
        public boolean isPlayingMusic() { return true; }
        public boolean isPlayingDSD() { return true; }
        public boolean needWakeLock() { return true; }
        /**
         * Returns 0; the phones pass their own ports in their service intents.
         */
        public int getUpnpHTTPPort() { return 0; }
        public int getWebServerPort() { return WEB_PORT; }
        public int getCurrentAudioSamplerate() { return 0; }
        protected PlatformServerURI createServerURI() { return new DefaultPlatformServerURI(WEB_PORT); }
        protected PlatformMtpUtils createMtpUtils() { return null; }
        protected PlatformNetworkUtils createNetworkUtils() {
            return new PlatformNetworkUtils() {
                public boolean isNetworkConnected() { return true; }
                // Both phones report the same local address.
                public String getLocalIPAddress() { return ADDRESS; }
            };
        }
        protected PlatformStorageUtils createStorageUtils() {
            return new PlatformStorageUtils() {
                public boolean isStorageMounted(StorageType type) { return true; }
                // Every storage type except INTERNAL_FIRST counts as supported.
                public boolean isSupportStorage(StorageType type) { return type != StorageType.INTERNAL_FIRST; }
                public boolean isSupportScanning(StorageType type) { return false; }
                public String getStoragePathWithType(StorageType type) { return null; }
                // Paths under storage map to SDCARD and any other path to null, such as the app
                // files directory whose URIs the first test expects to answer 404.
                public StorageType getStorageTypeWithPathname(String pathname) { return pathname.startsWith(storage) ? StorageType.SDCARD : null; }
                public double getAvailableSpaceBytes(String path) { return 1e12; }
                public boolean isHiddenFolder(String folderName) { return false; }
            };
        }
    }
}
