/*
 * Implements the shared side of a media renderer that answers AVTransport and RenderingControl
 * requests, while a subclass does the playback through the abstract hooks near the end. Incoming
 * URIs and DIDL metadata are checked first, and HTTP resources are probed with a HEAD request.
 * State changes are then written into two LastChange objects, and a main-thread handler fires them
 * to listeners after a short debounce. The last known transport state is cached in
 * mCurrentTransportInfo, which decides both the allowed transport actions and whether the renderer
 * counts as active. startController must run before any volume call, because it obtains the
 * AudioManager, and stopController discards accumulated values and pending fires.
 */
package com.pribenix.upnp.device.mediarenderer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.control.UpnpDeviceController;
import com.pribenix.upnp.model.didl.DIDLObjectBuilder;
import com.pribenix.upnp.utils.LogHelper;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Locale;

import org.jupnp.model.profile.RemoteClientInfo;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;
import org.jupnp.support.model.item.AudioBroadcast;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;
import org.jupnp.http.HttpFetch;
import org.jupnp.http.Representation;
import org.jupnp.util.URIUtil;

public abstract class AbstractRendererController implements IRendererController {

    /**
     * Built from the runtime class, so log lines carry the concrete subclass name rather than this
     * abstract one.
     */
    protected final String TAG = LogHelper.makeLogTag(this.getClass());

    /**
     * Passed to HttpFetch.fetch as the connect timeout of the HEAD probe in both URI setters.
     */
    private final int AVTRANSPORT_URI_CONNECTION_TIMEOUT = 5000;
    private final int AVTRANSPORT_URI_READ_TIMEOUT = 5000;

    /**
     * Message codes for EventHandler, kept distinct so that cancelling a pending AVTransport fire
     * never cancels a RenderingControl one.
     */
    private final int SEND_AVTRANSPORT_EVENT = 0;
    private final int SEND_RENDERINGCONTROL_EVENT = 1;
    /**
     * Debounce delay in milliseconds for sendEmptyMessageDelayed; each new send restarts it.
     */
    private final int SEND_EVENT_DELAY = 1000;

    protected Context mContext = null;

    protected UpnpServiceFactory mUpnpServiceFactory = null;

    /**
     * Accumulates evented AVTransport variables under instance 0 until the handler fires them;
     * every write and fire locks on this object because writers and the main thread share it.
     */
    protected LastChange mAVTransportLastChange = null;

    protected LastChange mRenderingControlLastChange = null;

    /**
     * Receives the LastChange when EventHandler fires it.
     */
    protected PropertyChangeSupport mAVTransportPropertyChangeSupport = null;

    protected PropertyChangeSupport mRenderingControlPropertyChangeSupport = null;

    protected UnsignedIntegerFourBytes mAVTransportInstanceID = null;

    protected UnsignedIntegerFourBytes mRenderingControlInstanceID = null;

    /**
     * Cached transport state, refreshed by getTransportInfo(RemoteClientInfo) and
     * updateTransportInfo and read by getCurrentTransportActions and isRendererActivated; it
     * starts as a default TransportInfo.
     */
    protected TransportInfo mCurrentTransportInfo = new TransportInfo();

    protected AudioManager mAudioManager = null;

    /**
     * Last volume reported through updateVolume, seeded from the stream in startController;
     * setMute saves it as the level to restore on unmute.
     */
    protected int mStoredVolume = 0;

    protected int mVolumeBeforeMute = 0;

    protected boolean mMute = false;

    /**
     * Guards the mute flag and the AudioManager volume calls; the lock is reentrant, so setMute
     * can call setVolume while holding it.
     */
    protected Object mVolumeLocker = new Object();

    private EventHandler mEventHandler = null;

