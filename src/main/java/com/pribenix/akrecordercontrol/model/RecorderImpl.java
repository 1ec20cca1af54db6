/*
 * Keeps a client-side model of one networked recorder: construction subscribes to its
 * recording-control and recorder-management event streams, and each event is passed to a set of
 * per-topic helper objects that hold the latest data and notify registered java.util.Observer
 * instances. Callers read the data through the get methods and add or remove observers per topic,
 * or across all topics at once. Each control request builds a new action command against the
 * shared context, control point and device, attaches the caller's listener and this recorder, and
 * starts it. The isEnabled methods work out from the cached settings which settings groups apply
 * to the current input, format, bit depth and sample rate, and equality follows the wrapped
 * device.
 */
package com.pribenix.akrecordercontrol.model;

import android.content.Context;

import com.pribenix.upnp.control.action.ActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.control.action.recordermanagement.SetAES3FormatActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetAutoHoldActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetAutoHoldTimeActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetChannelActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetFormatInfoActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetInputActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetLimiterActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetLimiterAttackTimeActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetLimiterRatioActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetLimiterReleaseTimeActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetLimiterThresholdActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetLowCutFilterActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetLowCutFrequencyActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetLowCutSlopeActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetMonitoringActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetPeakHoldActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetPhantomPowerActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetPreAMPGainLActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetPreAMPGainLinkActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetPreAMPGainRActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetPreRecordingActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetPreRecordingTimeActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetRecordStorageActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetVolumeGainLActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetVolumeGainLinkActionCommand;
import com.pribenix.upnp.control.action.recordermanagement.SetVolumeGainRActionCommand;
import com.pribenix.upnp.control.action.recordingcontrol.BookmarkActionCommand;
import com.pribenix.upnp.control.action.recordingcontrol.DivideActionCommand;
import com.pribenix.upnp.control.action.recordingcontrol.PauseActionCommand;
import com.pribenix.upnp.control.action.recordingcontrol.RecordActionCommand;
import com.pribenix.upnp.control.action.recordingcontrol.ResetPeakDataCommand;
import com.pribenix.upnp.control.action.recordingcontrol.StopActionCommand;
import com.pribenix.upnp.control.event.recordermanagement.RecorderManagementEventSubscriber;
import com.pribenix.upnp.control.event.recordermanagement.RecorderManagementEventSubscriberListener;
import com.pribenix.upnp.control.event.recordingcontrol.RecordingControlEventSubscriber;
import com.pribenix.upnp.control.event.recordingcontrol.RecordingControlEventSubscriberListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChange;
import com.pribenix.upnp.service.recordermanagement.model.DeviceInfo;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;
import com.pribenix.upnp.service.recordermanagement.model.StorageInfo;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderStateInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingMediaInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakHoldInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingPeakInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingTimeInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;
import java.util.Observer;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Implements Recorder for a single UpnpDevice; all state lives in the helper fields, which the two
 * event listeners at the end of the class feed.
 */
public class RecorderImpl implements Recorder {

    private final String TAG = LogHelper.makeLogTag(RecorderImpl.class);

    /**
     * Context, control point and device are fixed at construction and passed unchanged to every
     * action command and subscriber this class creates.
     */
    private final Context mContext;
    private final ControlPoint mControlPoint;
    private final UpnpDevice mDevice;

    /**
     * Subscribers are null until startSubscription runs and again after disconnect; the null
     * checks in both subscription methods rely on this.
     */
    private RecordingControlEventSubscriber mRecordingControlEventSubscriber = null;
    private RecorderManagementEventSubscriber mRecorderManagementEventSubscriber = null;

    /**
     * Recording-control helpers: each is built with this recorder and updated from
     * RecordingControlLastChange events in mRecordingControlEventListener.
     */
    private RecorderStateInfoHelper mRecorderStateInfo = new RecorderStateInfoHelper(this);
    private RecordingMediaInfoHelper mRecordingMediaInfo = new RecordingMediaInfoHelper(this);
    private RecordingTimeInfoHelper mRecordingTimeInfo = new RecordingTimeInfoHelper(this);
    private RecordingPeakInfoHelper mRecordingPeakInfo = new RecordingPeakInfoHelper(this);
    private RecordingPeakHoldInfoHelper mRecordingPeakHoldInfo = new RecordingPeakHoldInfoHelper(this);
    private RecordingInfoExHelper mRecordingInfoExHelper = new RecordingInfoExHelper(this);

