/*
 * Keeps the latest recorder alert, a numeric code and a message, from RecordingControl last-change
 * events. It uses the LastChangeHelper flow, in which createData builds the holder once and
 * updateLastChange copies whichever alert fields an event carries.
 */
package com.pribenix.akrecordercontrol.model;

import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.utils.LogHelper;

import java.util.Locale;

public class RecorderAlertInfoHelper extends LastChangeHelper<RecorderAlertInfoHelper.RecorderAlertInfo, RecordingControlLastChange> {
	private final String TAG = LogHelper.makeLogTag(RecorderAlertInfoHelper.class);
	
	/**
	 * As a non-static inner class, each RecorderAlertInfo is bound to the helper instance whose
	 * createData made it.
	 */
	public class RecorderAlertInfo {
		private int mCode;
		public int getCode() { return mCode; }
		public void setCode(int value) { mCode = value; }
		
		private String mMessage;
		public String getMessage() { return mMessage; }
		public void setMessage(String value) { mMessage = value; }
		
		/**
		 * Starts with code 0 and a null message, but getData hides these defaults until the first
		 * event sets either field.
		 */
		public RecorderAlertInfo() {
			mCode = 0;
			mMessage = null;
		}
	}
	
	public RecorderAlertInfoHelper(Object data) {
		super(data);
	}

	@Override
	protected RecorderAlertInfo createData() {
		return new RecorderAlertInfo();
	}

	@Override
	protected boolean updateLastChange(RecordingControlLastChange lastChange) {
		if (lastChange == null) return false;
		
		boolean isChanged = false;
		
		if (lastChange.getRecorderAlertCode() != null) {
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "RecorderAlertCode is changed(%d)", lastChange.getRecorderAlertCode().getValue().intValue()));
			mData.setCode(lastChange.getRecorderAlertCode().getValue().intValue());
			isChanged = isChanged || true; 
		}
		
		// The message is stored as given, so a later event carrying only a code keeps the earlier
		// message next to the new code.
		if (lastChange.getRecorderAlertMessage() != null) {
			LogHelper.v(TAG, "RecordingControl Event", String.format(Locale.US, "RecorderAlertMessage is changed(%s)", lastChange.getRecorderAlertMessage()));
			mData.setMessage(lastChange.getRecorderAlertMessage());
			isChanged = isChanged || true; 
		}
		
		return isChanged;
	}

}
