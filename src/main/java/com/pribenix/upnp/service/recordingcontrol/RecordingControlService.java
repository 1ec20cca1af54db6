/*
 * Exposes a single recording controller as the UPnP RecordingControl service through jupnp
 * annotation binding. Each annotated action logs its instance ID when debug logging is on, then
 * forwards to the controller. getRecordingControl resolves the controller and ignores the ID, so
 * every instance ID reaches the same object. Subscribers get state through the LastChange
 * variable: appendCurrentState copies a RecordingInfo snapshot into it, and getCurrentInstanceIds
 * reports only instance 0. The LastChange and PropertyChangeSupport objects come from the
 * controller at construction, so that controller is where changes originate.
 */
package com.pribenix.upnp.service.recordingcontrol;

import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlVariable;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingInfo;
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
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeDelegator;

/**
 * Every listed variable has sendEvents=false, so none is evented on its own; their values reach
 * subscribers only inside the LastChange document. LastChange is listed as string-convertible so
 * the binder can hold it as a string-typed variable.
 */
@UpnpService(
		serviceId = @UpnpServiceId("RecordingControl"),
		serviceType = @UpnpServiceType(value = "RecordingControl", version = 1),
		stringConvertibleTypes = { LastChange.class }
)
@UpnpStateVariables(
		{
			@UpnpStateVariable(name = "RecorderState", sendEvents = false,
					allowedValuesEnum = RecorderState.class),
			@UpnpStateVariable(name = "RecorderErrorCode", sendEvents = false, datatype = "ui4"),
			@UpnpStateVariable(name = "CurrentFileName", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "CurrentTrackNumber", sendEvents = false, datatype = "ui4"),
			@UpnpStateVariable(name = "CurrentRecordingTime", sendEvents = false, datatype = "string", defaultValue = "00:00:00"),
			@UpnpStateVariable(name = "TotalRecordingTime", sendEvents = false, datatype = "string", defaultValue = "00:00:00"),
			@UpnpStateVariable(name = "AvailableRecordingTime", sendEvents = false, datatype = "string", defaultValue = "00:00:00"),
			@UpnpStateVariable(name = "CurrentPreRecordingTime", sendEvents = false, datatype = "ui2"),
			@UpnpStateVariable(name = "PeakLevelL", sendEvents = false, datatype = "float"),
			@UpnpStateVariable(name = "PeakLevelR", sendEvents = false, datatype = "float"),
			@UpnpStateVariable(name = "PeakDecibelL", sendEvents = false, datatype = "float"),
			@UpnpStateVariable(name = "PeakDecibelR", sendEvents = false, datatype = "float"),
			@UpnpStateVariable(name = "PeakHoldLevelL", sendEvents = false, datatype = "float"),
			@UpnpStateVariable(name = "PeakHoldLevelR", sendEvents = false, datatype = "float"),
			@UpnpStateVariable(name = "PeakHoldDecibelL", sendEvents = false, datatype = "float"),
			@UpnpStateVariable(name = "PeakHoldDecibelR", sendEvents = false, datatype = "float"),
			@UpnpStateVariable(name = "OverPeakL", sendEvents = false, datatype = "boolean"),
			@UpnpStateVariable(name = "OverPeakR", sendEvents = false, datatype = "boolean"),
			@UpnpStateVariable(name = "BookmarkCount", sendEvents = false, datatype = "ui4"),
			@UpnpStateVariable(name = "RecorderAlertCode", sendEvents = false, datatype = "ui4"),
			@UpnpStateVariable(name = "RecorderAlertMessage", sendEvents = false, datatype = "string"),
			@UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", sendEvents = false, datatype = "ui4")
		}
)
public class RecordingControlService implements LastChangeDelegator {
	// Logging tag built from the runtime class, so a subclass logs under its own name.
	private final String TAG = LogHelper.makeLogTag(getClass());
	// The only controller. Non-null once the constructor returns, because a null argument is
	// rejected there.
	private IRecordingControl mRecordingControl = null;

    // The one evented variable. Its value is the LastChange document that collects per-instance
    // changes.
    @UpnpStateVariable(name = "LastChange")
    private final LastChange mLastChange;

    // Returned by getPropertyChangeSupport, which jupnp uses to fire the LastChange event to
    // subscribers.
    private final PropertyChangeSupport mPropertyChangeSupport;

    // Fails fast on a null controller, then keeps the LastChange and PropertyChangeSupport that
    // the controller supplies. What the controller writes into them is what this service
    // publishes.
    public RecordingControlService(IRecordingControl recordingControl) {
    	if (recordingControl == null) {
    		throw new IllegalArgumentException("IRecordingControl must not be null.");
    	}
    	mRecordingControl = recordingControl;
        mLastChange = recordingControl.getRecordingControlLastChange();
        mPropertyChangeSupport = recordingControl.getRecordingControlPropertyChangeSupport();
    }

