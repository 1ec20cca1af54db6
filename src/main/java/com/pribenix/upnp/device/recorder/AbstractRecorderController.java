/*
 * Runs a recorder device behind two UPnP services, recording control and recorder management, by
 * keeping cached state objects and reporting changes through LastChange eventing. Subclasses do
 * the actual hardware reads and writes through the abstract getters and setters. startController
 * reads every value once on a worker thread and then starts a Timer that republishes the cached
 * values every three seconds. Action methods validate UPnP-typed arguments, call the matching
 * setter, and post the cache update to the main thread. Each publishing method writes instance-0
 * values into a LastChange and queues a delayed main-thread message that fires what has
 * accumulated.
 */
package com.pribenix.upnp.device.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.model.types.LastChangeEx;
import com.pribenix.upnp.service.recordermanagement.RecorderManagementException;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChangeParser;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementVariable;
import com.pribenix.upnp.service.recordermanagement.model.DeviceInfo;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;
import com.pribenix.upnp.service.recordermanagement.model.StorageInfo;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChangeParser;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlVariable;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderStateInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingMediaInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakHoldInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingTimeInfo;
import com.pribenix.upnp.utils.LogHelper;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.LastChange;

public abstract class AbstractRecorderController
            implements IRecorderController {
    /**
     * getClass() runs on the instance, so the tag names the concrete subclass rather than this
     * abstract class.
     */
    protected final String TAG = LogHelper.makeLogTag(getClass());

    /**
     * These are the message codes ControlHandler switches on. They are final fields with constant
     * initializers, which makes them constant expressions that can serve as case labels.
     */
    private final int SEND_RECORDINGCONTROL_EVENT = 0;
    private final int SEND_RECORDERMANAGEMENT_EVENT = 1;
    /**
     * Delay in milliseconds before a queued fire runs. Updates that arrive inside this window join
     * the same notification instead of producing one each.
     */
    private final int SEND_RECORDINGCONTROL_EVENT_DELAY = 200;
    private final int SEND_RECORDERMANAGEMENT_EVENT_DELAY = 200;
    /**
     * Used as both the initial delay and the period of the poll timer: 3*1000 = 3000 ms.
     */
    private final int UPDATE_TIMER_INTERVAL = 3*1000;
    
    protected Context mContext = null;
    
    protected UpnpServiceFactory mUpnpServiceFactory = null;
    /**
     * Each LastChange collects evented values for its service until ControlHandler fires them. It
     * also serves as the monitor that every write and fire in this class takes.
     */
    protected LastChange mRecordingControlLastChange = null;
    protected LastChange mRecorderManagementLastChange = null;
    /**
     * Built with its LastChange as the source object and exposed through the getters below.
     * Listeners registered here receive what the handler fires.
     */
    protected PropertyChangeSupport mRecordingControlPropertyChangeSupport = null;
    protected PropertyChangeSupport mRecorderManagementPropertyChangeSupport = null;

    /**
     * The cache that the poll timer republishes and the getters return. initialize fills it, the
     * public update methods change it, and the synchronized methods read and write it under this
     * object's monitor.
     */
    protected RecordingInfo mRecordingInfo = new RecordingInfo();
    protected DeviceInfo mDeviceInfo = new DeviceInfo();
    protected StorageInfo mStorageInfo = new StorageInfo();
    protected GainInfo mGainInfo = new GainInfo();
    protected SettingsInfo mSettingsInfo = new SettingsInfo();

    /**
     * Both objects are recreated on every start because java.util.Timer cannot schedule a
     * cancelled TimerTask or accept new work after cancel. The shown callers touch these fields
     * only while holding mTimerLock.
     */
    private Timer mUpdateTimer = null;
    private UpdateTimerTask mUpdateTimerTask = null;
    private final Object mTimerLock = new Object();
    /**
     * stopController increments this counter, and initializeAsync compares it with the value it
     * captured at launch. A stop that happens during initialization therefore keeps the late
     * worker from starting the timer. The field is volatile so the unlocked read at launch sees
     * the latest count.
     */
    private volatile int mTimerGeneration = 0;

    /**
     * Created once in the constructor and never replaced, so stop and restart reuse the same
     * handler and message queue.
     */
    private ControlHandler mControlHandler = null;

    /**
     * Only builds the eventing objects here; no hardware is read and no timer runs until
     * startController is called.
     */
    public AbstractRecorderController(Context context, UpnpServiceFactory upnpServiceFactory) {
        mContext = context;
        mUpnpServiceFactory = upnpServiceFactory;
        
        // Each LastChange gets the parser for its own service's variable set, so the two event
        // streams stay separate.
        mRecordingControlLastChange = new LastChangeEx(new RecordingControlLastChangeParser());
        mRecordingControlPropertyChangeSupport = new PropertyChangeSupport(mRecordingControlLastChange);

        mRecorderManagementLastChange = new LastChangeEx(new RecorderManagementLastChangeParser());
        mRecorderManagementPropertyChangeSupport = new PropertyChangeSupport(mRecorderManagementLastChange);

        // Bound to the main looper, so posted action runnables and event fires run on the main
        // thread no matter which thread queues them.
        mControlHandler = new ControlHandler(Looper.getMainLooper());
    }

    @Override
    public void startController() {
        initializeAsync();
    }

    @Override
    public void stopController() {
        // The increment and the timer stop share mTimerLock with the worker's check-and-start, so
        // the two cannot interleave.
        synchronized (mTimerLock) {
            mTimerGeneration++;
            stopUpdateTimer();
        }
        // Discards values collected but not yet fired, so a later restart does not emit changes
        // left over from this run.
        mRecordingControlLastChange.reset();
        mRecorderManagementLastChange.reset();
        // A null token removes every pending message and runnable of this handler, including
        // queued fires and action updates that were posted but have not run yet.
        mControlHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Each call spawns a fresh thread. The timer starts only if no stopController ran between this
     * call and the end of initialize.
     */
    protected void initializeAsync() {
        // Captured before the thread starts. For example, start reads 0, stop raises it to 1 while
        // initialize still runs, and the worker then sees 0 != 1 and leaves the timer off. A later
        // start reads 1 and does start the timer.
        final int generation = mTimerGeneration;
        new Thread(new Runnable() {
            public void run() {
                // Runs outside mTimerLock, so stopController does not wait for the subclass
                // getters to finish.
                initialize();
                // The comparison and the scheduling happen under one lock, so a stop cannot slip
                // in between them.
                synchronized (mTimerLock) {
                    if (generation == mTimerGeneration) {
                        startUpdateTimer();
                    }
                }
            }
        }).start();
    }

    /**
     * Pulls every value once from the subclass getters into the cache objects. It fires no events
     * itself, so subscribers first see these values when the first timer tick republishes them,
     * 3000 ms after the timer starts. Because it is synchronized, the synchronized getters and
     * update methods wait until the whole cache is filled.
     */
    protected synchronized void initialize() {
        //- RecordingControl
        mRecordingInfo.setStateInfo(getRecorderStateInfo());
        // Each setter replaces one part of mRecordingInfo. The updateRecording* methods later read
        // those parts back when they publish.
        mRecordingInfo.setMediaInfo(getRecordingMediaInfo());
        mRecordingInfo.setTimeInfo(getRecordingTimeInfo());
        mRecordingInfo.setPeakInfo(getRecordingPeakInfo());
        mRecordingInfo.setPeakHoldInfo(getRecordingPeakHoldInfo());
        mRecordingInfo.setBookmarkCount(getBookmarkCount());

        //- RecorderManagement
        mDeviceInfo.setDeviceBatteryLimit(getDeviceBatteryLimit());
        mDeviceInfo.setDeviceBatteryLevel(getDeviceBatteryLevel());
        mDeviceInfo.setRecorderBatteryLimit(getRecorderBatteryLimit());
        mDeviceInfo.setRecorderBatteryLevel(getRecorderBatteryLevel());
        // The SD-card flag lives in its own StorageInfo object, not in DeviceInfo.
        mStorageInfo.setSDCardMounted(getSDCardMounted());

        // The gain values read here are not range-checked. The 0..150 and 0..18 limits apply only
        // to values arriving through the action methods.
        mGainInfo.setVolGainL(getVolGainL());
        mGainInfo.setVolGainR(getVolGainR());
        mGainInfo.setVolGainLink(getVolGainLink());
        mGainInfo.setPreAMPGainL(getPreAMPGainL());
        mGainInfo.setPreAMPGainR(getPreAMPGainR());
        mGainInfo.setPreAMPGainLink(getPreAMPGainLink());

        // The three sample-rate fields are cached separately. setFormatInfo decides which one an
        // action updates, based on format and bitdepth.
        mSettingsInfo.setFormat(getRecordFormat());
        mSettingsInfo.setBitdepth(getRecordBitdepth());
        mSettingsInfo.setSamplerate(getRecordSamplerate());
        mSettingsInfo.setSamplerate32(getRecordSamplerate32());
        mSettingsInfo.setSamplerateDSD(getRecordSamplerateDSD());
        mSettingsInfo.setInput(getRecordInput());
        mSettingsInfo.setPreRecording(getPreRecording());
        mSettingsInfo.setPreRecTime(getPreRecordingTime());
        mSettingsInfo.setRecStorage(getRecordStorage());
        mSettingsInfo.setLimiter(getLimiter());
        mSettingsInfo.setLimiterThresh(getLimiterThreshold());
        mSettingsInfo.setLimiterRatio(getLimiterRatio());
        mSettingsInfo.setLimiterAttackTime(getLimiterAttackTime());
        mSettingsInfo.setLimiterReleaseTime(getLimiterReleaseTime());
        mSettingsInfo.setLowCutFilter(getLowCutFilter());
        mSettingsInfo.setLowCutFrequency(getLowCutFrequency());
        mSettingsInfo.setLowCutSlope(getLowCutSlope());
        mSettingsInfo.setPhantomPow(getPhantomPower());
        mSettingsInfo.setChannel(getRecordChannel());
        mSettingsInfo.setAES3Format(getAES3Format());
        mSettingsInfo.setPeakHold(getRecordPeakHold());
        mSettingsInfo.setAutoHold(getAutoHold());
        mSettingsInfo.setAutoHoldTime(getAutoHoldTime());
        mSettingsInfo.setMonitoring(getMonitoring());
    }

    
    //-------------------------------------------------------------------------
    // Update Timer
    //-------------------------------------------------------------------------
    
    protected void startUpdateTimer() {
        if (mUpdateTimerTask == null) {
            mUpdateTimerTask = new UpdateTimerTask();
        }
        if (mUpdateTimer == null) {
            mUpdateTimer = new Timer();
            // This is fixed-delay scheduling: the first run comes after 3000 ms, and each later
            // run is timed from the actual start of the previous one. A slow run therefore pushes
            // later runs back instead of causing catch-up bursts.
            mUpdateTimer.schedule(mUpdateTimerTask, UPDATE_TIMER_INTERVAL, UPDATE_TIMER_INTERVAL);
        }
    }

    /**
     * Timer.cancel does not interrupt a run already in progress, so one last tick may still
     * publish after this returns.
     */
    protected void stopUpdateTimer() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            // Nulling the field lets the next startUpdateTimer build a new Timer instead of
            // reusing the cancelled one.
            mUpdateTimer = null;
        }
        if (mUpdateTimerTask != null) {
            // The task is cancelled and dropped as well, so the next start creates a fresh task
            // that the new Timer can accept.
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }

    /**
     * Runs on the Timer's own thread. It calls no subclass getter; it republishes the cached
     * values, so subscribers keep receiving the current state even when nothing changed.
     */
    private class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            // One tick issues 3 recording-control publishes and 33 recorder-management publishes.
            // Every send after the first for a service finds a message already pending and adds
            // none, so the tick's values go out together unless the tick outlasts the 200 ms
            // delay. Time, peak, peak-hold, alert and battery-limit values are not in this list.
            updateRecorderState();
            updateRecordingMediaInfo();
            updateBookmarkCount();
            updateDeviceBatteryLevel();
            updateRecorderBatteryLevel();
            updateSDCardMounted();

            // These six republish the gain state that the action methods update through posted
            // runnables.
            updateRecorderVolGainL();
            updateRecorderVolGainR();
            updateRecorderVolGainLink();
            updateRecorderPreAMPGainL();
            updateRecorderPreAMPGainR();
            updateRecorderPreAMPGainLink();

            // All three sample-rate variables are republished on each tick, whatever the current
            // format, so subscribers receive the cached value of every one.
            updateRecordFormat();
            updateRecordBitdepth();
            updateRecordSamplerate();
            updateRecordSamplerate32();
            updateRecordSamplerateDSD();
            updateRecordInput();
            updatePreRecording();
            updatePreRecordingTime();
            updateRecordStorage();
            updateLimiter();
            updateLimiterThreshold();
            updateLimiterRatio();
            updateLimiterAttackTime();
            updateLimiterReleaseTime();
            updateLowCutFilter();
            updateLowCutFrequency();
            updateLowCutSlope();
            updatePhantomPower();
            updateRecordChannel();
            updateAES3Format();
            updateRecordPeakHold();
            updateRecordAutoHold();
            updateRecordAutoHoldTime();
            updateRecordMonitoring();
        }
    }
    

    //-------------------------------------------------------------------------
    // Recording Control Service
    //-------------------------------------------------------------------------
    
    public LastChange getRecordingControlLastChange() {
        // Returns the shared instance. Code here writes and fires it only while synchronized on
        // it, and other users of this object need to lock it the same way.
        return mRecordingControlLastChange;
    }

    public PropertyChangeSupport getRecordingControlPropertyChangeSupport() {
        // Listeners added here receive the recording-control fires made by ControlHandler on the
        // main thread.
        return mRecordingControlPropertyChangeSupport;
    }

    public synchronized RecordingInfo getRecordingInfo() {
        // Returns the live cached object itself, not a copy. The monitor covers only this return,
        // so a caller reading it later can race with the update methods.
        return mRecordingInfo;
    }

    /**
     * A null state is ignored entirely: the error code is not stored either, and nothing is
     * published. A non-null state stores both values and publishes them.
     */
    public synchronized void updateRecorderState(RecorderState recorderState, int errorCode) {
        if (recorderState != null) {
            mRecordingInfo.setRecorderState(recorderState);
            mRecordingInfo.setRecorderErrorCode(errorCode);
            updateRecorderState();
        }
    }
    
    /**
     * Publishes the state and the error code together in one setEventedValue call, both read from
     * the cache. That is also why the timer can call this variant to repeat them.
     */
    protected synchronized void updateRecorderState() {
        if (mRecordingControlLastChange != null) {
            synchronized (mRecordingControlLastChange) {
                // Instance ID 0 is the only instance ID this class writes, for both services.
                mRecordingControlLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecordingControlVariable.RecorderState(mRecordingInfo.getRecorderState()),
                                new RecordingControlVariable.RecorderErrorCode(mRecordingInfo.getRecorderErrorCode()),
                                });
                // This call only queues a handler message while the LastChange lock is held. The
                // actual fire runs later on the main thread, after this lock has been released.
                sendRecordingControlEvent();
            }
        }
    }
    
    
    /**
     * A null media info leaves the cache and the event stream unchanged.
     */
    public synchronized void updateRecordingMediaInfo(RecordingMediaInfo mediaInfo) {
        if (mediaInfo != null) {
            mRecordingInfo.setMediaInfo(mediaInfo);
            updateRecordingMediaInfo();
        }
    }

    /**
     * The file name and track number are read from the media info cached in mRecordingInfo and
     * sent as one change set.
     */
    protected synchronized void updateRecordingMediaInfo() {
        if (mRecordingControlLastChange != null) {
            synchronized (mRecordingControlLastChange) {
                mRecordingControlLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecordingControlVariable.CurrentFileName(mRecordingInfo.getCurrentFileName()),
                                new RecordingControlVariable.CurrentTrackNumber(mRecordingInfo.getCurrentTrack()),
                                });
                sendRecordingControlEvent();
            }
        }
    }

    
    /**
     * The timer never republishes time info, so these four values reach subscribers only through
     * calls to this method.
     */
    public synchronized void updateRecordingTimeInfo(RecordingTimeInfo timeInfo) {
        if (timeInfo != null) {
            mRecordingInfo.setTimeInfo(timeInfo);
            updateRecordingTimeInfo();
        }
    }

    /**
     * The current, total, available and pre-recording times go out in one change set, so a
     * subscriber sees them updated together.
     */
    protected synchronized void updateRecordingTimeInfo() {
        if (mRecordingControlLastChange != null) {
            synchronized (mRecordingControlLastChange) {
                mRecordingControlLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecordingControlVariable.CurrentRecordingTime(mRecordingInfo.getCurrentRecTime()),
                                new RecordingControlVariable.TotalRecordingTime(mRecordingInfo.getTotalRecTime()),
                                new RecordingControlVariable.AvailableRecordingTime(mRecordingInfo.getAvailableRecTime()),
                                new RecordingControlVariable.CurrentPreRecordingTime(mRecordingInfo.getCurrentPreRecTime()),
                                });
                sendRecordingControlEvent();
            }
        }
    }
    

    /**
     * A null argument is ignored. Peak info is not part of the timer tick, so every publish of it
     * comes through here.
     */
    public synchronized void updateRecordingPeakInfo(RecordingPeakInfo peakInfo) {
        if (peakInfo != null) {
            mRecordingInfo.setPeakInfo(peakInfo);
            updateRecordingPeakInfo();
        }
    }

    /**
     * Both channels' levels and decibel values are written together, so left and right never go
     * out of step in one fire.
     */
    protected synchronized void updateRecordingPeakInfo() {
        if (mRecordingControlLastChange != null) {
            synchronized (mRecordingControlLastChange) {
                mRecordingControlLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecordingControlVariable.PeakLevelL(mRecordingInfo.getPeakLevelL()),
                                new RecordingControlVariable.PeakLevelR(mRecordingInfo.getPeakLevelR()),
                                new RecordingControlVariable.PeakDecibelL(mRecordingInfo.getPeakDecibelL()),
                                new RecordingControlVariable.PeakDecibelR(mRecordingInfo.getPeakDecibelR()),
                                });
                sendRecordingControlEvent();
            }
        }
    }

    
    /**
     * Same null rule as the other info objects, and likewise not republished by the timer.
     */
    public synchronized void updateRecordingPeakHoldInfo(RecordingPeakHoldInfo peakHoldInfo) {
        if (peakHoldInfo != null) {
            mRecordingInfo.setPeakHoldInfo(peakHoldInfo);
            updateRecordingPeakHoldInfo();
        }
    }

    /**
     * Sends six values, hold level and decibel plus the over-peak flag for each channel, read from
     * the cached peak-hold info.
     */
    protected synchronized void updateRecordingPeakHoldInfo() {
        if (mRecordingControlLastChange != null) {
            synchronized (mRecordingControlLastChange) {
                mRecordingControlLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecordingControlVariable.PeakHoldLevelL(mRecordingInfo.getPeakHoldLevelL()),
                                new RecordingControlVariable.PeakHoldLevelR(mRecordingInfo.getPeakHoldLevelR()),
                                new RecordingControlVariable.PeakHoldDecibelL(mRecordingInfo.getPeakHoldDecibelL()),
                                new RecordingControlVariable.PeakHoldDecibelR(mRecordingInfo.getPeakHoldDecibelR()),
                                new RecordingControlVariable.OverPeakL(mRecordingInfo.getOverPeakL()),
                                new RecordingControlVariable.OverPeakR(mRecordingInfo.getOverPeakR()),
                                });
                sendRecordingControlEvent();
            }
        }
    }

    
    /**
     * Takes a primitive, so there is no null case; every call stores the count and publishes it.
     */
    public synchronized void updateBookmarkCount(int bookmarkCount) {
        mRecordingInfo.setBookmarkCount(bookmarkCount);
        updateBookmarkCount();
    }

    /**
     * The timer also calls this variant, so the cached count is re-sent on every tick.
     */
    protected synchronized void updateBookmarkCount() {
        if (mRecordingControlLastChange != null) {
            synchronized (mRecordingControlLastChange) {
                mRecordingControlLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecordingControlVariable.BookmarkCount(mRecordingInfo.getBookmarkCount()),
                                });
                sendRecordingControlEvent();
            }
        }
    }

    
    /**
     * Alerts are not cached in RecordingInfo, so they go straight into the LastChange, the timer
     * never repeats them, and stopController's reset drops any alert not yet fired. The int alert
     * code is wrapped in an unsigned four-byte type before sending.
     */
    public synchronized void updateRecorderAlertInfo(int alertCode, String alertMessage) {
        if (mRecordingControlLastChange != null) {
            synchronized (mRecordingControlLastChange) {
                mRecordingControlLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecordingControlVariable.RecorderAlertCode(new UnsignedIntegerFourBytes(alertCode)),
                                new RecordingControlVariable.RecorderAlertMessage(alertMessage),
                                });
                sendRecordingControlEvent();
            }
        }
    }
    

    //-------------------------------------------------------------------------
    // Recorder Management Service
    //-------------------------------------------------------------------------

    public LastChange getRecorderManagementLastChange() {
        // The recorder-management counterpart of the recording-control getter, with the same
        // locking rule for outside writers.
        return mRecorderManagementLastChange;
    }
    
    public PropertyChangeSupport getRecorderManagementPropertyChangeSupport() {
        // Listeners added here receive the recorder-management fires queued by the update methods
        // below.
        return mRecorderManagementPropertyChangeSupport;
    }    
    
    public synchronized DeviceInfo getDeviceInfo() {
        // Returns the live object holding the battery limits and levels, not a copy.
        return mDeviceInfo;
    }
    
    public StorageInfo getStorageInfo() {
        // Returns the live object that holds the SD-card flag.
        return mStorageInfo;
    }
    
    public synchronized GainInfo getGainInfo() {
        // Returns the live gain cache. Posted action runnables change it on the main thread, so a
        // read right after an action may still show the old value.
        return mGainInfo;
    }
    
    public synchronized SettingsInfo getSettingsInfo() {
        // Returns the live settings cache that initialize fills and the setting updates change.
        return mSettingsInfo;
    }


    //-------------------------------------------------------------------------
    // Recorder Management Service Action
    //-------------------------------------------------------------------------

    @Override
    public void setVolumeGainL(UnsignedIntegerTwoBytes volGainL) throws RecorderManagementException {
        // Most actions follow one pattern. Null is rejected with ARGUMENT_VALUE_INVALID, a range
        // check runs where one exists, the abstract setter runs on the caller's thread, and a
        // runnable posted to the main thread then caches and publishes the value. The caller
        // returns before the cache reflects the new value, and if the setter throws, nothing is
        // posted.
        if (volGainL == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // The two-byte unsigned value is at most 65535, so intValue keeps it exact.
        final int volGainLValue = volGainL.getValue().intValue();
        // The range is inclusive: 150 passes, while 151 is rejected with
        // ARGUMENT_VALUE_OUT_OF_RANGE before any hardware call.
        if (volGainLValue < 0 || volGainLValue > 150) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE);
        }

        // The hardware write happens before the post, so the value that gets published is the one
        // sent to the recorder, not one read back from it.
        setVolGainL(volGainLValue);
        // The update is posted rather than called directly, so the cache change and the event run
        // on the main thread. If stopController runs first, removeCallbacksAndMessages drops it.
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecorderVolGainL(volGainLValue);
            }
        });                
    }
            
    @Override
    public void setVolumeGainR(UnsignedIntegerTwoBytes volGainR) throws RecorderManagementException {
        // Mirrors the left-channel action with the same 0..150 limit.
        if (volGainR == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final int volGainRValue = volGainR.getValue().intValue();
        if (volGainRValue < 0 || volGainRValue > 150) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE);
        }

        setVolGainR(volGainRValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecorderVolGainR(volGainRValue);
            }
        });                
    }

    @Override
    public void setVolumeGainLink(Boolean volGainLink) throws RecorderManagementException {
        // A boolean has no range to check; only null is rejected.
        if (volGainLink == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final boolean volGainLinkValue = volGainLink.booleanValue();

        setVolGainLink(volGainLinkValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecorderVolGainLink(volGainLinkValue);
            }
        });                
    }

    @Override
    public void setPreAMPGainL(UnsignedIntegerTwoBytes preAMPGainL) throws RecorderManagementException {
        // The pre-amp gain has a tighter inclusive range than the volume gain.
        if (preAMPGainL == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final int preAMPGainLValue = preAMPGainL.getValue().intValue();
        // For example, 18 passes and 19 is rejected; no setter runs and nothing is posted for a
        // rejected value.
        if (preAMPGainLValue < 0 || preAMPGainLValue > 18) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE);
        }

        setPreAMPGainL(preAMPGainLValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecorderPreAMPGainL(preAMPGainLValue);
            }
        });                
    }

    @Override
    public void setPreAMPGainR(UnsignedIntegerTwoBytes preAMPGainR) throws RecorderManagementException {
        // Right-channel pre-amp gain uses the same 0..18 rule as the left channel.
        if (preAMPGainR == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final int preAMPGainRValue = preAMPGainR.getValue().intValue();
        if (preAMPGainRValue < 0 || preAMPGainRValue > 18) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE);
        }

        setPreAMPGainR(preAMPGainRValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecorderPreAMPGainR(preAMPGainRValue);
            }
        });                
    }

    @Override
    public void setPreAMPGainLink(Boolean preAMPGainLink) throws RecorderManagementException {
        // Only null is rejected; both boolean values pass through to the setter and the posted
        // update.
        if (preAMPGainLink == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final boolean preAMPGainLinkValue = preAMPGainLink.booleanValue();

        setPreAMPGainLink(preAMPGainLinkValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecorderPreAMPGainLink(preAMPGainLinkValue);
            }
        });                          
    }

    @Override
    public void setFormatInfo(RecordFormat format, UnsignedIntegerTwoBytes bitdepth, UnsignedIntegerFourBytes samplerate) throws RecorderManagementException {
        // All three arguments are required. If any one is null, nothing is changed.
        if (format == null || bitdepth == null || samplerate == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final int bitdepthValue = bitdepth.getValue().intValue();
        // The four-byte unsigned value can exceed the int range. For values above 2147483647,
        // intValue wraps to a negative number; for example, 4294967295 becomes -1.
        final int samplerateValue = samplerate.getValue().intValue();

        // The setter receives format, bitdepth and sample rate in one call, while the cache is
        // updated as separate variables inside the runnable.
        setFormatInfo(format, bitdepthValue, samplerateValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecordFormat(format);
                // Format and bitdepth are published on every call; only one of the three
                // sample-rate variables changes.
                updateRecordBitdepth(bitdepthValue);
                // DSD always targets the DSD rate. Otherwise a bitdepth of exactly 32 selects the
                // 32-bit rate, so bitdepth 32 with 192000 updates Samplerate32, while bitdepth 24
                // with 96000 updates the plain Samplerate.
                if (format == RecordFormat.DSD) {
                    updateRecordSamplerateDSD(samplerateValue);
                } else {
                    if (bitdepthValue == 32) {
                        updateRecordSamplerate32(samplerateValue);
                    } else {
                        updateRecordSamplerate(samplerateValue);
                    }
                }
            }
        });                
    }

    @Override
    public void setInput(RecordInput input) throws RecorderManagementException {
        // No abstract setter is called for the input. The value travels only through
        // updateRecordInput, into the settings cache and the event stream.
        if (input == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecordInput(input);
            }
        });                
    }

    @Override
    public void setPreRecording(Boolean preRecording) throws RecorderManagementException {
        // Uses the common pattern: the setter runs, then the update is posted.
        if (preRecording == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final boolean preRecordingValue = preRecording.booleanValue();

        setPreRecording(preRecordingValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updatePreRecording(preRecordingValue);
            }
        });                
    }

    @Override
    public void setPreRecordingTime(UnsignedIntegerTwoBytes preRecTime) throws RecorderManagementException {
        if (preRecTime == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // No range check is applied, so any two-byte value from 0 to 65535 is passed to the setter
        // unchanged.
        final int preRecTimeValue = preRecTime.getValue().intValue();

        setPreRecordingTime(preRecTimeValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updatePreRecordingTime(preRecTimeValue);
            }
        });                
    }

    @Override
    public void setRecordStorage(RecordStorage recStorage) throws RecorderManagementException {
        // Like setInput, no abstract setter is called for this action; the storage choice goes
        // only to the cache and the event.
        if (recStorage == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }

        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecordStorage(recStorage);
            }
        });                
    }

    @Override
    public void setLimiter(Boolean limiter) throws RecorderManagementException {
        // A boolean action with only the null check.
        if (limiter == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final boolean limiterValue = limiter.booleanValue();

        setLimiter(limiterValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateLimiter(limiterValue);
            }
        });                
    }

    @Override
    public void setLimiterThreshold(Integer limiterThresh) throws RecorderManagementException {
        if (limiterThresh == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // The threshold arrives as a signed Integer, so negative values pass unchanged; there is
        // no range check.
        final int limiterThreshValue = limiterThresh.intValue();

        setLimiterThreshold(limiterThreshValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateLimiterThreshold(limiterThreshValue);
            }
        });                        
    }

    @Override
    public void setLimiterRatio(UnsignedIntegerFourBytes limiterRatio) throws RecorderManagementException {
        if (limiterRatio == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // No range check; ratios above 2147483647 wrap to negative ints through intValue.
        final int limiterRatioValue = limiterRatio.getValue().intValue();

        setLimiterRatio(limiterRatioValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateLimiterRatio(limiterRatioValue);
            }
        });                
    }

    @Override
    public void setLimiterAttackTime(UnsignedIntegerFourBytes limiterAttackTime) throws RecorderManagementException {
        if (limiterAttackTime == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // Like the other four-byte time values, the attack time is converted with intValue and not
        // range-checked.
        final int limiterAttackTimeValue = limiterAttackTime.getValue().intValue();

        setLimiterAttackTime(limiterAttackTimeValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateLimiterAttackTime(limiterAttackTimeValue);
            }
        });                
    }

    @Override
    public void setLimiterReleaseTime(UnsignedIntegerFourBytes limiterReleaseTime) throws RecorderManagementException {
        if (limiterReleaseTime == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // The release time follows the same conversion and the same absence of a range check as
        // the attack time.
        final int limiterReleaseTimeValue = limiterReleaseTime.getValue().intValue();

        setLimiterReleaseTime(limiterReleaseTimeValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateLimiterReleaseTime(limiterReleaseTimeValue);
            }
        });                
    }

    @Override
    public void setLowCutFilter(Boolean lowCutFilter) throws RecorderManagementException {
        // Only null is rejected; the flag goes to the setter and then the posted update.
        if (lowCutFilter == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final boolean lowCutFilterValue = lowCutFilter.booleanValue();
        
        setLowCutFilter(lowCutFilterValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateLowCutFilter(lowCutFilterValue);
            }
        });                
    }

    @Override
    public void setLowCutFrequency(UnsignedIntegerFourBytes lowCutFreq) throws RecorderManagementException {
        if (lowCutFreq == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // The frequency is converted with intValue and not range-checked before reaching the
        // setter.
        final int lowCutFreqValue = lowCutFreq.getValue().intValue();
        
        setLowCutFrequency(lowCutFreqValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateLowCutFrequency(lowCutFreqValue);
            }
        });                
    }

    @Override
    public void setLowCutSlope(UnsignedIntegerFourBytes lowCutSlope) throws RecorderManagementException {
        if (lowCutSlope == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // The slope value is passed to the setter as is, once converted to an int.
        final int lowCutSlopeValue = lowCutSlope.getValue().intValue();
        
        setLowCutSlope(lowCutSlopeValue);            
        mControlHandler.post(new Runnable() {
            public void run() {
                updateLowCutSlope(lowCutSlopeValue);
            }
        });                
    }

    @Override
    public void setPhantomPower(Boolean phantomPow) throws RecorderManagementException {
        // A boolean action; the hardware write comes before the posted update, as in the gain
        // actions.
        if (phantomPow == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final boolean phantomPowValue = phantomPow.booleanValue();
        
        setPhantomPower(phantomPowValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updatePhantomPower(phantomPowValue);
            }
        });                
    }

    @Override
    public void setChannel(RecordChannel channel) throws RecorderManagementException {
        // Like setInput, this calls no abstract setter; it only posts the channel update.
        if (channel == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecordChannel(channel);
            }
        });                
    }

    @Override
    public void setAES3Format(UnsignedIntegerFourBytes AES3Format) throws RecorderManagementException {
        if (AES3Format == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // Converted with intValue and handed to setAES3Format, then published through the posted
        // update.
        final int AES3FormatValue = AES3Format.getValue().intValue();
        
        setAES3Format(AES3FormatValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateAES3Format(AES3FormatValue);
            }
        });                
    }

    @Override
    public void setPeakHold(RecordPeakHold peakHold) throws RecorderManagementException {
        // Like setInput, the peak-hold choice reaches only the cache and the event; no setter is
        // called.
        if (peakHold == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecordPeakHold(peakHold);
            }
        });                
    }

    @Override
    public void setAutoHold(Boolean autoHold) throws RecorderManagementException {
        if (autoHold == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // Only null is rejected; the flag goes to the setter and is then published.
        final boolean autoHoldValue = autoHold.booleanValue();
        
        setAutoHold(autoHoldValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecordAutoHold(autoHoldValue);
            }
        });                
    }

    @Override
    public void setAutoHoldTime(UnsignedIntegerFourBytes autoHoldTime) throws RecorderManagementException {
        if (autoHoldTime == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        // The hold time is converted with intValue; no range is enforced here.
        final int autoHoldTimeValue = autoHoldTime.getValue().intValue();
        
        setAutoHoldTime(autoHoldTimeValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecordAutoHoldTime(autoHoldTimeValue);
            }
        });                
    }

    @Override
    public void setMonitoring(Boolean monitoring) throws RecorderManagementException {
        // Follows the common pattern: null check, setter, posted update.
        if (monitoring == null) {
            throw new RecorderManagementException(ErrorCode.ARGUMENT_VALUE_INVALID);
        }
        
        final boolean monitoringValue = monitoring.booleanValue();
        
        setMonitoring(monitoringValue);
        mControlHandler.post(new Runnable() {
            public void run() {
                updateRecordMonitoring(monitoringValue);
            }
        });                
    }


    //-------------------------------------------------------------------------
    // Recorder Management Service Variable
    //-------------------------------------------------------------------------
    
    public synchronized void updateDeviceBatteryLimit(int deviceBatteryLimit) {
        // Each public overload stores its argument in the matching cache object and then calls the
        // no-argument variant. That variant reads the value back from the cache, so a later timer
        // tick re-sends the same value.
        mDeviceInfo.setDeviceBatteryLimit(deviceBatteryLimit);
        updateDeviceBatteryLimit();
    }
    
    /**
     * The timer does not call this variant, so the device battery limit is sent only when the
     * public overload runs.
     */
    protected synchronized void updateDeviceBatteryLimit() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.DeviceBatteryLimit(mDeviceInfo.getDeviceBatteryLimit()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }


    public synchronized void updateDeviceBatteryLevel(int deviceBatteryLevel) {
        // Unlike the limit, the level is also republished on every timer tick.
        mDeviceInfo.setDeviceBatteryLevel(deviceBatteryLevel);
        updateDeviceBatteryLevel();
    }

    protected synchronized void updateDeviceBatteryLevel() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.DeviceBatteryLevel(mDeviceInfo.getDeviceBatteryLevel()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    

    public synchronized void updateRecorderBatteryLimit(int recorderBatteryLimit) {
        // The recorder battery limit is, like the device limit, never republished by the timer.
        mDeviceInfo.setRecorderBatteryLimit(recorderBatteryLimit);
        updateRecorderBatteryLimit();
    }

    protected synchronized void updateRecorderBatteryLimit() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecorderBatteryLimit(mDeviceInfo.getRecorderBatteryLimit()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecorderBatteryLevel(int recorderBatteryLevel) {
        // The stored level is re-sent by each timer tick until it changes again.
        mDeviceInfo.setRecorderBatteryLevel(recorderBatteryLevel);
        updateRecorderBatteryLevel();
    }

    protected synchronized void updateRecorderBatteryLevel() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecorderBatteryLevel(mDeviceInfo.getRecorderBatteryLevel()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    

    public synchronized void updateSDCardMounted(boolean sdCardMounted) {
        // The flag is kept in StorageInfo, not DeviceInfo, but it is evented through the
        // recorder-management LastChange.
        mStorageInfo.setSDCardMounted(sdCardMounted);
        updateSDCardMounted();
    }
    
    protected synchronized void updateSDCardMounted() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.SDCardMounted(mStorageInfo.getSDCardMounted()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecorderVolGainL(int volGainL) {
        // This is the method the setVolumeGainL runnable calls on the main thread. Values passed
        // here directly are not range-checked.
        mGainInfo.setVolGainL(volGainL);
        updateRecorderVolGainL();
    }

    protected synchronized void updateRecorderVolGainL() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.VolumeGainL(mGainInfo.getVolGainL()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecorderVolGainR(int volGainR) {
        // Reached from the setVolumeGainR runnable and from direct calls. Neither path is
        // range-checked here.
        mGainInfo.setVolGainR(volGainR);
        updateRecorderVolGainR();
    }

    protected synchronized void updateRecorderVolGainR() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.VolumeGainR(mGainInfo.getVolGainR()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecorderVolGainLink(boolean volGainLink) {
        // Stores the link flag in the gain cache and publishes it as VolumeGainLink.
        mGainInfo.setVolGainLink(volGainLink);
        updateRecorderVolGainLink();
    }

    protected synchronized void updateRecorderVolGainLink() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.VolumeGainLink(mGainInfo.getVolGainLink()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecorderPreAMPGainL(int preAMPGainL) {
        // The 0..18 limit is enforced only in the action; a direct call stores any int.
        mGainInfo.setPreAMPGainL(preAMPGainL);
        updateRecorderPreAMPGainL();
    }

    protected synchronized void updateRecorderPreAMPGainL() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.PreAMPGainL(mGainInfo.getPreAMPGainL()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecorderPreAMPGainR(int preAMPGainR) {
        // Right pre-amp gain, stored and then published from the cache.
        mGainInfo.setPreAMPGainR(preAMPGainR);
        updateRecorderPreAMPGainR();
    }

    protected synchronized void updateRecorderPreAMPGainR() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.PreAMPGainR(mGainInfo.getPreAMPGainR()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateRecorderPreAMPGainLink(boolean preAMPGainLink) {
        // The pre-amp link flag is kept in the gain cache alongside the volume link.
        mGainInfo.setPreAMPGainLink(preAMPGainLink);
        updateRecorderPreAMPGainLink();
    }

    protected synchronized void updateRecorderPreAMPGainLink() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.PreAMPGainLink(mGainInfo.getPreAMPGainLink()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateRecordFormat(RecordFormat recFormat) {
        // A null format leaves the cache and the event stream unchanged.
        if (recFormat != null) {
            mSettingsInfo.setFormat(recFormat);
            updateRecordFormat();
        }
    }

    protected synchronized void updateRecordFormat() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordFormat(mSettingsInfo.getFormat()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecordBitdepth(int recBitdepth) {
        // setFormatInfo's runnable always calls this, whichever sample-rate variable it updates.
        mSettingsInfo.setBitdepth(recBitdepth);
        updateRecordBitdepth();
    }

    protected synchronized void updateRecordBitdepth() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordBitdepth(mSettingsInfo.getBitdepth()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecordSamplerate(int recSamplerate) {
        // Chosen by setFormatInfo for non-DSD formats with a bitdepth other than 32.
        mSettingsInfo.setSamplerate(recSamplerate);
        updateRecordSamplerate();
    }

    protected synchronized void updateRecordSamplerate() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordSamplerate(mSettingsInfo.getSamplerate()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateRecordSamplerate32(int recSamplerate32) {
        // Chosen by setFormatInfo when a non-DSD format comes with bitdepth 32.
        mSettingsInfo.setSamplerate32(recSamplerate32);
        updateRecordSamplerate32();
    }

    protected synchronized void updateRecordSamplerate32() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordSamplerate32(mSettingsInfo.getSamplerate32()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecordSamplerateDSD(int recSamplerateDSD) {
        // Chosen by setFormatInfo only when the format is DSD.
        mSettingsInfo.setSamplerateDSD(recSamplerateDSD);
        updateRecordSamplerateDSD();
    }

    protected synchronized void updateRecordSamplerateDSD() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordSamplerateDSD(mSettingsInfo.getSamplerateDSD()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecordInput(RecordInput recInput) {
        // A null input is ignored. This is the only place setInput's value reaches the cache.
        if (recInput != null) {
            mSettingsInfo.setInput(recInput);
            updateRecordInput();
        }
    }

    protected synchronized void updateRecordInput() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordInput(mSettingsInfo.getInput()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updatePreRecording(boolean preRecording) {
        // Stores the pre-recording flag and publishes it through the recorder-management
        // LastChange.
        mSettingsInfo.setPreRecording(preRecording);
        updatePreRecording();
    }

    protected synchronized void updatePreRecording() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.PreRecording(mSettingsInfo.getPreRecording()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updatePreRecordingTime(int preRecTime) {
        // Stores the pre-recording time; the value is published by the no-argument variant below.
        mSettingsInfo.setPreRecTime(preRecTime);
        updatePreRecordingTime();
    }

    protected synchronized void updatePreRecordingTime() {
        // Writes the pre-recording time for instance 0 and queues a recorder-management fire.
        if (mRecorderManagementLastChange != null) {
            mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                            new RecorderManagementVariable.PreRecordingTime(mSettingsInfo.getPreRecTime()),
                            });
            sendRecorderManagementEvent();
        }
    }
    
    
    public synchronized void updateRecordStorage(RecordStorage recStorage) {
        // A null storage is ignored, so nothing is cached or sent.
        if (recStorage != null) {
            mSettingsInfo.setRecStorage(recStorage);
            updateRecordStorage();
        }
    }

    protected synchronized void updateRecordStorage() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordStorage(mSettingsInfo.getRecStorage()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateLimiter(boolean limiter) {
        // Stores the limiter on/off flag in the settings cache.
        mSettingsInfo.setLimiter(limiter);
        updateLimiter();
    }

    protected synchronized void updateLimiter() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.Limiter(mSettingsInfo.getLimiter()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateLimiterThreshold(int limiterThresh) {
        // A signed value, so negative thresholds are stored and published as given.
        mSettingsInfo.setLimiterThresh(limiterThresh);
        updateLimiterThreshold();
    }

    protected synchronized void updateLimiterThreshold() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.LimiterThreshold(mSettingsInfo.getLimiterThresh()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateLimiterRatio(int limiterRatio) {
        // The ratio is stored as the int it was converted to in the action.
        mSettingsInfo.setLimiterRatio(limiterRatio);
        updateLimiterRatio();
    }

    protected synchronized void updateLimiterRatio() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.LimiterRatio(mSettingsInfo.getLimiterRatio()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateLimiterAttackTime(int limiterAttackTime) {
        // Stores the attack time and publishes it as LimiterAttackTime.
        mSettingsInfo.setLimiterAttackTime(limiterAttackTime);
        updateLimiterAttackTime();
    }

    protected synchronized void updateLimiterAttackTime() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.LimiterAttackTime(mSettingsInfo.getLimiterAttackTime()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateLimiterReleaseTime(int limiterReleaseTime) {
        // Stores the release time and publishes it as LimiterReleaseTime.
        mSettingsInfo.setLimiterReleaseTime(limiterReleaseTime);
        updateLimiterReleaseTime();
    }

    protected synchronized void updateLimiterReleaseTime() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.LimiterReleaseTime(mSettingsInfo.getLimiterReleaseTime()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateLowCutFilter(boolean lowCutFilter) {
        // Stores the low-cut on/off flag.
        mSettingsInfo.setLowCutFilter(lowCutFilter);
        updateLowCutFilter();
    }

    protected synchronized void updateLowCutFilter() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.LowCutFilter(mSettingsInfo.getLowCutFilter()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateLowCutFrequency(int lowCutFreq) {
        // Stores the low-cut frequency and republishes it from the cache.
        mSettingsInfo.setLowCutFrequency(lowCutFreq);
        updateLowCutFrequency();
    }

    protected synchronized void updateLowCutFrequency() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.LowCutFrequency(mSettingsInfo.getLowCutFrequency()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateLowCutSlope(int lowCutSlope) {
        // Stores the low-cut slope and republishes it from the cache.
        mSettingsInfo.setLowCutSlope(lowCutSlope);
        updateLowCutSlope();
    }

    protected synchronized void updateLowCutSlope() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.LowCutSlope(mSettingsInfo.getLowCutSlope()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updatePhantomPower(boolean phantomPow) {
        // Stores phantom power under the cache field named setPhantomPow.
        mSettingsInfo.setPhantomPow(phantomPow);
        updatePhantomPower();
    }

    protected synchronized void updatePhantomPower() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.PhantomPower(mSettingsInfo.getPhantomPow()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecordChannel(RecordChannel channel) {
        // A null channel is ignored, so setChannel's posted update does nothing for null; the
        // action rejects null before posting anyway.
        if (channel != null) {
            mSettingsInfo.setChannel(channel);
            updateRecordChannel();
        }
    }

    protected synchronized void updateRecordChannel() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordChannel(mSettingsInfo.getChannel()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateAES3Format(int AES3Format) {
        // Stores the AES3 format int and publishes it.
        mSettingsInfo.setAES3Format(AES3Format);
        updateAES3Format();
    }

    protected synchronized void updateAES3Format() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.AES3Format(mSettingsInfo.getAES3Format()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecordPeakHold(RecordPeakHold peakHold) {
        // A null peak-hold setting leaves the cache and the event stream untouched.
        if (peakHold != null) {
            mSettingsInfo.setPeakHold(peakHold);
            updateRecordPeakHold();
        }
    }

    protected synchronized void updateRecordPeakHold() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordPeakHold(mSettingsInfo.getPeakHold()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecordAutoHold(boolean autoHold) {
        // Stores the auto-hold flag, which is republished by each timer tick.
        mSettingsInfo.setAutoHold(autoHold);
        updateRecordAutoHold();
    }

    protected synchronized void updateRecordAutoHold() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordAutoHold(mSettingsInfo.getAutoHold()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }
    
    
    public synchronized void updateRecordAutoHoldTime(int autoHoldTime) {
        // Stores the auto-hold time, which is republished by each timer tick.
        mSettingsInfo.setAutoHoldTime(autoHoldTime);
        updateRecordAutoHoldTime();
    }

    protected synchronized void updateRecordAutoHoldTime() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.RecordAutoHoldTime(mSettingsInfo.getAutoHoldTime()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    public synchronized void updateRecordMonitoring(boolean monitoring) {
        // This is the last variable in the timer's list; it is stored and published like the
        // others.
        mSettingsInfo.setMonitoring(monitoring);
        updateRecordMonitoring();
    }

    protected synchronized void updateRecordMonitoring() {
        if (mRecorderManagementLastChange != null) {
            synchronized (mRecorderManagementLastChange) {
                mRecorderManagementLastChange.setEventedValue(0, new EventedValue[] { 
                                new RecorderManagementVariable.Monitoring(mSettingsInfo.getMonitoring()),
                                });
                sendRecorderManagementEvent();
            }
        }
    }

    
    //-------------------------------------------------------------------------
    // Send notification to subscriber of the Service
    //-------------------------------------------------------------------------

    private void sendRecordingControlEvent() {
        // This coalesces sends. For example, three updates within 200 ms queue only one message;
        // the second and third find it pending, and the single fire 200 ms after the first carries
        // all three values.
        if (!mControlHandler.hasMessages(SEND_RECORDINGCONTROL_EVENT)) {
            mControlHandler.sendEmptyMessageDelayed(SEND_RECORDINGCONTROL_EVENT, 
                                    SEND_RECORDINGCONTROL_EVENT_DELAY);
        }
    }

    private void sendRecorderManagementEvent() {
        // Uses its own message code, so a pending recording-control fire does not suppress a
        // recorder-management one, and the reverse.
        if (!mControlHandler.hasMessages(SEND_RECORDERMANAGEMENT_EVENT)) {
            mControlHandler.sendEmptyMessageDelayed(SEND_RECORDERMANAGEMENT_EVENT, 
                                    SEND_RECORDERMANAGEMENT_EVENT_DELAY);
        }
    }

    /**
     * A non-static inner class, so it reads the outer LastChange fields directly. It runs on the
     * main looper it was built with.
     */
    class ControlHandler extends Handler {
        public ControlHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code falls through the switch and is ignored.
            switch (msg.what) {
            case SEND_RECORDINGCONTROL_EVENT:
                if (mRecordingControlLastChange != null) {
                    // Holds the same monitor the update methods write under, so a fire never sees
                    // a half-written set of values. It hands what was collected since the last
                    // fire to this service's PropertyChangeSupport.
                    synchronized (mRecordingControlLastChange) {
                        mRecordingControlLastChange.fire(mRecordingControlPropertyChangeSupport);
                    }
                }
                break;
            case SEND_RECORDERMANAGEMENT_EVENT:
                if (mRecorderManagementLastChange != null) {
                    // Mirrors the recording-control branch for the management service, under that
                    // service's own LastChange monitor.
                    synchronized (mRecorderManagementLastChange) {
                        mRecorderManagementLastChange.fire(mRecorderManagementPropertyChangeSupport);
                    }
                }
                break;
            }
        }        
    }    
    
    
    //-------------------------------------------------------------------------
    // Abstract method
    //-------------------------------------------------------------------------

    abstract protected RecorderStateInfo getRecorderStateInfo();
    /**
     * Read hooks. In this class they are called only from initialize, on the worker thread started
     * by initializeAsync, while this object's monitor is held.
     */
    abstract protected RecordingMediaInfo getRecordingMediaInfo();
    abstract protected RecordingTimeInfo getRecordingTimeInfo();
    abstract protected RecordingPeakInfo getRecordingPeakInfo();
    abstract protected RecordingPeakHoldInfo getRecordingPeakHoldInfo();
    abstract protected int getBookmarkCount();

    /**
     * Their results fill DeviceInfo and StorageInfo; only the levels and the SD-card flag are
     * republished by the timer.
     */
    abstract protected int getDeviceBatteryLimit();
    abstract protected int getDeviceBatteryLevel();
    abstract protected int getRecorderBatteryLimit();
    abstract protected int getRecorderBatteryLevel();
    abstract protected boolean getSDCardMounted();

    /**
     * The gain values read here seed the cache that the gain actions later overwrite through
     * posted updates.
     */
    abstract protected int getVolGainL();
    abstract protected int getVolGainR();
    abstract protected boolean getVolGainLink();
    abstract protected int getPreAMPGainL();
    abstract protected int getPreAMPGainR();
    abstract protected boolean getPreAMPGainLink();

    /**
     * The format getters fill all three sample-rate slots independently of the current format.
     */
    abstract protected RecordFormat getRecordFormat();
    abstract protected int getRecordBitdepth();
    abstract protected int getRecordSamplerate();
    abstract protected int getRecordSamplerate32();
    abstract protected int getRecordSamplerateDSD();
    abstract protected RecordInput getRecordInput();
    abstract protected boolean getPreRecording();
    abstract protected int getPreRecordingTime();
    abstract protected RecordStorage getRecordStorage();

    /**
     * The limiter reads feed five separate settings variables, each evented on its own.
     */
    abstract protected boolean getLimiter();
    abstract protected int getLimiterThreshold();
    abstract protected int getLimiterRatio();
    abstract protected int getLimiterAttackTime();
    abstract protected int getLimiterReleaseTime();

    /**
     * These four fill the low-cut and phantom-power settings.
     */
    abstract protected boolean getLowCutFilter();
    abstract protected int getLowCutFrequency();
    abstract protected int getLowCutSlope();
    abstract protected boolean getPhantomPower();

    /**
     * Channel and peak-hold come back as enums; the others are plain ints or booleans.
     */
    abstract protected RecordChannel getRecordChannel();
    abstract protected int getAES3Format();
    abstract protected RecordPeakHold getRecordPeakHold();
    abstract protected boolean getAutoHold();
    abstract protected int getAutoHoldTime();
    abstract protected boolean getMonitoring();
    
    /**
     * Write hooks. The action methods call them on the caller's thread after validation and
     * without this object's monitor, and the corresponding cache update is posted only after they
     * return.
     */
    abstract protected void setVolGainL(int volGainL);
    abstract protected void setVolGainR(int volGainR);
    abstract protected void setVolGainLink(boolean volGainLink);
    abstract protected void setPreAMPGainL(int preAMPGainL);
    abstract protected void setPreAMPGainR(int preAMPGainR);
    abstract protected void setPreAMPGainLink(boolean preAMPGainLink);
    /**
     * Receives the raw ints. The base class alone decides which cached sample-rate variable the
     * new rate updates.
     */
    abstract protected void setFormatInfo(RecordFormat format, int bitdepth, int samplerate);
    abstract protected void setPreRecording(boolean preRecording);
    abstract protected void setPreRecordingTime(int preRecordingTime);
    abstract protected void setLimiter(boolean limiter);
    abstract protected void setLimiterThreshold(int limiterThreshold);
    abstract protected void setLimiterRatio(int limiterRatio);
    abstract protected void setLimiterAttackTime(int limiterAttackTime);
    abstract protected void setLimiterReleaseTime(int limiterReleaseTime);
    abstract protected void setLowCutFilter(boolean lowCutFilter);
    abstract protected void setLowCutFrequency(int lowCutFrequency);
    abstract protected void setLowCutSlope(int lowCutSlope);
    abstract protected void setPhantomPower(boolean phantomPower);
    abstract protected void setAES3Format(int bitdepth);
    abstract protected void setAutoHold(boolean autoHold);
    abstract protected void setAutoHoldTime(int autoHoldTime);
    abstract protected void setMonitoring(boolean monitoring);
    
}
