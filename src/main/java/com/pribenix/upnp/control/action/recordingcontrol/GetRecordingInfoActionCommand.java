/*
 * Asks the target device's RecordingControl service for its recording info and forwards the result
 * to a typed listener. startCommand hands a GetRecordingInfo callback, built on the service from
 * getService(), to the control point. When the reply is parsed into a RecordingInfo, received
 * gives it to the listener, together with the target device and the caller's user data, before
 * terminating. A failure skips the listener and passes the invocation's failure to doTerminate.
 */
package com.pribenix.upnp.control.action.recordingcontrol;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.service.recordingcontrol.callback.GetRecordingInfo;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingInfo;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;

/**
 * The generic parameter lets the inherited mListener hold a GetRecordingInfoActionCommandListener,
 * which receives the parsed data.
 */
public class GetRecordingInfoActionCommand extends AbstractActionCommand<GetRecordingInfoActionCommandListener> {

    private final String SERVICE_NAME = "RecordingControl";
    private final String ACTION_NAME = "GetRecordingInfo";

    public GetRecordingInfoActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice) {
        super(context, controlPoint, targetDevice);
    }

    @Override
    protected String getServiceName() {
        return this.SERVICE_NAME;
    }

    @Override
    protected String getActionName() {
        return this.ACTION_NAME;
    }

    @Override
    protected void startCommand() {
        ActionCallback action = new GetRecordingInfo(getService()) {

            // Overrides received instead of success, because the GetRecordingInfo callback
            // delivers the parsed RecordingInfo here.
            @Override
            public void received(ActionInvocation invocation, RecordingInfo recordingInfo) {
                // With a null mLooper the result is neither delivered nor terminated.
                if (mLooper != null) {
                    // A missing listener is allowed; the command still terminates, and the data is
                    // simply discarded.
                    if (mListener != null) {
                        ((GetRecordingInfoActionCommandListener) mListener).received(mTargetDevice, recordingInfo, mUserData);
                    }

                    // Runs after the listener call, so the listener sees the data before the
                    // command ends.
                    doTerminate(null);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (mLooper != null) {
                    doTerminate(invocation.getFailure());
                }
            }

        };

        // Asynchronous under jUPnP, so one of the callbacks above supplies the result later.
        mControlPoint.execute(action);
    }

    @Override
    protected void continueCommand() {
    }

}
