/*
 * Holds the current left and right peak levels and their decibel forms. They start at 0.0 and
 * -96.0 and are filled from explicit values or from the PeakLevelL/R and PeakDecibelL/R output
 * arguments of an action. RecordingInfo.setPeakInfo copies all four at once.
 */
package com.pribenix.upnp.service.recordingcontrol.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;

/**
 * 녹음 레벨 정보
 * 
 */
public class RecordingPeakInfo {
	
	// 기본 peak 값
	public static final double DEFAULT_PEAK_LEVEL = 0.0;
	
	// 기본 peak 값 (데시벨)
	public static final double DEFAULT_PEAK_DECIBEL = -96.0;
	
	// Peak 레벨
	private Double mPeakLevelL;
	private Double mPeakLevelR;
	
	// Peak 레벨 (데시벨)
	private Double mPeakDecibelL;
	private Double mPeakDecibelR;
	
	
	public RecordingPeakInfo() {
		mPeakLevelL = DEFAULT_PEAK_LEVEL;
		mPeakLevelR = DEFAULT_PEAK_LEVEL;
		mPeakDecibelL = DEFAULT_PEAK_DECIBEL;
		mPeakDecibelR = DEFAULT_PEAK_DECIBEL;
	}
	
	/**
	 * Stores the arguments as given, null included. Nothing checks that a level and its decibel
	 * value match.
	 */
	public RecordingPeakInfo(Double peakLevelL, Double peakLevelR, Double peakDecibelL, Double peakDecibelR) {
		mPeakLevelL = peakLevelL;
		mPeakLevelR = peakLevelR;
		mPeakDecibelL = peakDecibelL;
		mPeakDecibelR = peakDecibelR;
	}
	
	/**
	 * All four keys must be present, and each non-null value must be a Double, or construction
	 * fails.
	 */
	public RecordingPeakInfo(Map<String, ActionArgumentValue> outputArgumentInfoMap) {
		this(
			(Double) outputArgumentInfoMap.get("PeakLevelL").getValue(),
			(Double) outputArgumentInfoMap.get("PeakLevelR").getValue(),
			(Double) outputArgumentInfoMap.get("PeakDecibelL").getValue(),
			(Double) outputArgumentInfoMap.get("PeakDecibelR").getValue()
		);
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

	/**
	 * The setters autobox the primitive argument, so they never store null and do not check its
	 * range.
	 */
	public void setPeakLevelL(double peakLevelL) {
		mPeakLevelL = peakLevelL;
    }
	
	public void setPeakLevelR(double peakLevelR) {
		mPeakLevelR = peakLevelR;
    }
	
	public void setPeakDecibelL(double peakDecibelL) {
		mPeakDecibelL = peakDecibelL;
    }
	
	public void setPeakDecibelR(double peakDecibelR) {
		mPeakDecibelR = peakDecibelR;
    }
}
