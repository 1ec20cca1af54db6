/*
 * Asks a device's AVTransport service for its transport state and status. startCommand gives a
 * jUPnP GetTransportInfo callback to the control point and returns; the answer arrives on another
 * thread. The received callback logs the state and status in debug builds. It then hands the
 * TransportInfo, which may be null, to the listener and posts TERMINATE with no exception, so
 * finished reports code 0. A failed call posts its failure, and finished carries that error code
 * and message.
 */
package com.pribenix.upnp.control.action.avtransport;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;

public class GetTransportInfoActionCommand extends AbstractActionCommand<GetTransportInfoActionCommandListener> {
	private final String SERVICE_NAME = "AVTransport";
	private final String ACTION_NAME = "GetTransportInfo";
	
	public GetTransportInfoActionCommand(Context context, ControlPoint cp, UpnpDevice targetDevice) {
		super(context, cp, targetDevice);
	}
	
	@Override
	protected void startCommand() {
		// Mirrors validate; any miss posts TERMINATE with a null exception, which the listener
		// sees as code 0.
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
		
		ActionCallback getTransportInfoActionCallback = new GetTransportInfo(service) {
			@Override
			public void received(ActionInvocation invocation,
					final TransportInfo transportInfo) {
				// Skips all work once cancel or termination has cleared mLooper.
				if (mLooper != null) {
					// Guards the logging only; the listener is still called when transportInfo is
					// null.
					if (transportInfo != null) {
						final TransportState transportState = transportInfo.getCurrentTransportState();
						final TransportStatus transportStatus = transportInfo.getCurrentTransportStatus();
						
						// Either field may be null, so each is printed as "(null)" rather than
						// dereferenced.
						if (LogHelper.isDebug()) {
							LogHelper.d(TAG, "getTransportInfoActionCallback",
									String.format(
											Locale.US,
											"TransportState: %s, TransportStatus: %s",
											(transportState != null ? transportState.name() : "(null)"),
											(transportStatus != null ? transportStatus.name() : "(null)")));
						}
					}
					
					if (mListener != null)
						((GetTransportInfoActionCommandListener) mListener).received(mTargetDevice, transportInfo, mUserData);
					// Posted after the listener call, so received always precedes finished on
					// success.
					doTerminate(null);
				}
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				// finished gets the error code and message of the invocation failure.
				if (mLooper != null)
					doTerminate(invocation.getFailure());
			}
		};
		
		// Returns immediately; the result comes through the callback above.
		mControlPoint.execute(getTransportInfoActionCallback);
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
