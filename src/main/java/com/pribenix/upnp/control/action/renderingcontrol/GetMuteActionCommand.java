/*
 * Reads a renderer's mute state once through the RenderingControl service's GetMute action.
 * startCommand checks the context, control point and device, then resolves the service and action
 * through the base class using the names returned below. It then hands a jupnp GetMute callback to
 * the control point. The callback passes the result to the listener and ends the command with
 * doTerminate, giving null on success or the invocation's failure on error.
 */
package com.pribenix.upnp.control.action.renderingcontrol;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.support.renderingcontrol.callback.GetMute;

/**
 * GetMute 액션커맨드
 */
public class GetMuteActionCommand extends AbstractActionCommand<GetMuteActionCommandListener>
{
    /**
     * Service and action names read back by getServiceName and getActionName, which the base
     * class's getService and getAction lookups use.
     */
    private final String SERVICE_NAME = "RenderingControl";

    private final String ACTION_NAME = "GetMute";



    public GetMuteActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice)
    {
        super(context, controlPoint, targetDevice);
    }



    @Override
    protected void startCommand()
    {
        // A missing collaborator ends the command at once, with no error and no listener call.
        if(mContext == null || mControlPoint == null || mTargetDevice == null)
        {
            doTerminate(null);
            return;
        }

        Service targetService = getService();
        Action targetAction = getAction();
        // A device without the RenderingControl service or the GetMute action also ends the
        // command without a listener call.
        if(targetService == null || targetAction == null)
        {
            doTerminate(null);
            return;
        }

        GetMute getMuteActionCallback = new GetMute(targetService)
        {
            @Override
            public void received(ActionInvocation actionInvocation, boolean currentMute)
            {
                // When mLooper is null the result is dropped, and neither the listener nor
                // doTerminate is called.
                if(mLooper == null)
                    return;

                if(mListener != null)
                    mListener.received(mTargetDevice, currentMute, mUserData);

                doTerminate(null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                if(mLooper == null)
                    return;

                // The listener is not called on failure; only the invocation's failure reaches
                // doTerminate.
                doTerminate(invocation.getFailure());
            }
        };

        mControlPoint.execute(getMuteActionCallback);
    }

    /**
     * Nothing to continue here, because the command finishes inside the callbacks of its single
     * execute call.
     */
    @Override
    protected void continueCommand()
    {

    }

    @Override
    protected String getServiceName()
    {
        return SERVICE_NAME;
    }

    @Override
    protected String getActionName()
    {
        return ACTION_NAME;
    }
}
