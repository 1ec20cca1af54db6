/*
 * Holds fixed recording parameters: PCM and DSD rates, bit depths, and minimum, maximum and
 * default values for gain, low-cut filter and limiter settings. The class has no methods. The
 * shown model classes never check their values against these bounds.
 */
package com.pribenix.upnp.service.recordermanagement.model;

public class RecorderConstants {
    /**
     * PCM rates are given in Hz, so 44100 is the 44.1 kHz rate.
     */
    public final static int REC_PCM_FREQ_44_1_KHZ = 44100;
    public final static int REC_PCM_FREQ_48_KHZ = 48000;
    public final static int REC_PCM_FREQ_88_2_KHZ = 88200;
    public final static int REC_PCM_FREQ_96_KHZ = 96000;
    public final static int REC_PCM_FREQ_176_KHZ = 176400;
    public final static int REC_PCM_FREQ_192_KHZ = 192000;
    public final static int REC_PCM_FREQ_352_KHZ = 352800;
    public final static int REC_PCM_FREQ_384_KHZ = 384000;

    public final static int REC_PCM_BITDEPTH_16 = 16;
    public final static int REC_PCM_BITDEPTH_24 = 24;
    public final static int REC_PCM_BITDEPTH_32 = 32;

    /**
     * The DSD rate values overlap the PCM ones: 176400 equals REC_PCM_FREQ_176_KHZ and 352800
     * equals REC_PCM_FREQ_352_KHZ. A rate alone therefore does not tell the two apart, and the
     * format must be known separately.
     */
    public final static int REC_DSD_FREQ_2_8_MHZ = 176400;
    public final static int REC_DSD_FREQ_5_6_MHZ = 352800;
    public final static int REC_DSD_FREQ_11_2_MHZ = 705600;

    public final static int REC_DSD_BITDEPTH_28 = 28;
    public final static int REC_DSD_BITDEPTH_56 = 56;
    public final static int REC_DSD_BITDEPTH_112 = 112;

    /**
     * The default of 110 lies inside 0 to 150. The maximum fits the unsigned two-byte type that
     * GainInfo uses for volume gain.
     */
    public final static int MIN_VOL_GAIN = 0;
    public final static int MAX_VOL_GAIN = 150;
    public final static int DEFAULT_VOL_GAIN = 110;

    /**
     * The preamp default of 15 lies inside the 0 to 18 range. GainInfo's setters accept values
     * outside it.
     */
    public final static int MIN_PREAMP_GAIN = 0;
    public final static int MAX_PREAMP_GAIN = 18;
    public final static int DEFAULT_PREAMP_GAIN = 15;

    public final static int MIN_LOW_CUT_FILTER_FREQ = 40;
    public final static int MAX_LOW_CUT_FILTER_FREQ = 240;

    public final static int MIN_LOW_CUT_FILTER_SLOPE = 6;
    public final static int MAX_LOW_CUT_FILTER_SLOPE = 24;

    /**
     * These are the only negative constants, so a field holding the limiter threshold needs a
     * signed type, unlike the unsigned wrappers in GainInfo and DeviceInfo.
     */
    public final static int MIN_LIMITER_THRESHOLD = -10;
    public final static int MAX_LIMITER_THRESHOLD = 0;

    public final static int MIN_LIMITER_RATIO = 2;
    public final static int MAX_LIMITER_RATIO = 20;

    public final static int MIN_LIMITER_ATTACK_TIME = 1;
    public final static int MAX_LIMITER_ATTACK_TIME = 1000;

    public final static int MIN_LIMITER_RELEASE_TIME = 10;
    public final static int MAX_LIMITER_RELEASE_TIME = 2000;
}
