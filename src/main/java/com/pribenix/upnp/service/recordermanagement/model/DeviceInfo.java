/*
 * Holds four battery readings for the device and the recorder, each as an unsigned four-byte
 * value. An instance can be built from explicit values, from the argument map of a UPnP action
 * result, or empty and then filled through the int setters. The fields start at zero, so an empty
 * instance reports zeros rather than nulls until a constructor or setter replaces them.
 */
package com.pribenix.upnp.service.recordermanagement.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public class DeviceInfo {
    private UnsignedIntegerFourBytes mDeviceBatteryLimit = new UnsignedIntegerFourBytes(0);
    private UnsignedIntegerFourBytes mDeviceBatteryLevel = new UnsignedIntegerFourBytes(0);
    private UnsignedIntegerFourBytes mRecorderBatteryLimit = new UnsignedIntegerFourBytes(0);
    private UnsignedIntegerFourBytes mRecorderBatteryLevel = new UnsignedIntegerFourBytes(0);

    @SuppressWarnings(value = {"unused"})
    public DeviceInfo() {}
    /**
     * Stores the given references as they are, with no range check. A null argument replaces the
     * zero default, so the matching getter then returns null.
     */
    public DeviceInfo(UnsignedIntegerFourBytes batteryLimit, UnsignedIntegerFourBytes batteryLevel, UnsignedIntegerFourBytes recorderBatteryLimit, UnsignedIntegerFourBytes recorderBatteryLevel) {
        this.mDeviceBatteryLimit = batteryLimit;
        this.mDeviceBatteryLevel = batteryLevel;
        this.mRecorderBatteryLimit = recorderBatteryLimit;
        this.mRecorderBatteryLevel = recorderBatteryLevel;
    }
    /**
     * Reads four case-sensitive keys from the map. A missing key makes get return null, and
     * getValue then throws NullPointerException; a value of another type throws
     * ClassCastException.
     */
    public DeviceInfo(Map<String, ActionArgumentValue> mapArgumentValue) {
        this(
                (UnsignedIntegerFourBytes) mapArgumentValue.get("DeviceBatteryLimit").getValue(),
                (UnsignedIntegerFourBytes) mapArgumentValue.get("DeviceBatteryLevel").getValue(),
                (UnsignedIntegerFourBytes) mapArgumentValue.get("RecorderBatteryLimit").getValue(),
                (UnsignedIntegerFourBytes) mapArgumentValue.get("RecorderBatteryLevel").getValue()
        );
    }
    /**
     * Returns the stored object itself, so a caller sees exactly what the last constructor or
     * setter put there.
     */
    public UnsignedIntegerFourBytes getDeviceBatteryLimit() {
        return this.mDeviceBatteryLimit;
    }
    public UnsignedIntegerFourBytes getDeviceBatteryLevel() {
        return this.mDeviceBatteryLevel;
    }
    public UnsignedIntegerFourBytes getRecorderBatteryLimit() {
        return this.mRecorderBatteryLimit;
    }
    public UnsignedIntegerFourBytes getRecorderBatteryLevel() {
        return this.mRecorderBatteryLevel;
    }
    /**
     * Each setter widens the int into a new wrapper object and replaces the field, so an object
     * obtained earlier from a getter keeps its old value.
     */
    public void setDeviceBatteryLimit(int deviceBatteryLimit) {
        this.mDeviceBatteryLimit = new UnsignedIntegerFourBytes(deviceBatteryLimit);
    }
    public void setDeviceBatteryLevel(int deviceBatteryLevel) {
        this.mDeviceBatteryLevel = new UnsignedIntegerFourBytes(deviceBatteryLevel);
    }
    public void setRecorderBatteryLimit(int recorderBatteryLimit) {
        this.mRecorderBatteryLimit = new UnsignedIntegerFourBytes(recorderBatteryLimit);
    }
    public void setRecorderBatteryLevel(int recorderBatteryLevel) {
        this.mRecorderBatteryLevel = new UnsignedIntegerFourBytes(recorderBatteryLevel);
    }
}
