/*
 * Starts two UPnP stacks inside Robolectric. One hosts a local MediaRenderer backed by the
 * in-memory Controller; the other discovers it as a control point and drives it through the
 * library's action commands and event subscribers. Robolectric builds each stack's AKUpnpService,
 * its binder is registered for the next bindService, and a Factory then starts it. The stacks are
 * kept in a list so that the @After method can destroy each one and wait for its shutdown
 * broadcast. run blocks on a latch until a command finishes with error code 0, and await polls a
 * condition while advancing the main looper's clock.
 */
package com.pribenix.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.pribenix.akrecordercontrol.upnp.platform.AKUpnpPlatform;
import com.pribenix.upnp.control.*;
import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.avtransport.*;
import com.pribenix.upnp.control.action.renderingcontrol.*;
import com.pribenix.upnp.control.event.avtransport.*;
import com.pribenix.upnp.control.event.renderingcontrol.*;
import com.pribenix.upnp.device.mediarenderer.*;
import com.pribenix.upnp.device.mediaserver.IServerController;
import com.pribenix.upnp.device.recorder.IRecorderController;
import com.pribenix.upnp.model.device.*;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;


import org.junit.*;
import org.junit.runner.RunWith;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.profile.RemoteClientInfo;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.*;
import org.jupnp.support.model.item.*;
import org.jupnp.util.MimeType;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

