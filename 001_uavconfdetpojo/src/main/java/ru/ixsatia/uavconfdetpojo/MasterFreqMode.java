/*
 * Maps each band option to a display label and the FreqMode values it covers, mostly a standard
 * and an extended mode. Callers can test a frequency against a band's modes, pick its widest mode,
 * read a calibration factor, or go back from a FreqMode to its band.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.Optional;

import static ru.ixsatia.uavconfdetpojo.FreqMode.*;

public enum MasterFreqMode {
    R8D_500("0.5ГГц", new FreqMode[]{A8D_STD_500, A8D_EXT_500}),
    R_1200("1.2ГГц", new FreqMode[]{FreqMode.STD_1200, EXT_1200}),
    R_2400("2.4ГГц", new FreqMode[]{STD_2400, EXT_2400}),
    R_4900("4.9ГГц", new FreqMode[]{STD_4900, EXT_4900}),
    R_5800("5.8ГГц", new FreqMode[]{FreqMode.STD_5800, EXT_5800}),
    R8_1200("1.2ГГц", new FreqMode[]{A8_STD_1200, A8_EXT_1200}),
    R8E_1200("1.2ГГц", new FreqMode[]{A8_STD_1200, A8E_EXT_1200}),
    R8BGA_1200("1.2ГГц", new FreqMode[]{A8_STD_1200, A8BGA_EXT_1200}),
    R8SPB_1200("1.2ГГц", new FreqMode[]{A8_STD_1200, A8SPB_EXT_1200}),
    R8D_1200("1.2ГГц", new FreqMode[]{A8_STD_1200, A8D_EXT_1200}),
    R8_2400("2.4ГГц", new FreqMode[]{A8_STD_2400, A8_EXT_2400}),
    R8_3300("3.3ГГц", new FreqMode[]{A8_STD_3300, A8_EXT_3300}),
    R8_4500("4.5ГГц", new FreqMode[]{A8_STD_4500, A8_EXT_4500}),
    R8_4900("4.9ГГц", new FreqMode[]{A8_STD_4900, A8_EXT_4900}),
    R8_5800("5.8ГГц", new FreqMode[]{A8_STD_5800, A8_EXT_5800}),
    R8E_5800("5.8ГГц", new FreqMode[]{A8_STD_5800, A8E_EXT_5800}),
    R8EE_5800("5.8ГГц", new FreqMode[]{A8_STD_5800, A8EE_EXT_5800}),
    R8_7200("7.2ГГц", new FreqMode[]{A8_STD_7200, A8_EXT_7200}),
    R8G12_7200("7.2ГГц", new FreqMode[]{A8_STD_7200, A8G12_EXT_7200}),
    R8TT_1200("1.2ГГц", new FreqMode[]{A8_STD_1200, A8TT_EXT_1200}),
    R8D12_7200("7.2ГГц", new FreqMode[]{A8_STD_7200, A8D12_EXT_7200}),
    R8_9000("9ГГц", new FreqMode[]{A8_STD_9000, A8_EXT_9000}),
    R8_11000("11ГГц", new FreqMode[]{A8_STD_11000, A8_EXT_11000}),
    /**
     * NONE has an empty mode array, which the range check and the widest-mode lookup treat as
     * special cases.
     */
    NONE("Нет", new FreqMode[]{}),
    ;

    String viewName;

    FreqMode[] modes;

    MasterFreqMode(String viewName, FreqMode[] modes) {
        this.viewName = viewName;
        this.modes = modes;
    }

    public String getViewName() {
        return viewName;
    }

    /**
     * Returns the constant's own array, not a copy, so writing into it changes the band for every
     * user.
     */
    public FreqMode[] getModes() {
        return modes;
    }

    /**
     * Returns true as soon as any mode accepts the frequency; for NONE the loop never runs and the
     * result is false.
     */
    public boolean freqInRange(float freq) {
        for (FreqMode fm : modes) {
            if (fm.freqInRange(freq)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Span is max minus min frequency, and on equal spans the earlier mode wins because only a
     * strictly larger span replaces it. NONE yields CUSTOM.
     */
    public FreqMode getMaxRangeFreqMode() {
        if (modes.length == 0) {
            return CUSTOM;
        }
        FreqMode max = modes[0];
        float maxRange = max.getMaxFreq() - max.getMinFreq();
        for (FreqMode fm : modes) {
            float curRange = fm.getMaxFreq() - fm.getMinFreq();
            if (maxRange < curRange) {
                max = fm;
                maxRange = curRange;
            }
        }
        return max;
    }

    /**
     * R_2400, R_4900 and R_5800 use 0.03, every R8-style band and R_1200 use 0.024, and NONE falls
     * to 0.
     */
    public double getCalibCoef() {
        switch (this) {
            case R_2400:
            case R_4900:
            case R_5800:
                return 0.03;
            case R8D_500:
            case R_1200:
            case R8_1200:
            case R8TT_1200:
            case R8SPB_1200:
            case R8D_1200:
            case R8_2400:
            case R8_3300:
            case R8_4500:
            case R8_4900:
            case R8_5800:
            case R8_7200:
            case R8E_1200:
            case R8E_5800:
            case R8BGA_1200:
            case R8EE_5800:
            case R8G12_7200:
            case R8D12_7200:
            case R8_9000:
            case R8_11000:
                return 0.024;
            case NONE:
            default:
                return 0;
        }
    }

    /**
     * Compares by identity across constants in declaration order and returns the first match, so a
     * FreqMode shared by several bands, such as A8_STD_1200, resolves to R8_1200 rather than
     * R8E_1200 or later ones. The result is empty only if no band lists the mode.
     */
    public static Optional<MasterFreqMode> getMasterMode(FreqMode freqMode) {
        for (MasterFreqMode mmode : values()) {
            for (FreqMode fm : mmode.getModes()) {
                if (fm == freqMode) {
                    return Optional.of(mmode);
                }
            }
        }
        return Optional.empty();
    }
}
