/*
 * Holds the recorder settings the app has sent but the recorder has not yet reported back, one
 * field per setting. A settings screen sets a field when it sends a value and sets it back to null
 * once the recorder reports that value, as RecStorageSettingsFragment does for the storage; until
 * then that screen ignores other reports for the setting. Every field has an object type, boxed
 * Boolean and Integer included, so null can stand for nothing pending. clear resets every field at
 * once.
 */
package com.pribenix.akrecordercontrol.settings;

import com.pribenix.upnp.service.recordermanagement.model.RecordChannel;
import com.pribenix.upnp.service.recordermanagement.model.RecordFormat;
import com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold;
import com.pribenix.upnp.service.recordermanagement.model.RecordStorage;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * Settings sent to the recorder and not yet reported back by it. A null field means nothing is
 * pending for that setting.
 */
public class RequestedSettingsInfo {
	private RecordFormat mFormat = null;
	/**
	 * Unsigned two-byte value, as is mPreRecTime; the other unsigned numbers here are four-byte
	 * values.
	 */
	private UnsignedIntegerTwoBytes mBitdepth = null;
	/**
	 * The three sample-rate fields are separate values, each pending on its own.
	 */
	private UnsignedIntegerFourBytes mSamplerate = null;
	private UnsignedIntegerFourBytes mSamplerate32 = null;
	private UnsignedIntegerFourBytes mSamplerateDSD = null;
	/**
	 * For the Boolean fields false is a pending value of its own; only null means nothing is
	 * pending.
	 */
	private Boolean mPreRecording = null;
	private UnsignedIntegerTwoBytes mPreRecTime = null;
	private RecordStorage mRecStorage = null;
	private Boolean mLimiter = null;
	/**
	 * The only signed number here; every other numeric setting uses an unsigned jUPnP type.
	 */
	private Integer mLimiterThresh = null;
	private UnsignedIntegerFourBytes mLimiterRatio = null;
	private UnsignedIntegerFourBytes mLimiterAttackTime = null;
	private UnsignedIntegerFourBytes mLimiterReleaseTime = null;
	private Boolean mLowCutFilter = null;
	private UnsignedIntegerFourBytes mLowCutFrequency = null;
	private UnsignedIntegerFourBytes mLowCutSlope = null;
	private Boolean mPhantomPow = null;
	private RecordChannel mChannel = null;
	private UnsignedIntegerFourBytes mAES3Format = null;
	private RecordPeakHold mPeakHold = null;
	private Boolean mAutoHold = null;
	private UnsignedIntegerFourBytes mAutoHoldTime = null;
	private Boolean mMonitoring = null;

	/**
	 * Drops every pending setting.
	 */
	public void clear() {
		// Afterwards every getter returns null, so a screen that checks for a pending value, like
		// RecStorageSettingsFragment, takes the recorder's next report of each setting as it is.
		mFormat = null;
		mBitdepth = null;
		mSamplerate = null;
		mSamplerate32 = null;
		mSamplerateDSD = null;
		mPreRecording = null;
		mPreRecTime = null;
		mRecStorage = null;
		mLimiter = null;
		mLimiterThresh = null;
		mLimiterRatio = null;
		mLimiterAttackTime = null;
		mLimiterReleaseTime = null;
		mLowCutFilter = null;
		mLowCutFrequency = null;
		mLowCutSlope = null;
		mPhantomPow = null;
		mChannel = null;
		mAES3Format = null;
		mPeakHold = null;
		mAutoHold = null;
		mAutoHoldTime = null;
		mMonitoring = null;
	}

	/**
	 * Getters return the pending value, or null when none is pending or after clear.
	 */
	public RecordFormat getFormat() {
		return mFormat;
	}

	public void setFormat(RecordFormat value) {
		mFormat = value;
	}

	public UnsignedIntegerTwoBytes getBitdepth() {
		return mBitdepth;
	}

	public void setBitdepth(UnsignedIntegerTwoBytes value) {
		mBitdepth = value;
	}

	public UnsignedIntegerFourBytes getSamplerate() {
		return mSamplerate;
	}

	public void setSamplerate(UnsignedIntegerFourBytes value) {
		mSamplerate = value;
	}

