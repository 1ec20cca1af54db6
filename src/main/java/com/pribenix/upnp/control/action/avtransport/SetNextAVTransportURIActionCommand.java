/*
 * Queues the audio item a UPnP renderer should play after the current one by sending an
 * AVTransport SetNextAVTransportURI request with the item's URI and DIDL-Lite metadata. The
 * constructors only choose where the item comes from: an ID, a file path or a given object.
 * startCommand runs the same checks in the same order as the SetAVTransportURI command and calls
 * doTerminate(null) when any check fails. It then submits the request, and the callback ends the
 * command when the device replies.
 */
package com.pribenix.upnp.control.action.avtransport;

import android.content.Context;

import com.pribenix.upnp.UpnpServiceFactory;
import com.pribenix.upnp.control.action.AbstractActionCommand;
import com.pribenix.upnp.control.action.ActionCommandListener;
import com.pribenix.upnp.model.device.UpnpDevice;
import com.pribenix.upnp.model.didl.DIDLObjectBuilder;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.AudioItem;

public class SetNextAVTransportURIActionCommand extends AbstractActionCommand<ActionCommandListener> {

	private final String SERVICE_NAME = "AVTransport";
	private final String ACTION_NAME = "SetNextAVTransportURI";

	/**
	 * Its first resource becomes the queued URI and the serialized item becomes the metadata. A
	 * null item stops startCommand before it sends anything.
	 */
	private AudioItem mAudioItem = null;

	public SetNextAVTransportURIActionCommand(Context context,
			ControlPoint controlPoint, UpnpDevice targetDevice,
			UpnpServiceFactory upnpServiceFactory, int audioID) {
		super(context, controlPoint, targetDevice);
		mAudioItem = DIDLObjectBuilder.build(upnpServiceFactory, audioID);
	}

	public SetNextAVTransportURIActionCommand(Context context,
			ControlPoint controlPoint, UpnpDevice targetDevice,
			UpnpServiceFactory upnpServiceFactory, String filePath) {
		super(context, controlPoint, targetDevice);
		// The path is passed to the builder unchecked; a null result is only caught in
		// startCommand.
		mAudioItem = DIDLObjectBuilder.build(upnpServiceFactory, filePath);
	}
	
	public SetNextAVTransportURIActionCommand(Context context,
			ControlPoint controlPoint, UpnpDevice targetDevice,
			AudioItem audioItem) {
		super(context, controlPoint, targetDevice);
		mAudioItem = audioItem;
	}

	@Override
	protected void startCommand() {
		if (mContext == null || mControlPoint == null || mTargetDevice == null
				|| mAudioItem == null) {
			doTerminate(null);
			return;
		}

		Service service = getService();
		Action action = getAction();

		if (service == null || action == null) {
			doTerminate(null);
			return;
		}
		
		// Any other resources on the item are ignored, because only this first one is read.
		Res res = mAudioItem.getFirstResource();
		if (res == null) {
			doTerminate(null);
			return;
		}
		
		String uri = res.getValue();
		// A null or empty URI ends the command, so no request goes out without a target.
		if (uri == null || uri.isEmpty()) {
			doTerminate(null);
			return;
		}

		DIDLContent content = new DIDLContent();
		content.addObject(mAudioItem);

		String metadata = null;
		DIDLParser didlParser = new DIDLParser();
		try {
			// generate turns the one-item DIDLContent into the DIDL-Lite string sent as metadata.
			// If it throws, the command ends with no error passed on.
			metadata = didlParser.generate(content);
		} catch (Exception e) {
			e.printStackTrace();
			doTerminate(null);
			return;
		}

		ActionCallback callback = new SetNextAVTransportURI(service, uri, metadata) {

			@Override
			public void success(ActionInvocation invocation) {
				super.success(invocation);
				// super.success runs before termination, and the command is only ended while
				// mLooper is non-null.
				if (mLooper != null)
					doTerminate(null);
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				// Here the invocation's failure is handed to doTerminate, while the early exits
				// pass null.
				if (mLooper != null)
					doTerminate(invocation.getFailure());
			}

		};
		mControlPoint.execute(callback);
	}

	@Override
	protected void continueCommand() {
		// nothing to do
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
