/*
 * Fetches the current media info from a device's AVTransport service. startCommand hands a jUPnP
 * GetMediaInfo callback to the control point and returns, leaving the command thread looping. The
 * reply arrives on the control point's thread. On success the listener gets the MediaInfo, then
 * TERMINATE is posted with no exception, so finished follows with code 0. On failure, TERMINATE
 * carries the invocation's failure instead.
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
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.model.MediaInfo;

public class GetMediaInfoActionCommand extends AbstractActionCommand<GetMediaInfoActionCommandListener> {
	private final String SERVICE_NAME = "AVTransport";
	private final String ACTION_NAME = "GetMediaInfo";
	
	public GetMediaInfoActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
		super(context, controlPoint, targetDevice);
	}

	@Override
	protected void startCommand() {
		// Repeats validate's checks; each miss posts TERMINATE with a null exception, which the
		// listener receives as code 0 and a null message.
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
		
		ActionCallback getMediaInfoActionCallback = new GetMediaInfo(service) {
			@Override
			public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
				// mLooper is null once the command was cancelled or finished, so a late reply is
				// ignored.
				if (mLooper != null) {
					if (mListener != null) mListener.received(mTargetDevice, mediaInfo, mUserData);
					doTerminate(null);
				}
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				// The failure's error code and message become the arguments of finished.
				if (mLooper != null)
					doTerminate(invocation.getFailure());
			}
		};
		
		// Returns at once; the result comes through the callback above.
		mControlPoint.execute(getMediaInfoActionCallback);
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
