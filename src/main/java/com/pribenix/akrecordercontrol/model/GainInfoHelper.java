/*
 * Mirrors the recorder's gain state into one GainInfo from RecorderManagement last-change events.
 * LastChangeHelper builds the GainInfo through createData when the helper is constructed, then
 * passes each event from setLastChange to updateLastChange. A true result marks the helper
 * changed, so notifyAllObservers can send the stored user data to observers. The left and right
 * volume and pre-amp gains are copied as ints, and the two link flags are stored as they come.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChange;
import com.pribenix.upnp.service.recordermanagement.model.GainInfo;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class GainInfoHelper extends LastChangeHelper<GainInfo, RecorderManagementLastChange> {
	private final String TAG = LogHelper.makeLogTag(GainInfoHelper.class);

	public GainInfoHelper(Object data) {
		super(data);
	}

	@Override
	protected GainInfo createData() {
		return new GainInfo();
	}

	@Override
	protected boolean updateLastChange(RecorderManagementLastChange lastChange) {
		// Without an event nothing is copied, and false leaves the helper unchanged.
		if (lastChange == null) return false;
		
		// Each field is optional in an event, and a null getter leaves the earlier value in mData.
		// An event carrying only VolGainR, for example, updates that field alone and still returns
		// true.
		boolean isChanged = false;
		
		if (lastChange.getVolGainL() != null) {
			LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "VolumeGainL is changed(%d)", lastChange.getVolGainL().getValue().intValue()));
			mData.setVolGainL(lastChange.getVolGainL().getValue().intValue());
			isChanged = isChanged || true; 
		}
		
		if (lastChange.getVolGainR() != null) {
			LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "VolumeGainR is changed(%d)", lastChange.getVolGainR().getValue().intValue()));
			mData.setVolGainR(lastChange.getVolGainR().getValue().intValue());
			isChanged = isChanged || true; 
		}
		
		if (lastChange.getVolGainLink() != null) {
			LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "VolumeGainLink is changed(%s)", lastChange.getVolGainLink().toString()));
			mData.setVolGainLink(lastChange.getVolGainLink());
			isChanged = isChanged || true; 
		}
		
		if (lastChange.getPreAMPGainL() != null) {
			LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "PreAMPGainL is changed(%d)", lastChange.getPreAMPGainL().getValue().intValue()));
			mData.setPreAMPGainL(lastChange.getPreAMPGainL().getValue().intValue());
			isChanged = isChanged || true; 
		}
		
		if (lastChange.getPreAMPGainR() != null) {
			LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "PreAMPGainR is changed(%d)", lastChange.getPreAMPGainR().getValue().intValue()));
			mData.setPreAMPGainR(lastChange.getPreAMPGainR().getValue().intValue());
			isChanged = isChanged || true; 
		}
		
		if (lastChange.getPreAMPGainLink() != null) {
			LogHelper.v(TAG, "RecorderManagement Event", String.format(Locale.US, "PreAMPGainLink is changed(%s)", lastChange.getPreAMPGainLink().toString()));
			mData.setPreAMPGainLink(lastChange.getPreAMPGainLink());
			isChanged = isChanged || true; 
		}
		
		return isChanged;
	}

}
