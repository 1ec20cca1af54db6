/*
 * Holds the current, total and available recording times as text, plus the prerecord time as an
 * unsigned two-byte number. It starts at "00:00:00" and zero, and can be filled from explicit
 * values or from four named action output arguments. The time setters replace null or empty text
 * with the default, but the constructors store whatever they receive. RecordingInfo.setTimeInfo
 * copies all four fields at once.
 */
package com.pribenix.upnp.service.recordingcontrol.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * 녹음 시간 정보
 * 
 */
public class RecordingTimeInfo {
	
	// 기본 녹음 시간 - 00:00:00
		public static final String DEFAULT_REC_TIME = "00:00:00";
	
	// 현재 녹음 시간
	private String mCurrentRecTime;
	
	// 총 녹음 시간
	private String mTotalRecTime;
	
	// 가용 녹음 시간
	private String mAvailableRecTime;
	
	// 현재 자동 녹음(Prerecord) 시간
	private UnsignedIntegerTwoBytes mCurrentPreRecTime;
	
	
	public RecordingTimeInfo() {
		mCurrentRecTime = DEFAULT_REC_TIME;
		mTotalRecTime = DEFAULT_REC_TIME;
		mAvailableRecTime = DEFAULT_REC_TIME;
		mCurrentPreRecTime = new UnsignedIntegerTwoBytes(0);
	}
	
	/**
	 * Stores the arguments unchanged, so a null or empty time passed here skips the setters'
	 * DEFAULT_REC_TIME fallback.
	 */
	public RecordingTimeInfo(String currentRecTime, String totalRecTime, String availableRecTime,
			UnsignedIntegerTwoBytes currentPreRecTime) {
		mCurrentRecTime = currentRecTime;
		mTotalRecTime = totalRecTime;
		mAvailableRecTime = availableRecTime;
		mCurrentPreRecTime = currentPreRecTime;
	}
	
	/**
	 * Reads CurrentRecTime, TotalRecTime, AvailableRecTime and CurrentPreRecTime. Every key must
	 * be present, and the prerecord value must be an UnsignedIntegerTwoBytes.
	 */
	public RecordingTimeInfo(Map<String, ActionArgumentValue> outputArgumentInfoMap) {
		this(
			(String) outputArgumentInfoMap.get("CurrentRecTime").getValue(),
			(String) outputArgumentInfoMap.get("TotalRecTime").getValue(),
			(String) outputArgumentInfoMap.get("AvailableRecTime").getValue(),
			(UnsignedIntegerTwoBytes) outputArgumentInfoMap.get("CurrentPreRecTime").getValue()
		);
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
	
	/**
	 * Null or empty text becomes DEFAULT_REC_TIME. Any other string, for example "5", is kept
	 * without checking its format.
	 */
	public void setCurrentRecTime(String currentRecTime) {
		if (currentRecTime == null || currentRecTime.isEmpty())
			mCurrentRecTime = DEFAULT_REC_TIME;
		else
			mCurrentRecTime = currentRecTime;
    }
	
	public void setTotalRecTime(String totalRecTime) {
		if (totalRecTime == null || totalRecTime.isEmpty())
			mTotalRecTime = DEFAULT_REC_TIME;
		else
			mTotalRecTime = totalRecTime;
    }
	
	public void setAvailableRecTime(String availableRecTime) {
		if (availableRecTime == null || availableRecTime.isEmpty())
			mAvailableRecTime = DEFAULT_REC_TIME;
		else
			mAvailableRecTime = availableRecTime;
    }
	
	/**
	 * Wraps the int in a new unsigned two-byte value, the same way the default constructor creates
	 * its zero.
	 */
	public void setCurrentPreRecTime(int currentPreRecTime) {
		mCurrentPreRecTime = new UnsignedIntegerTwoBytes(currentPreRecTime);
    }
}
