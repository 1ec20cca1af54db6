/*
 * Snapshot of the recorder-management state variables carried in one jupnp LastChange event for a
 * single instance. The constructor asks the LastChange for each variable type in turn and copies
 * its value into a matching nullable field. A variable absent from the event leaves its field
 * null, so callers can tell "not reported in this event" apart from a real value such as false or
 * zero. Nothing changes after construction: the getters only return the copied fields, and the
 * object keeps no reference to the LastChange. The one-argument constructor is a shorthand for
 * instance 0.
 */
package com.pribenix.upnp.service.recordermanagement.lastchange;

import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordInput;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;

public class RecorderManagementLastChange {

    /**
     * Every field starts as null and is set at most once, by the constructor, and only when the
     * event contained that variable; a null getter result therefore means the event did not carry
     * it.
     */
    private UnsignedIntegerFourBytes mDeviceBatteryLimit = null;
    private UnsignedIntegerFourBytes mDeviceBatteryLevel = null;
    private UnsignedIntegerFourBytes mRecorderBatteryLimit = null;
    private UnsignedIntegerFourBytes mRecorderBatteryLevel = null;
    private Boolean mSDCardMounted = null;
    private UnsignedIntegerTwoBytes mVolGainL = null;
    private UnsignedIntegerTwoBytes mVolGainR = null;
    private Boolean mVolGainLink = null;
    private UnsignedIntegerTwoBytes mPreAMPGainL = null;
    private UnsignedIntegerTwoBytes mPreAMPGainR = null;
    private Boolean mPreAMPGainLink = null;
    private RecordFormat mFormat = null;
    private UnsignedIntegerTwoBytes mBitdepth = null;
    private UnsignedIntegerFourBytes mSamplerate = null;
    private UnsignedIntegerFourBytes mSamplerate32 = null;
    private UnsignedIntegerFourBytes mSamplerateDSD = null;
    private RecordInput mInput = null;
    private Boolean mPreRecording = null;
    private UnsignedIntegerTwoBytes mPreRecTime = null;
    private RecordStorage mRecStorage = null;
    private Boolean mLimiter = null;
    /**
     * The limiter threshold is the only numeric field held as a signed Integer rather than an
     * unsigned jupnp type, so it can carry negative values.
     */
    private Integer mLimiterThresh = null;
    private UnsignedIntegerFourBytes mLimiterRatio = null;
    private UnsignedIntegerFourBytes mLimiterAttackTime = null;
    private UnsignedIntegerFourBytes mLimiterReleaseTime = null;
    private Boolean mLowCutFilter = null;
    private UnsignedIntegerFourBytes mLowCutFreq = null;
    private UnsignedIntegerFourBytes mLowCutSlope = null;
    private Boolean mPhantomPow = null;
    private RecordChannel mChannel = null;
    private UnsignedIntegerFourBytes mAES3Format = null;
    private RecordPeakHold mPeakHold = null;
    private Boolean mAutoHold = null;
    private UnsignedIntegerFourBytes mAutoHoldTime = null;
    private Boolean mMonitoring = null;

    /**
     * Reads each variable for instanceID from lastChange. lastChange must not be null, since the
     * first lookup dereferences it and would throw a NullPointerException. The lookups are
     * independent, so the order of the blocks below does not affect the result.
     */
    public RecorderManagementLastChange(UnsignedIntegerFourBytes instanceID, LastChange lastChange) {

        // A null instance ID falls back to instance 0, the same instance the one-argument
        // constructor uses, so both constructors read the same values when no ID is given.
        if (instanceID == null) {
            instanceID = new UnsignedIntegerFourBytes(0);
        }

        // Each block follows the same pattern: getEventedValue returns the wrapper for this
        // variable type and instance, or null when the event has none, and only a non-null
        // wrapper's value is copied. For example, an event for instance 0 carrying only
        // DeviceBatteryLimit sets mDeviceBatteryLimit and leaves the other 34 fields null.
        RecorderManagementVariable.DeviceBatteryLimit deviceBatteryLimit = lastChange.getEventedValue(instanceID, RecorderManagementVariable.DeviceBatteryLimit.class);
        if (deviceBatteryLimit != null) {
            mDeviceBatteryLimit = deviceBatteryLimit.getValue();
        }

        RecorderManagementVariable.DeviceBatteryLevel deviceBatteryLevel = lastChange.getEventedValue(instanceID, RecorderManagementVariable.DeviceBatteryLevel.class);
        if (deviceBatteryLevel != null) {
            mDeviceBatteryLevel = deviceBatteryLevel.getValue();
        }

        RecorderManagementVariable.RecorderBatteryLimit recorderBatteryLimit = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecorderBatteryLimit.class);
        if (recorderBatteryLimit != null) {
            mRecorderBatteryLimit = recorderBatteryLimit.getValue();
        }

