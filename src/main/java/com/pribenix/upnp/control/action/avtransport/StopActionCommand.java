/*
 * Stops playback on a UPnP renderer by sending an AVTransport Stop request through the control
 * point. startCommand checks that its inputs, the service and the action are all present; if any
 * is missing, it ends the command with doTerminate(null).
 */
package com.pribenix.upnp.control.action.avtransport;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.Stop;

public class StopActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "AVTransport";
	private final String ACTION_NAME = "Stop";

	public StopActionCommand(Context context, ControlPoint controlPoint,
			UpnpDevice targetDevice) {
		super(context, controlPoint, targetDevice);
	}

	@Override
	protected void startCommand() {
		// Unlike the URI commands, there is no media item to check here.
		if (mContext == null || mControlPoint == null
				|| mTargetDevice == null) {
			doTerminate(null);
			return;
		}

		Service service = getService();
		Action action = getAction();

		if (service == null || action == null) {
			doTerminate(null);
			return;
		}

		// Stop takes only the service, so no URI or metadata is built.
		ActionCallback callback = new Stop(service) {

			@Override
			public void success(ActionInvocation invocation) {
				super.success(invocation);
				if (mLooper != null)
					doTerminate(null);
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				// A failed request ends the command with the invocation's failure, but only while
				// mLooper is non-null.
				if (mLooper != null)
					doTerminate(invocation.getFailure());
			}

		};
		// The command finishes in one of the callback overrides after the device answers, not when
		// execute returns.
		mControlPoint.execute(callback);
	}

	@Override
	protected void continueCommand() {
		// nothing to do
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
