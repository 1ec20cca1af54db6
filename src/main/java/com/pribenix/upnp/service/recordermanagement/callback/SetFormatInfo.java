/*
 * Callback that invokes SetFormatInfo, sending format, bit depth and sample rate in one request
 * for a single instance. Success and failure are left to the subclass.
 */
package com.pribenix.upnp.service.recordermanagement.callback;

import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

public abstract class SetFormatInfo extends ActionCallback {
	private static final String ACTION_NAME = "SetFormatInfo";

	public SetFormatInfo(Service service, RecordFormat format, int bitdepth, int samplerate) {
		this(new UnsignedIntegerFourBytes(0), service, format, bitdepth, samplerate);
	}

	public SetFormatInfo(UnsignedIntegerFourBytes instanceID, Service service, RecordFormat format, int bitdepth, int samplerate) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));
		getActionInvocation().setInput("InstanceID", instanceID);
		// The format travels as the enum constant's name, so the RecordFormat constant names must
		// match the strings the device accepts.
		getActionInvocation().setInput("Format", format.name());
		// Bit depth gets the two-byte unsigned type, so values below 0 or above 65535 are rejected
		// on construction. Sample rate gets the four-byte type; for example, 24 and 48000 both
		// fit.
		getActionInvocation().setInput("Bitdepth", new UnsignedIntegerTwoBytes(bitdepth));
		getActionInvocation().setInput("Samplerate", new UnsignedIntegerFourBytes(samplerate));
	}

}
