/*
 * Exposes a recorder's device, storage, gain and recording settings as a jUPnP RecorderManagement
 * service, as a thin adapter over the one IRecorderManagement delegate given to the constructor.
 * Each action logs its arguments when debug logging is on, then resolves the delegate through
 * getRecorderManagement. Read actions return a model object whose getters fill the output
 * arguments; write actions forward one setter call, and string values for enumerated variables are
 * parsed first and refused with a dedicated error code. The LastChange and PropertyChangeSupport
 * objects are taken from the delegate, and appendCurrentState builds a full snapshot for instance
 * 0, the only instance reported.
 */
package com.pribenix.upnp.service.recordermanagement;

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
import com.pribenix.upnp.utils.LogHelper;

import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import java.util.Locale;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeDelegator;

/**
 * The service id and type are what control points look up, so renaming either changes the
 * service's identity on the network. Listing LastChange under stringConvertibleTypes lets the
 * mLastChange field, a non-primitive type, be bound as a state variable and carried as text.
 */
@UpnpService(
        serviceId = @UpnpServiceId("RecorderManagement"),
        serviceType = @UpnpServiceType(value = "RecorderManagement", version = 1),
        stringConvertibleTypes = LastChange.class
)
@UpnpStateVariables({
        // Every variable here has sendEvents = false, so none is evented on its own; clients learn
        // of changes only through the LastChange variable declared on the field below. Variables
        // with allowedValuesEnum accept only the names of that enum's constants, while the ui2,
        // ui4 and i4 datatypes fix the numeric range each argument can hold. A_ARG_TYPE_InstanceID
        // gives the InstanceID input arguments, which name no state variable, a ui4 variable to
        // bind to.
        @UpnpStateVariable(name = "DeviceBatteryLimit", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "DeviceBatteryLevel", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "RecorderBatteryLimit", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "RecorderBatteryLevel", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "SDCardMounted", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "VolumeGainL", sendEvents = false, datatype = "ui2"),
        @UpnpStateVariable(name = "VolumeGainR", sendEvents = false, datatype = "ui2"),
        @UpnpStateVariable(name = "VolumeGainLink", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "PreAMPGainL", sendEvents = false, datatype = "ui2"),
        @UpnpStateVariable(name = "PreAMPGainR", sendEvents = false, datatype = "ui2"),
        @UpnpStateVariable(name = "PreAMPGainLink", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "RecordFormat", sendEvents = false, allowedValuesEnum = RecordFormat.class),
        @UpnpStateVariable(name = "RecordBitdepth", sendEvents = false, datatype = "ui2"),
        @UpnpStateVariable(name = "RecordSamplerate", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "RecordSamplerate32", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "RecordSamplerateDSD", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "RecordInput", sendEvents = false, allowedValuesEnum = RecordInput.class),
        @UpnpStateVariable(name = "PreRecording", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "PreRecordingTime", sendEvents = false, datatype = "ui2"),
        @UpnpStateVariable(name = "RecordStorage", sendEvents = false, allowedValuesEnum = RecordStorage.class),
        @UpnpStateVariable(name = "Limiter", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "LimiterThreshold", sendEvents = false, datatype = "i4"),
        @UpnpStateVariable(name = "LimiterRatio", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "LimiterAttackTime", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "LimiterReleaseTime", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "LowCutFilter", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "LowCutFrequency", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "LowCutSlope", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "PhantomPower", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "RecordChannel", sendEvents = false, allowedValuesEnum = RecordChannel.class),
        @UpnpStateVariable(name = "AES3Format", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "RecordPeakHold", sendEvents = false, allowedValuesEnum = RecordPeakHold.class),
        @UpnpStateVariable(name = "RecordAutoHold", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "RecordAutoHoldTime", sendEvents = false, datatype = "ui4"),
        @UpnpStateVariable(name = "Monitoring", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", sendEvents = false, datatype = "ui4"),
})
public class RecorderManagementService implements LastChangeDelegator {

    // Built from getClass() at runtime, so a subclass logs under its own tag rather than this
    // class's.
    private final String TAG = LogHelper.makeLogTag(getClass());

    // The single delegate that serves every action and every instance id; it is set only by the
    // constructor in this class, and getRecorderManagement still checks it for null before handing
    // it out.
    private IRecorderManagement mRecorderManagement = null;

    // The one state variable here not marked sendEvents = false, so changes to the recorder reach
    // subscribers through this object rather than through the per-variable declarations above.
    @UpnpStateVariable(name = "LastChange")
    private final LastChange mLastChange;

    // Held so the service binding and the delegate use the same PropertyChangeSupport; property
    // changes the delegate fires there are therefore visible to whatever listens through
    // getPropertyChangeSupport.
    private final PropertyChangeSupport mPropertyChangeSupport;

    // Precondition: recorderManagement must be non-null, otherwise IllegalArgumentException is
    // thrown before any field is set. Both eventing objects are read from the delegate once, here,
    // so replacing them inside the delegate later does not change what this service holds.
    public RecorderManagementService(IRecorderManagement recorderManagement) {
        if (recorderManagement == null) {
            throw new IllegalArgumentException("IRecorderManagement must not be null.");
        }
        this.mRecorderManagement = recorderManagement;
        // The delegate owns the LastChange instance; values it writes into that object are the
        // values this service serves from getLastChange.
        this.mLastChange = recorderManagement.getRecorderManagementLastChange();
        this.mPropertyChangeSupport = recorderManagement.getRecorderManagementPropertyChangeSupport();
    }

    @Override
    public LastChange getLastChange() {
        return mLastChange;
    }

    // Fills the given LastChange with the current value of every recorder variable for one
    // instance, by reading through the same four read actions that clients call. Any
    // RecorderManagementException from those reads propagates out of this method and no values are
    // set, because all reads finish before setEventedValue is called.
    @Override
    public void appendCurrentState(LastChange lastChange, UnsignedIntegerFourBytes instanceId) throws Exception {
        // Calling the public action methods rather than the delegate directly means each read also
        // emits its debug log line and goes through the getRecorderManagement null check.
        DeviceInfo deviceInfo = getDeviceInfo(instanceId);
        StorageInfo storageInfo = getStorageInfo(instanceId);
        GainInfo gainInfo = getGainInfo(instanceId);
        SettingsInfo settingsInfo = getSettingsInfo(instanceId);

        // All 35 values are set in a single call, so one instance's snapshot is written as a unit.
        // The order matches the four read actions: device, then storage, then gain, then settings.
        // A variable added to the annotations above must also be added here to appear in the
        // snapshot.
        lastChange.setEventedValue(
                instanceId,
                new RecorderManagementVariable.DeviceBatteryLimit(deviceInfo.getDeviceBatteryLimit()),
                new RecorderManagementVariable.DeviceBatteryLevel(deviceInfo.getDeviceBatteryLevel()),
                new RecorderManagementVariable.RecorderBatteryLimit(deviceInfo.getRecorderBatteryLimit()),
                new RecorderManagementVariable.RecorderBatteryLevel(deviceInfo.getRecorderBatteryLevel()),
                new RecorderManagementVariable.SDCardMounted(storageInfo.getSDCardMounted()),
                new RecorderManagementVariable.VolumeGainL(gainInfo.getVolGainL()),
                new RecorderManagementVariable.VolumeGainR(gainInfo.getVolGainR()),
                new RecorderManagementVariable.VolumeGainLink(gainInfo.getVolGainLink()),
                new RecorderManagementVariable.PreAMPGainL(gainInfo.getPreAMPGainL()),
                new RecorderManagementVariable.PreAMPGainR(gainInfo.getPreAMPGainR()),
                new RecorderManagementVariable.PreAMPGainLink((gainInfo.getPreAMPGainLink())),
                new RecorderManagementVariable.RecordFormat(settingsInfo.getFormat()),
                new RecorderManagementVariable.RecordBitdepth(settingsInfo.getBitdepth()),
                new RecorderManagementVariable.RecordSamplerate(settingsInfo.getSamplerate()),
                new RecorderManagementVariable.RecordSamplerate32(settingsInfo.getSamplerate32()),
                new RecorderManagementVariable.RecordSamplerateDSD(settingsInfo.getSamplerateDSD()),
                new RecorderManagementVariable.RecordInput(settingsInfo.getInput()),
                new RecorderManagementVariable.PreRecording(settingsInfo.getPreRecording()),
                new RecorderManagementVariable.PreRecordingTime(settingsInfo.getPreRecTime()),
                new RecorderManagementVariable.RecordStorage(settingsInfo.getRecStorage()),
                new RecorderManagementVariable.Limiter(settingsInfo.getLimiter()),
                new RecorderManagementVariable.LimiterThreshold(settingsInfo.getLimiterThresh()),
                new RecorderManagementVariable.LimiterRatio(settingsInfo.getLimiterRatio()),
                new RecorderManagementVariable.LimiterAttackTime(settingsInfo.getLimiterAttackTime()),
                new RecorderManagementVariable.LimiterReleaseTime(settingsInfo.getLimiterReleaseTime()),
                new RecorderManagementVariable.LowCutFilter(settingsInfo.getLowCutFilter()),
                new RecorderManagementVariable.LowCutFrequency(settingsInfo.getLowCutFrequency()),
                new RecorderManagementVariable.LowCutSlope(settingsInfo.getLowCutSlope()),
                new RecorderManagementVariable.PhantomPower(settingsInfo.getPhantomPow()),
                new RecorderManagementVariable.RecordChannel(settingsInfo.getChannel()),
                new RecorderManagementVariable.AES3Format(settingsInfo.getAES3Format()),
                new RecorderManagementVariable.RecordPeakHold(settingsInfo.getPeakHold()),
                new RecorderManagementVariable.RecordAutoHold(settingsInfo.getAutoHold()),
                new RecorderManagementVariable.RecordAutoHoldTime(settingsInfo.getAutoHoldTime()),
                new RecorderManagementVariable.Monitoring(settingsInfo.getMonitoring())
        );
    }

    // Exposes the delegate's PropertyChangeSupport, so change events fired by the delegate and
    // those seen by the service binding go through one shared object.
    public PropertyChangeSupport getPropertyChangeSupport() {
        return mPropertyChangeSupport;
    }

    // Each output argument is filled by calling the named getter on the returned DeviceInfo, so
    // those getter names must exist on DeviceInfo exactly as written. A
    // RecorderManagementException thrown here or by the delegate makes the action fail.
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "DeviceBatteryLimit", stateVariable = "DeviceBatteryLimit", getterName = "getDeviceBatteryLimit"),
            @UpnpOutputArgument(name = "DeviceBatteryLevel", stateVariable = "DeviceBatteryLevel", getterName = "getDeviceBatteryLevel"),
            @UpnpOutputArgument(name = "RecorderBatteryLimit", stateVariable = "RecorderBatteryLimit", getterName = "getRecorderBatteryLimit"),
            @UpnpOutputArgument(name = "RecorderBatteryLevel", stateVariable = "RecorderBatteryLevel", getterName = "getRecorderBatteryLevel")
    })
    public DeviceInfo getDeviceInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws RecorderManagementException {
        // The isDebug check keeps String.format and the toString calls from running when debug
        // logging is off; with it on, instanceId.toString() is evaluated before the delegate is
        // reached.
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "GetDeviceInfo", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
        }
        // The instance id is passed on only to getRecorderManagement, which does not use it to
        // choose a delegate.
        return getRecorderManagement(instanceId).getDeviceInfo();
    }

    // Returns StorageInfo, and its getSDCardMounted getter fills the single SDCardMounted output
    // argument.
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "SDCardMounted", stateVariable = "SDCardMounted", getterName = "getSDCardMounted")
    })
    public StorageInfo getStorageInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "GetStorageInfo", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
        }
        // The delegate's StorageInfo is returned as is; this method does not read or change it.
        return getRecorderManagement(instanceId).getStorageInfo();
    }

    // Output argument names such as VolGainL differ from their state variable names such as
    // VolumeGainL; clients see the argument names, while the getter names must match methods on
    // GainInfo.
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "VolGainL", stateVariable = "VolumeGainL", getterName = "getVolGainL"),
            @UpnpOutputArgument(name = "VolGainR", stateVariable = "VolumeGainR", getterName = "getVolGainR"),
            @UpnpOutputArgument(name = "VolGainLink", stateVariable = "VolumeGainLink", getterName = "getVolGainLink"),
            @UpnpOutputArgument(name = "PreAMPGainL", stateVariable = "PreAMPGainL", getterName = "getPreAMPGainL"),
            @UpnpOutputArgument(name = "PreAMPGainR", stateVariable = "PreAMPGainR", getterName = "getPreAMPGainR"),
            @UpnpOutputArgument(name = "PreAMPGainLink", stateVariable = "PreAMPGainLink", getterName = "getPreAMPGainLink")
    })
    public GainInfo getGainInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "GetGainInfo", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
        }
        // All six gain values come from the one GainInfo object the delegate returns, so they
        // reflect a single read of the delegate.
        return getRecorderManagement(instanceId).getGainInfo();
    }

    // The widest read action, 24 outputs from one SettingsInfo object. Samplerate32 and
    // SamplerateDSD appear here but no write action in this class sets them; setFormatInfo updates
    // only format, bitdepth and samplerate.
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "Format", stateVariable = "RecordFormat", getterName = "getFormat"),
            @UpnpOutputArgument(name = "Bitdepth", stateVariable = "RecordBitdepth", getterName = "getBitdepth"),
            @UpnpOutputArgument(name = "Samplerate", stateVariable = "RecordSamplerate", getterName = "getSamplerate"),
            @UpnpOutputArgument(name = "Samplerate32", stateVariable = "RecordSamplerate32", getterName = "getSamplerate32"),
            @UpnpOutputArgument(name = "SamplerateDSD", stateVariable = "RecordSamplerateDSD", getterName = "getSamplerateDSD"),
            @UpnpOutputArgument(name = "Input", stateVariable = "RecordInput", getterName = "getInput"),
            @UpnpOutputArgument(name = "PreRecording", stateVariable = "PreRecording", getterName = "getPreRecording"),
            @UpnpOutputArgument(name = "PreRecTime", stateVariable = "PreRecordingTime", getterName = "getPreRecTime"),
            @UpnpOutputArgument(name = "RecStorage", stateVariable = "RecordStorage", getterName = "getRecStorage"),
            @UpnpOutputArgument(name = "Limiter", stateVariable = "Limiter", getterName = "getLimiter"),
            @UpnpOutputArgument(name = "LimiterThresh", stateVariable = "LimiterThreshold", getterName = "getLimiterThresh"),
            @UpnpOutputArgument(name = "LimiterRatio", stateVariable = "LimiterRatio", getterName = "getLimiterRatio"),
            @UpnpOutputArgument(name = "LimiterAttackTime", stateVariable = "LimiterAttackTime", getterName = "getLimiterAttackTime"),
            @UpnpOutputArgument(name = "LimiterReleaseTime", stateVariable = "LimiterReleaseTime", getterName = "getLimiterReleaseTime"),
            @UpnpOutputArgument(name = "LowCutFilter", stateVariable = "LowCutFilter", getterName = "getLowCutFilter"),
            @UpnpOutputArgument(name = "LowCutFreq", stateVariable = "LowCutFrequency", getterName = "getLowCutFrequency"),
            @UpnpOutputArgument(name = "LowCutSlope", stateVariable = "LowCutSlope", getterName = "getLowCutSlope"),
            @UpnpOutputArgument(name = "PhantomPow", stateVariable = "PhantomPower", getterName = "getPhantomPow"),
            @UpnpOutputArgument(name = "Channel", stateVariable = "RecordChannel", getterName = "getChannel"),
            @UpnpOutputArgument(name = "AES3Format", stateVariable = "AES3Format", getterName = "getAES3Format"),
            @UpnpOutputArgument(name = "PeakHold", stateVariable = "RecordPeakHold", getterName = "getPeakHold"),
            @UpnpOutputArgument(name = "AutoHold", stateVariable = "RecordAutoHold", getterName = "getAutoHold"),
            @UpnpOutputArgument(name = "AutoHoldTime", stateVariable = "RecordAutoHoldTime", getterName = "getAutoHoldTime"),
            @UpnpOutputArgument(name = "Monitoring", stateVariable = "Monitoring", getterName = "getMonitoring")
    })
    public SettingsInfo getSettingsInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "GetSettingsInfo", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
        }
        // Each output argument is read through the named getter on the SettingsInfo returned here.
        return getRecorderManagement(instanceId).getSettingsInfo();
    }

    // Left and right volume gain are separate actions; the ui2 binding limits VolGainL to 0
    // through 65535 before this method runs. No range check beyond that is done here, so any
    // narrower limit is up to the delegate.
    @UpnpAction
    public void setVolumeGainL(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                               @UpnpInputArgument(name = "VolGainL", stateVariable = "VolumeGainL") UnsignedIntegerTwoBytes volGainL)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetVolumeGainL", String.format(Locale.US, "instanceID: %s, VolGainL: %s", instanceId.toString(), volGainL.toString()));
        }
        // The delegate is called with the value exactly as received; nothing is clamped or
        // converted on the way.
        getRecorderManagement(instanceId).setVolumeGainL(volGainL);
    }

    // Same path as setVolumeGainL, for the right channel; the value goes to the delegate
    // unchanged.
    @UpnpAction
    public void setVolumeGainR(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                               @UpnpInputArgument(name = "VolGainR", stateVariable = "VolumeGainR") UnsignedIntegerTwoBytes volGainR)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetVolumeGainR", String.format(Locale.US, "instanceID: %s, VolGainR: %s", instanceId.toString(), volGainR.toString()));
        }
        getRecorderManagement(instanceId).setVolumeGainR(volGainR);
    }

    // Takes a Boolean; the link state is passed to the delegate as received, and any effect on the
    // L and R gains is left to the delegate.
    @UpnpAction
    public void setVolumeGainLink(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                  @UpnpInputArgument(name = "VolGainLink", stateVariable = "VolumeGainLink") Boolean volGainLink)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetVolumeGainLink", String.format(Locale.US, "instanceID: %s, VolGainLink: %s", instanceId.toString(), volGainLink.toString()));
        }
        getRecorderManagement(instanceId).setVolumeGainLink(volGainLink);
    }

    // Same path as the volume gain setters, for the left preamp gain, within the ui2 range of 0 to
    // 65535.
    @UpnpAction
    public void setPreAMPGainL(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                               @UpnpInputArgument(name = "PreAMPGainL", stateVariable = "PreAMPGainL") UnsignedIntegerTwoBytes preAMPGainL)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetPreAMPGainL", String.format(Locale.US, "instanceID: %s, PreAMPGainL: %s", instanceId.toString(), preAMPGainL.toString()));
        }
        getRecorderManagement(instanceId).setPreAMPGainL(preAMPGainL);
    }

    // Same path as setPreAMPGainL, for the right preamp gain.
    @UpnpAction
    public void setPreAMPGainR(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                               @UpnpInputArgument(name = "PreAMPGainR", stateVariable = "PreAMPGainR") UnsignedIntegerTwoBytes preAMPGainR)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetPreAMPGainR", String.format(Locale.US, "instanceID: %s, PreAMPGainR: %s", instanceId.toString(), preAMPGainR.toString()));
        }
        getRecorderManagement(instanceId).setPreAMPGainR(preAMPGainR);
    }

    // Boolean link flag for the preamp gains, passed to the delegate as received.
    @UpnpAction
    public void setPreAMPGainLink(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                  @UpnpInputArgument(name = "PreAMPGainLink", stateVariable = "PreAMPGainLink") Boolean preAMPGainLink)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetPreAMPGainLink", String.format(Locale.US, "instanceID: %s, PreAMPGainLink: %s", instanceId.toString(), preAMPGainLink.toString()));
        }
        getRecorderManagement(instanceId).setPreAMPGainLink(preAMPGainLink);
    }

    // Sets three related settings in one call, so the delegate receives format, bitdepth and
    // samplerate together rather than one at a time. Format arrives as a string and is validated
    // here; bitdepth and samplerate are range-checked only by their ui2 and ui4 types.
    @UpnpAction
    public void setFormatInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                              @UpnpInputArgument(name = "Format", stateVariable = "RecordFormat") String format,
                              @UpnpInputArgument(name = "Bitdepth", stateVariable = "RecordBitdepth") UnsignedIntegerTwoBytes bitdepth,
                              @UpnpInputArgument(name = "Samplerate", stateVariable = "RecordSamplerate") UnsignedIntegerFourBytes samplerate)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            // format is passed to %s directly, while bitdepth and samplerate go through
            // toString().
            LogHelper.d(TAG, "SetFormatInfo", String.format(Locale.US,
                    "instanceID: %s, Format: %s, Bitdepth: %s, Samplerate: %s",
                    instanceId.toString(),
                    format,
                    bitdepth.toString(),
                    samplerate.toString()));
        }
        // valueOrNullOf turns an unknown format string into null instead of throwing, which lets
        // the check below report the dedicated error code.
        RecordFormat recFormat = RecordFormat.valueOrNullOf(format);
        // On an unrecognised format the action fails with INVALID_RECORD_FORMAT and the delegate
        // is never called, so bitdepth and samplerate are not applied either.
        if (recFormat == null) {
            throw new RecorderManagementException(RecorderManagementErrorCode.INVALID_RECORD_FORMAT);
        }
        // Only reached with a valid RecordFormat; the other two values are forwarded unchanged.
        getRecorderManagement(instanceId).setFormatInfo(
                recFormat,
                bitdepth,
                samplerate);
    }

    // Same validate-then-forward pattern as setFormatInfo: the string is mapped to a RecordInput
    // before the delegate is called.
    @UpnpAction
    public void setInput(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                         @UpnpInputArgument(name = "Input", stateVariable = "RecordInput") String input)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetInput", String.format(Locale.US, "instanceID: %s, Input: %s", instanceId.toString(), input));
        }
        // An unrecognised string gives null here and fails with INVALID_RECORD_INPUT, leaving the
        // delegate's input setting unchanged.
        RecordInput recInput = RecordInput.valueOrNullOf(input);
        if (recInput == null) {
            throw new RecorderManagementException(RecorderManagementErrorCode.INVALID_RECORD_INPUT);
        }
        getRecorderManagement(instanceId).setInput(recInput);
    }

    // Boolean toggle forwarded as received; how pre-recording uses PreRecordingTime is left to the
    // delegate.
    @UpnpAction
    public void setPreRecording(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                @UpnpInputArgument(name = "PreRecording", stateVariable = "PreRecording") Boolean preRecording)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetPreRecording", String.format(Locale.US, "instanceID: %s, PreRecording: %s", instanceId.toString(), preRecording.toString()));
        }
        getRecorderManagement(instanceId).setPreRecording(preRecording);
    }

    // ui2 value, so PreRecTime is limited to 0 through 65535 by the binding before this method
    // runs.
    @UpnpAction
    public void setPreRecordingTime(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                    @UpnpInputArgument(name = "PreRecTime", stateVariable = "PreRecordingTime") UnsignedIntegerTwoBytes preRecTime)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            // preRecTime is given to %s without toString(); String.format renders it through
            // String.valueOf, so a null value prints as "null" here.
            LogHelper.d(TAG, "SetPreRecordingTime", String.format(Locale.US, "instanceID: %s, PreRecTime: %s", instanceId.toString(), preRecTime));
        }
        getRecorderManagement(instanceId).setPreRecordingTime(preRecTime);
    }

    // Maps the RecStorage string to a RecordStorage before forwarding, like the other enumerated
    // setters.
    @UpnpAction
    public void setRecordStorage(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                 @UpnpInputArgument(name = "RecStorage", stateVariable = "RecordStorage") String storage)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetRecordStorage", String.format(Locale.US, "instanceID: %s, RecStorage: %s", instanceId.toString(), storage));
        }
        // null from valueOrNullOf means the string names no RecordStorage constant; the action
        // then fails with INVALID_RECORD_STORAGE.
        RecordStorage recStorage = RecordStorage.valueOrNullOf(storage);
        if (recStorage == null) {
            throw new RecorderManagementException(RecorderManagementErrorCode.INVALID_RECORD_STORAGE);
        }
        getRecorderManagement(instanceId).setRecordStorage(recStorage);
    }

    // Clients must send the input argument under the name given in the annotation, exactly as
    // spelled there; that name, not the Java parameter name, is what is matched.
    @UpnpAction
    public void setLimiter(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                           @UpnpInputArgument(name = "LImiter", stateVariable = "Limiter") Boolean limiter)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "setLimiter", String.format(Locale.US, "instanceID: %s, Limiter: %s", instanceId.toString(), limiter.toString()));
        }
        getRecorderManagement(instanceId).setLimiter(limiter);
    }

    // LimiterThreshold is the one signed variable (i4), so it is bound to Integer and may be
    // negative, unlike the unsigned types used elsewhere.
    @UpnpAction
    public void setLimiterThreshold(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                    @UpnpInputArgument(name = "LimiterThresh", stateVariable = "LimiterThreshold") Integer limiterThresh)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetLimiterThreshold", String.format(Locale.US, "instanceID: %s, LimiterThresh: %s", instanceId.toString(), limiterThresh.toString()));
        }
        getRecorderManagement(instanceId).setLimiterThreshold(limiterThresh);
    }

    // ui4 value forwarded unchanged; any meaning or range of the ratio beyond 0 to 4294967295 is
    // left to the delegate.
    @UpnpAction
    public void setLimiterRatio(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                @UpnpInputArgument(name = "LimiterRatio", stateVariable = "LimiterRatio") UnsignedIntegerFourBytes limiterRatio)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetLimiterRatio", String.format(Locale.US, "instanceID: %s, LimiterRatio: %s", instanceId.toString(), limiterRatio.toString()));
        }
        getRecorderManagement(instanceId).setLimiterRatio(limiterRatio);
    }

    // Same pattern as setLimiterRatio, for the limiter attack time.
    @UpnpAction
    public void setLimiterAttackTime(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                     @UpnpInputArgument(name = "LimiterAttackTime", stateVariable = "LimiterAttackTime") UnsignedIntegerFourBytes limiterAttackTime)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetLimiterAttackTime", String.format(Locale.US, "instanceID: %s, LimiterAttackTime: %s", instanceId.toString(), limiterAttackTime.toString()));
        }
        getRecorderManagement(instanceId).setLimiterAttackTime(limiterAttackTime);
    }

    // Same pattern as setLimiterRatio, for the limiter release time.
    @UpnpAction
    public void setLimiterReleaseTime(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                      @UpnpInputArgument(name = "LimiterReleaseTime", stateVariable = "LimiterReleaseTime") UnsignedIntegerFourBytes limiterReleaseTime)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetLimiterReleaseTime", String.format(Locale.US, "instanceID: %s, LimiterReleaseTime: %s", instanceId.toString(), limiterReleaseTime.toString()));
        }
        getRecorderManagement(instanceId).setLimiterReleaseTime(limiterReleaseTime);
    }

    // Boolean switch for the low-cut filter; frequency and slope are set by separate actions.
    @UpnpAction
    public void setLowCutFilter(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                @UpnpInputArgument(name = "LowCutFilter", stateVariable = "LowCutFilter") Boolean lowCutFilter)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetLowCutFilter", String.format(Locale.US, "instanceID: %s, LowCutFilter: %s", instanceId.toString(), lowCutFilter.toString()));
        }
        getRecorderManagement(instanceId).setLowCutFilter(lowCutFilter);
    }

    // The argument is named LowCutFreq while the state variable is LowCutFrequency; clients send
    // the argument name.
    @UpnpAction
    public void setLowCutFrequency(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                   @UpnpInputArgument(name = "LowCutFreq", stateVariable = "LowCutFrequency") UnsignedIntegerFourBytes lowCutFreq)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "setLowCutFrequency", String.format(Locale.US, "instanceID: %s, LowCutFreq: %s", instanceId.toString(), lowCutFreq.toString()));
        }
        getRecorderManagement(instanceId).setLowCutFrequency(lowCutFreq);
    }

    // ui4 value forwarded unchanged to the delegate.
    @UpnpAction
    public void setLowCutSlope(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                               @UpnpInputArgument(name = "LowCutSlope", stateVariable = "LowCutSlope") UnsignedIntegerFourBytes lowCutSlope)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetLowCutSlope", String.format(Locale.US, "instanceID: %s, LowCutSlope: %s", instanceId.toString(), lowCutSlope.toString()));
        }
        getRecorderManagement(instanceId).setLowCutSlope(lowCutSlope);
    }

    // The argument is named PhantomPow and bound to the PhantomPower variable; the Boolean is
    // forwarded as received.
    @UpnpAction
    public void setPhantomPower(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                @UpnpInputArgument(name = "PhantomPow", stateVariable = "PhantomPower") Boolean phantomPow)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetPhantomPower", String.format(Locale.US, "instanceID: %s, PhantomPow: %s", instanceId.toString(), phantomPow.toString()));
        }
        getRecorderManagement(instanceId).setPhantomPower(phantomPow);
    }

    // Maps the Channel string to a RecordChannel before forwarding, like the other enumerated
    // setters.
    @UpnpAction
    public void setChannel(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                           @UpnpInputArgument(name = "Channel", stateVariable = "RecordChannel") String channel)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetChannel", String.format(Locale.US, "instanceID: %s, Channel: %s", instanceId.toString(), channel));
        }
        // A string that names no RecordChannel constant fails with INVALID_RECORD_CHANNEL before
        // the delegate is called.
        RecordChannel recChannel = RecordChannel.valueOrNullOf(channel);
        if (recChannel == null) {
            throw new RecorderManagementException(RecorderManagementErrorCode.INVALID_RECORD_CHANNEL);
        }
        getRecorderManagement(instanceId).setChannel(recChannel);
    }

    // The parameter named bitdepth carries the AES3Format state variable value, a ui4, and goes
    // unchanged to setAES3Format.
    @UpnpAction
    public void setAES3Format(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                              @UpnpInputArgument(name = "AES3Format", stateVariable = "AES3Format") UnsignedIntegerFourBytes bitdepth)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "setAES3Format", String.format(Locale.US, "instanceID: %s, AES3Format: %s", instanceId.toString(), bitdepth.toString()));
        }
        getRecorderManagement(instanceId).setAES3Format(bitdepth);
    }

    // Maps the PeakHold string to a RecordPeakHold before forwarding, like the other enumerated
    // setters.
    @UpnpAction
    public void setPeakHold(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                            @UpnpInputArgument(name = "PeakHold", stateVariable = "RecordPeakHold") String peakHold)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "setPeakHold", String.format(Locale.US, "instanceID: %s, PeakHold: %s", instanceId.toString(), peakHold));
        }
        // Unknown peak-hold strings become null and fail with INVALID_RECORD_PEAK_HOLD, leaving
        // the delegate untouched.
        RecordPeakHold recPeakHold = RecordPeakHold.valueOrNullOf(peakHold);
        if (recPeakHold == null) {
            throw new RecorderManagementException(RecorderManagementErrorCode.INVALID_RECORD_PEAK_HOLD);
        }
        getRecorderManagement(instanceId).setPeakHold(recPeakHold);
    }

    // Boolean switch for auto hold; its duration is set separately by setAutoHoldTime.
    @UpnpAction
    public void setAutoHold(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                            @UpnpInputArgument(name = "AutoHold", stateVariable = "RecordAutoHold") Boolean autoHold)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "setAutoHold", String.format(Locale.US, "instanceID: %s, AutoHold: %s", instanceId.toString(), autoHold.toString()));
        }
        getRecorderManagement(instanceId).setAutoHold(autoHold);
    }

    // ui4 duration forwarded unchanged to the delegate.
    @UpnpAction
    public void setAutoHoldTime(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                @UpnpInputArgument(name = "AutoHoldTime", stateVariable = "RecordAutoHoldTime") UnsignedIntegerFourBytes autoHoldTime)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "setAutoHoldTime", String.format(Locale.US, "instanceID: %s, AutoHoldTime: %s", instanceId.toString(), autoHoldTime.toString()));
        }
        getRecorderManagement(instanceId).setAutoHoldTime(autoHoldTime);
    }

    // Boolean forwarded unchanged; it is the last variable written into the snapshot in
    // appendCurrentState.
    @UpnpAction
    public void setMonitoring(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                              @UpnpInputArgument(name = "Monitoring", stateVariable = "Monitoring") Boolean monitoring)
            throws RecorderManagementException {
        if (LogHelper.isDebug()) {
            LogHelper.d(TAG, "SetMonitoring", String.format(Locale.US, "instanceID: %s, Monitoring: %s", instanceId.toString(), monitoring.toString()));
        }
        getRecorderManagement(instanceId).setMonitoring(monitoring);
    }

    // Reports exactly one instance, so LastChange snapshots are built only for that instance id.
    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        return new UnsignedIntegerFourBytes[]{getDefaultInstanceID()};
    }

    // A new UnsignedIntegerFourBytes holding 0 is created on each call, and that is the single id
    // returned by getCurrentInstanceIds. Subclasses may override it to report a different default
    // id.
    protected UnsignedIntegerFourBytes getDefaultInstanceID() {
        return new UnsignedIntegerFourBytes(0L);
    }

    // Every action goes through this method to reach the delegate. instanceId is not used to
    // select anything, so every id, including ones other than 0, reaches the same delegate.
    protected IRecorderManagement getRecorderManagement(UnsignedIntegerFourBytes instanceId)
            throws RecorderManagementException {
        // A null delegate is reported to the caller as the standard ACTION_FAILED UPnP error
        // rather than as a NullPointerException.
        if (mRecorderManagement == null) {
            throw new RecorderManagementException(ErrorCode.ACTION_FAILED);
        }
        return mRecorderManagement;
    }
}
