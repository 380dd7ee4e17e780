/*
 * Wraps a mutable list of frequencies in MHz. getFreqs hands out that live list, and both the
 * combining constructor and and() concatenate lists in order, keeping duplicates.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.ArrayList;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;

/**
 * Набор (список) частот
 */
public class FreqList {

    List<Float> freqs = new ArrayList<>();

    public FreqList() {
    }

    public FreqList(List<FreqList> freqs) {
        for (FreqList f : freqs) {
            this.freqs.addAll(f.getFreqs());
        }
    }

    @UavPlus("freqs")
    public FreqList(float[] freqs) {
        for (float f : freqs) {
            this.freqs.add(f);
        }
    }

    /**
     * Steps up from fMinMHz while below fMaxMHz, then always appends fMaxMHz: 2400 to 2484 by 6
     * gives 2400, 2406, ..., 2478, 2484.
     */
    public FreqList(float fMinMHz, float fMaxMHz, float dFMHz) {
        for (float f = fMinMHz; f < fMaxMHz; f += dFMHz) {
            freqs.add(f);
        }
        freqs.add(fMaxMHz);
    }

    public List<Float> getFreqs() {
        return freqs;
    }

    public FreqList and(FreqList freqList) {
        return new FreqList(List.of(this, freqList));
    }

}
