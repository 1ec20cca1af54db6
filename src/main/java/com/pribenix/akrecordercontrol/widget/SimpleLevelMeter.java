package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Simple LevelMeter with same features as {@link BaseLevelMeter} plus
 * specific methods that deal with amplitude domain.
 */
public class SimpleLevelMeter extends BaseLevelMeter {

    /**
     * Minimum amplitude for calculations.
     */
    protected final double MIN_AMPLITUDE = 1d;

    /**
     * Maximum amplitude for 16bit offset, scale amplitude to std 1.0
     */
    protected final double MAX_AMPLITUDE = Short.MAX_VALUE + 1.0d;

    /**
     * Default amplitude
     */
    public static final double DEFAULT_AMPLITUDE = 0d;

    /**
     * Over peak amplitude
     */
    public static final double OVER_PEAK_AMPLITUDE = (double) Short.MAX_VALUE;

    protected double mPeakAmplitude;
    protected double mPeakHoldAmplitude;

    public SimpleLevelMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleLevelMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        super.initAttributes(attrs, defStyle);
        // The drawing range runs from the RMS of the minimum to that of the maximum amplitude,
        // about 0.0055 to 1.0, so every converted value falls inside it. Both limits are constant
        // expressions, so they already hold their values even if this runs from a superclass
        // constructor.
        this.setRange(convertAmplitudeToRms(MIN_AMPLITUDE),
                convertAmplitudeToRms(MAX_AMPLITUDE));
        setDefaultPeakAmplitude();
    }

    /**
     * Sets default peak amplitude.
     */
    public void setDefaultPeakAmplitude() {
        setPeakAmplitude(DEFAULT_AMPLITUDE, DEFAULT_AMPLITUDE, false, false);
    }

    /**
     * Sets peak amplitude.
     *
     * @param peakAmplitude
     *            Peak amplitude.
     * @param peakHoldAmplitude
     *            Peak hold amplitude.
     * @param showPeak
     *            Over peak flag for the peak.
     * @param showPeakHold
     *            Over peak flag for the peak hold.
     */
    public void setPeakAmplitude(double peakAmplitude,
            double peakHoldAmplitude, boolean showPeak, boolean showPeakHold) {

        // Raw amplitudes are kept as given; only the square-root-scaled values go to the base
        // meter.
        mPeakAmplitude = peakAmplitude;
        mPeakHoldAmplitude = peakHoldAmplitude;

        double peakValue = convertAmplitudeToRms(peakAmplitude);
        double peakHoldValue = convertAmplitudeToRms(peakHoldAmplitude);

        setPeakValue(peakValue, peakHoldValue, showPeak, showPeakHold);
    }

    /**
     * Returns dB value for give amplitude.
     *
     * @param amplitude
     *            Input amplitude.
     * @return dB value for amplitude.
     */
    protected double convertAmplitudeTodB(double amplitude) {
        double result = 0;

        if (amplitude <= 0d) {
            result = -96.0;
        } else {
            // Decibels relative to 32768: 32768 gives 0 dB, 16384 about -6.02 dB, 1 about -90.3
            // dB. Non-positive input, or a ratio whose logarithm comes out infinite, is floored at
            // -96.
            result = 20d * Math.log10(amplitude / MAX_AMPLITUDE);
            if (Double.isInfinite(result)) {
                result = -96.d;
            }
        }

        return result;
    }

    /**
     * Converts amplitude to Root Mean Square value that will be used for level
     * drawing.
     *
     * @param amplitude
     *            Amplitude that will be converted.
     * @return Root Mean Square value for given amplitude
     */
    protected double convertAmplitudeToRms(double amplitude) {
        // Clamps to [1, 32768], scales to 0..1, then takes the square root, e.g. 8192 -> 0.25 ->
        // 0.5. Zero and negative input give the same result as 1.
        double result = Math.min(
                Math.max(MIN_AMPLITUDE, amplitude), MAX_AMPLITUDE)
                / MAX_AMPLITUDE;
        return Math.sqrt(result);
    }
}
