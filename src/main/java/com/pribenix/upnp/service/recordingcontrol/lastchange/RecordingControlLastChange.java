/*
 * Takes a jupnp LastChange already parsed from a recording-control event and copies out the value
 * of each of the 21 evented variables declared in RecordingControlVariable for one recorder
 * instance. The constructor does all the work once, and the object has no setters. The getters
 * then return null for any variable the event did not carry, so callers must read null as "not
 * carried in this event" rather than as a real value. The instance is 0 when none is given or when
 * null is passed.
 */
package com.pribenix.upnp.service.recordingcontrol.lastchange;

import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;

public class RecordingControlLastChange {
	/**
	 * Every field starts null and is assigned only if its variable appears in the event for the
	 * chosen instance. Boxed types are used so that absence can be told apart from zero or false.
	 */
	private RecorderState mRecorderState;
	private UnsignedIntegerFourBytes mRecorderErrorCode;
	/**
	 * Unlike the other fields, this one becomes an empty string rather than staying null when the
	 * variable is evented without a value.
	 */
	private String mCurrentFileName;
	private UnsignedIntegerFourBytes mCurrentTrack;
	private String mCurrentRecTime;
	private String mTotalRecTime;
	private String mAvailableRecTime;
	/**
	 * Held as UnsignedIntegerTwoBytes, so its range is 0 to 65535, narrower than the four-byte
	 * counters.
	 */
	private UnsignedIntegerTwoBytes mCurrentPreRecTime;
	private Double mPeakLevelL;
	private Double mPeakLevelR;
	private Double mPeakDecibelL;
	private Double mPeakDecibelR;
	private Double mPeakHoldLevelL;
	private Double mPeakHoldLevelR;
	private Double mPeakHoldDecibelL;
	private Double mPeakHoldDecibelR;
	private Boolean mOverPeakL;
	private Boolean mOverPeakR;
	private UnsignedIntegerFourBytes mBookmarkCount;
	private UnsignedIntegerFourBytes mRecorderAlertCode;
	private String mRecorderAlertMessage;
	
	/**
	 * Each variable is read with LastChange.getEventedValue, which looks up the given instance and
	 * returns the value of the requested class, or null. Each block copies only a non-null result,
	 * so the order of the blocks does not matter and a missing variable never affects another.
	 * lastChange must not be null, or the first lookup throws NullPointerException.
	 */
	public RecordingControlLastChange(UnsignedIntegerFourBytes instanceId, LastChange lastChange) {
		// A null id is treated like instance 0, so passing null gives the same snapshot as the
		// single-argument constructor.
		if (instanceId == null) {
			instanceId = new UnsignedIntegerFourBytes(0);
		}
		
		// getValue yields the model RecorderState enum, already converted by enumValueOf when the
		// event was parsed.
		RecordingControlVariable.RecorderState recorderState = lastChange.getEventedValue(instanceId, RecordingControlVariable.RecorderState.class);
		if (recorderState != null) {
			mRecorderState = recorderState.getValue();
		}
		
		RecordingControlVariable.RecorderErrorCode recorderError = lastChange.getEventedValue(instanceId, RecordingControlVariable.RecorderErrorCode.class);
		if (recorderError != null) {
			mRecorderErrorCode = recorderError.getValue();
		}
		
		RecordingControlVariable.CurrentFileName currentFile = lastChange.getEventedValue(instanceId, RecordingControlVariable.CurrentFileName.class);
		if (currentFile != null) {
			mCurrentFileName = currentFile.getValue();
			// A variable that is present but has no value comes back null from getValue. Storing
			// an empty string lets callers tell "evented but empty" ("") from "not evented"
			// (null).
			if (mCurrentFileName == null) {
				mCurrentFileName = "";
			}
		}
		
		RecordingControlVariable.CurrentTrackNumber currentTrack = lastChange.getEventedValue(instanceId, RecordingControlVariable.CurrentTrackNumber.class);
		if (currentTrack != null) {
			mCurrentTrack = currentTrack.getValue();
		}
		
		// Recording times are kept as the raw strings from the event; nothing here parses them
		// into durations.
		RecordingControlVariable.CurrentRecordingTime currentRecTime = lastChange.getEventedValue(instanceId, RecordingControlVariable.CurrentRecordingTime.class);
		if (currentRecTime != null) {
			mCurrentRecTime = currentRecTime.getValue();
		}
		
		RecordingControlVariable.TotalRecordingTime totalRecTime = lastChange.getEventedValue(instanceId, RecordingControlVariable.TotalRecordingTime.class);
		if (totalRecTime != null) {
			mTotalRecTime = totalRecTime.getValue();
		}
		
		RecordingControlVariable.AvailableRecordingTime availableRecTime = lastChange.getEventedValue(instanceId, RecordingControlVariable.AvailableRecordingTime.class);
		if (availableRecTime != null) {
			mAvailableRecTime = availableRecTime.getValue();
		}
		
		RecordingControlVariable.CurrentPreRecordingTime currentPreRecTime = lastChange.getEventedValue(instanceId, RecordingControlVariable.CurrentPreRecordingTime.class);
		if (currentPreRecTime != null) {
			mCurrentPreRecTime = currentPreRecTime.getValue();
		}
		
		// The peak fields keep whatever Double getValue returns, with no range check or unit
		// conversion.
		RecordingControlVariable.PeakLevelL peakLevelL = lastChange.getEventedValue(instanceId, RecordingControlVariable.PeakLevelL.class);
		if (peakLevelL != null) {
			mPeakLevelL = peakLevelL.getValue();
		}
		
		RecordingControlVariable.PeakLevelR peakLevelR = lastChange.getEventedValue(instanceId, RecordingControlVariable.PeakLevelR.class);
		if (peakLevelR != null) {
			mPeakLevelR = peakLevelR.getValue();
		}
		
		RecordingControlVariable.PeakDecibelL peakDecibelL = lastChange.getEventedValue(instanceId, RecordingControlVariable.PeakDecibelL.class);
		if (peakDecibelL != null) {
			mPeakDecibelL = peakDecibelL.getValue();
		}
		
		RecordingControlVariable.PeakDecibelR peakDecibelR = lastChange.getEventedValue(instanceId, RecordingControlVariable.PeakDecibelR.class);
		if (peakDecibelR != null) {
			mPeakDecibelR = peakDecibelR.getValue();
		}
		
		RecordingControlVariable.PeakHoldLevelL peakHoldLevelL = lastChange.getEventedValue(instanceId, RecordingControlVariable.PeakHoldLevelL.class);
		if (peakHoldLevelL != null) {
			mPeakHoldLevelL = peakHoldLevelL.getValue();
		}
		
		RecordingControlVariable.PeakHoldLevelR peakHoldLevelR = lastChange.getEventedValue(instanceId, RecordingControlVariable.PeakHoldLevelR.class);
		if (peakHoldLevelR != null) {
			mPeakHoldLevelR = peakHoldLevelR.getValue();
		}
		
		RecordingControlVariable.PeakHoldDecibelL peakHoldDecibelL = lastChange.getEventedValue(instanceId, RecordingControlVariable.PeakHoldDecibelL.class);
		if (peakHoldDecibelL != null) {
			mPeakHoldDecibelL = peakHoldDecibelL.getValue();
		}
		
		RecordingControlVariable.PeakHoldDecibelR peakHoldDecibelR = lastChange.getEventedValue(instanceId, RecordingControlVariable.PeakHoldDecibelR.class);
		if (peakHoldDecibelR != null) {
			mPeakHoldDecibelR = peakHoldDecibelR.getValue();
		}
		
		// The OverPeak flags are Boolean, so null (not evented) stays distinct from false.
		RecordingControlVariable.OverPeakL overPeakL = lastChange.getEventedValue(instanceId, RecordingControlVariable.OverPeakL.class);
		if (overPeakL != null) {
			mOverPeakL = overPeakL.getValue();
		}
		
		RecordingControlVariable.OverPeakR overPeakR = lastChange.getEventedValue(instanceId, RecordingControlVariable.OverPeakR.class);
		if (overPeakR != null) {
			mOverPeakR = overPeakR.getValue();
		}
		
		RecordingControlVariable.BookmarkCount bookmarkCount = lastChange.getEventedValue(instanceId, RecordingControlVariable.BookmarkCount.class);
		if (bookmarkCount != null) {
			mBookmarkCount = bookmarkCount.getValue();
		}
		
		RecordingControlVariable.RecorderAlertCode recorderAlertCode = lastChange.getEventedValue(instanceId, RecordingControlVariable.RecorderAlertCode.class);
		if (recorderAlertCode != null) {
			mRecorderAlertCode = recorderAlertCode.getValue();
		}
		
		RecordingControlVariable.RecorderAlertMessage recorderAlertMessage = lastChange.getEventedValue(instanceId, RecordingControlVariable.RecorderAlertMessage.class);
		if (recorderAlertMessage != null) {
			mRecorderAlertMessage = recorderAlertMessage.getValue();
		}
	}
	
