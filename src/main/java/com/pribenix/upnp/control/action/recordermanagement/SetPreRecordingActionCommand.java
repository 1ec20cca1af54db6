/*
 * Switches the RecorderManagement "SetPreRecording" setting on the target device to a given
 * boolean and ends the command with the device's answer. The constructor keeps the flag.
 * startCommand passes the flag and getService() to a SetPreRecording callback, then hands that
 * callback to the control point. The callback's overrides report back through doTerminate: null
 * for success, or the invocation's failure for an error. Both are skipped when mLooper is null.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetPreRecording;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetPreRecordingActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetPreRecording";
	
	/**
	 * Final and set in the constructor; both values are sent as given.
	 */
	private final boolean mPreRecording;
	
	public SetPreRecordingActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final boolean preRecording) {
		super(context, controlPoint, targetDevice);
		mPreRecording = preRecording;
	}

	@Override
	protected void startCommand() {
		final ActionCallback action = new SetPreRecording(getService(), mPreRecording) {
			@Override
			public void success(final ActionInvocation invocation) {
				// A reply that arrives while mLooper is null is dropped without terminating the
				// command.
				if (mLooper != null) {
					doTerminate(null);
				}
			}

			@Override
			public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
				if (mLooper != null) {
					// Only the invocation's failure is forwarded; the UpnpResponse and defaultMsg
					// are not passed on.
					doTerminate(invocation.getFailure());
				}
			}
		};
		// The control point runs the action; the result comes back later through the overrides
		// above.
		mControlPoint.execute(action);
	}

	@Override
	protected void continueCommand() {
		// Not used.
	}

	@Override
	protected String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