/** A caller's renderer in one UPnP stack, found and driven through the library from a second one. */
@RunWith(RobolectricTestRunner.class)
public class MediaRendererTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds each started service, so stopStacks can destroy every entry and expect one shutdown
     * broadcast per entry.
     */
    private final List<ServiceController<? extends AKUpnpService>> services = new CopyOnWriteArrayList<>();
    /**
     * Raised by the receiver that stopStacks registers, once per ACTION_UPNP_SHUTDOWN_COMPLETE
     * broadcast.
     */
    private final AtomicInteger shutdowns = new AtomicInteger();

    @Test
    public void rendererIsFoundControlledAndEvented() throws Exception {
        // 55002 and 55000 are the HTTP ports handed to the two stacks, kept apart because both
        // stacks run in one process.
        Factory host = start(OwnJettyUpnpService.class, 55002);
        host.getUpnpDeviceController().startLocalMediaRenderer();
        Thread.sleep(3000); // its first byebye and alive go out on the registry's next round, as in MediaServerTest
        // The cast gives access to the test Controller's fields, which later asserts read to see
        // what the actions did on the renderer side.
        Controller c = (Controller) host.getRendererController();
        Factory cp = start(AKUpnpService.class, 55000);
        UpnpDeviceDiscovery discovery = cp.getMediaRendererDiscovery();
        // Exactly one renderer is expected, so index 0 is the one under test.
        await(() -> discovery.getDeviceList().size() == 1);
        UpnpDevice r = discovery.getDeviceList().get(0);
        ControlPoint p = cp.getUpnpServiceController().getControlPoint();

        // One Events object listens to both subscriptions, so started reaches 2 once both the
        // AVTransport and the RenderingControl subscription have started.
        Events events = new Events();
        AVTransportEventSubscriber av = new AVTransportEventSubscriber();
        RenderingControlEventSubscriber rc = new RenderingControlEventSubscriber();
        av.setListener(events);
        rc.setListener(events);
        av.startSubscription(p, r);
        rc.startSubscription(p, r);
        await(() -> events.started.get() == 2);

        // SetAVTransportURI has to reach Controller.setURI, which stores the item and moves the
        // state to STOPPED; SetNextAVTransportURI only stores the next URI and item.
        run(new SetAVTransportURIActionCommand(app, p, r, track("Song A", "file:///music/a.mp3")));
        run(new SetNextAVTransportURIActionCommand(app, p, r, track("Song B", "file:///music/b.mp3")));
        assertEquals("Song A", c.item.getTitle());
        assertEquals("file:///music/b.mp3", c.nextUri);
        MediaInfo media = (MediaInfo) run(new GetMediaInfoActionCommand(app, p, r));
        assertEquals("file:///music/a.mp3", media.getCurrentURI());
        assertEquals("file:///music/b.mp3", media.getNextURI());
        run(new PlayActionCommand(app, p, r));
        assertEquals(TransportState.PLAYING, ((TransportInfo) run(new GetTransportInfoActionCommand(app, p, r))).getCurrentTransportState());
        // setState calls updateTransportInfo, and the test expects that to end in an AVTransport
        // LastChange holding this element.
        await(() -> events.saw("<TransportState val=\"PLAYING\"/>"));
        // 90500 ms must come back as 00:01:30: getPositionInfo divides the stored position by
        // 1000, so any stored value from 90000 to 90999 gives 90 s.
        run(new SeekActionCommand(app, p, r, 90500));
        assertEquals("00:01:30", ((PositionInfo) run(new GetPositionInfoActionCommand(app, p, r))).getRelTime());
        run(new PauseActionCommand(app, p, r));
        // Pause is checked on the renderer's own field, not through an action.
        assertEquals(TransportState.PAUSED_PLAYBACK, c.state);
        run(new StopActionCommand(app, p, r));
        assertEquals(TransportState.STOPPED, ((TransportInfo) run(new GetTransportInfoActionCommand(app, p, r))).getCurrentTransportState());

        // SetVolume stores 7 in Controller and calls updateVolume, whose RenderingControl event is
        // awaited below.
        run(new SetVolumeActionCommand(app, p, r, 7));
        // Kept in a variable because its volume range is read after it finishes; the range's
        // maximum is expected to be 100.
        GetVolumeActionCommand getVolume = new GetVolumeActionCommand(app, p, r);
        assertEquals(7, run(getVolume));
        assertEquals(100, getVolume.getVolumeRange().getMaxVolume());
        await(() -> events.saw("<Volume channel=\"Master\" val=\"7\"/>"));
        // Mute is expected back as boolean true from GetMute, and as val 1 in the RenderingControl
        // event.
        run(new SetMuteActionCommand(app, p, r, true));
        assertEquals(true, run(new GetMuteActionCommand(app, p, r)));
        await(() -> events.saw("<Mute channel=\"Master\" val=\"1\"/>"));
        run(new SetMuteActionCommand(app, p, r, false));
        // Unmuting leaves the volume that was set earlier at 7.
        assertEquals(7, run(new GetVolumeActionCommand(app, p, r)));
    }

    @After
    public void stopStacks() {
        // Registered before any service is destroyed, so that no shutdown broadcast can slip by
        // uncounted.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { shutdowns.incrementAndGet(); }
        }, new IntentFilter(AKUpnpService.ACTION_UPNP_SHUTDOWN_COMPLETE));
        for (ServiceController<? extends AKUpnpService> service : services) service.destroy();
        // Waits until the broadcast count equals the number of stacks started.
        await(() -> shutdowns.get() == services.size());
    }

    private Factory start(Class<? extends AKUpnpService> serviceClass, int port) {
        // create() builds the service but binds nothing. The service is listed at once, so
        // stopStacks destroys it even if the startup below fails.
        ServiceController<? extends AKUpnpService> service = Robolectric.buildService(serviceClass).create();
        services.add(service);
        // Robolectric creates no bound service: the stack's binder is handed to the next bindService
        Intent intent = new Intent(app, AKUpnpService.class).putExtra(UpnpServiceControllerImpl.KEY_UPNP_HTTP_PORT, port);
        // Both stacks register under the same component name, so each Factory has to bind and
        // start before the next start overwrites the entry.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, AKUpnpService.class), service.get().onBind(intent));
        Factory factory = new Factory(app);
        factory.getUpnpServiceController().startUpnpService();
        // Waits for the stack to report running before the factory is handed out.
        await(() -> factory.getUpnpServiceController().isUpnpServiceRunning());
        return factory;
    }

    private static MusicTrack track(String title, String uri) {
        // The tracks share ID 1 and parent 0 and differ only in title and URI; the resource is
        // audio/mpeg with a size of 1000.
        return new MusicTrack("1", "0", title, "Artist", "Album", "Artist", new Res(MimeType.valueOf("audio/mpeg"), 1000L, uri));
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object run(AbstractActionCommand command) throws InterruptedException {
        Result result = new Result();
        command.setListener(result);
        command.startAction();
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals(result.error, 0, result.code);
        return result.value;
    }

    private static void await(BooleanSupplier condition) {
        // Up to 300 rounds, each advancing the main looper by 100 ms and sleeping 50 ms, about 15
        // s of wall time before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The caller's side: a factory whose device controller hosts a renderer on the controller below. */
    static class Factory extends AbstractUpnpServiceFactory {
        Factory(Context context) { super(context, new AKUpnpPlatform(context)); }
        @Override protected UpnpDeviceController createUpnpDeviceController() {
            // Only the renderer is built; the server and recorder factories return null, so the
            // renderer is the one device this stack can host.
            return new AbstractUpnpDeviceController(mContext, this) {
                @Override protected AKLocalDevice createLocalMediaServer(AKLocalDeviceListener l) { return null; }
                @Override protected AKLocalDevice createLocalRecorder(AKLocalDeviceListener l) { return null; }
                @Override protected AKLocalDevice createLocalMediaRenderer(AKLocalDeviceListener l) {
                    return new AbstractMediaRenderer(mContext, getPlatform(), l, getRendererController()) {
                        @Override protected int getConnectionManagerLockTimeoutMillis() { return 5000; }
                        @Override protected int getAVTransportLockTimeoutMillis() { return 5000; }
                        @Override protected int getRenderingControlLockTimeoutMillis() { return 5000; }
                        @Override protected BitmapDrawable getIconDrawable() { return null; }
                    };
                }
            };
        }
        @Override protected IServerController createServerController() { return null; }
        /**
         * The renderer above gets this Controller from getRendererController() on the same
         * factory.
         */
        @Override protected IRendererController createRendererController() { return new Controller(mContext, this); }
        @Override protected IRecorderController createRecorderController() { return null; }
    }

    /** Keeps transport state, position and volume in fields. */
    static class Controller extends AbstractRendererController {
        /**
         * Starts with no media present; setURI moves it to STOPPED.
         */
        volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
        /**
         * uri starts empty and nextUri null until the first SetAVTransportURI and
         * SetNextAVTransportURI arrive.
         */
        volatile String uri = "", nextUri;
        volatile AudioItem item, nextItem;
        /**
         * position holds milliseconds as seek stores them; volume starts at 5.
         */
        volatile int position, volume = 5;

        Controller(Context context, UpnpServiceFactory factory) { super(context, factory); }
        /**
         * Each transport change in this controller goes through here, so the field and the evented
         * TransportState change together.
         */
        private void setState(TransportState newState) { state = newState; updateTransportInfo(newState, TransportStatus.OK); }
        @Override public void play() { setState(TransportState.PLAYING); }
        @Override public void pause() { setState(TransportState.PAUSED_PLAYBACK); }
        @Override public void stop() { setState(TransportState.STOPPED); }
        @Override public void seek(int time) { position = time; }
        @Override public void next() { }
        @Override public void previous() { }
        @Override public int getVolume() { return volume; }
        @Override public void setVolume(int desiredVolume) { volume = desiredVolume; updateVolume(desiredVolume); }
        @Override protected TransportInfo getTransportInfo() { return new TransportInfo(state); }
        @Override protected PositionInfo getPositionInfo() {
            // Integer division drops the milliseconds: 90500 gives 90, shown as 00:01:30. The
            // track length is fixed at 00:03:00, and the same time serves as both the relative and
            // the absolute time.
            String time = ModelUtil.toTimeString(position / 1000);
            return new PositionInfo(1, "00:03:00", "", uri, time, time, 0, 0);
        }
        @Override protected String getCurrentURI() { return uri; }
        @Override protected String getNextURI() { return nextUri; }
        @Override protected Item getCurrentAudioItem() { return item; }
        @Override protected Item getNextAudioItem() { return nextItem; }
        /**
         * Setting a URI stores the item and forces STOPPED, which also events that change.
         */
        @Override protected void setURI(String u, AudioItem audioItem, RemoteClientInfo info) { uri = u; item = audioItem; setState(TransportState.STOPPED); }
        @Override protected void setNextURI(String u, AudioItem audioItem, RemoteClientInfo info) { nextUri = u; nextItem = audioItem; }
    }

    /**
     * One listener for every getter command: finished records the code and message and releases
     * the latch, and each received overload overwrites value, so run returns whichever typed
     * result arrived.
     */
    static class Result implements GetTransportInfoActionCommandListener, GetPositionInfoActionCommandListener,
            GetMediaInfoActionCommandListener, GetVolumeActionCommandListener, GetMuteActionCommandListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object value;
        volatile int code;
        volatile String error;
        public void finished(UpnpDevice d, int errorCode, String errorMsg, Object u) { code = errorCode; error = errorMsg; done.countDown(); }
        public void received(UpnpDevice d, TransportInfo v, Object u) { value = v; }
        public void received(UpnpDevice d, PositionInfo v, Object u) { value = v; }
        public void received(UpnpDevice d, MediaInfo v, Object u) { value = v; }
        /**
         * The volume arrives as an int and is boxed into value, which is why run's result equals
         * 7.
         */
        public void received(UpnpDevice d, int v, Object u) { value = v; }
        public void received(UpnpDevice d, boolean v, Object u) { value = v; }
    }

    /**
     * Collects each LastChange from both subscriptions; saw searches their XML text for an
     * element, so AVTransport and RenderingControl events are checked the same way.
     */
    static class Events implements AVTransportEventSubscriberListener, RenderingControlEventSubscriberListener {
        final AtomicInteger started = new AtomicInteger();
        final List<LastChange> received = new CopyOnWriteArrayList<>();
        public void onStartSubscription(UpnpDevice d, Object u) { started.incrementAndGet(); }
        public void onStopSubscription(UpnpDevice d, Exception e, String m, Object u) { }
        public void receivedLastChange(UpnpDevice d, LastChange lastChange, Object u) { received.add(lastChange); }
        boolean saw(String value) { return received.stream().anyMatch(lastChange -> lastChange.toString().contains(value)); }
    }
}
