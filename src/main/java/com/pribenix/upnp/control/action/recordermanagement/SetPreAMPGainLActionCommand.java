/*
 * Sends one RecorderManagement "SetPreAMPGainL" action carrying a single int to the target device,
 * then ends the command with the result. The constructor stores the value. startCommand wraps it
 * in a SetPreAMPGainL callback bound to getService() and gives that callback to the control point.
 * The callback's success or failure override then calls doTerminate: null means success, and the
 * invocation's failure means an error.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetPreAMPGainL;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetPreAMPGainLActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetPreAMPGainL";
	
	/**
	 * Fixed at construction, so every startCommand call sends this same value, forwarded without
	 * any range check.
	 */
	private final int mPreAMPGainL;
	
	public SetPreAMPGainLActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final int preAMPGainL) {
		super(context, controlPoint, targetDevice);
		mPreAMPGainL = preAMPGainL;
	}

	@Override
	protected void startCommand() {
		final ActionCallback action = new SetPreAMPGainL(getService(), mPreAMPGainL) {
			@Override
			public void success(final ActionInvocation invocation) {
				// The command is ended only while mLooper is non-null; otherwise the reply is
				// dropped and nothing is terminated from here.
				if (mLooper != null) {
					doTerminate(null);
				}
			}

			@Override
			public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
				if (mLooper != null) {
					// The error passed on comes from the invocation, not from defaultMsg or the
					// UpnpResponse.
					doTerminate(invocation.getFailure());
				}
			}
		};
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
