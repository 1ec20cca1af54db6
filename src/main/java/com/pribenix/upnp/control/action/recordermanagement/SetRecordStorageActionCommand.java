/*
 * Sets the record storage on the target device through the RecorderManagement "SetRecordStorage"
 * action, skipping the device call when there is nothing definite to set. The constructor stores a
 * RecordStorage value. startCommand checks it: a usable value goes to a SetRecordStorage callback
 * that the control point executes. A null or UNKNOWN value ends the command at once with
 * doTerminate(null), which gives the same result as a successful call.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetRecordStorage;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetRecordStorageActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetRecordStorage";
	
	/**
	 * May be null or RecordStorage.UNKNOWN; startCommand treats both as "nothing to send" rather
	 * than as an error.
	 */
	private final RecordStorage mRecStorage;
	
	public SetRecordStorageActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final RecordStorage recStorage) {
		super(context, controlPoint, targetDevice);
		mRecStorage = recStorage;
	}

	@Override
	protected void startCommand() {
		// Example: with RecordStorage.UNKNOWN no action is sent and the else branch runs; any
		// other non-null constant reaches the device.
		if (mRecStorage != null && mRecStorage != RecordStorage.UNKNOWN) {
			final ActionCallback action = new SetRecordStorage(getService(), mRecStorage) {
				@Override
				public void success(final ActionInvocation invocation) {
					// The reply is acted on only while mLooper is non-null; otherwise it is
					// dropped.
					if (mLooper != null) {
						doTerminate(null);
					}
				}

				@Override
				public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
					if (mLooper != null) {
						// On failure the invocation's failure object is passed on, unlike the null
						// used for success and for the skipped case.
						doTerminate(invocation.getFailure());
					}
				}
			};
			mControlPoint.execute(action);
		} else {
			// Ends synchronously inside startCommand, and without the mLooper check that the
			// callbacks apply.
			doTerminate(null);
		}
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
