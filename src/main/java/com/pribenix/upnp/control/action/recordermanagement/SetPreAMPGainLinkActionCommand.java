/*
 * Asks the device's RecorderManagement service to run "SetPreAMPGainLink" with one boolean and
 * finishes the command when the device answers. startCommand builds a SetPreAMPGainLink callback
 * from getService() and the stored flag, then passes it to the control point to execute. The
 * anonymous success and failure overrides turn the reply into a doTerminate call: null signals
 * success, and the invocation's failure object signals an error.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetPreAMPGainLink;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetPreAMPGainLinkActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "RecorderManagement";
	private final String ACTION_NAME = "SetPreAMPGainLink";
	
	/**
	 * Set once in the constructor; true and false are both forwarded exactly as given.
	 */
	private final boolean mPreAMPGainLink;
	
	public SetPreAMPGainLinkActionCommand(final Context context, final ControlPoint controlPoint,
			final UpnpDevice targetDevice, final boolean preAMPGainLink) {
		super(context, controlPoint, targetDevice);
		mPreAMPGainLink = preAMPGainLink;
	}

	@Override
	protected void startCommand() {
		final ActionCallback action = new SetPreAMPGainLink(getService(), mPreAMPGainLink) {
			@Override
			public void success(final ActionInvocation invocation) {
				// Nothing is terminated when mLooper is null, so the reply is silently ignored in
				// that case.
				if (mLooper != null) {
					doTerminate(null);
				}
			}

			@Override
			public void failure(final ActionInvocation invocation, final UpnpResponse operation, final String defaultMsg) {
				if (mLooper != null) {
					doTerminate(invocation.getFailure());
				}
			}
		};
		// Execution happens on the control point; the outcome arrives later through success or
		// failure, not as a return value here.
		mControlPoint.execute(action);
	}

	/**
	 * Left empty; both callbacks in startCommand finish the command themselves through
	 * doTerminate.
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
