/*
 * Reads gain information from the target device's RecorderManagement service and passes it to a
 * GetGainInfoActionCommandListener. startCommand builds a GetGainInfo callback, and the jUPnP
 * control point executes it. Its received or failure override ends the command through
 * doTerminate, passing null on success and the invocation's failure on error.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.GetGainInfo;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class GetGainInfoActionCommand extends AbstractActionCommand<GetGainInfoActionCommandListener> {

    public GetGainInfoActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
        super(context, controlPoint, targetDevice);
    }

    private final String SERVICE_NAME = "RecorderManagement";
    /**
     * Action name reported by getActionName; it differs per command, while the service name stays
     * fixed.
     */
    private final String ACTION_NAME = "GetGainInfo";

    @Override
    protected void startCommand() {

        ActionCallback action = new GetGainInfo(getService()) {

            @Override
            public void received(ActionInvocation invocation, GainInfo gainInfo) {
                // Both overrides stop here when mLooper is null, which skips both the listener
                // call and termination.
                if (mLooper == null) {
                    return;
                }

                if (mListener != null) {
                    mListener.received(mTargetDevice, gainInfo, mUserData);
                }

                doTerminate(null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (mLooper == null) {
                    return;
                }

                // Failures skip the listener entirely; only doTerminate learns of them.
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
