/*
 * Holds two arrays, frequencies in MHz and integer levels, which the constructor and setters store
 * and the getters return as the same array objects, without copying.
 */
package ru.ixsatia.uavconfdetpojo;

public class FreqCalib {

    float[] freqsMHz;
    int[] fLvls;

    public FreqCalib(float[] freqsMHz, int[] fLvls) {
        this.freqsMHz = freqsMHz;
        this.fLvls = fLvls;
    }

    public float[] getFreqsMHz() {
        return freqsMHz;
    }

    public void setFreqsMHz(float[] freqsMHz) {
        this.freqsMHz = freqsMHz;
    }

    public int[] getfLvls() {
        return fLvls;
    }

    public void setfLvls(int[] fLvls) {
        this.fLvls = fLvls;
    }

}
