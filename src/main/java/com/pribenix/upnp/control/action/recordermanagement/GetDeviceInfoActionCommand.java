/*
 * Requests device info from the target device's RecorderManagement service and delivers it to a
 * GetDeviceInfoActionCommandListener. startCommand wraps a GetDeviceInfo callback around the
 * service from getService and submits it to the jUPnP control point. The callback's received or
 * failure override then ends the command through doTerminate, passing null on success or the
 * invocation's failure otherwise.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.GetDeviceInfo;
import com.pribenix.upnp.service.recordermanagement.model.DeviceInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class GetDeviceInfoActionCommand extends AbstractActionCommand<GetDeviceInfoActionCommandListener> {

    public GetDeviceInfoActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
        super(context, controlPoint, targetDevice);
    }

    /**
     * Returned by getServiceName; every command in this package names this same service.
     */
    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "GetDeviceInfo";

    @Override
    protected void startCommand() {

        ActionCallback action = new GetDeviceInfo(getService()) {

            @Override
            public void received(ActionInvocation invocation, DeviceInfo deviceInfo) {
                // A null mLooper makes the callback return without notifying the listener or
                // terminating.
                if (mLooper == null) {
                    return;
                }

                // The listener is optional; when present it is called before doTerminate, so it
                // gets the result first.
                if (mListener != null) {
                    mListener.received(mTargetDevice, deviceInfo, mUserData);
                }

                doTerminate(null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (mLooper == null) {
                    return;
                }

                doTerminate(invocation.getFailure());
            }
        };

        mControlPoint.execute(action);
    }

    @Override
    protected void continueCommand() {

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
