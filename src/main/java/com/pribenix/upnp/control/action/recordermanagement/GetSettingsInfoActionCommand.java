/*
 * Fetches settings info from the RecorderManagement service of the target device and reports it to
 * a GetSettingsInfoActionCommandListener. startCommand creates a GetSettingsInfo callback for the
 * service returned by getService and hands it to the jUPnP control point. That callback's
 * overrides finish the command via doTerminate: with null when settings arrive, and with the
 * invocation's failure otherwise.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.GetSettingsInfo;
import com.pribenix.upnp.service.recordermanagement.model.SettingsInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class GetSettingsInfoActionCommand extends AbstractActionCommand<GetSettingsInfoActionCommandListener> {

    public GetSettingsInfoActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
        super(context, controlPoint, targetDevice);
    }

    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "GetSettingsInfo";

    /**
     * The request completes through the callback overrides, not within this method.
     */
    @Override
    protected void startCommand() {

        ActionCallback action = new GetSettingsInfo(getService()) {

            @Override
            public void received(ActionInvocation invocation, SettingsInfo settingsInfo) {
                if (mLooper == null) {
                    return;
                }

                // A missing listener only skips delivery; doTerminate still runs.
                if (mListener != null) {
                    mListener.received(mTargetDevice, settingsInfo, mUserData);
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

    /**
     * Nothing to do here; the command finishes from the callback.
     */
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
