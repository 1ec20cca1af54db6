/*
 * Sends one boolean to the target device through the RecorderManagement "SetVolumeGainLink" action
 * and ends the command with the answer. The constructor keeps the flag. startCommand combines it
 * with getService() in a SetVolumeGainLink callback and submits that callback to the control
 * point. The overrides finish the command through doTerminate, with null on success and the
 * invocation's failure on error, but only when mLooper is set.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetVolumeGainLink;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetVolumeGainLinkActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetVolumeGainLink";
	
	/**
	 * Fixed at construction; true and false are both passed through unchanged.
	 */
	private final boolean mVolGainLink;
	
	public SetVolumeGainLinkActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final boolean volGainLink) {
		super(context, controlPoint, targetDevice);
		mVolGainLink = volGainLink;
	}

	@Override
	protected void startCommand() {
		final ActionCallback action = new SetVolumeGainLink(getService(), mVolGainLink) {
			@Override
			public void success(final ActionInvocation invocation) {
				// When mLooper is null the reply is dropped and nothing ends the command from
				// here.
				if (mLooper != null) {
					doTerminate(null);
				}
			}

			@Override
			public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
				if (mLooper != null) {
					// Only the invocation's failure object is forwarded as the error.
					doTerminate(invocation.getFailure());
				}
			}
		};
		mControlPoint.execute(action);
	}

	/**
	 * Empty; both callbacks already end the command through doTerminate.
	 */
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
