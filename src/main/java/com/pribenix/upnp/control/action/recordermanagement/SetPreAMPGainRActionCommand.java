/*
 * Sends the RecorderManagement "SetPreAMPGainR" action with one int to the target device and
 * closes the command once the device replies. The value is kept from the constructor. startCommand
 * wraps it in a SetPreAMPGainR callback for getService() and submits it to the control point. The
 * success override terminates with null, and the failure override terminates with the invocation's
 * failure; both do so only when mLooper is set.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetPreAMPGainR;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetPreAMPGainRActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetPreAMPGainR";
	
	/**
	 * Stored unchanged and final, so restarting the command re-sends the same int.
	 */
	private final int mPreAMPGainR;
	
	public SetPreAMPGainRActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final int preAMPGainR) {
		super(context, controlPoint, targetDevice);
		mPreAMPGainR = preAMPGainR;
	}

	@Override
	protected void startCommand() {
		final ActionCallback action = new SetPreAMPGainR(getService(), mPreAMPGainR) {
			@Override
			public void success(final ActionInvocation invocation) {
				// With a null mLooper neither outcome reaches doTerminate, and the command stays
				// open.
				if (mLooper != null) {
					doTerminate(null);
				}
			}

			@Override
			public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
				if (mLooper != null) {
					// The failure object held by the invocation is what doTerminate receives;
					// defaultMsg is not used.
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

	/**
	 * The string equals the name of the SetPreAMPGainR callback class built in startCommand.
	 */
	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

}
