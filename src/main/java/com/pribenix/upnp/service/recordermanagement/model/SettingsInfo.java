/*
 * Holds one recorder's settings as a mutable value object, with each setting stored in the type
 * its UPnP action argument uses. It can be built three ways: with the field defaults, from
 * explicit values, or from a map of named action argument values. Setters take plain ints and
 * booleans and wrap each numeric value, except the limiter threshold, in a new jUPnP unsigned
 * integer. Enum setters turn null into the matching UNKNOWN constant.
 */
package com.pribenix.upnp.service.recordermanagement.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

public class SettingsInfo
{
	/**
	 * These initializers are the defaults that only the no-argument constructor keeps, because the
	 * other two constructors overwrite every field.
	 */
	private RecordFormat mFormat = RecordFormat.WAV;
	private UnsignedIntegerTwoBytes mBitdepth = new UnsignedIntegerTwoBytes(RecorderConstants.REC_PCM_BITDEPTH_24);
	private UnsignedIntegerFourBytes mSamplerate = new UnsignedIntegerFourBytes(RecorderConstants.REC_PCM_FREQ_96_KHZ);
	private UnsignedIntegerFourBytes mSamplerate32 = new UnsignedIntegerFourBytes(RecorderConstants.REC_PCM_FREQ_352_KHZ);
	private UnsignedIntegerFourBytes mSamplerateDSD = new UnsignedIntegerFourBytes(RecorderConstants.REC_DSD_FREQ_2_8_MHZ);
	private RecordInput mInput = RecordInput.MIC;
	private Boolean mPreRecording = false;
	private UnsignedIntegerTwoBytes mPreRecTime = new UnsignedIntegerTwoBytes(5);
	private RecordStorage mRecStorage = RecordStorage.INTERNAL;
	private Boolean mLimiter = false;
	/**
	 * The limiter threshold is the only numeric setting held as a signed Integer rather than a
	 * jUPnP unsigned type, so negative values fit.
	 */
	private Integer mLimiterThresh = 0;
	private UnsignedIntegerFourBytes mLimiterRatio = new UnsignedIntegerFourBytes(0);
	private UnsignedIntegerFourBytes mLimiterAttackTime = new UnsignedIntegerFourBytes(0);
	private UnsignedIntegerFourBytes mLimiterReleaseTime = new UnsignedIntegerFourBytes(0);
	private Boolean mLowCutFilter = false;
	private UnsignedIntegerFourBytes mLowCutFreq = new UnsignedIntegerFourBytes(0);
	private UnsignedIntegerFourBytes mLowCutSlope = new UnsignedIntegerFourBytes(0);
	private Boolean mPhantomPow = false;
	private RecordChannel mChannel = RecordChannel.STEREO;
	private UnsignedIntegerFourBytes mAES3Format = new UnsignedIntegerFourBytes(0x10);
	private RecordPeakHold mPeakHold = RecordPeakHold.AUTO;
	private Boolean mAutoHold = false;
	private UnsignedIntegerFourBytes mAutoHoldTime = new UnsignedIntegerFourBytes(0);
	private Boolean mMonitoring = false;

	public SettingsInfo(){}
	
	/**
	 * Assigns each argument as given, with no null checks. Unlike the enum setters it does not
	 * swap null for UNKNOWN, so a null argument is stored and later returned by its getter.
	 */
	public SettingsInfo(RecordFormat format, UnsignedIntegerTwoBytes bitdepth, UnsignedIntegerFourBytes samplerate, UnsignedIntegerFourBytes samplerate32, UnsignedIntegerFourBytes samplerateDSD, RecordInput input, Boolean preRecording, UnsignedIntegerTwoBytes preRecTime, RecordStorage recStorage, Boolean limiter, Integer limiterThresh, UnsignedIntegerFourBytes limiterRatio, UnsignedIntegerFourBytes limiterAttackTime, UnsignedIntegerFourBytes limiterReleaseTime, Boolean lowCutFilter, UnsignedIntegerFourBytes lowCutFreq, UnsignedIntegerFourBytes lowCutSlope, Boolean phantomPow, RecordChannel channel, UnsignedIntegerFourBytes aes3Format, RecordPeakHold peakHold, Boolean autoHold, UnsignedIntegerFourBytes autoHoldTime, Boolean monitoring) {
		this.mFormat = format;
		this.mBitdepth = bitdepth;
		this.mSamplerate = samplerate;
		this.mSamplerate32 = samplerate32;
		this.mSamplerateDSD = samplerateDSD;
		this.mInput = input;
		this.mPreRecording = preRecording;
		this.mPreRecTime = preRecTime;
		this.mRecStorage = recStorage;
		this.mLimiter = limiter;
		this.mLimiterThresh = limiterThresh;
		this.mLimiterRatio = limiterRatio;
		this.mLimiterAttackTime = limiterAttackTime;
		this.mLimiterReleaseTime = limiterReleaseTime;
		this.mLowCutFilter = lowCutFilter;
		this.mLowCutFreq = lowCutFreq;
		this.mLowCutSlope = lowCutSlope;
		this.mPhantomPow = phantomPow;
		this.mChannel = channel;
		this.mAES3Format = aes3Format;
		this.mPeakHold = peakHold;
		this.mAutoHold = autoHold;
		this.mAutoHoldTime = autoHoldTime;
		this.mMonitoring = monitoring;
	}