        RecorderManagementVariable.RecorderBatteryLevel recorderBatteryLevel = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecorderBatteryLevel.class);
        if (recorderBatteryLevel != null) {
            mRecorderBatteryLevel = recorderBatteryLevel.getValue();
        }

        // The SD card flag is a Boolean object, so null (not reported) stays distinct from false
        // (reported as not mounted).
        RecorderManagementVariable.SDCardMounted sdCardMounted = lastChange.getEventedValue(instanceID, RecorderManagementVariable.SDCardMounted.class);
        if (sdCardMounted != null) {
            mSDCardMounted = sdCardMounted.getValue();
        }

        // The left and right volume gains and their link flag are read as three separate
        // variables; nothing here makes L and R agree when the link flag is true, so a partial
        // event may update only one side.
        RecorderManagementVariable.VolumeGainL volGainL = lastChange.getEventedValue(instanceID, RecorderManagementVariable.VolumeGainL.class);
        if (volGainL != null) {
            mVolGainL = volGainL.getValue();
        }

        RecorderManagementVariable.VolumeGainR volGainR = lastChange.getEventedValue(instanceID, RecorderManagementVariable.VolumeGainR.class);
        if (volGainR != null) {
            mVolGainR = volGainR.getValue();
        }

        RecorderManagementVariable.VolumeGainLink volGainLink = lastChange.getEventedValue(instanceID, RecorderManagementVariable.VolumeGainLink.class);
        if (volGainLink != null) {
            mVolGainLink = volGainLink.getValue();
        }

        // The pre-amp gains follow the same L, R and link layout as the volume gains above, each
        // stored as an unsigned two-byte value.
        RecorderManagementVariable.PreAMPGainL preAMPGainL = lastChange.getEventedValue(instanceID, RecorderManagementVariable.PreAMPGainL.class);
        if (preAMPGainL != null) {
            mPreAMPGainL = preAMPGainL.getValue();
        }

        RecorderManagementVariable.PreAMPGainR preAMPGainR = lastChange.getEventedValue(instanceID, RecorderManagementVariable.PreAMPGainR.class);
        if (preAMPGainR != null) {
            mPreAMPGainR = preAMPGainR.getValue();
        }

        RecorderManagementVariable.PreAMPGainLink preAMPGainLink = lastChange.getEventedValue(instanceID, RecorderManagementVariable.PreAMPGainLink.class);
        if (preAMPGainLink != null) {
            mPreAMPGainLink = preAMPGainLink.getValue();
        }

        // Format, bit depth and the three sample-rate variables are read independently; an event
        // may report any subset of them, so a caller combining them should not assume they arrived
        // together.
        RecorderManagementVariable.RecordFormat format = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordFormat.class);
        if (format != null) {
            mFormat = format.getValue();
        }

        RecorderManagementVariable.RecordBitdepth bitdepth = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordBitdepth.class);
        if (bitdepth != null) {
            mBitdepth = bitdepth.getValue();
        }

        // All three sample-rate fields are unsigned four-byte values; which one applies to a given
        // format is not decided here.
        RecorderManagementVariable.RecordSamplerate samplerate = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordSamplerate.class);
        if (samplerate != null) {
            mSamplerate = samplerate.getValue();
        }

        RecorderManagementVariable.RecordSamplerate32 samplerate32 = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordSamplerate32.class);
        if (samplerate32 != null) {
            mSamplerate32 = samplerate32.getValue();
        }

        RecorderManagementVariable.RecordSamplerateDSD samplerateDSD = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordSamplerateDSD.class);
        if (samplerateDSD != null) {
            mSamplerateDSD = samplerateDSD.getValue();
        }

        // Input is stored as the RecordInput model type taken directly from the wrapper, not
        // converted from a raw number here.
        RecorderManagementVariable.RecordInput input = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordInput.class);
        if (input != null) {
            mInput = input.getValue();
        }

        RecorderManagementVariable.PreRecording preRecording = lastChange.getEventedValue(instanceID, RecorderManagementVariable.PreRecording.class);
        if (preRecording != null) {
            mPreRecording = preRecording.getValue();
        }

        // Pre-recording time is separate from the pre-recording on/off flag above; either may
        // appear in an event without the other.
        RecorderManagementVariable.PreRecordingTime preRecTime = lastChange.getEventedValue(instanceID, RecorderManagementVariable.PreRecordingTime.class);
        if (preRecTime != null) {
            mPreRecTime = preRecTime.getValue();
        }

        RecorderManagementVariable.RecordStorage recStorage = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordStorage.class);
        if (recStorage != null) {
            mRecStorage = recStorage.getValue();
        }

        // The limiter on/off flag and its four parameters are read as five distinct variables, so
        // a change to one parameter does not imply the others are present.
        RecorderManagementVariable.Limiter limiter = lastChange.getEventedValue(instanceID, RecorderManagementVariable.Limiter.class);
        if (limiter != null) {
            mLimiter = limiter.getValue();
        }

        RecorderManagementVariable.LimiterThreshold limiterThresh = lastChange.getEventedValue(instanceID, RecorderManagementVariable.LimiterThreshold.class);
        if (limiterThresh != null) {
            mLimiterThresh = limiterThresh.getValue();
        }

        RecorderManagementVariable.LimiterRatio limiterRatio = lastChange.getEventedValue(instanceID, RecorderManagementVariable.LimiterRatio.class);
        if (limiterRatio != null) {
            mLimiterRatio = limiterRatio.getValue();
        }

        RecorderManagementVariable.LimiterAttackTime limiterAttackTime = lastChange.getEventedValue(instanceID, RecorderManagementVariable.LimiterAttackTime.class);
        if (limiterAttackTime != null) {
            mLimiterAttackTime = limiterAttackTime.getValue();
        }

        RecorderManagementVariable.LimiterReleaseTime limiterReleaseTime = lastChange.getEventedValue(instanceID, RecorderManagementVariable.LimiterReleaseTime.class);
        if (limiterReleaseTime != null) {
            mLimiterReleaseTime = limiterReleaseTime.getValue();
        }

        // Low-cut filter enable, frequency and slope follow the same independent pattern as the
        // limiter settings.
        RecorderManagementVariable.LowCutFilter lowCutFilter = lastChange.getEventedValue(instanceID, RecorderManagementVariable.LowCutFilter.class);
        if (lowCutFilter != null) {
            mLowCutFilter = lowCutFilter.getValue();
        }

        RecorderManagementVariable.LowCutFrequency lowCutFreq = lastChange.getEventedValue(instanceID, RecorderManagementVariable.LowCutFrequency.class);
        if (lowCutFreq != null) {
            mLowCutFreq = lowCutFreq.getValue();
        }

        RecorderManagementVariable.LowCutSlope lowCutSlope = lastChange.getEventedValue(instanceID, RecorderManagementVariable.LowCutSlope.class);
        if (lowCutSlope != null) {
            mLowCutSlope = lowCutSlope.getValue();
        }

        RecorderManagementVariable.PhantomPower phantomPow = lastChange.getEventedValue(instanceID, RecorderManagementVariable.PhantomPower.class);
        if (phantomPow != null) {
            mPhantomPow = phantomPow.getValue();
        }

        // Channel and peak-hold values keep the RecordChannel and RecordPeakHold model types from
        // their wrappers.
        RecorderManagementVariable.RecordChannel channel = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordChannel.class);
        if (channel != null) {
            mChannel = channel.getValue();
        }

        // The AES3 format is kept as an unsigned four-byte number, not a model type, so any
        // interpretation is left to the caller.
        RecorderManagementVariable.AES3Format aes3Format = lastChange.getEventedValue(instanceID, RecorderManagementVariable.AES3Format.class);
        if (aes3Format != null) {
            mAES3Format = aes3Format.getValue();
        }

        RecorderManagementVariable.RecordPeakHold peakHold = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordPeakHold.class);
        if (peakHold != null) {
            mPeakHold = peakHold.getValue();
        }

        // The auto-hold flag and its time are read separately, like the pre-recording pair.
        RecorderManagementVariable.RecordAutoHold autoHold = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordAutoHold.class);
        if (autoHold != null) {
            mAutoHold = autoHold.getValue();
        }

        RecorderManagementVariable.RecordAutoHoldTime autoHoldTime = lastChange.getEventedValue(instanceID, RecorderManagementVariable.RecordAutoHoldTime.class);
        if (autoHoldTime != null) {
            mAutoHoldTime = autoHoldTime.getValue();
        }

        // Monitoring is the last variable read. Adding a new variable means adding a field, a
        // block here and a getter; the parser's getEventedVariables returns
        // RecorderManagementVariable.ALL, which governs which types it maps.
        RecorderManagementVariable.Monitoring monitoring = lastChange.getEventedValue(instanceID, RecorderManagementVariable.Monitoring.class);
        if (monitoring != null) {
            mMonitoring = monitoring.getValue();
        }
    }

    /**
     * Convenience form that always reads instance 0. It passes a fresh ID rather than null, which
     * reaches the same values as the null fallback above.
     */
    public RecorderManagementLastChange(LastChange lastChange) {
        this(new UnsignedIntegerFourBytes(0), lastChange);
    }

    /**
     * Getters return the stored references unchanged, or null when the variable was absent from
     * the event.
     */
    public UnsignedIntegerFourBytes getDeviceBatteryLimit() {
        return mDeviceBatteryLimit;
    }

    public UnsignedIntegerFourBytes getDeviceBatteryLevel() {
        return mDeviceBatteryLevel;
    }

    public UnsignedIntegerFourBytes getRecorderBatteryLimit() {
        return mRecorderBatteryLimit;
    }

    public UnsignedIntegerFourBytes getRecorderBatteryLevel() {
        return mRecorderBatteryLevel;
    }

    public Boolean getSDCardMounted() {
        return mSDCardMounted;
    }

    public UnsignedIntegerTwoBytes getVolGainL() {
        return mVolGainL;
    }

    public UnsignedIntegerTwoBytes getVolGainR() {
        return mVolGainR;
    }

    public Boolean getVolGainLink() {
        return mVolGainLink;
    }

    public UnsignedIntegerTwoBytes getPreAMPGainL() {
        return mPreAMPGainL;
    }

    public UnsignedIntegerTwoBytes getPreAMPGainR() {
        return mPreAMPGainR;
    }

    public Boolean getPreAMPGainLink() {
        return mPreAMPGainLink;
    }

    public RecordFormat getFormat() {
        return mFormat;
    }

    public UnsignedIntegerTwoBytes getBitdepth() {
        return mBitdepth;
    }

    public UnsignedIntegerFourBytes getSamplerate() {
        return mSamplerate;
    }

    public UnsignedIntegerFourBytes getSamplerate32() {
        return mSamplerate32;
    }

    public UnsignedIntegerFourBytes getSamplerateDSD() {
        return mSamplerateDSD;
    }

    public RecordInput getInput() {
        return mInput;
    }

    public Boolean getPreRecording() {
        return mPreRecording;
    }

    public UnsignedIntegerTwoBytes getPreRecTime() {
        return mPreRecTime;
    }

    public RecordStorage getRecStorage() {
        return mRecStorage;
    }

    public Boolean getLimiter() {
        return mLimiter;
    }

    public Integer getLimiterThresh() {
        return mLimiterThresh;
    }

    public UnsignedIntegerFourBytes getLimiterRatio() {
        return mLimiterRatio;
    }

    public UnsignedIntegerFourBytes getLimiterAttackTime() {
        return mLimiterAttackTime;
    }

    public UnsignedIntegerFourBytes getLimiterReleaseTime() {
        return mLimiterReleaseTime;
    }

    public Boolean getLowCutFilter() {
        return mLowCutFilter;
    }

    /**
     * Named getLowCutFrequency while the field is mLowCutFreq; both refer to the LowCutFrequency
     * variable.
     */
    public UnsignedIntegerFourBytes getLowCutFrequency() {
        return mLowCutFreq;
    }

    public UnsignedIntegerFourBytes getLowCutSlope() {
        return mLowCutSlope;
    }

    public Boolean getPhantomPow() {
        return mPhantomPow;
    }

    public RecordChannel getChannel() {
        return mChannel;
    }

    public UnsignedIntegerFourBytes getAES3Format() {
        return mAES3Format;
    }

    public RecordPeakHold getPeakHold() {
        return mPeakHold;
    }

    public Boolean getAutoHold() {
        return mAutoHold;
    }

    public UnsignedIntegerFourBytes getAutoHoldTime() {
        return mAutoHoldTime;
    }

    /**
     * Returns null when the event did not report monitoring, which is distinct from a reported
     * false.
     */
    public Boolean getMonitoring() {
        return mMonitoring;
    }
}