    /**
     * Recorder-management helpers, updated from RecorderManagementLastChange events;
     * mRecorderAlertInfo is the exception, since only the recording-control listener passes it
     * data.
     */
    private DeviceInfoHelper mDeviceInfo = new DeviceInfoHelper(this);
    private StorageInfoHelper mStorageInfo = new StorageInfoHelper(this);
    private GainInfoHelper mGainInfo = new GainInfoHelper(this);
    private SettingsInfoHelper mSettingsInfo = new SettingsInfoHelper(this);
    private RecorderAlertInfoHelper mRecorderAlertInfo = new RecorderAlertInfoHelper(this);

    /**
     * Subscription starts as the last step of construction. The listener fields declared at the
     * end of the class are instance field initializers, and Java runs all of them before the
     * constructor body, so both listeners already exist when connect hands them to the
     * subscribers.
     */
    public RecorderImpl(Context context, ControlPoint controlPoint, UpnpDevice device) {
        mContext = context;
        mControlPoint = controlPoint;
        mDevice = device;
        connect();
    }

    /**
     * Only called from the constructor; disconnect has no public counterpart that subscribes
     * again.
     */
    private void connect() {
        startSubscription();
    }

    /**
     * Stops and drops both subscribers; calling it a second time finds both fields null and does
     * nothing. Observers stay registered, and removeObservers has to be called separately to clear
     * them.
     */
    @Override
    public void disconnect() {
        stopSubscription();
    }

    private void startSubscription() {
        LogHelper.d(TAG, "startSubscription", "Start RecordingControl Event Subscription");
        // Any previous subscriber is stopped before the field is overwritten, so an old
        // subscription is not simply dropped while still running.
        if (mRecordingControlEventSubscriber != null) {
            mRecordingControlEventSubscriber.stopSubscription();
        }
        mRecordingControlEventSubscriber = new RecordingControlEventSubscriber();
        // The listener is attached before startSubscription is called, so it is in place from the
        // moment the subscription begins.
        mRecordingControlEventSubscriber.setListener(mRecordingControlEventListener);
        mRecordingControlEventSubscriber.startSubscription(mControlPoint, mDevice);

        LogHelper.d(TAG, "startSubscription", "Start RecorderManagement Event Subscription");
        if (mRecorderManagementEventSubscriber != null) {
            mRecorderManagementEventSubscriber.stopSubscription();
        }
        mRecorderManagementEventSubscriber = new RecorderManagementEventSubscriber();
        mRecorderManagementEventSubscriber.setListener(mRecorderManagementEventListener);
        mRecorderManagementEventSubscriber.startSubscription(mControlPoint, mDevice);
    }

    private void stopSubscription() {
        // Each subscriber is checked on its own, so if only one of them exists it is still stopped
        // and cleared.
        if (mRecordingControlEventSubscriber != null) {
            LogHelper.d(TAG, "stopSubscription", "Stop RecordingControl Event Subscription");
            mRecordingControlEventSubscriber.stopSubscription();
            mRecordingControlEventSubscriber = null;
        }
        if (mRecorderManagementEventSubscriber != null) {
            LogHelper.d(TAG, "stopSubscription", "Stop RecorderManagement Event Subscription");
            mRecorderManagementEventSubscriber.stopSubscription();
            mRecorderManagementEventSubscriber = null;
        }
    }

    @Override
    public UpnpDevice getDevice() {
        return mDevice;
    }