	/**
	 * Reads 24 fixed argument names and ignores any other keys. If a name is missing, get returns
	 * null and the getValue call throws NullPointerException. A value of the wrong runtime type
	 * fails its cast with ClassCastException. The five String-valued arguments (Format, Input,
	 * RecStorage, Channel, PeakHold) go through each enum's valueOrUnknownOf; the others are cast
	 * straight to the field type. For example, a "Bitdepth" argument holding an
	 * UnsignedIntegerTwoBytes of 24 ends up as mBitdepth unchanged.
	 */
	public SettingsInfo(Map<String, ActionArgumentValue> argMap) {
		this( RecordFormat.valueOrUnknownOf((String) argMap.get("Format").getValue()),
				(UnsignedIntegerTwoBytes) argMap.get("Bitdepth").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("Samplerate").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("Samplerate32").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("SamplerateDSD").getValue(),
				RecordInput.valueOrUnknownOf((String) argMap.get("Input").getValue()),
				(Boolean) argMap.get("PreRecording").getValue(),
				(UnsignedIntegerTwoBytes) argMap.get("PreRecTime").getValue(),
				RecordStorage.valueOrUnknownOf((String) argMap.get("RecStorage").getValue()),
				(Boolean) argMap.get("Limiter").getValue(),
				(Integer) argMap.get("LimiterThresh").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("LimiterRatio").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("LimiterAttackTime").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("LimiterReleaseTime").getValue(),
				(Boolean) argMap.get("LowCutFilter").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("LowCutFreq").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("LowCutSlope").getValue(),
				(Boolean) argMap.get("PhantomPow").getValue(),
				RecordChannel.valueOrUnknownOf((String) argMap.get("Channel").getValue()),
				(UnsignedIntegerFourBytes) argMap.get("AES3Format").getValue(),
				RecordPeakHold.valueOrUnknownOf((String) argMap.get("PeakHold").getValue()),
				(Boolean) argMap.get("AutoHold").getValue(),
				(UnsignedIntegerFourBytes) argMap.get("AutoHoldTime").getValue(),
				(Boolean) argMap.get("Monitoring").getValue());
	}

	/**
	 * Each getter returns the stored object itself, not a copy, and may return null after the
	 * explicit constructor.
	 */
	public RecordFormat getFormat() {
		return mFormat;
	}

	public UnsignedIntegerTwoBytes getBitdepth() {
		return mBitdepth;
	}

	public UnsignedIntegerFourBytes getSamplerate() {
		return mSamplerate;
	}

	public UnsignedIntegerFourBytes getSamplerate32() {
		return mSamplerate32;
	}

	public UnsignedIntegerFourBytes getSamplerateDSD() {
		return mSamplerateDSD;
	}
	
	public RecordInput getInput() {
		return mInput;
	}

	public Boolean getPreRecording() {
		return mPreRecording;
	}

	public UnsignedIntegerTwoBytes getPreRecTime() {
		return mPreRecTime;
	}

	public RecordStorage getRecStorage() {
		return mRecStorage;
	}

	public Boolean getLimiter() {
		return mLimiter;
	}

	public Integer getLimiterThresh() {
		return mLimiterThresh;
	}

	public UnsignedIntegerFourBytes getLimiterRatio() {
		return mLimiterRatio;
	}

	public UnsignedIntegerFourBytes getLimiterAttackTime() {
		return mLimiterAttackTime;
	}

	public UnsignedIntegerFourBytes getLimiterReleaseTime() {
		return mLimiterReleaseTime;
	}

	public Boolean getLowCutFilter() {
		return mLowCutFilter;
	}

	/**
	 * The getter and setter names spell out "Frequency", but the field and the map key use
	 * "LowCutFreq".
	 */
	public UnsignedIntegerFourBytes getLowCutFrequency() {
		return mLowCutFreq;
	}

	public UnsignedIntegerFourBytes getLowCutSlope() {
		return mLowCutSlope;
	}

	public Boolean getPhantomPow() {
		return mPhantomPow;
	}

	public RecordChannel getChannel() {
		return mChannel;
	}

	public UnsignedIntegerFourBytes getAES3Format() {
		return mAES3Format;
	}

	public RecordPeakHold getPeakHold() {
		return mPeakHold;
	}

	public Boolean getAutoHold() {
		return mAutoHold;
	}

