/*
 * Asks a device's ContentDirectory service which search criteria it supports and reduces the
 * answer to one boolean for the listener. startCommand checks the inputs and sends the request.
 * Each failure asks for a retry through doContinue, and continueCommand just sends the same
 * request again. The listener gets true only when the capability list has "*" or both "upnp:class"
 * and "dc:title". It gets false when the service or action is missing or every retry fails.
 */
package com.pribenix.upnp.control.action.contentdirectory;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.csv.CSV;

public class GetSearchCapabilitiesActionCommand extends AbstractActionCommand<GetSearchCapabilitiesActionCommandListener> {
    private final String SERVICE_NAME = "ContentDirectory";
    private final String ACTION_NAME = "GetSearchCapabilities";

    private final int MAX_RETRY_COUNT = 5;

    private Service mService = null;
    private int mRetryCount = 0;

    public GetSearchCapabilitiesActionCommand(Context context, ControlPoint controlPoint,
            UpnpDevice targetDevice) {
        super(context, controlPoint, targetDevice);
    }

    @Override
    protected void startCommand() {
        // Missing context, control point or device ends the command without a listener call.
        if (mContext == null || mControlPoint == null || mTargetDevice == null) {
            doTerminate(null);
            return;
        }

        mService = getService();
        Action action = getAction();
        if (mService == null || action == null) {
            // A device without the service or action is reported as unable to search, rather than
            // as an error.
            if (mListener != null) {
                mListener.received(mTargetDevice, false, mUserData);
            }
            doTerminate(null);
            return;
        }

        getSearchCapabilities();
    }

    @Override
    protected void continueCommand() {
        getSearchCapabilities();
    }

    private void getSearchCapabilities() {
        ActionCallback getSearchCapabilitiesActionCommand = new GetSearchCapabilities(mService) {
            @Override
            public void received(CSV<String> searchCaps) {
                if (mLooper == null) {
                    return;
                }

                boolean supportSearchCaps = false;
                if (searchCaps != null) {
                    // E.g. "dc:title,upnp:class" or "*" count as support; "dc:title" alone does
                    // not, and a null list stays false.
                    if (searchCaps.contains("*") ||
                            (searchCaps.contains("upnp:class") && searchCaps.contains("dc:title"))) {
                        supportSearchCaps = true;
                    }
                }

                if (mListener != null) {
                    mListener.received(mTargetDevice, supportSearchCaps, mUserData);
                }

                doTerminate(null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (mLooper == null) {
                    return;
                }

                // Up to 5 retries are made; the sixth failure reports false and ends the command
                // with the invocation's failure.
                if (mRetryCount >= MAX_RETRY_COUNT) {
                    if (mListener != null) {
                        mListener.received(mTargetDevice, false, mUserData);
                    }

                    doTerminate(invocation.getFailure());
                }
                else {
                    // Retry
                    doContinue();
                    mRetryCount++;
                }
            }
        };

        mControlPoint.execute(getSearchCapabilitiesActionCommand);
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
