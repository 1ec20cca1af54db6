/*
 * Sends Play to a device's AVTransport service. startCommand hands a jUPnP Play callback to the
 * control point and returns. The callbacks only end the command: on success they post TERMINATE
 * with no exception, and finished gets code 0. On failure they post the invocation's failure, and
 * finished gets its code and message.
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
import org.jupnp.support.avtransport.callback.Play;

public class PlayActionCommand extends AbstractActionCommand<ActionCommandListener> {
	private final String SERVICE_NAME = "AVTransport";
	private final String ACTION_NAME = "Play";
	
	public PlayActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
		super(context, controlPoint, targetDevice);
	}

	@Override
	protected void startCommand() {
		// Same checks as validate; each miss posts TERMINATE with a null exception, reported as
		// code 0.
		if (mContext == null || mControlPoint == null || mTargetDevice == null) {
			doTerminate(null);
			
			return;
		}
		
		final Service service = getService();
		final Action action = getAction();
		if (service == null || action == null) {
			doTerminate(null);
			
			return;
		}
		
		ActionCallback playActionCallback = new Play(service) {
			@Override
			public void success(ActionInvocation invocation) {
				// Keeps the library's own success handling before TERMINATE is posted.
				super.success(invocation);
				
				if (mLooper != null)
					doTerminate(null);
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				// Ignored once mLooper is null, i.e. after cancel or termination.
				if (mLooper != null)
					doTerminate(invocation.getFailure());
			}
		};
		
		// Returns at once; completion arrives through the callback on the control point's thread.
		mControlPoint.execute(playActionCallback);
	}

	@Override
	protected void continueCommand() {
		// Nothing to do.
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