	public UnsignedIntegerFourBytes getSamplerate32() {
		return mSamplerate32;
	}

	public void setSamplerate32(UnsignedIntegerFourBytes value) {
		mSamplerate32 = value;
	}

	public UnsignedIntegerFourBytes getSamplerateDSD() {
		return mSamplerateDSD;
	}

	public void setSamplerateDSD(UnsignedIntegerFourBytes value) {
		mSamplerateDSD = value;
	}

	public Boolean getPreRecording() {
		return mPreRecording;
	}

	public void setPreRecording(Boolean value) {
		mPreRecording = value;
	}

	public UnsignedIntegerTwoBytes getPreRecTime() {
		return mPreRecTime;
	}

	public void setPreRecTime(UnsignedIntegerTwoBytes value) {
		mPreRecTime = value;
	}

	/**
	 * While this is null, the storage shown follows the recorder's report.
	 */
	public RecordStorage getRecStorage() {
		return mRecStorage;
	}

	/**
	 * RecStorageSettingsFragment passes null here once the recorder reports the storage it asked
	 * for.
	 */
	public void setRecStorage(RecordStorage value) {
		mRecStorage = value;
	}

	public Boolean getLimiter() {
		return mLimiter;
	}

	public void setLimiter(Boolean value) {
		mLimiter = value;
	}

	public Integer getLimiterThresh() {
		return mLimiterThresh;
	}

	public void setLimiterThresh(Integer value) {
		mLimiterThresh = value;
	}

	public UnsignedIntegerFourBytes getLimiterRatio() {
		return mLimiterRatio;
	}

	public void setLimiterRatio(UnsignedIntegerFourBytes value) {
		mLimiterRatio = value;
	}

	public UnsignedIntegerFourBytes getLimiterAttackTime() {
		return mLimiterAttackTime;
	}

	public void setLimiterAttackTime(UnsignedIntegerFourBytes value) {
		mLimiterAttackTime = value;
	}

	public UnsignedIntegerFourBytes getLimiterReleaseTime() {
		return mLimiterReleaseTime;
	}

	public void setLimiterReleaseTime(UnsignedIntegerFourBytes value) {
		mLimiterReleaseTime = value;
	}

	public Boolean getLowCutFilter() {
		return mLowCutFilter;
	}

	public void setLowCutFilter(Boolean value) {
		mLowCutFilter = value;
	}

	public UnsignedIntegerFourBytes getLowCutFrequency() {
		return mLowCutFrequency;
	}

	public void setLowCutFrequency(UnsignedIntegerFourBytes value) {
		mLowCutFrequency = value;
	}

	public UnsignedIntegerFourBytes getLowCutSlope() {
		return mLowCutSlope;
	}

	public void setLowCutSlope(UnsignedIntegerFourBytes value) {
		mLowCutSlope = value;
	}

	public Boolean getPhantomPow() {
		return mPhantomPow;
	}

	public void setPhantomPow(Boolean value) {
		mPhantomPow = value;
	}

	public RecordChannel getChannel() {
		return mChannel;
	}

	public void setChannel(RecordChannel value) {
		mChannel = value;
	}

	public UnsignedIntegerFourBytes getAES3Format() {
		return mAES3Format;
	}

	public void setAES3Format(UnsignedIntegerFourBytes value) {
		mAES3Format = value;
	}

	public RecordPeakHold getPeakHold() {
		return mPeakHold;
	}

	public void setPeakHold(RecordPeakHold value) {
		mPeakHold = value;
	}

	public Boolean getAutoHold() {
		return mAutoHold;
	}

	public void setAutoHold(Boolean value) {
		mAutoHold = value;
	}

	public UnsignedIntegerFourBytes getAutoHoldTime() {
		return mAutoHoldTime;
	}

	public void setAutoHoldTime(UnsignedIntegerFourBytes value) {
		mAutoHoldTime = value;
	}

	public Boolean getMonitoring() {
		return mMonitoring;
	}

	/**
	 * Passing null withdraws a pending monitoring value without touching the other fields.
	 */
	public void setMonitoring(Boolean value) {
		mMonitoring = value;
	}
}
