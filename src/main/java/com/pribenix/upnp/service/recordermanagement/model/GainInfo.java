/*
 * Holds the left and right volume gain and preamp gain of a recorder, each as an unsigned two-byte
 * value, plus a link flag for each pair. Instances are built from explicit values, from a UPnP
 * action's argument map, or empty and filled through setters. Nothing here enforces the gain
 * bounds in RecorderConstants. Setting one side never changes the other side, even when the pair's
 * link flag is true.
 */
package com.pribenix.upnp.service.recordermanagement.model;

import java.util.Map;

import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

public class GainInfo {
    private UnsignedIntegerTwoBytes mVolGainL = new UnsignedIntegerTwoBytes(0);
    private UnsignedIntegerTwoBytes mVolGainR = new UnsignedIntegerTwoBytes(0);
    /**
     * The link flags are boxed Booleans, so the constructors can set them to null. Unboxing a null
     * from getVolGainLink or getPreAMPGainLink throws NullPointerException.
     */
    private Boolean mVolGainLink = false;
    private UnsignedIntegerTwoBytes mPreAMPGainL = new UnsignedIntegerTwoBytes(0);
    private UnsignedIntegerTwoBytes mPreAMPGainR = new UnsignedIntegerTwoBytes(0);
    private Boolean mPreAMPGainLink = false;

    @SuppressWarnings(value = {"unused"})
    public GainInfo() {}
    /**
     * Assigns every argument as given, nulls included, replacing the zero and false defaults.
     */
    public GainInfo(UnsignedIntegerTwoBytes volGainL, UnsignedIntegerTwoBytes volGainR, Boolean volGainLink, UnsignedIntegerTwoBytes preAMPGainL, UnsignedIntegerTwoBytes preAMPGainR, Boolean preAMPGainLink) {
        this.mVolGainL = volGainL;
        this.mVolGainR = volGainR;
        this.mVolGainLink = volGainLink;

        this.mPreAMPGainL = preAMPGainL;
        this.mPreAMPGainR = preAMPGainR;
        this.mPreAMPGainLink = preAMPGainLink;
    }
    /**
     * Needs six exact keys. A missing key throws NullPointerException on getValue, and a value of
     * the wrong type, such as a string for VolGainLink, throws ClassCastException.
     */
    public GainInfo(Map<String, ActionArgumentValue> mapArgumentValue) {
        this(
                (UnsignedIntegerTwoBytes) mapArgumentValue.get("VolGainL").getValue(),
                (UnsignedIntegerTwoBytes) mapArgumentValue.get("VolGainR").getValue(),
                (Boolean) mapArgumentValue.get("VolGainLink").getValue(),
                (UnsignedIntegerTwoBytes) mapArgumentValue.get("PreAMPGainL").getValue(),
                (UnsignedIntegerTwoBytes) mapArgumentValue.get("PreAMPGainR").getValue(),
                (Boolean) mapArgumentValue.get("PreAMPGainLink").getValue()
        );
    }
    /**
     * Getters return the stored references directly, which may be null after the six-argument
     * constructor.
     */
    public UnsignedIntegerTwoBytes getVolGainL() {
        return this.mVolGainL;
    }
    public UnsignedIntegerTwoBytes getVolGainR() {
        return this.mVolGainR;
    }
    public Boolean getVolGainLink() {
        return this.mVolGainLink;
    }
    public UnsignedIntegerTwoBytes getPreAMPGainL() {
        return this.mPreAMPGainL;
    }
    public UnsignedIntegerTwoBytes getPreAMPGainR() {
        return this.mPreAMPGainR;
    }
    public Boolean getPreAMPGainLink() {
        return this.mPreAMPGainLink;
    }
    /**
     * An int such as 200 is stored as given even though it exceeds MAX_VOL_GAIN of 150. A new
     * wrapper object replaces the old one.
     */
    public void setVolGainL(int volGainL) {
        this.mVolGainL = new UnsignedIntegerTwoBytes(volGainL);
    }
    public void setVolGainR(int volGainR) {
        this.mVolGainR = new UnsignedIntegerTwoBytes(volGainR);
    }
    /**
     * The primitive parameter means this setter can never store null, unlike the constructors.
     */
    public void setVolGainLink(boolean volGainLink) {
        this.mVolGainLink = volGainLink;
    }
    public void setPreAMPGainL(int preAMPGainL) {
        this.mPreAMPGainL = new UnsignedIntegerTwoBytes(preAMPGainL);
    }
    public void setPreAMPGainR(int preAMPGainR) {
        this.mPreAMPGainR = new UnsignedIntegerTwoBytes(preAMPGainR);
    }
    public void setPreAMPGainLink(boolean preAMPGainLink) {
        this.mPreAMPGainLink = preAMPGainLink;
    }
}
