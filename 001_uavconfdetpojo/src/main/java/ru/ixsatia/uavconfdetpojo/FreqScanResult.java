/*
 * Holds one scan point: frequency in MHz, signal strength, a visibility flag and the signal type.
 * equals and hashCode compare every field exactly, while softEquals lets the strength differ
 * within a tolerance.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.Objects;

import ru.ixsatia.uavconfdetpojo.cplus.UavPrecision;

public class FreqScanResult {

    @UavPrecision(1)
    float freqMHz;
    @UavPrecision(1)
    float rssi;
    boolean visible;
    SigType type;

    public FreqScanResult(float freqMHz, float rssi, boolean visible, SigType type) {
        this.freqMHz = freqMHz;
        this.rssi = rssi;
        this.visible = visible;
        this.type = type;
    }

    public float getFreqMHz() {
        return freqMHz;
    }

    public float getRssi() {
        return rssi;
    }

    public boolean isVisible() {
        return visible;
    }

    public SigType getType() {
        return type;
    }

    /**
     * Combines the same four fields that equals compares, using float bit patterns so it agrees
     * with the bitwise float checks there.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + Float.floatToIntBits(this.freqMHz);
        hash = 79 * hash + Float.floatToIntBits(this.rssi);
        hash = 79 * hash + (this.visible ? 1 : 0);
        hash = 79 * hash + Objects.hashCode(this.type);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FreqScanResult other = (FreqScanResult) obj;
        if (Float.floatToIntBits(this.freqMHz) != Float.floatToIntBits(other.freqMHz)) {
            return false;
        }
        if (Float.floatToIntBits(this.rssi) != Float.floatToIntBits(other.rssi)) {
            return false;
        }
        if (this.visible != other.visible) {
            return false;
        }
        return this.type == other.type;
    }

    /**
     * Uses a tolerance of 1, so strengths of -50.0 and -50.8 match while -50.0 and -51.5 do not.
     */
    public boolean softEquals(Object obj) {
        return softEquals(obj, 1);
    }

    /**
     * Frequency, visibility and type must match exactly, and the strength difference must lie
     * within plus or minus maxDeltaRssi, bounds included. Unlike equals, it accepts subclasses
     * through instanceof. Two soft-equal results can still have different hash codes, so
     * hash-based collections keep grouping them by exact equals.
     */
    public boolean softEquals(Object obj, int maxDeltaRssi) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FreqScanResult)) {
            return false;
        }
        final FreqScanResult other = (FreqScanResult) obj;
        if (Float.floatToIntBits(this.freqMHz) != Float.floatToIntBits(other.freqMHz)) {
            return false;
        }
        if (rssi - other.rssi > maxDeltaRssi || rssi - other.rssi < -1 * maxDeltaRssi) {
            return false;
        }
        if (this.visible != other.visible) {
            return false;
        }
        return this.type == other.type;
    }

    @Override
    public String toString() {
        return "FreqScanResult{" + "freqMHz=" + freqMHz + ", rssi=" + rssi + ", visible=" + visible + ", type=" + type + '}';
    }

}
