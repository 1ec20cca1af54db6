package com.pribenix.upnp.service.recordermanagement.lastchange;

import com.pribenix.upnp.model.types.EventedValueBoolean;
import com.pribenix.upnp.model.types.EventedValueInteger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.EventedValueEnum;
import org.jupnp.support.lastchange.EventedValueUnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.EventedValueUnsignedIntegerTwoBytes;

/**
 * Holds one nested class per LastChange state variable of the recorder management service. In
 * Cling an evented value's name is its class's simple name, so renaming a nested class changes the
 * variable name seen by subscribers. The two similar sample rate variants, RecordSamplerate32 and
 * RecordSamplerateDSD, are kept as separate classes because each one is a separately named
 * variable.
 */
public class RecorderManagementVariable {

    /**
     * Current device battery limit. The value is given as an unsigned integer.
     */
    public static class DeviceBatteryLimit extends EventedValueUnsignedIntegerFourBytes {
        /**
         * Four-byte unsigned values cover 0 to 4294967295. Java's int cannot hold the upper half
         * of that range, which is why the wrapper type is used instead of Integer.
         */
        public DeviceBatteryLimit(UnsignedIntegerFourBytes value) {
            super(value);
        }

        /**
         * Each class has two constructors. The Map.Entry array constructor rebuilds the value from
         * the attributes of a parsed event element, and the parsing is left entirely to the
         * superclass. The other constructor wraps a value that is already typed.
         */
        public DeviceBatteryLimit(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Current device battery level. The value is given as an unsigned integer.
     */
    public static class DeviceBatteryLevel extends EventedValueUnsignedIntegerFourBytes {
        public DeviceBatteryLevel(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public DeviceBatteryLevel(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Current recorder battery limit. The value is given as an unsigned integer.
     */
    public static class RecorderBatteryLimit extends EventedValueUnsignedIntegerFourBytes {
        public RecorderBatteryLimit(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public RecorderBatteryLimit(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Current recorder battery level. The value is given as an unsigned integer.
     */
    public static class RecorderBatteryLevel extends EventedValueUnsignedIntegerFourBytes {
        public RecorderBatteryLevel(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public RecorderBatteryLevel(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Indicates whether the SD card is mounted. The value is a false or true.
     */
    public static class SDCardMounted extends EventedValueBoolean {
        /**
         * Takes a boxed Boolean instead of a primitive, so callers can pass null. Whatever happens
         * with null is decided by the superclass.
         */
        public SDCardMounted(Boolean value) {
            super(value);
        }

        public SDCardMounted(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Channel L gain for pre AMP. The value is given as an unsigned integer starting from 0.
     */
    public static class PreAMPGainL extends EventedValueUnsignedIntegerTwoBytes {
        /**
         * Two-byte unsigned values cover 0 to 65535, so a gain or time outside that range cannot
         * be represented by this variable.
         */
        public PreAMPGainL(UnsignedIntegerTwoBytes value) {
            super(value);
        }

        public PreAMPGainL(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Channel R gain for pre AMP. The value is given as an unsigned integer starting from 0.
     */
    public static class PreAMPGainR extends EventedValueUnsignedIntegerTwoBytes {
        public PreAMPGainR(UnsignedIntegerTwoBytes value) {
            super(value);
        }

        public PreAMPGainR(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Link channel L&R gain for pre AMP. The value is given as a false or true.
     */
    public static class PreAMPGainLink extends EventedValueBoolean {
        public PreAMPGainLink(Boolean value) {
            super(value);
        }

        public PreAMPGainLink(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Channel L gain for volume. The value is given as an unsigned integer starting from 0.
     */
    public static class VolumeGainL extends EventedValueUnsignedIntegerTwoBytes {
        public VolumeGainL(UnsignedIntegerTwoBytes value) {
            super(value);
        }

        public VolumeGainL(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Channel R gain for volume. The value is given as an unsigned integer starting from 0.
     */
    public static class VolumeGainR extends EventedValueUnsignedIntegerTwoBytes {
        public VolumeGainR(UnsignedIntegerTwoBytes value) {
            super(value);
        }

        public VolumeGainR(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Link channel L&R gain. The value is given as a false or true.
     */
    public static class VolumeGainLink extends EventedValueBoolean {
        public VolumeGainLink(Boolean value) {
            super(value);
        }

        public VolumeGainLink(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * The format of files to record.
     */
    public static class RecordFormat extends EventedValueEnum<com.pribenix.upnp.service.recordermanagement.model.RecordFormat> {
        /**
         * The model enum is written with its full package name because this nested class has the
         * same simple name. Inside this class, a plain RecordFormat would refer to the nested
         * class itself, not to the enum. The same applies to RecordInput, RecordStorage,
         * RecordChannel and RecordPeakHold.
         */
        public RecordFormat(com.pribenix.upnp.service.recordermanagement.model.RecordFormat value) {
            super(value);
        }

        public RecordFormat(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }

        /**
         * Turns an attribute string back into a model constant. Enum.valueOf accepts only the
         * exact, case-sensitive constant name. It throws IllegalArgumentException for any other
         * text and NullPointerException for null. Renaming an enum constant therefore breaks the
         * parsing of values that still use the old name.
         */
        @Override
        protected com.pribenix.upnp.service.recordermanagement.model.RecordFormat enumValueOf(String value) {
            return com.pribenix.upnp.service.recordermanagement.model.RecordFormat.valueOf(value);
        }
    }

    /**
     * The bit depth of files to record. The value is given as an unsigned integer.
     */
    public static class RecordBitdepth extends EventedValueUnsignedIntegerTwoBytes {
        /**
         * Bit depth is stored in two bytes, while the sample rates below use four bytes. Sample
         * rate values can go past 65535, which two bytes cannot hold.
         */
        public RecordBitdepth(UnsignedIntegerTwoBytes value) {
            super(value);
        }

        public RecordBitdepth(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * The sample rate of files to record. The value is given as an unsigned integer.
     */
    public static class RecordSamplerate extends EventedValueUnsignedIntegerFourBytes {
        /**
         * A four-byte unsigned value is used so that rates above 65535 fit.
         */
        public RecordSamplerate(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public RecordSamplerate(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * The sample rate of files to record (32 variant). The value is given as an unsigned integer.
     */
    public static class RecordSamplerate32 extends EventedValueUnsignedIntegerFourBytes {
        public RecordSamplerate32(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public RecordSamplerate32(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * The sample rate of dsd files to record. The value is given as an unsigned integer.
     */
    public static class RecordSamplerateDSD extends EventedValueUnsignedIntegerFourBytes {
        public RecordSamplerateDSD(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public RecordSamplerateDSD(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * The input of files to record.
     */
    public static class RecordInput extends EventedValueEnum<com.pribenix.upnp.service.recordermanagement.model.RecordInput> {
        public RecordInput(com.pribenix.upnp.service.recordermanagement.model.RecordInput value) {
            super(value);
        }

        public RecordInput(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }

        /**
         * Same strict name lookup as for RecordFormat: the text must match a RecordInput constant
         * name exactly.
         */
        @Override
        protected com.pribenix.upnp.service.recordermanagement.model.RecordInput enumValueOf(String value) {
            return com.pribenix.upnp.service.recordermanagement.model.RecordInput.valueOf(value);
        }
    }
    
    /**
     * The storage of files to record.
     */
    public static class RecordStorage extends EventedValueEnum<com.pribenix.upnp.service.recordermanagement.model.RecordStorage> {
        public RecordStorage(com.pribenix.upnp.service.recordermanagement.model.RecordStorage value) {
            super(value);
        }

        public RecordStorage(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }

        /**
         * Same strict name lookup: the text must match a RecordStorage constant name exactly.
         */
        @Override
        protected com.pribenix.upnp.service.recordermanagement.model.RecordStorage enumValueOf(String value) {
            return com.pribenix.upnp.service.recordermanagement.model.RecordStorage.valueOf(value);
        }
    }
    
    /**
     * The channel of files to record.
     */
    public static class RecordChannel extends EventedValueEnum<com.pribenix.upnp.service.recordermanagement.model.RecordChannel> {
        public RecordChannel(com.pribenix.upnp.service.recordermanagement.model.RecordChannel value) {
            super(value);
        }

        public RecordChannel(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }

        /**
         * Same strict name lookup: the text must match a RecordChannel constant name exactly.
         */
        @Override
        protected com.pribenix.upnp.service.recordermanagement.model.RecordChannel enumValueOf(String value) {
            return com.pribenix.upnp.service.recordermanagement.model.RecordChannel.valueOf(value);
        }
    }
    
    /**
     * The AES3 format of files to record. The value is given as an unsigned integer.
     */
    public static class AES3Format extends EventedValueUnsignedIntegerFourBytes {
        public AES3Format(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public AES3Format(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The peak hold of files to record.
     */
    public static class RecordPeakHold extends EventedValueEnum<com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold> {
        public RecordPeakHold(com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold value) {
            super(value);
        }

        public RecordPeakHold(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }

        /**
         * Same strict name lookup: the text must match a RecordPeakHold constant name exactly.
         */
        @Override
        protected com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold enumValueOf(String value) {
            return com.pribenix.upnp.service.recordermanagement.model.RecordPeakHold.valueOf(value);
        }
    }
    
    /**
     * The autohold of files to record.
     */
    public static class RecordAutoHold extends EventedValueBoolean {
        public RecordAutoHold(Boolean value) {
            super(value);
        }

        public RecordAutoHold(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The autohold time of files to record.
     */
    public static class RecordAutoHoldTime extends EventedValueUnsignedIntegerFourBytes {
        public RecordAutoHoldTime(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public RecordAutoHoldTime(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The pre recording of files to record.
     */
    public static class PreRecording extends EventedValueBoolean {
        public PreRecording(Boolean value) {
            super(value);
        }

        public PreRecording(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The pre recording time of files to record.
     */
    public static class PreRecordingTime extends EventedValueUnsignedIntegerTwoBytes {
        /**
         * Unlike RecordAutoHoldTime, which uses four bytes, this time is limited to the two-byte
         * range of 0 to 65535.
         */
        public PreRecordingTime(UnsignedIntegerTwoBytes value) {
            super(value);
        }

        public PreRecordingTime(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The limiter of files to record.
     */
    public static class Limiter extends EventedValueBoolean {
        public Limiter(Boolean value) {
            super(value);
        }

        public Limiter(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The limiter threshold of files to record.
     */
    public static class LimiterThreshold extends EventedValueInteger {
        /**
         * This is the only variable here backed by a signed Integer, so it is the only one that
         * can carry a negative value. Switching it to an unsigned type would make negative
         * thresholds unrepresentable.
         */
        public LimiterThreshold(Integer value) {
            super(value);
        }

        public LimiterThreshold(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The limiter ratio of files to record.
     */
    public static class LimiterRatio extends EventedValueUnsignedIntegerFourBytes {
        public LimiterRatio(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public LimiterRatio(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The limiter attack time of files to record.
     */
    public static class LimiterAttackTime extends EventedValueUnsignedIntegerFourBytes {
        public LimiterAttackTime(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public LimiterAttackTime(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The limiter release time of files to record.
     */
    public static class LimiterReleaseTime extends EventedValueUnsignedIntegerFourBytes {
        public LimiterReleaseTime(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public LimiterReleaseTime(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The lowcut filter of files to record.
     */
    public static class LowCutFilter extends EventedValueBoolean {
        public LowCutFilter(Boolean value) {
            super(value);
        }

        public LowCutFilter(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The lowcut frequency of files to record.
     */
    public static class LowCutFrequency extends EventedValueUnsignedIntegerFourBytes {
        public LowCutFrequency(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public LowCutFrequency(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The lowcut slope of files to record.
     */
    public static class LowCutSlope extends EventedValueUnsignedIntegerFourBytes {
        public LowCutSlope(UnsignedIntegerFourBytes value) {
            super(value);
        }

        public LowCutSlope(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The phantom power of files to record.
     */
    public static class PhantomPower extends EventedValueBoolean {
        public PhantomPower(Boolean value) {
            super(value);
        }

        public PhantomPower(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * The monitoring of files to record.
     */
    public static class Monitoring extends EventedValueBoolean {
        public Monitoring(Boolean value) {
            super(value);
        }

        public Monitoring(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }
    
    /**
     * Registry of every evented variable this service reports. A nested class left out of this set
     * is not known to the LastChange handling that receives the set, even if instances of it are
     * built. Because this is a HashSet, the order of the add calls carries no meaning, and adding
     * a class twice leaves a single entry. The double-brace form fills the set from the instance
     * initializer of an anonymous HashSet subclass.
     */
    public static Set<Class<? extends EventedValue<?>>> ALL = new HashSet<Class<? extends EventedValue<?>>>() {{
        add(DeviceBatteryLimit.class);
        add(DeviceBatteryLevel.class);
        add(RecorderBatteryLimit.class);
        add(RecorderBatteryLevel.class);
        add(SDCardMounted.class);
        add(VolumeGainL.class);
        add(VolumeGainR.class);
        add(VolumeGainLink.class);
        add(PreAMPGainL.class);
        add(PreAMPGainR.class);
        add(PreAMPGainLink.class);
        add(RecordFormat.class);
        add(RecordBitdepth.class);
        add(RecordSamplerate.class);
        add(RecordSamplerate32.class);
        add(RecordSamplerateDSD.class);
        add(RecordInput.class);
        add(PreRecording.class);
        add(PreRecordingTime.class);
        add(RecordStorage.class);
        add(Limiter.class);
        add(LimiterThreshold.class);
        add(LimiterRatio.class);
        add(LimiterAttackTime.class);
        add(LimiterReleaseTime.class);
        add(LowCutFilter.class);
        add(LowCutFrequency.class);
        add(LowCutSlope.class);
        add(PhantomPower.class);
        add(RecordChannel.class);
        add(AES3Format.class);
        add(RecordPeakHold.class);
        add(RecordAutoHold.class);
        add(RecordAutoHoldTime.class);
        add(Monitoring.class);
    }};
}