	public UnsignedIntegerFourBytes getAutoHoldTime() {
		return mAutoHoldTime;
	}

	public Boolean getMonitoring() {
		return mMonitoring;
	}
	
	// Setters
	public void setFormat(RecordFormat mFormat) {
		// A null format becomes RecordFormat.UNKNOWN, so the field stays non-null after this
		// setter. setInput, setRecStorage, setChannel and setPeakHold follow the same rule.
		if(mFormat == null) {
			this.mFormat = RecordFormat.UNKNOWN;
		} else {
			this.mFormat = mFormat;
		}
	}
	/**
	 * Builds a new two-byte unsigned value instead of changing the old one, so an object returned
	 * earlier by getBitdepth is left as it was.
	 */
	public void setBitdepth(int mBitdepth) {
		this.mBitdepth = new UnsignedIntegerTwoBytes(mBitdepth);
	}
	public void setSamplerate(int mSamplerate) {
		// The three sample rates each get their own four-byte field, so setting one leaves the
		// other two untouched.
		this.mSamplerate = new UnsignedIntegerFourBytes(mSamplerate);
	}
	public void setSamplerate32(int mSamplerate32) {
		this.mSamplerate32 = new UnsignedIntegerFourBytes(mSamplerate32);
	}
	public void setSamplerateDSD(int mSamplerateDSD) {
		this.mSamplerateDSD = new UnsignedIntegerFourBytes(mSamplerateDSD);
	}
	public void setInput(RecordInput mInput) {
		if(mInput == null) {
			this.mInput = RecordInput.UNKNOWN;
		} else {
			this.mInput = mInput;
		}
	}
	public void setPreRecording(boolean mPreRecording) {
		this.mPreRecording = mPreRecording;
	}
	/**
	 * Like bitdepth, the pre-recording time is wrapped as a two-byte unsigned value, while the
	 * remaining int settings use four bytes.
	 */
	public void setPreRecTime(int mPreRecTime) {
		this.mPreRecTime = new UnsignedIntegerTwoBytes(mPreRecTime);
	}
	public void setRecStorage(RecordStorage mRecStorage) {
		if(mRecStorage == null) {
			this.mRecStorage = RecordStorage.UNKNOWN;
		} else {
			this.mRecStorage = mRecStorage;
		}
	}
	public void setLimiter(boolean mLimiter) {
		this.mLimiter = mLimiter;
	}
	public void setLimiterThresh(int mLimiterThresh) {
		// Stored directly with no wrapping or range check, so any int, including a negative one,
		// is kept as given.
		this.mLimiterThresh = mLimiterThresh;
	}
	public void setLimiterRatio(int mLimiterRatio) {
		this.mLimiterRatio = new UnsignedIntegerFourBytes(mLimiterRatio);
	}
	public void setLimiterAttackTime(int mLimiterAttackTime) {
		this.mLimiterAttackTime = new UnsignedIntegerFourBytes(mLimiterAttackTime);
	}
	public void setLimiterReleaseTime(int mLimiterReleaseTime) {
		this.mLimiterReleaseTime = new UnsignedIntegerFourBytes(mLimiterReleaseTime);
	}
	public void setLowCutFilter(boolean mLowCutFilter) {
		this.mLowCutFilter = mLowCutFilter;
	}
	public void setLowCutFrequency(int mLowCutFrequency) {
		this.mLowCutFreq = new UnsignedIntegerFourBytes(mLowCutFrequency);
	}
	public void setLowCutSlope(int mLowCutSlope) {
		this.mLowCutSlope = new UnsignedIntegerFourBytes(mLowCutSlope);
	}
	public void setPhantomPow(boolean mPhantomPow) {
		this.mPhantomPow = mPhantomPow;
	}
	public void setChannel(RecordChannel mChannel) {
		if(mChannel == null) {
			this.mChannel = RecordChannel.UNKNOWN;
		} else {
			this.mChannel = mChannel;
		}
	}
	/**
	 * Takes the raw int and wraps it the same way as the other four-byte settings, replacing the
	 * 0x10 default.
	 */
	public void setAES3Format(int mAES3Format) {
		this.mAES3Format = new UnsignedIntegerFourBytes(mAES3Format);
	}
	public void setPeakHold(RecordPeakHold mPeakHold) {
		if(mPeakHold == null) {
			this.mPeakHold = RecordPeakHold.UNKNOWN;
		} else {
			this.mPeakHold = mPeakHold;
		}
	}
	public void setAutoHold(boolean mAutoHold) {
		this.mAutoHold = mAutoHold;
	}
	public void setAutoHoldTime(int mAutoHoldTime) {
		this.mAutoHoldTime = new UnsignedIntegerFourBytes(mAutoHoldTime);
	}
	public void setMonitoring(boolean mMonitoring) {
		this.mMonitoring = mMonitoring;
	}
}
