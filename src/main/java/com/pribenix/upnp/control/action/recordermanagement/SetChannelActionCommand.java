/*
 * Selects a record channel on the target device's RecorderManagement service by running a
 * SetChannel callback through the jUPnP control point. Unlike the SetInput and SetFormatInfo
 * commands, this one hands its RecordChannel to SetChannel as given, with no null or UNKNOWN
 * screening. The command ends through doTerminate, with null on success or the invocation's
 * failure on error.
 */
package com.pribenix.upnp.control.action.recordermanagement;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordermanagement.callback.SetChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

public class SetChannelActionCommand extends AbstractActionCommand<ActionCommandListener> {

    /**
     * Chosen at construction and passed to SetChannel as is.
     */
    private final RecordChannel mChannel;

    public SetChannelActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, RecordChannel channel) {
        super(context, controlPoint, targetDevice);
        mChannel = channel;
    }

    private final String SERVICE_NAME = "RecorderManagement";
    private final String ACTION_NAME = "SetChannel";

    @Override
    protected void startCommand() {

        ActionCallback action = new SetChannel(getService(), mChannel) {

            @Override
            public void success(ActionInvocation invocation) {
                // A null mLooper stops the callback before termination.
                if (mLooper == null) {
                    return;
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

        // Returns after submission; the overrides above run when the device replies.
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
