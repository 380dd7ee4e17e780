/*
 * Mutable holder that pairs a FreqScanResult with the start and end azimuths of the sector it
 * covers.
 */
package ru.ixsatia.uavconfdetpojo;

public class SectorScanResult {

    FreqScanResult fsr;

    /**
     * No ordering between startAz and endAz is enforced, and the setters accept any float.
     */
    float startAz;

    float endAz;

    public SectorScanResult(FreqScanResult fsr, float startAz, float endAz) {
        this.fsr = fsr;
        this.startAz = startAz;
        this.endAz = endAz;
    }

    public FreqScanResult getFsr() {
        return fsr;
    }

    public void setFsr(FreqScanResult fsr) {
        this.fsr = fsr;
    }

    public float getStartAz() {
        return startAz;
    }

    public void setStartAz(float startAz) {
        this.startAz = startAz;
    }

    public float getEndAz() {
        return endAz;
    }

    public void setEndAz(float endAz) {
        this.endAz = endAz;
    }
}
