/*
 * Reads the playback position from a device's AVTransport service. startCommand builds a jUPnP
 * GetPositionInfo callback, passes it to the control point, and returns while the command thread
 * keeps looping. When the reply comes back, the PositionInfo goes to the listener and a TERMINATE
 * with no exception is posted, so finished follows with code 0. A failed invocation posts its
 * failure instead.
 */
package com.pribenix.upnp.control.action.avtransport;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.model.PositionInfo;

public class GetPositionInfoActionCommand extends AbstractActionCommand<GetPositionInfoActionCommandListener> {
	private final String SERVICE_NAME = "AVTransport";
	private final String ACTION_NAME = "GetPositionInfo";
	
	public GetPositionInfoActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
		super(context, controlPoint, targetDevice);
	}

	@Override
	protected void startCommand() {
		// Same checks as validate; a miss ends the command through TERMINATE with a null
		// exception, reported as code 0.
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
		
		ActionCallback getPositionInfoActionCallback = new GetPositionInfo(service) {
			@Override
			public void received(ActionInvocation invocation, PositionInfo positionInfo) {
				// A null mLooper means cancel or termination already happened, so the reply is
				// dropped.
				if (mLooper != null) {
					if (mListener != null) mListener.received(mTargetDevice, positionInfo, mUserData);
					doTerminate(null);
				}
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				// The invocation failure supplies the error code and message passed to finished.
				if (mLooper != null)
					doTerminate(invocation.getFailure());
			}
		};
		
		// Asynchronous: the command stays alive until one of the callbacks posts TERMINATE.
		mControlPoint.execute(getPositionInfoActionCallback);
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
