/*
 * Lists the selectable frequency modes, each with a display label, a visibility flag and a
 * frequency list built once at class load by the FreqList range constructor. Range queries read
 * the first and last list entries and rely on the ascending order that constructor produces.
 * CUSTOM has an empty list and is the fallback when getByFreqs cannot cover a frequency set with
 * predefined modes.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Режим установки частот подавления.
 */
public enum FreqMode {

    STD_1200("1.2", new FreqList(1000, 1680, 10), true),
    EXT_1200("1.2+", new FreqList(830, 1730, 10), true),
    STD_2400("2.4", new FreqList(2400, 2484, 6), true),
    EXT_2400("2.4+", new FreqList(2350, 2550, 10), true),
    STD_4900("4.9", new FreqList(5150, 5354, 6), true),
    EXT_4900("4.9+", new FreqList(4800, 5460, 10), true),
    STD_5800("5.8", new FreqList(5725, 5851, 6), true),
    EXT_5800("5.8+", new FreqList(5470, 6100, 10), true),
    A8D_STD_500("0.5", new FreqList(300, 600, 10), true),
    A8D_EXT_500("0.5+", new FreqList(300, 790, 10), true),
    A8_EW("РЭБ", new FreqList(250, 800, 10), false),
    A8_STD_1200("1.2", new FreqList(1000, 1680, 10), true),
    A8_EXT_1200("1.2+", new FreqList(450, 1990, 10), true),
    A8E_EXT_1200("1.2+", new FreqList(400, 1990, 10), true),
    A8BGA_EXT_1200("1.2+", new FreqList(1000, 1990, 10), true),
    A8SPB_EXT_1200("1.2+", new FreqList(200, 1990, 10), true),
    A8D_EXT_1200("1.2+", new FreqList(800, 1990, 10), true),
    A8_STD_2400("2.4", new FreqList(2350, 2550, 10), true),
    A8_EXT_2400("2.4+", new FreqList(2000, 2990, 10), true),
    A8_STD_3300("3.3", new FreqList(3080, 3500, 10), true),
    A8_EXT_3300("3.3+", new FreqList(3000, 3990, 10), true),
    A8_STD_4500("4.5", new FreqList(4500, 4690, 10), true),
    A8_EXT_4500("4.5+", new FreqList(4000, 4690, 10), true),
    A8_STD_4900("4.9", new FreqList(4800, 5490, 10), true),
    A8_EXT_4900("4.9+", new FreqList(4700, 5490, 10), true),
    A8_STD_5800("5.8", new FreqList(5500, 6100, 10), true),
    A8_EXT_5800("5.8+", new FreqList(5500, 6700, 10), true),
    A8E_EXT_5800("5.8+", new FreqList(5500, 6900, 10), true),
    A8EE_EXT_5800("5.8+", new FreqList(5500, 6590, 10), true),
    A8_STD_7200("7.2", new FreqList(6600, 7250, 10), true),
    A8_EXT_7200("7.2+", new FreqList(6600, 8000, 10), true),
    A8D12_EXT_7200("7.2+", new FreqList(6600, 7990, 10), true),
    A8G12_EXT_7200("7.2+", new FreqList(6600, 12000, 10), true),
    A8TT_EXT_1200("1.2+", new FreqList(830, 1990, 10), true),
    A8_STD_9000("9", new FreqList(8000, 9000, 10), true),
    A8_EXT_9000("9+", new FreqList(8000, 9990, 10), true),
    A8_STD_11000("11", new FreqList(10000, 11000, 10), true),
    A8_EXT_11000("11+", new FreqList(10000, 12000, 10), true),
    CUSTOM("Заданный", new FreqList(), false);

    String viewName;
    FreqList freqList;
    boolean visible;

    private FreqMode(String viewName, FreqList freqList, boolean visible) {
        this.viewName = viewName;
        this.freqList = freqList;
        this.visible = visible;
    }

    public String getViewName() {
        return viewName;
    }

    public FreqList getFreqList() {
        return freqList;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns 0 for CUSTOM, whose list is empty. For range-built lists the first entry is the
     * lower bound, for example 2400 for STD_2400.
     */
    public float getMinFreq() {
        if (freqList == null || freqList.getFreqs().isEmpty()) {
            return 0f;
        } else {
            List<Float> freqs = freqList.getFreqs();
            return freqs.get(0);
        }
    }

    /**
     * Mirrors getMinFreq but uses the last entry, which the range constructor sets to the upper
     * bound exactly, for example 2484 for STD_2400.
     */
    public float getMaxFreq() {
        if (freqList == null || freqList.getFreqs().isEmpty()) {
            return 0f;
        } else {
            List<Float> freqs = freqList.getFreqs();
            return freqs.get(freqs.size() - 1);
        }
    }

    /**
     * Both ends are inclusive and an empty list matches nothing, so CUSTOM never reports a
     * frequency in range.
     */
    public boolean freqInRange(float freq) {
        if (freqList == null || freqList.getFreqs().isEmpty()) {
            return false;
        } else {
            List<Float> freqs = freqList.getFreqs();
            return freq >= freqs.get(0) && freq <= freqs.get(freqs.size() - 1);
        }
    }

    public static List<FreqMode> getByFreqs(FreqList freqList) {
        return getByFreqs(freqList.getFreqs());
    }

    /**
     * Collects every non-CUSTOM mode whose whole list appears in freqs. It then returns CUSTOM
     * alone unless each given frequency belongs to some collected mode. Floats are matched exactly
     * through List.contains. Passing the 1000-to-1680 step 10 list returns both STD_1200 and
     * A8_STD_1200, which share that list. An empty input returns an empty list.
     */
    public static List<FreqMode> getByFreqs(List<Float> freqs) {
        ArrayList<FreqMode> result = new ArrayList<>();
        for (FreqMode v : FreqMode.values()) {
            if (v != CUSTOM && v.getFreqList().getFreqs().stream().allMatch(freqs::contains)) {
                result.add(v);
            }
        }
        if (freqs.stream().allMatch(f -> result.stream().anyMatch(r -> r.getFreqList().getFreqs().contains(f)))) {
            return result;
        } else {
            return List.of(CUSTOM);
        }
    }

    /**
     * Counts only visible modes in declaration order, so A8_STD_1200 gets 10 because A8_EW is
     * skipped. A8_EW and CUSTOM themselves return -1.
     */
    public int getVisibleIndex() {
        int i = 0;
        for (FreqMode f : values()) {
            if (f.visible) {
                if (f == this) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }
}
