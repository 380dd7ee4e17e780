/*
 * Lists the legend kinds and looks one up by its exact constant name.
 */
package ru.ixsatia.uavconfdetpojo.ui.legend;

public enum LegenderType {
    NO, FPV_CHANNELS, FINE_FREQS, ALL_FREQS;

    public static LegenderType getByName(String name) {
        for (LegenderType e: LegenderType.values())
            if (e.name().equals(name))
                return e;
        // Returns null for a name that matches no constant, including null.
        return null;
    }
}