	// Gives LastChangeDelegator access to the shared LastChange so it can add or flush events.
	@Override
	public LastChange getLastChange() {
		return mLastChange;
	}

	// Fills lastChange with the full current state for one instance, for example the initial event
	// a new subscriber receives. It reads a fresh RecordingInfo through getRecordingInfo and sets
	// recorder state, file, track, the three times, pre-recording time, the peak, decibel and hold
	// values for each channel, over-peak flags and bookmark count in one call.
	@Override
	public void appendCurrentState(LastChange lastChange, UnsignedIntegerFourBytes instanceId) throws Exception {
		RecordingInfo info = getRecordingInfo(instanceId);
		lastChange.setEventedValue(instanceId,
                new RecordingControlVariable.RecorderState(info.getRecorderState()),
                new RecordingControlVariable.CurrentFileName(info.getCurrentFileName()),
                new RecordingControlVariable.CurrentTrackNumber(info.getCurrentTrack()),
                new RecordingControlVariable.CurrentRecordingTime(info.getCurrentRecTime()),
                new RecordingControlVariable.TotalRecordingTime(info.getTotalRecTime()),
                new RecordingControlVariable.AvailableRecordingTime(info.getAvailableRecTime()),
                new RecordingControlVariable.CurrentPreRecordingTime(info.getCurrentPreRecTime()),
                new RecordingControlVariable.PeakLevelL(info.getPeakLevelL()),
                new RecordingControlVariable.PeakLevelR(info.getPeakLevelR()),
                new RecordingControlVariable.PeakDecibelL(info.getPeakDecibelL()),
                new RecordingControlVariable.PeakDecibelR(info.getPeakDecibelR()),
                new RecordingControlVariable.PeakHoldLevelL(info.getPeakHoldLevelL()),
                new RecordingControlVariable.PeakHoldLevelR(info.getPeakHoldLevelR()),
                new RecordingControlVariable.PeakHoldDecibelL(info.getPeakHoldDecibelL()),
                new RecordingControlVariable.PeakHoldDecibelR(info.getPeakHoldDecibelR()),
                new RecordingControlVariable.OverPeakL(info.getOverPeakL()),
                new RecordingControlVariable.OverPeakR(info.getOverPeakR()),
                new RecordingControlVariable.BookmarkCount(info.getBookmarkCount()));
	}

