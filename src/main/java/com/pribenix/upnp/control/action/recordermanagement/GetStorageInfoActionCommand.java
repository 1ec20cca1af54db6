/*
 * Queries storage info from the target device's RecorderManagement service and forwards it to a
 * GetStorageInfoActionCommandListener. startCommand submits a GetStorageInfo callback to the jUPnP
 * control point. On a reply, received notifies the listener and then terminates with null. On an
 * error, failure terminates with the invocation's failure and makes no listener call.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.GetStorageInfo;
import com.pribenix.upnp.service.recordermanagement.model.StorageInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class GetStorageInfoActionCommand extends AbstractActionCommand<GetStorageInfoActionCommandListener> {

    public GetStorageInfoActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
        super(context, controlPoint, targetDevice);
    }

    /**
     * Held as per-instance constants and returned by getServiceName and getActionName.
     */
    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "GetStorageInfo";

    @Override
    protected void startCommand() {

        ActionCallback action = new GetStorageInfo(getService()) {

            @Override
            public void received(ActionInvocation invocation, StorageInfo storageInfo) {
                // If mLooper is null the response is ignored: no listener call and no doTerminate.
                if (mLooper == null) {
                    return;
                }

                if (mListener != null) {
                    mListener.received(mTargetDevice, storageInfo, mUserData);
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

        // Submits the request; completion is reported only through the overrides above.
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
