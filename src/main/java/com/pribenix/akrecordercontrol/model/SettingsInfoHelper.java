/*
 * Applies recorder-management change events to a SettingsInfo held by the LastChangeHelper base
 * class. createData supplies an empty SettingsInfo, and updateLastChange walks a fixed list of
 * recorder settings: format, bit depth, sample rates, input, pre-recording, storage, limiter,
 * low-cut filter, phantom power, channel, AES3 format, peak hold, auto hold and monitoring. Each
 * setting the event carries is logged and copied into the inherited mData. The same event type
 * also feeds StorageInfoHelper, which reads only the SD card field.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChange;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class SettingsInfoHelper extends LastChangeHelper<SettingsInfo, RecorderManagementLastChange> {
    private final String TAG = LogHelper.makeLogTag(SettingsInfoHelper.class);

    public SettingsInfoHelper(Object userData) {
        super(userData);
    }

    @Override
    protected SettingsInfo createData() {
        return new SettingsInfo();
    }

    /**
     * Each check is independent, so an event can set any mix of settings. A null getter leaves the
     * matching field of mData unchanged. For example, an event carrying only the limiter flag and
     * the low-cut frequency calls two setters and returns true. A null event, or one with every
     * getter null, returns false.
     */
    @Override
    protected boolean updateLastChange(RecorderManagementLastChange lastChange) {
        if(lastChange == null)
            return false;

        // Flips to true on the first setting applied and stays true; the guards in each branch
        // only ever set it true.
        boolean returnValue = false;

        // Enum-valued settings (format, input, storage, channel, peak hold) are logged by their
        // name() and stored as the enum itself.
        if(lastChange.getFormat() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "RecordFormat is changed(%s)", lastChange.getFormat().name()));
            mData.setFormat(lastChange.getFormat());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getBitdepth() != null){
            // Wrapped numeric settings like this one are unwrapped with getValue().intValue() for
            // both the log and the int setter.
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "RecordBitdepth is changed(%d)", lastChange.getBitdepth().getValue().intValue()));
            mData.setBitdepth(lastChange.getBitdepth().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getSamplerate() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "RecordSamplerate is changed(%d)", lastChange.getSamplerate().getValue().intValue()));
            mData.setSamplerate(lastChange.getSamplerate().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        // The three sample-rate fields are checked and stored separately, so an event that sets
        // one of them leaves the other two as they were.
        if(lastChange.getSamplerate32() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "RecordSamplerate32 is changed(%d)", lastChange.getSamplerate32().getValue().intValue()));
            mData.setSamplerate32(lastChange.getSamplerate32().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getSamplerateDSD() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "RecordSamplerateDSD is changed(%d)", lastChange.getSamplerateDSD().getValue().intValue()));
            mData.setSamplerateDSD(lastChange.getSamplerateDSD().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getInput() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "RecordInput is changed(%s)", lastChange.getInput().name()));
            mData.setInput(lastChange.getInput());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getPreRecording() != null){
            // Boolean settings are logged as the literal text true or false and handed to the
            // setter as the getter returned them.
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "PreRecording is changed(%s)", lastChange.getPreRecording() ? "true" : "false"));
            mData.setPreRecording(lastChange.getPreRecording());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getPreRecTime() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "PreRecordingTime is changed(%d)", lastChange.getPreRecTime().getValue().intValue()));
            mData.setPreRecTime(lastChange.getPreRecTime().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getRecStorage() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "RecordStorage is changed(%s)", lastChange.getRecStorage().name()));
            mData.setRecStorage(lastChange.getRecStorage());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getLimiter() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "Limiter is changed(%s)", lastChange.getLimiter() ? "true" : "false"));
            mData.setLimiter(lastChange.getLimiter());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getLimiterThresh() != null){
            // Unlike the wrapped numbers around it, the limiter threshold is passed to the setter
            // as returned, and intValue is called here only to fill the %d in the log text.
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "LimiterThreshold is changed(%d)", lastChange.getLimiterThresh().intValue()));
            mData.setLimiterThresh(lastChange.getLimiterThresh());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getLimiterRatio() != null){
            // Ratio, attack time and release time together make up the limiter's numeric settings,
            // each unwrapped to an int the same way.
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "LimiterRatio is changed(%d)", lastChange.getLimiterRatio().getValue().intValue()));
            mData.setLimiterRatio(lastChange.getLimiterRatio().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getLimiterAttackTime() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "LimiterAttackTime is changed(%d)", lastChange.getLimiterAttackTime().getValue().intValue()));
            mData.setLimiterAttackTime(lastChange.getLimiterAttackTime().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getLimiterReleaseTime() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "LimiterReleaseTime is changed(%d)", lastChange.getLimiterReleaseTime().getValue().intValue()));
            mData.setLimiterReleaseTime(lastChange.getLimiterReleaseTime().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getLowCutFilter() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "LowCutFilter is changed(%s)", lastChange.getLowCutFilter() ? "true" : "false"));
            mData.setLowCutFilter(lastChange.getLowCutFilter());
            if(returnValue == false)
                returnValue = true;
        }
        // The low-cut frequency and slope are stored apart from the low-cut on/off flag above, so
        // an event may change either without the other.
        if(lastChange.getLowCutFrequency() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "LowCutFrequency is changed(%d)", lastChange.getLowCutFrequency().getValue().intValue()));
            mData.setLowCutFrequency(lastChange.getLowCutFrequency().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getLowCutSlope() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "LowCutSlope is changed(%d)", lastChange.getLowCutSlope().getValue().intValue()));
            mData.setLowCutSlope(lastChange.getLowCutSlope().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getPhantomPow() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "PhantomPower is changed(%s)", lastChange.getPhantomPow() ? "true" : "false"));
            mData.setPhantomPow(lastChange.getPhantomPow());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getChannel() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "Channel is changed(%s)", lastChange.getChannel().name()));
            mData.setChannel(lastChange.getChannel());
            if(returnValue == false)
                returnValue = true;
        }
        // AES3 format is unwrapped to an int, while the channel just before it is stored as an
        // enum.
        if(lastChange.getAES3Format() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "AES3Format is changed(%d)", lastChange.getAES3Format().getValue().intValue()));
            mData.setAES3Format(lastChange.getAES3Format().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getPeakHold() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "PeakHold is changed(%s)", lastChange.getPeakHold().name()));
            mData.setPeakHold(lastChange.getPeakHold());
            if(returnValue == false)
                returnValue = true;
        }
        if(lastChange.getAutoHold() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "AutoHold is changed(%s)", lastChange.getAutoHold() ? "true" : "false"));
            mData.setAutoHold(lastChange.getAutoHold());
            if(returnValue == false)
                returnValue = true;
        }
        // The auto-hold time is unwrapped and stored independently of the auto-hold flag checked
        // just above.
        if(lastChange.getAutoHoldTime() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "AutoHoldTime is changed(%d)", lastChange.getAutoHoldTime().getValue().intValue()));
            mData.setAutoHoldTime(lastChange.getAutoHoldTime().getValue().intValue());
            if(returnValue == false)
                returnValue = true;
        }
        // Monitoring is the last setting checked; adding a new setting means adding another block
        // like this before the return.
        if(lastChange.getMonitoring() != null){
            LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "Monitoring is changed(%s)", lastChange.getMonitoring() ? "true" : "false"));
            mData.setMonitoring(lastChange.getMonitoring());
            if(returnValue == false)
                returnValue = true;
        }

        // True means at least one setting in mData was replaced by a value from this event.
        return returnValue;
    }
}