    /**
     * Every action method follows the same steps: build a new command bound to the shared context,
     * control point and device, attach the caller's listener, attach this recorder as user data,
     * call startAction, and return that same command object. Nothing is reused between calls, so
     * each call issues a separate request.
     */
    @Override
    public ActionCommand record(ActionCommandListener listener) {
        LogHelper.d(TAG, "record", "Request Record Action");
        RecordActionCommand command = new RecordActionCommand(mContext, mControlPoint, mDevice);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * Same steps as record; like stop, bookmark, divide and resetPeakData it takes no arguments
     * besides the listener.
     */
    @Override
    public ActionCommand pause(ActionCommandListener listener) {
        LogHelper.d(TAG, "pause", "Request Pause Action");
        PauseActionCommand command = new PauseActionCommand(mContext, mControlPoint, mDevice);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand stop(ActionCommandListener listener) {
        LogHelper.d(TAG, "stop", "Request Stop Action");
        StopActionCommand command = new StopActionCommand(mContext, mControlPoint, mDevice);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand bookmark(ActionCommandListener listener) {
        LogHelper.d(TAG, "bookmark", "Request Bookmark Action");
        BookmarkActionCommand command = new BookmarkActionCommand(mContext, mControlPoint, mDevice);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand divide(ActionCommandListener listener) {
        LogHelper.d(TAG, "divide", "Request Divide Action");
        DivideActionCommand command = new DivideActionCommand(mContext, mControlPoint, mDevice);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * Follows the action pattern although its command class is named ResetPeakDataCommand rather
     * than ending in ActionCommand.
     */
    @Override
    public ActionCommand resetPeakData(ActionCommandListener listener) {
        LogHelper.d(TAG, "resetPeakData", "Request ResetPeakData Action");
        ResetPeakDataCommand command = new ResetPeakDataCommand(mContext, mControlPoint, mDevice);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * Each getter delegates to its helper's getData; in this class the helpers receive data only
     * through setLastChange calls in the two event listeners.
     */
    @Override
    public RecorderStateInfo getRecorderStateInfo() {
        return mRecorderStateInfo.getData();
    }

    @Override
    public RecordingMediaInfo getRecordingMediaInfo() {
        return mRecordingMediaInfo.getData();
    }

    @Override
    public RecordingTimeInfo getRecordingTimeInfo() {
        return mRecordingTimeInfo.getData();
    }

    @Override
    public RecordingPeakInfo getRecordingPeakInfo() {
        return mRecordingPeakInfo.getData();
    }

    @Override
    public RecordingPeakHoldInfo getRecordingPeakHoldInfo() {
        return mRecordingPeakHoldInfo.getData();
    }

    /**
     * Returns the helper's own nested RecordingInfoEx type rather than a service model class.
     */
    @Override
    public RecordingInfoExHelper.RecordingInfoEx getRecordingInfoEx() {
        return mRecordingInfoExHelper.getData();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo.getData();
    }

    @Override
    public StorageInfo getStorageInfo() {
        return mStorageInfo.getData();
    }

    @Override
    public GainInfo getGainInfo() {
        return mGainInfo.getData();
    }

    @Override
    public SettingsInfo getSettingsInfo() {
        return mSettingsInfo.getData();
    }

    /**
     * Returns the helper's nested RecorderAlertInfo type; this helper is refreshed from
     * recording-control events only.
     */
    @Override
    public RecorderAlertInfoHelper.RecorderAlertInfo getRecorderAlertInfo() {
        return mRecorderAlertInfo.getData();
    }

    /**
     * Gain setters pass the integer straight to the command with no range check here, so any
     * limits are left to the command or the device. The log line uses Locale.US so %d is formatted
     * with the same digits whatever the device locale is.
     */
    @Override
    public ActionCommand setVolumeGainL(int volGainL, ActionCommandListener listener) {
        LogHelper.d(TAG, "setVolumeGainL", String.format(Locale.US, "Request SetVolumeGainL(%d) Action", volGainL));
        SetVolumeGainLActionCommand command = new SetVolumeGainLActionCommand(mContext, mControlPoint, mDevice, volGainL);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setVolumeGainR(int volGainR, ActionCommandListener listener) {
        LogHelper.d(TAG, "setVolumeGainR", String.format(Locale.US, "Request SetVolumeGainR(%d) Action", volGainR));
        SetVolumeGainRActionCommand command = new SetVolumeGainRActionCommand(mContext, mControlPoint, mDevice, volGainR);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setVolumeGainLink(boolean volGainLink, ActionCommandListener listener) {
        // Booleans are logged as the literal words true or false through the conditional.
        LogHelper.d(TAG, "setVolumeGainLink", String.format(Locale.US, "Request SetVolumeGainLink(%s) Action", volGainLink ? "true" : "false"));
        SetVolumeGainLinkActionCommand command = new SetVolumeGainLinkActionCommand(mContext, mControlPoint, mDevice, volGainLink);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setPreAMPGainL(int preAMPGainL, ActionCommandListener listener) {
        LogHelper.d(TAG, "setPreAMPGainL", String.format(Locale.US, "Request SetPreAMPGainL(%d) Action", preAMPGainL));
        SetPreAMPGainLActionCommand command = new SetPreAMPGainLActionCommand(mContext, mControlPoint, mDevice, preAMPGainL);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setPreAMPGainR(int preAMPGainR, ActionCommandListener listener) {
        LogHelper.d(TAG, "setPreAMPGainR", String.format(Locale.US, "Request SetPreAMPGainR(%d) Action", preAMPGainR));
        SetPreAMPGainRActionCommand command = new SetPreAMPGainRActionCommand(mContext, mControlPoint, mDevice, preAMPGainR);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setPreAMPGainLink(boolean preAMPGainLink, ActionCommandListener listener) {
        LogHelper.d(TAG, "setPreAMPGainLink", String.format(Locale.US, "Request SetPreAMPGainLink(%s) Action", preAMPGainLink ? "true" : "false"));
        SetPreAMPGainLinkActionCommand command = new SetPreAMPGainLinkActionCommand(mContext, mControlPoint, mDevice, preAMPGainLink);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * format must be non-null: format.name() is evaluated for the log line before the command is
     * built, so a null format throws a NullPointerException before any request is made. bitdepth
     * and samplerate are passed through unchecked.
     */
    @Override
    public ActionCommand setFormatInfo(RecordFormat format, int bitdepth, int samplerate, ActionCommandListener listener) {
        LogHelper.d(TAG, "setFormatInfo", String.format(Locale.US, "Request SetFormatInfo(format:%s, bitdepth:%d, samplerate:%d) Action", format.name(), bitdepth, samplerate));
        SetFormatInfoActionCommand command = new SetFormatInfoActionCommand(mContext, mControlPoint, mDevice, format, bitdepth, samplerate);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setInput(RecordInput input, ActionCommandListener listener) {
        // As with setFormatInfo, a null input throws at input.name() before a command exists.
        LogHelper.d(TAG, "setInput", String.format(Locale.US, "Request SetInput(%s) Action", input.name()));
        SetInputActionCommand command = new SetInputActionCommand(mContext, mControlPoint, mDevice, input);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setPreRecording(boolean enable, ActionCommandListener listener) {
        LogHelper.d(TAG, "setPreRecording", String.format(Locale.US, "Request SetPreRecording(%s) Action", enable ? "true" : "false"));
        SetPreRecordingActionCommand command = new SetPreRecordingActionCommand(mContext, mControlPoint, mDevice, enable);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * preRecTime is passed through unchecked; this method does not consult
     * isEnabledPreRecordingSettings.
     */
    @Override
    public ActionCommand setPreRecordingTime(int preRecTime, ActionCommandListener listener) {
        LogHelper.d(TAG, "setPreRecordingTime", String.format(Locale.US, "Request SetPreRecordingTime(%d) Action", preRecTime));
        SetPreRecordingTimeActionCommand command = new SetPreRecordingTimeActionCommand(mContext, mControlPoint, mDevice, preRecTime);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setRecordStorage(RecordStorage storage, ActionCommandListener listener) {
        // A null storage throws at storage.name() before the command is built.
        LogHelper.d(TAG, "setRecordStorage", String.format(Locale.US, "Request SetRecordStorage(%s) Action", storage.name()));
        SetRecordStorageActionCommand command = new SetRecordStorageActionCommand(mContext, mControlPoint, mDevice, storage);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * setLimiter and its threshold, ratio, attack and release setters do not consult
     * isEnabledLimiterSettings; a caller that wants that rule applied has to check it first.
     */
    @Override
    public ActionCommand setLimiter(boolean enable, ActionCommandListener listener) {
        LogHelper.d(TAG, "setLimiter", String.format(Locale.US, "Request SetLimiter(%s) Action", enable ? "true" : "false"));
        SetLimiterActionCommand command = new SetLimiterActionCommand(mContext, mControlPoint, mDevice, enable);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setLimiterThreshold(int limiterThresh, ActionCommandListener listener) {
        LogHelper.d(TAG, "setLimiterThreshold", String.format(Locale.US, "Request SetLimiterThreshold(%d) Action", limiterThresh));
        SetLimiterThresholdActionCommand command = new SetLimiterThresholdActionCommand(mContext, mControlPoint, mDevice, limiterThresh);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setLimiterRatio(int limiterRatio, ActionCommandListener listener) {
        LogHelper.d(TAG, "setLimiterRatio", String.format(Locale.US, "Request SetLimiterRatio(%d) Action", limiterRatio));
        SetLimiterRatioActionCommand command = new SetLimiterRatioActionCommand(mContext, mControlPoint, mDevice, limiterRatio);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setLimiterAttackTime(int limiterAttackTime, ActionCommandListener listener) {
        LogHelper.d(TAG, "setLimiterAttackTime", String.format(Locale.US, "Request SetLimiterAttackTime(%d) Action", limiterAttackTime));
        SetLimiterAttackTimeActionCommand command = new SetLimiterAttackTimeActionCommand(mContext, mControlPoint, mDevice, limiterAttackTime);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setLimiterReleaseTime(int limiterReleaseTime, ActionCommandListener listener) {
        LogHelper.d(TAG, "setLimiterReleaseTime", String.format(Locale.US, "Request SetLimiterReleaseTime(%d) Action", limiterReleaseTime));
        SetLimiterReleaseTimeActionCommand command = new SetLimiterReleaseTimeActionCommand(mContext, mControlPoint, mDevice, limiterReleaseTime);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * Low-cut setters likewise send their request without consulting
     * isEnabledLowCutFilterSettings.
     */
    @Override
    public ActionCommand setLowCutFilter(boolean enable, ActionCommandListener listener) {
        LogHelper.d(TAG, "setLowCutFilter", String.format(Locale.US, "Request SetLowCutFilter(%s) Action", enable ? "true" : "false"));
        SetLowCutFilterActionCommand command = new SetLowCutFilterActionCommand(mContext, mControlPoint, mDevice, enable);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setLowCutFrequency(int lowCutFreq, ActionCommandListener listener) {
        LogHelper.d(TAG, "setLowCutFrequency", String.format(Locale.US, "Request SetLowCutFrequency(%d) Action", lowCutFreq));
        SetLowCutFrequencyActionCommand command = new SetLowCutFrequencyActionCommand(mContext, mControlPoint, mDevice, lowCutFreq);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setLowCutSlope(int lowCutSlope, ActionCommandListener listener) {
        LogHelper.d(TAG, "setLowCutSlope", String.format(Locale.US, "Request SetLowCutSlope(%d) Action", lowCutSlope));
        SetLowCutSlopeActionCommand command = new SetLowCutSlopeActionCommand(mContext, mControlPoint, mDevice, lowCutSlope);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setPhantomPower(boolean enable, ActionCommandListener listener) {
        LogHelper.d(TAG, "setPhantomPower", String.format(Locale.US, "Request SetPhantomPower(%s) Action", enable ? "true" : "false"));
        SetPhantomPowerActionCommand command = new SetPhantomPowerActionCommand(mContext, mControlPoint, mDevice, enable);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setChannel(RecordChannel channel, ActionCommandListener listener) {
        // A null channel throws at channel.name(); isEnabledChannelSettings is not checked here.
        LogHelper.d(TAG, "setChannel", String.format(Locale.US, "Request SetChannel(%s) Action", channel.name()));
        SetChannelActionCommand command = new SetChannelActionCommand(mContext, mControlPoint, mDevice, channel);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * Takes only a bit depth, unlike setFormatInfo, which also carries format and sample rate.
     */
    @Override
    public ActionCommand setAES3Format(int bitdepth, ActionCommandListener listener) {
        LogHelper.d(TAG, "setAES3Format", String.format(Locale.US, "Request SetAES3Format(%d) Action", bitdepth));
        SetAES3FormatActionCommand command = new SetAES3FormatActionCommand(mContext, mControlPoint, mDevice, bitdepth);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setPeakHold(RecordPeakHold peakHold, ActionCommandListener listener) {
        // A null peakHold throws at peakHold.name() before the command is built.
        LogHelper.d(TAG, "setPeakHold", String.format(Locale.US, "Request SetPeakHold(%s) Action", peakHold.name()));
        SetPeakHoldActionCommand command = new SetPeakHoldActionCommand(mContext, mControlPoint, mDevice, peakHold);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setAutoHold(boolean enable, ActionCommandListener listener) {
        LogHelper.d(TAG, "setAutoHold", String.format(Locale.US, "Request SetAutoHold(%s) Action", enable ? "true" : "false"));
        SetAutoHoldActionCommand command = new SetAutoHoldActionCommand(mContext, mControlPoint, mDevice, enable);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    @Override
    public ActionCommand setAutoHoldTime(int autoHoldTime, ActionCommandListener listener) {
        LogHelper.d(TAG, "setAutoHoldTime", String.format(Locale.US, "Request SetAutoHoldTime(%d) Action", autoHoldTime));
        SetAutoHoldTimeActionCommand command = new SetAutoHoldTimeActionCommand(mContext, mControlPoint, mDevice, autoHoldTime);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * isEnabledMonitoringSettings is not checked here; the monitoring flag this sets is what
     * isEnabledPreRecordingSettings later reads from the cached settings.
     */
    @Override
    public ActionCommand setMonitoring(boolean enable, ActionCommandListener listener) {
        LogHelper.d(TAG, "setMonitoring", String.format(Locale.US, "Request SetMonitoring(%s) Action", enable ? "true" : "false"));
        SetMonitoringActionCommand command = new SetMonitoringActionCommand(mContext, mControlPoint, mDevice, enable);
        command.setListener(listener);
        command.setUserData(this);
        command.startAction();
        return command;
    }

    /**
     * Defaults to true, including when no settings are cached; only an AES3 input turns it off.
     * Example: input AES3 gives false, while any other input, or a null input, gives true.
     */
    @Override
    public boolean isEnabledFormatSettings() {
        boolean enabled = true;

        SettingsInfo settingsInfo = getSettingsInfo();
        if (settingsInfo != null) {
            RecordInput input = settingsInfo.getInput();
            if (input == RecordInput.AES3) {
                enabled = false;
            }
        }

        return enabled;
    }

    /**
     * With no settings cached the result stays true. Once settings exist, the result is true only
     * for a known format other than DSD: a null format gives false, and so does DSD.
     */
    @Override
    public boolean isEnabledMonitoringSettings() {
        boolean enabled = true;

        SettingsInfo settingsInfo = getSettingsInfo();
        if (settingsInfo != null) {
            RecordFormat format = settingsInfo.getFormat();
            if (format != null && format != RecordFormat.DSD) {
                enabled = true;
            } else {
                enabled = false;
            }
        }

        return enabled;
    }

    /**
     * Builds on isEnabledMonitoringSettings: it needs monitoring to apply to the current format
     * and the cached monitoring flag to be true. Example: a non-DSD format with monitoring true
     * gives true; monitoring null or false, or a DSD or null format, gives false. With no settings
     * cached it returns true.
     */
    @Override
    public boolean isEnabledPreRecordingSettings() {
        boolean enabled = true;

        SettingsInfo settingsInfo = getSettingsInfo();
        if (settingsInfo != null) {
            // The boxed Boolean is null-checked before it is unboxed in the condition, since
            // unboxing null throws a NullPointerException.
            Boolean monitoring = settingsInfo.getMonitoring();
            if (isEnabledMonitoringSettings() && monitoring != null && monitoring) {
                enabled = true;
            } else {
                enabled = false;
            }
        }

        return enabled;
    }

    /**
     * Defaults to false, and stays false unless input, format, bit depth and the selected sample
     * rate are all present in the cached settings.
     */
    @Override
    public boolean isEnabledLimiterSettings() {
        boolean enabled = false;

        SettingsInfo settingsInfo = getSettingsInfo();
        if (settingsInfo != null) {
            RecordInput input = settingsInfo.getInput();
            RecordFormat format = settingsInfo.getFormat();
            UnsignedIntegerTwoBytes bitdepth = settingsInfo.getBitdepth();
            if (input != null && format != null && bitdepth != null) {
                UnsignedIntegerFourBytes samplerate;
                // The sample rate field is chosen by format and bit depth: DSD reads
                // getSamplerateDSD, a bit depth of exactly 32 reads getSamplerate32, and any other
                // bit depth reads getSamplerate.
                if (format == RecordFormat.DSD) {
                    samplerate = settingsInfo.getSamplerateDSD();
                } else {
                    if (bitdepth.getValue().intValue() == 32) {
                        samplerate = settingsInfo.getSamplerate32();
                    } else {
                        samplerate = settingsInfo.getSamplerate();
                    }
                }

                if (samplerate != null) {
                    // An AES3 input or a DSD format gives false whatever the rate. Example: a
                    // non-AES3 input, a non-DSD format, bit depth 24 and getSamplerate of 192000
                    // gives true; the same with 352800 gives false, because the test is strictly
                    // below 352800.
                    if (input != RecordInput.AES3 && format != RecordFormat.DSD) {
                        if (samplerate.getValue().intValue() < 352800) {
                            enabled = true;
                        }
                    }
                }
            }
        }

        return enabled;
    }

    /**
     * Uses the same conditions as isEnabledLimiterSettings, step for step, so for the same cached
     * settings both return the same value.
     */
    @Override
    public boolean isEnabledLowCutFilterSettings() {
        boolean enabled = false;

        SettingsInfo settingsInfo = getSettingsInfo();
        if (settingsInfo != null) {
            RecordInput input = settingsInfo.getInput();
            RecordFormat format = settingsInfo.getFormat();
            UnsignedIntegerTwoBytes bitdepth = settingsInfo.getBitdepth();
            if (input != null && format != null && bitdepth != null) {
                UnsignedIntegerFourBytes samplerate;
                if (format == RecordFormat.DSD) {
                    samplerate = settingsInfo.getSamplerateDSD();
                } else {
                    if (bitdepth.getValue().intValue() == 32) {
                        samplerate = settingsInfo.getSamplerate32();
                    } else {
                        samplerate = settingsInfo.getSamplerate();
                    }
                }

                if (samplerate != null) {
                    if (input != RecordInput.AES3 && format != RecordFormat.DSD) {
                        if (samplerate.getValue().intValue() < 352800) {
                            enabled = true;
                        }
                    }
                }
            }
        }

        return enabled;
    }

    /**
     * Same rule as isEnabledFormatSettings: true unless the cached input is AES3, including when
     * nothing is cached.
     */
    @Override
    public boolean isEnabledChannelSettings() {
        boolean enabled = true;

        SettingsInfo settingsInfo = getSettingsInfo();
        if (settingsInfo != null) {
            RecordInput input = settingsInfo.getInput();
            if (input == RecordInput.AES3) {
                enabled = false;
            }
        }

        return enabled;
    }

    /**
     * Each add method registers with exactly one helper, so an observer added for several topics
     * is notified once per topic that changes in an event.
     */
    @Override
    public void addRecorderStateInfoObserver(Observer observer) {
        mRecorderStateInfo.addObserver(observer);
    }

    @Override
    public void addRecordingMediaInfoObserver(Observer observer) {
        mRecordingMediaInfo.addObserver(observer);
    }

    @Override
    public void addRecordingTimeInfoObserver(Observer observer) {
        mRecordingTimeInfo.addObserver(observer);
    }

    @Override
    public void addRecordingPeakInfoObserver(Observer observer) {
        mRecordingPeakInfo.addObserver(observer);
    }

    @Override
    public void addRecordingPeakHoldInfoObserver(Observer observer) {
        mRecordingPeakHoldInfo.addObserver(observer);
    }

    @Override
    public void addRecordingInfoExObserver(Observer observer) {
        mRecordingInfoExHelper.addObserver(observer);
    }

    @Override
    public void addDeviceInfoObserver(Observer observer) {
        mDeviceInfo.addObserver(observer);
    }

    @Override
    public void addStorageInfoObserver(Observer observer) {
        mStorageInfo.addObserver(observer);
    }

    @Override
    public void addGainInfoObserver(Observer observer) {
        mGainInfo.addObserver(observer);
    }

    @Override
    public void addSettingsInfoObserver(Observer observer) {
        mSettingsInfo.addObserver(observer);
    }

    @Override
    public void addRecorderAlertInfoObserver(Observer observer) {
        mRecorderAlertInfo.addObserver(observer);
    }

    /**
     * Each remove method detaches from one helper only; removeObserver below detaches from all of
     * them.
     */
    @Override
    public void removeRecorderStateInfoObserver(Observer observer) {
        mRecorderStateInfo.deleteObserver(observer);
    }

    @Override
    public void removeRecordingMediaInfoObserver(Observer observer) {
        mRecordingMediaInfo.deleteObserver(observer);
    }

    @Override
    public void removeRecordingTimeInfoObserver(Observer observer) {
        mRecordingTimeInfo.deleteObserver(observer);
    }

    @Override
    public void removeRecordingPeakInfoObserver(Observer observer) {
        mRecordingPeakInfo.deleteObserver(observer);
    }

    @Override
    public void removeRecordingPeakHoldInfoObserver(Observer observer) {
        mRecordingPeakHoldInfo.deleteObserver(observer);
    }

    @Override
    public void removeRecordingInfoExObserver(Observer observer) {
        mRecordingInfoExHelper.deleteObserver(observer);
    }

    @Override
    public void removeDeviceInfoObserver(Observer observer) {
        mDeviceInfo.deleteObserver(observer);
    }

    @Override
    public void removeStorageInfoObserver(Observer observer) {
        mStorageInfo.deleteObserver(observer);
    }

    @Override
    public void removeGainInfoObserver(Observer observer) {
        mGainInfo.deleteObserver(observer);
    }

    @Override
    public void removeSettingsInfoObserver(Observer observer) {
        mSettingsInfo.deleteObserver(observer);
    }

    @Override
    public void removeRecorderAlertInfoObserver(Observer observer) {
        mRecorderAlertInfo.deleteObserver(observer);
    }

    /**
     * Removes one observer from all eleven helpers, so a caller that registered for several topics
     * can detach with a single call.
     */
    @Override
    public void removeObserver(Observer observer) {
        mRecorderStateInfo.deleteObserver(observer);
        mRecordingMediaInfo.deleteObserver(observer);
        mRecordingTimeInfo.deleteObserver(observer);
        mRecordingPeakInfo.deleteObserver(observer);
        mRecordingPeakHoldInfo.deleteObserver(observer);
        mRecordingInfoExHelper.deleteObserver(observer);

        mDeviceInfo.deleteObserver(observer);
        mStorageInfo.deleteObserver(observer);
        mGainInfo.deleteObserver(observer);
        mSettingsInfo.deleteObserver(observer);
        mRecorderAlertInfo.deleteObserver(observer);
    }

    /**
     * Drops every observer from all eleven helpers; the subscriptions are left alone, so incoming
     * events still reach the helpers through setLastChange.
     */
    @Override
    public void removeObservers() {
        mRecorderStateInfo.deleteObservers();
        mRecordingMediaInfo.deleteObservers();
        mRecordingTimeInfo.deleteObservers();
        mRecordingPeakInfo.deleteObservers();
        mRecordingPeakHoldInfo.deleteObservers();
        mRecordingInfoExHelper.deleteObservers();

        mDeviceInfo.deleteObservers();
        mStorageInfo.deleteObservers();
        mGainInfo.deleteObservers();
        mSettingsInfo.deleteObservers();
        mRecorderAlertInfo.deleteObservers();
    }

    /**
     * Two recorders are equal when their devices are equal. Against any other object, that object
     * is passed straight to the device's equals, so the result for a bare UpnpDevice depends on
     * UpnpDevice.equals. With a null device it falls back to Object identity.
     */
    @Override
    public boolean equals(Object object) {
        if (mDevice != null) {
            if (object instanceof Recorder) {
                return mDevice.equals(((Recorder) object).getDevice());
            } else {
                return mDevice.equals(object);
            }
        }
        return super.equals(object);
    }

    /**
     * Kept in line with equals: recorders whose devices are equal share the device's hash, and the
     * identity hash is used only when the device is null.
     */
    @Override
    public int hashCode() {
        if (mDevice != null) {
            return mDevice.hashCode();
        }
        return super.hashCode();
    }

    /**
     * Receives recording-control events; the start and stop callbacks only log and ignore the
     * failure and reason arguments.
     */
    private RecordingControlEventSubscriberListener mRecordingControlEventListener =
            new RecordingControlEventSubscriberListener() {
        @Override
        public void onStartSubscription(UpnpDevice device, Object userData) {
            LogHelper.e(TAG, "onStartSubscription", "RecordingControl Event Subscription is started");
        }

        @Override
        public void onStopSubscription(UpnpDevice device, Exception failure, String reasonPhrase, Object userData) {
            LogHelper.e(TAG, "onStopSubscription", "RecordingControl Event Subscription is stopped");
        }

        // Seven helpers are updated from one recording-control event, including the alert helper,
        // which no other listener updates.
        @Override
        public void receivedLastChange(UpnpDevice device, RecordingControlLastChange lastChange, Object userData) {
            LogHelper.e(TAG, "receivedLastChange", "Received RecordingControl Event!");
            // Every helper gets the event before any observer is notified, so an observer that
            // reads another topic inside its callback sees data from this same event rather than
            // the previous one.
            mRecorderStateInfo.setLastChange(lastChange);
            mRecordingMediaInfo.setLastChange(lastChange);
            mRecordingTimeInfo.setLastChange(lastChange);
            mRecordingPeakInfo.setLastChange(lastChange);
            mRecordingPeakHoldInfo.setLastChange(lastChange);
            mRecordingInfoExHelper.setLastChange(lastChange);
            mRecorderAlertInfo.setLastChange(lastChange);

            mRecorderStateInfo.notifyAllObservers();
            mRecordingMediaInfo.notifyAllObservers();
            mRecordingTimeInfo.notifyAllObservers();
            mRecordingPeakInfo.notifyAllObservers();
            mRecordingPeakHoldInfo.notifyAllObservers();
            mRecordingInfoExHelper.notifyAllObservers();
            mRecorderAlertInfo.notifyAllObservers();
        }
    };

    /**
     * Receives recorder-management events and updates four helpers, leaving the recording-control
     * helpers and the alert helper untouched.
     */
    private RecorderManagementEventSubscriberListener mRecorderManagementEventListener =
            new RecorderManagementEventSubscriberListener() {
        @Override
        public void onStartSubscription(UpnpDevice device, Object userData) {
            LogHelper.e(TAG, "onStartSubscription", "RecorderManagement Event Subscription is started");
        }

        @Override
        public void onStopSubscription(UpnpDevice device, Exception failure, String reasonPhrase, Object userData) {
            LogHelper.e(TAG, "onStopSubscription", "RecorderManagement Event Subscription is stopped");
        }

        @Override
        public void receivedLastChange(UpnpDevice device, RecorderManagementLastChange lastChange, Object userData) {
            LogHelper.e(TAG, "receivedLastChange", "Received RecorderManagement Event!");
            // Same two-phase order as the recording-control handler: every setLastChange call
            // first, then every notifyAllObservers call.
            mDeviceInfo.setLastChange(lastChange);
            mStorageInfo.setLastChange(lastChange);
            mGainInfo.setLastChange(lastChange);
            mSettingsInfo.setLastChange(lastChange);

            mDeviceInfo.notifyAllObservers();
            mStorageInfo.notifyAllObservers();
            mGainInfo.notifyAllObservers();
            mSettingsInfo.notifyAllObservers();
        }
    };
}
