/*
 * Sends the RenderingControl SetMute action to set a renderer's mute state to the value given at
 * construction. startCommand validates its collaborators and the service and action lookups, then
 * executes a jupnp SetMute callback. Success ends the command through doTerminate(null), and
 * failure passes the invocation's failure to doTerminate. This code reports nothing to the
 * listener, so the outcome travels only through doTerminate.
 */
package com.pribenix.upnp.control.action.renderingcontrol;

import android.content.Context;

import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.support.renderingcontrol.callback.SetMute;

/**
 * SetMute 액션커맨드
 */
public class SetMuteActionCommand extends AbstractActionCommand<ActionCommandListener>
{
    private final String SERVICE_NAME = "RenderingControl";

    private final String ACTION_NAME = "SetMute";


    /**
     * Requested mute state, fixed at construction and passed unchanged to SetMute.
     */
    private boolean mMute = false;



    public SetMuteActionCommand(Context context, ControlPoint controlPoint, UpnpDevice targetDevice, boolean mute)
    {
        super(context, controlPoint, targetDevice);

        mMute = mute;
    }



    @Override
    protected void startCommand()
    {
        // A missing collaborator, service or action ends the command without sending the action.
        if(mContext == null || mControlPoint == null || mTargetDevice == null)
        {
            doTerminate(null);
            return;
        }

        Service targetService = getService();
        Action targetAction = getAction();
        if(targetService == null || targetAction == null)
        {
            doTerminate(null);
            return;
        }

        SetMute setMuteActionCallback = new SetMute(targetService, mMute)
        {
            @Override
            public void success(ActionInvocation invocation)
            {
                // The jupnp base success handling runs before the mLooper check, so it happens
                // even when the command then returns without ending.
                super.success(invocation);

                if(mLooper == null)
                    return;

                doTerminate(null);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                // A null mLooper drops the failure; otherwise the invocation's failure ends the
                // command.
                if(mLooper == null)
                    return;

                doTerminate(invocation.getFailure());
            }
        };

        mControlPoint.execute(setMuteActionCallback);
    }

    /**
     * Nothing to continue, because the command finishes inside the SetMute callbacks.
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