    /**
     * Binds the handler to the main looper, so events are fired on the main thread whichever
     * thread changed the state.
     */
    public AbstractRendererController(Context context, UpnpServiceFactory upnpServiceFactory) {

        mContext = context;

        mUpnpServiceFactory = upnpServiceFactory;

        mAVTransportLastChange = new LastChange(new AVTransportLastChangeParser());
        mAVTransportPropertyChangeSupport = new PropertyChangeSupport(this);

        mRenderingControlLastChange = new LastChange(new RenderingControlLastChangeParser());
        mRenderingControlPropertyChangeSupport = new PropertyChangeSupport(this);

        mEventHandler = new EventHandler(Looper.getMainLooper());
    }

    /**
     * mAudioManager is null until this runs, so getVolume and setVolume must not be called before
     * it.
     */
    @Override
    public void startController() {

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mStoredVolume = getVolume();
        mMute = getMute();
    }

    /**
     * Resetting clears accumulated values so the next session does not re-send old ones, and the
     * null token removes every pending fire message of both kinds.
     */
    @Override
    public void stopController() {

        mAVTransportLastChange.reset();

        mRenderingControlLastChange.reset();

        mEventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public LastChange getAVTransportLastChange() {
        return mAVTransportLastChange;
    }

    @Override
    public PropertyChangeSupport getAVTransportPropertyChangeSupport() {
        return mAVTransportPropertyChangeSupport;
    }

    @Override
    public LastChange getRenderingControlLastChange() {
        return mRenderingControlLastChange;
    }

    @Override
    public PropertyChangeSupport getRenderingControlPropertyChangeSupport() {
        return mRenderingControlPropertyChangeSupport;
    }

    /**
     * Synchronized on the controller like the other transport methods, so it cannot interleave
     * with them.
     */
    @Override
    public synchronized void setAVTransportInstanceID(UnsignedIntegerFourBytes instanceID) {
        mAVTransportInstanceID = instanceID;
    }

    @Override
    public synchronized void setRenderingControlInstanceID(UnsignedIntegerFourBytes instanceID) {
        mRenderingControlInstanceID = instanceID;
    }

    @Override
    public synchronized void setAVTransportURI(String currentURI,
                                               String currentURIMetaData,
                                               RemoteClientInfo remoteClientInfo) throws AVTransportException {

        if(LogHelper.isDebug())
            LogHelper.d(TAG, "setAVTransportURI", "URI : " + currentURI);

        URI uri;

        // A null string makes the URI constructor throw NullPointerException, which the broad
        // catch turns into INVALID_ARGS as well.
        try {
            // Throws exception if null or malformed URI
            uri = new URI(currentURI);
        } catch (Exception ex) {
            throw new AVTransportException(ErrorCode.INVALID_ARGS, "CurrentURI can not be null or malformed");
        }

        DIDLObject didlObject = DIDLObjectBuilder.parseMetaData(currentURIMetaData);

        if (didlObject == null || !(didlObject instanceof AudioItem)) {
            throw new AVTransportException(ErrorCode.INVALID_ARGS, "CurrentURIMetaData can not be null or malformed");
        }

        // Check with an HTTP HEAD request that the resource is reachable, except for AudioBroadcast
        if(!(didlObject instanceof AudioBroadcast)) {

            // The prefix test is case-sensitive, so "HTTP:" falls through to the
            // unsupported-scheme error.
            if (currentURI.startsWith("http:")) {
                try {
                    // HEAD transfers no body, and the factory ignores the stream; any exception
                    // from the fetch, such as a connect or read timeout, is reported as
                    // RESOURCE_NOT_FOUND with its message.
                    HttpFetch.fetch(URIUtil.toURL(uri), "HEAD", AVTRANSPORT_URI_CONNECTION_TIMEOUT, AVTRANSPORT_URI_READ_TIMEOUT, new HttpFetch.RepresentationFactory() {
                        @Override
                        public Representation createRepresentation(URLConnection urlConnection, InputStream inputStream) throws IOException {
                            return new Representation(urlConnection, null);
                        }
                    });
                } catch (Exception ex) {
                    throw new AVTransportException(AVTransportErrorCode.RESOURCE_NOT_FOUND, ex.getMessage());
                }
            } else if (!currentURI.startsWith("file:")) {
                throw new AVTransportException(ErrorCode.INVALID_ARGS, "Only HTTP and file: resource identifiers are supported");
            }
        }

        // Points the device controller at the local renderer; when the factory or controller is
        // null this step is skipped and the URI is still set.
        if(mUpnpServiceFactory != null) {
            UpnpDeviceController upnpDeviceController = mUpnpServiceFactory.getUpnpDeviceController();
            if (upnpDeviceController != null) {
                upnpDeviceController.selectLocalMediaRenderer();
            }
        }

        // Event
        if(mAVTransportLastChange != null){
            // Locks the LastChange so EventHandler cannot fire it while the four values are only
            // partly written.
            synchronized (mAVTransportLastChange){

                // Current track and transport URI get the same value because the renderer treats
                // each URI as a single-track medium, matching the fixed track count in
                // getMediaInfo.
                mAVTransportLastChange.setEventedValue(0,
                        new AVTransportVariable.AVTransportURI(uri),
                        new AVTransportVariable.AVTransportURIMetaData(currentURIMetaData),
                        new AVTransportVariable.CurrentTrackURI(uri),
                        new AVTransportVariable.CurrentTrackMetaData(currentURIMetaData));
                // Schedules a fire rather than firing now, so a following state update inside the
                // delay goes out in the same event.
                sendAVTransportEvent();
            }
        }

        // The subclass receives the already parsed AudioItem, after the event is recorded and
        // still inside the synchronized method.
        setURI(currentURI, (AudioItem) didlObject, remoteClientInfo);
    }

    /**
     * Validates exactly like setAVTransportURI, but it neither selects the local renderer nor
     * touches the current-track variables; it records only the Next values.
     */
    @Override
    public synchronized void setNextAVTransportURI(String nextURI,
                                                   String nextURIMetaData,
                                                   RemoteClientInfo remoteClientInfo) throws AVTransportException {
        
        if(LogHelper.isDebug())
            LogHelper.d(TAG, "setNextAVTransportURI", "URI : " + nextURI);

        URI uri;

        try {
            // Throws exception if null or malformed URI
            uri = new URI(nextURI);
        } catch (Exception ex) {
            throw new AVTransportException(ErrorCode.INVALID_ARGS, "NextURI can not be null or malformed");
        }

        DIDLObject didlObject = DIDLObjectBuilder.parseMetaData(nextURIMetaData);
        if (didlObject == null || !(didlObject instanceof AudioItem)) {
            throw new AVTransportException(ErrorCode.INVALID_ARGS, "NextURIMetaData can not be null or malformed");
        }

        // Check with an HTTP HEAD request that the resource is reachable, except for AudioBroadcast
        if(!(didlObject instanceof AudioBroadcast)) {

            if (nextURI.startsWith("http:")) {
                try {
                    HttpFetch.fetch(URIUtil.toURL(uri), "HEAD", AVTRANSPORT_URI_CONNECTION_TIMEOUT, AVTRANSPORT_URI_READ_TIMEOUT, new HttpFetch.RepresentationFactory() {
                        @Override
                        public Representation createRepresentation(URLConnection urlConnection, InputStream inputStream) throws IOException {
                            return new Representation(urlConnection, null);
                        }
                    });
                } catch (Exception ex) {
                    throw new AVTransportException(AVTransportErrorCode.RESOURCE_NOT_FOUND, ex.getMessage());
                }
            } else if (!nextURI.startsWith("file:")) {
                throw new AVTransportException(ErrorCode.INVALID_ARGS, "Only HTTP and file: resource identifiers are supported");
            }
        }

        // Event
        if(mAVTransportLastChange != null){
            synchronized (mAVTransportLastChange){

                mAVTransportLastChange.setEventedValue(0,
                        new AVTransportVariable.NextAVTransportURI(uri),
                        new AVTransportVariable.NextAVTransportURIMetaData(nextURIMetaData));
                sendAVTransportEvent();
            }
        }

        setNextURI(nextURI, (AudioItem) didlObject, remoteClientInfo);
    }

    /**
     * Activation is judged from the cached transport state, so it reflects the last refresh or
     * update, not a fresh subclass query.
     */
    @Override
    public synchronized MediaInfo getMediaInfo(RemoteClientInfo remoteClientInfo) {

        if(!isRendererActivated()) {

            // No URI

            if (LogHelper.isDebug())
                LogHelper.d(TAG, "getMediaInfo", "Renderer is not activated!");

            // An empty MediaInfo is returned when no media is present, and also below when the
            // subclass has no position info, so callers never get null.
            return new MediaInfo();

        } else {
            PositionInfo positionInfo = getPositionInfo();
            if(positionInfo == null) {

                if(LogHelper.isDebug())
                    LogHelper.d(TAG, "getMediaInfo", "PositionInfo is null!");

                return new MediaInfo();

            } else {

                // A null next URI is reported as an empty string.
                String strNextURI = getNextURI();

                if(strNextURI == null) {
                    strNextURI = "";
                }

                Item nextAudioItem = getNextAudioItem();
                String strNextMetaData = DIDLObjectBuilder.generateMetaData(nextAudioItem);

                // Always one track, since each URI is handled as a single item.
                UnsignedIntegerFourBytes nrTracks = new UnsignedIntegerFourBytes(1);

                if(LogHelper.isDebug())
                    LogHelper.d(TAG, "getMediaInfo", String.format(Locale.US, "currentURI: %s, nextURI: %s, duration: %s", positionInfo.getTrackURI(), strNextURI, positionInfo.getTrackMetaData()));

                // Current URI, metadata and duration all come from the subclass's PositionInfo,
                // the next item comes from the next-item hooks, and the medium is always NETWORK.
                return new MediaInfo(positionInfo.getTrackURI(), positionInfo.getTrackMetaData(), strNextURI, strNextMetaData, nrTracks, positionInfo.getTrackDuration(), StorageMedium.NETWORK);
            }
        }
    }

    /**
     * Refreshes the cache from the subclass; a null result is replaced by a default TransportInfo,
     * so neither the cache nor the return value is null after this call.
     */
    @Override
    public synchronized TransportInfo getTransportInfo(RemoteClientInfo remoteClientInfo) {
        mCurrentTransportInfo = getTransportInfo();

        if(mCurrentTransportInfo != null) {
            TransportState transportState = mCurrentTransportInfo.getCurrentTransportState();
            TransportStatus transportStatus = mCurrentTransportInfo.getCurrentTransportStatus();

            if(LogHelper.isDebug())
                LogHelper.d(TAG, "getTransportInfo", String.format(Locale.US, "TransportState: %s, TransportStatus: %s", transportState != null ? transportState.name() : "(null)", transportStatus != null ? transportStatus.name() : "(null)"));
        } else {

            if(LogHelper.isDebug())
                LogHelper.d(TAG, "getTransportInfo", "Current TransportInfo is NULL!");

            mCurrentTransportInfo = new TransportInfo();
        }

        return mCurrentTransportInfo;
    }

    /**
     * A null PositionInfo from the subclass becomes an empty PositionInfo instead of being
     * returned.
     */
    @Override
    public synchronized PositionInfo getPositionInfo(RemoteClientInfo remoteClientInfo) {
        PositionInfo positionInfo = getPositionInfo();

        if(positionInfo != null) {
            if(LogHelper.isDebug())
                LogHelper.d(TAG, "getPositionInfo", String.format(Locale.US, "position: %s, duration: %s", positionInfo.getRelTime(), positionInfo.getTrackDuration()));
        } else {

            if(LogHelper.isDebug())
                LogHelper.d(TAG, "getPositionInfo", "PositionInfo is null!");

            positionInfo = new PositionInfo();
        }

        return positionInfo;
    }

    /**
     * Always reports NORMAL play mode, which matches setPlayMode ignoring its argument.
     */
    @Override
    public synchronized TransportSettings getTransportSettings(RemoteClientInfo remoteClientInfo) {
        return new TransportSettings(PlayMode.NORMAL);
    }

    @Override
    public synchronized void setPlayMode(PlayMode newPlayMode) {
        // Only NORMAL play mode is supported
    }

    /**
     * Derived from the cached state only: STOPPED gives Play; PLAYING gives Stop, Pause and Seek;
     * PAUSED_PLAYBACK gives those three plus Play. Any other state, such as NO_MEDIA_PRESENT or
     * TRANSITIONING, returns null.
     */
    @Override
    public synchronized TransportAction[] getCurrentTransportActions() {

        TransportAction[] currAction = null;
        switch (mCurrentTransportInfo.getCurrentTransportState()) {
            case STOPPED:
                currAction = new TransportAction[]{ TransportAction.Play };
                break;
            case PLAYING:
                currAction = new TransportAction[] { TransportAction.Stop, TransportAction.Pause, TransportAction.Seek };
                break;
            case PAUSED_PLAYBACK:
                currAction = new TransportAction[] { TransportAction.Stop, TransportAction.Pause, TransportAction.Seek, TransportAction.Play };
                break;
        }

        return currAction;
    }

    /**
     * Requires both arguments to be non-null, and otherwise only logs. The cache is replaced
     * before the actions are computed, so CurrentTransportActions reflects the new state; for
     * example, moving to PAUSED_PLAYBACK records Stop, Pause, Seek and Play.
     */
    @Override
    public synchronized void updateTransportInfo(TransportState transportState, TransportStatus transportStatus) {

        if(transportState != null && transportStatus != null) {

            if(LogHelper.isDebug())
                LogHelper.d(TAG, "updateTransportInfo", String.format(Locale.US, "TransportState: %s, TransportStatus: %s", transportState.name(), transportStatus.name()));

            mCurrentTransportInfo = new TransportInfo(transportState, transportStatus);
            if(mAVTransportLastChange != null) {
                synchronized (mAVTransportLastChange) {
                    mAVTransportLastChange.setEventedValue(0,
                            new AVTransportVariable.TransportState(transportState),
                            new AVTransportVariable.TransportStatus(transportStatus),
                            new AVTransportVariable.CurrentTransportActions(getCurrentTransportActions()));

                    // Only when playback starts is the duration taken from the subclass and
                    // written as both media and track duration, because a medium is one track.
                    if(TransportState.PLAYING.equals(transportState)) {
                        PositionInfo positionInfo = getPositionInfo();
                        if(positionInfo != null){
                            String duration = positionInfo.getTrackDuration();
                            mAVTransportLastChange.setEventedValue(0,
                                    new AVTransportVariable.CurrentMediaDuration(duration),
                                    new AVTransportVariable.CurrentTrackDuration(duration));
                        }
                    }

                    // All variables set here go out together in one debounced fire.
                    sendAVTransportEvent();
                }
            }
        } else {
            if(LogHelper.isDebug())
                LogHelper.d(TAG, "updateTransportInfo", "Invalid TransportInfo!");
        }
    }

    /**
     * Returns the stored flag, not the system mute state.
     */
    @Override
    public boolean getMute() {
        synchronized (mVolumeLocker) {
            return mMute;
        }
    }

    /**
     * Does nothing when the requested state is already set. For example, with mStoredVolume 7,
     * muting saves 7 and sets the stream to 0, and unmuting sets the stream back to 7. setVolume
     * never updates mStoredVolume, so the saved level is the last one reported through
     * updateVolume.
     */
    @Override
    public void setMute(boolean desiredMute) {
        synchronized (mVolumeLocker) {
            if (mMute != desiredMute) {
                updateMute(desiredMute);

                if (desiredMute) {
                    mVolumeBeforeMute = mStoredVolume;
                    setVolume(0);
                } else {
                    setVolume(mVolumeBeforeMute);
                }
            }
        }
    }

    /**
     * Reads the live music-stream level from AudioManager, so it needs startController first.
     */
    @Override
    public int getVolume() {
        synchronized (mVolumeLocker) {

            return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Clamps the request into the stream's range before applying it, and the flags show the system
     * volume UI and play a feedback sound. For example, with a maximum of 15, -3 becomes 0 and 20
     * becomes 15.
     */
    @Override
    public void setVolume(int desiredVolume) {
        synchronized (mVolumeLocker) {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            int currentVolume = Math.max(desiredVolume, 0);
            currentVolume = Math.min(currentVolume, maxVolume);

            if(LogHelper.isDebug())
                LogHelper.d(TAG, "setVolume", "input : " + desiredVolume + ", new volume : " + currentVolume);

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * True unless the cache is null or reports NO_MEDIA_PRESENT, so states such as STOPPED count
     * as active.
     */
    protected boolean isRendererActivated() {
        return (mCurrentTransportInfo != null && !TransportState.NO_MEDIA_PRESENT.equals(mCurrentTransportInfo.getCurrentTransportState())) ? true : false;
    }

    /**
     * Lets subclasses report a volume change; it queues an event only when the value differs and
     * never touches the AudioManager.
     */
    protected void updateVolume(int desiredVolume) {
        if (mStoredVolume != desiredVolume) {

            mStoredVolume = desiredVolume;

            if (mRenderingControlLastChange != null) {
                synchronized (mRenderingControlLastChange) {

                    mRenderingControlLastChange.setEventedValue(
                            0,
                            new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, mStoredVolume)));
                    sendRenderingControlEvent();
                }
            }
        }
    }

    /**
     * Updates the flag and queues a Mute event only on an actual change, which makes repeated
     * calls harmless.
     */
    protected void updateMute(boolean desiredMute) {

        if (mMute != desiredMute) {

            mMute = desiredMute;

            if (mRenderingControlLastChange != null) {
                synchronized (mRenderingControlLastChange) {
                    mRenderingControlLastChange.setEventedValue(
                            0,
                            new RenderingControlVariable.Mute(new ChannelMute(Channel.Master, mMute)));
                    sendRenderingControlEvent();
                }
            }
        }
    }

    /**
     * Debounces: a pending fire is removed and reposted for the full delay. For example, calls at
     * 0 ms and 400 ms produce a single fire near 1400 ms that carries every value accumulated by
     * then.
     */
    protected void sendAVTransportEvent() {

        mEventHandler.removeMessages(SEND_AVTRANSPORT_EVENT);
        mEventHandler.sendEmptyMessageDelayed(SEND_AVTRANSPORT_EVENT, SEND_EVENT_DELAY);
    }

    protected void sendRenderingControlEvent() {

        mEventHandler.removeMessages(SEND_RENDERINGCONTROL_EVENT);
        mEventHandler.sendEmptyMessageDelayed(SEND_RENDERINGCONTROL_EVENT, SEND_EVENT_DELAY);
    }

    /**
     * May return null; the public getTransportInfo replaces null with a default object.
     */
    protected abstract TransportInfo getTransportInfo();

    protected abstract PositionInfo getPositionInfo();

    protected abstract String getCurrentURI();

    /**
     * May return null; getMediaInfo reports null as an empty string.
     */
    protected abstract String getNextURI();

    protected abstract Item getCurrentAudioItem();

    protected abstract Item getNextAudioItem();

    /**
     * Called only after the URI and metadata have passed validation and the AVTransport event is
     * recorded.
     */
    protected abstract void setURI(String uri, AudioItem audioItem, RemoteClientInfo remoteClientInfo);

    protected abstract void setNextURI(String uri, AudioItem audioItem, RemoteClientInfo remoteClientInfo);

    /**
     * Runs on the main looper and ignores any message code other than the two event codes.
     */
    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SEND_AVTRANSPORT_EVENT:
                    if (mAVTransportLastChange != null)
                        synchronized (mAVTransportLastChange) {
                            // Fires under the same lock that writers hold, so listeners never see
                            // a half-updated LastChange.
                            mAVTransportLastChange.fire(mAVTransportPropertyChangeSupport);
                        }
                    break;

                case SEND_RENDERINGCONTROL_EVENT:
                    if (mRenderingControlLastChange != null)
                        synchronized (mRenderingControlLastChange) {
                            mRenderingControlLastChange.fire(mRenderingControlPropertyChangeSupport);
                        }
                    break;
            }
        }
    }
}