	// Only instance 0 exists, so state is appended for that ID alone.
	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
		return new UnsignedIntegerFourBytes[]{ getDefaultInstanceID() };
	}

	// jupnp looks for this method by name to obtain the object it listens on for evented changes.
	public PropertyChangeSupport getPropertyChangeSupport() {
		return mPropertyChangeSupport;
	}

	// Each output argument is read from the returned RecordingInfo by calling the getter named in
	// getterName, and is typed by the listed state variable. The input argument is named
	// InstanceID here.
	@UpnpAction(
			out = {
					@UpnpOutputArgument(name = "State", getterName = "getRecorderState", stateVariable = "RecorderState"),
					@UpnpOutputArgument(name = "ErrorCode", getterName = "getRecorderErrorCode", stateVariable = "RecorderErrorCode"),
					@UpnpOutputArgument(name = "CurrentFileName", getterName = "getCurrentFileName", stateVariable = "CurrentFileName"),
					@UpnpOutputArgument(name = "CurrentTrack", getterName = "getCurrentTrack", stateVariable = "CurrentTrackNumber"),
					@UpnpOutputArgument(name = "CurrentRecTime", getterName = "getCurrentRecTime", stateVariable = "CurrentRecordingTime"),
					@UpnpOutputArgument(name = "TotalRecTime", getterName = "getTotalRecTime", stateVariable = "TotalRecordingTime"),
					@UpnpOutputArgument(name = "AvailableRecTime", getterName = "getAvailableRecTime", stateVariable = "AvailableRecordingTime"),
					@UpnpOutputArgument(name = "CurrentPreRecTime", getterName = "getCurrentPreRecTime", stateVariable = "CurrentPreRecordingTime"),
					@UpnpOutputArgument(name = "PeakLevelL", getterName = "getPeakLevelL", stateVariable = "PeakLevelL"),
					@UpnpOutputArgument(name = "PeakLevelR", getterName = "getPeakLevelR", stateVariable = "PeakLevelR"),
					@UpnpOutputArgument(name = "PeakDecibelL", getterName = "getPeakDecibelL", stateVariable = "PeakDecibelL"),
					@UpnpOutputArgument(name = "PeakDecibelR", getterName = "getPeakDecibelR", stateVariable = "PeakDecibelR"),
					@UpnpOutputArgument(name = "PeakHoldLevelL", getterName = "getPeakHoldLevelL", stateVariable = "PeakHoldLevelL"),
					@UpnpOutputArgument(name = "PeakHoldLevelR", getterName = "getPeakHoldLevelR", stateVariable = "PeakHoldLevelR"),
					@UpnpOutputArgument(name = "PeakHoldDecibelL", getterName = "getPeakHoldDecibelL", stateVariable = "PeakHoldDecibelL"),
					@UpnpOutputArgument(name = "PeakHoldDecibelR", getterName = "getPeakHoldDecibelR", stateVariable = "PeakHoldDecibelR"),
					@UpnpOutputArgument(name = "OverPeakL", getterName = "getOverPeakL", stateVariable = "OverPeakL"),
					@UpnpOutputArgument(name = "OverPeakR", getterName = "getOverPeakR", stateVariable = "OverPeakR"),
					@UpnpOutputArgument(name = "BookmarkCount", getterName = "getBookmarkCount", stateVariable = "BookmarkCount")
			}
	)
	public RecordingInfo getRecordingInfo(
			@UpnpInputArgument(name = "InstanceID")
			UnsignedIntegerFourBytes instanceId)
					throws RecordingControlException
	{
		// The guard skips String.format and toString when debug logging is off. Locale.US keeps
		// the text independent of the device locale.
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "GetRecordingInfo", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
		}

		// Returns the controller's snapshot as is. The instance ID only takes part in the lookup,
		// which returns the same controller for any value.
		return getRecordingControl(instanceId).getRecordingInfo();
	}

	// The same log-then-forward pattern as the other void actions, and the same single controller
	// for any instance ID.
	@UpnpAction
	public void record(
			@UpnpInputArgument(name = "instanceID")
			UnsignedIntegerFourBytes instanceId)
					throws RecordingControlException
	{
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "Record", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
		}

		getRecordingControl(instanceId).record();
	}

	// Forwards Pause to the controller. Any state change is reported by the controller, not here.
	@UpnpAction
	public void pause(
			@UpnpInputArgument(name = "instanceID")
			UnsignedIntegerFourBytes instanceId)
					throws RecordingControlException
	{
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "Pause", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
		}

		getRecordingControl(instanceId).pause();
	}

	// Forwards Stop to the controller.
	@UpnpAction
	public void stop(
			@UpnpInputArgument(name = "instanceID")
			UnsignedIntegerFourBytes instanceId)
					throws RecordingControlException
	{
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "Stop", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
		}

		getRecordingControl(instanceId).stop();
	}

	// Forwards Bookmark to the controller, whose RecordingInfo carries the resulting
	// BookmarkCount.
	@UpnpAction
	public void bookmark(
			@UpnpInputArgument(name = "instanceID")
			UnsignedIntegerFourBytes instanceId)
					throws RecordingControlException
	{
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "Bookmark", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
		}

		getRecordingControl(instanceId).bookmark();
	}

	// Forwards Divide to the controller.
	@UpnpAction
	public void divide(
			@UpnpInputArgument(name = "instanceID")
			UnsignedIntegerFourBytes instanceId)
					throws RecordingControlException
	{
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "Divide", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
		}

		getRecordingControl(instanceId).divide();
	}

	// Forwards ResetPeakData to the controller. The peak and hold values appear in later
	// RecordingInfo snapshots.
	@UpnpAction
	public void resetPeakData(
			@UpnpInputArgument(name = "instanceID")
			UnsignedIntegerFourBytes instanceId)
					throws RecordingControlException
	{
		if (LogHelper.isDebug()) {
			LogHelper.d(TAG, "ResetPeakData", String.format(Locale.US, "instanceID: %s", instanceId.toString()));
		}

		getRecordingControl(instanceId).resetPeakData();
	}

    // Instance 0 is the ID used for the only instance in getCurrentInstanceIds. Subclasses may
    // override it.
    protected UnsignedIntegerFourBytes getDefaultInstanceID() {
        return new UnsignedIntegerFourBytes(0L);
    }

	// Maps an instance ID to its controller. The argument is not examined, so every ID returns the
	// controller passed to the constructor. Subclasses may override it to choose per instance.
	protected IRecordingControl getRecordingControl(UnsignedIntegerFourBytes instanceId) throws RecordingControlException {
		if (mRecordingControl == null) {
			new RecordingControlException(ErrorCode.ACTION_FAILED);
		}

		return mRecordingControl;
	}
}