	/**
	 * Convenience form for instance 0.
	 */
	public RecordingControlLastChange(LastChange lastChange) {
		this(new UnsignedIntegerFourBytes(0), lastChange);
	}

	/**
	 * Each getter returns the field as the constructor set it; null means the event carried no
	 * value for that variable on the chosen instance.
	 */
	public RecorderState getRecorderState() {
		return mRecorderState;
	}

	public UnsignedIntegerFourBytes getRecorderErrorCode() {
		return mRecorderErrorCode;
	}

	public String getCurrentFileName() {
		return mCurrentFileName;
	}

	public UnsignedIntegerFourBytes getCurrentTrack() {
		return mCurrentTrack;
	}

	public String getCurrentRecTime() {
		return mCurrentRecTime;
	}

	public String getTotalRecTime() {
		return mTotalRecTime;
	}

	public String getAvailableRecTime() {
		return mAvailableRecTime;
	}

	public UnsignedIntegerTwoBytes getCurrentPreRecTime() {
		return mCurrentPreRecTime;
	}

	public Double getPeakLevelL() {
		return mPeakLevelL;
	}

	public Double getPeakLevelR() {
		return mPeakLevelR;
	}

	public Double getPeakDecibelL() {
		return mPeakDecibelL;
	}

	public Double getPeakDecibelR() {
		return mPeakDecibelR;
	}

	public Double getPeakHoldLevelL() {
		return mPeakHoldLevelL;
	}

	public Double getPeakHoldLevelR() {
		return mPeakHoldLevelR;
	}

	public Double getPeakHoldDecibelL() {
		return mPeakHoldDecibelL;
	}

	public Double getPeakHoldDecibelR() {
		return mPeakHoldDecibelR;
	}

	public Boolean getOverPeakL() {
		return mOverPeakL;
	}

	public Boolean getOverPeakR() {
		return mOverPeakR;
	}

	public UnsignedIntegerFourBytes getBookmarkCount() {
		return mBookmarkCount;
	}

	public UnsignedIntegerFourBytes getRecorderAlertCode() {
		return mRecorderAlertCode;
	}

	/**
	 * Can be null even when getRecorderAlertCode is not, because the two are looked up separately.
	 */
	public String getRecorderAlertMessage() {
		return mRecorderAlertMessage;
	}
}
