/*
 * Holds the left and right peak-hold levels, their decibel forms and the overload flags of a
 * recording meter. It starts at level 0.0, -96.0 dB and no overload, and can be filled from
 * explicit values or from six named action output arguments. RecordingInfo.setPeakHoldInfo copies
 * all six fields at once. The setters take primitives, so only the constructors can leave a field
 * null.
 */
package com.pribenix.upnp.service.recordingcontrol.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;

/**
 * 녹음 레벨 HOLD 정보
 * 
 */
public class RecordingPeakHoldInfo {
	
	// 기본 peak 값
	public static final double DEFAULT_PEAK_LEVEL = 0.0;
	
	// 기본 peak 값 (데시벨)
	public static final double DEFAULT_PEAK_DECIBEL = -96.0;
	
	// Peak Hold 레벨
	private Double mPeakHoldLevelL;
	private Double mPeakHoldLevelR;
	
	// Peak Hold 레벨 (데시벨)
	private Double mPeakHoldDecibelL;
	private Double mPeakHoldDecibelR;
	
	// Peak 오버 여부
	private Boolean mOverPeakL;
	private Boolean mOverPeakR;
	
	
	/**
	 * Uses the same defaults as RecordingPeakInfo and RecordingInfo, so a fresh hold reading
	 * matches a fresh peak reading.
	 */
	public RecordingPeakHoldInfo() {
		mPeakHoldLevelL = DEFAULT_PEAK_LEVEL;
		mPeakHoldLevelR = DEFAULT_PEAK_LEVEL;
		mPeakHoldDecibelL = DEFAULT_PEAK_DECIBEL;
		mPeakHoldDecibelR = DEFAULT_PEAK_DECIBEL;
		mOverPeakL = false;
		mOverPeakR = false;
	}
	
	/**
	 * Stores the arguments as given; a null value stays null and is returned by the matching
	 * getter.
	 */
	public RecordingPeakHoldInfo(Double peakHoldLevelL, Double peakHoldLevelR, Double peakHoldDecibelL,
			Double peakHoldDecibelR, Boolean overPeakL, Boolean overPeakR) {
		mPeakHoldLevelL = peakHoldLevelL;
		mPeakHoldLevelR = peakHoldLevelR;
		mPeakHoldDecibelL = peakHoldDecibelL;
		mPeakHoldDecibelR = peakHoldDecibelR;
		mOverPeakL = overPeakL;
		mOverPeakR = overPeakR;
	}
	
	/**
	 * Reads PeakHoldLevelL/R, PeakHoldDecibelL/R and OverPeakL/R. Each key must be present, and a
	 * non-null value of the wrong type raises ClassCastException.
	 */
	public RecordingPeakHoldInfo(Map<String, ActionArgumentValue> outputArgumentInfoMap) {
		this(
			(Double) outputArgumentInfoMap.get("PeakHoldLevelL").getValue(),
			(Double) outputArgumentInfoMap.get("PeakHoldLevelR").getValue(),
			(Double) outputArgumentInfoMap.get("PeakHoldDecibelL").getValue(),
			(Double) outputArgumentInfoMap.get("PeakHoldDecibelR").getValue(),
			(Boolean) outputArgumentInfoMap.get("OverPeakL").getValue(),
			(Boolean) outputArgumentInfoMap.get("OverPeakR").getValue()
		);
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

	/**
	 * The value is autoboxed, so it is never null, and it is stored without a range check.
	 */
	public void setPeakHoldLevelL(double peakHoldLevelL) {
		mPeakHoldLevelL = peakHoldLevelL;
    }
	
	public void setPeakHoldLevelR(double peakHoldLevelR) {
		mPeakHoldLevelR = peakHoldLevelR;
    }
	
	public void setPeakHoldDecibelL(double peakHoldDecibelL) {
		mPeakHoldDecibelL = peakHoldDecibelL;
    }
	
	public void setPeakHoldDecibelR(double peakHoldDecibelR) {
		mPeakHoldDecibelR = peakHoldDecibelR;
    }
	
	/**
	 * The flags are autoboxed from primitive booleans, so a flag set through these setters is
	 * never null.
	 */
	public void setOverPeakL(boolean overPeakL) {
		mOverPeakL = overPeakL;
    }
	
	public void setOverPeakR(boolean overPeakR) {
		mOverPeakR = overPeakR;
    }
}
